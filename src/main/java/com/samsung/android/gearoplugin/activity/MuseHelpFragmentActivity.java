/*
 * Shows a help screen with three menu rows, each opening an external support web page whose URL
 * carries account, locale, country, device and app version data. onStart wires click listeners to
 * the rows and hides the my-questions row when no account of the sign-in type exists. The URL is
 * built by static helpers that share a static Context, which getInstance, onCreate and makeUri
 * fill from the application when it is unset. startUserManual opens an online manual for the
 * connected wearable's model, or shows a no-network dialog when offline.
 */
package com.samsung.android.gearoplugin.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Locale;

public class MuseHelpFragmentActivity extends BaseFragment {

    private static String TAG = MuseHelpFragmentActivity.class.getSimpleName();
    /**
     * Shared instance handed out by getInstance(), created on first use.
     */
    public static MuseHelpFragmentActivity _instance = null;
    /**
     * Static so the static URL helpers can use it; every helper other than makeUri assumes it has
     * already been set.
     */
    private static Context mContext;
    /**
     * View ids of the clickable rows; setMenuClickListener attaches one listener per id.
     */
    private final int[] mMenu;
    /**
     * These path values are sent as the targetUrl query parameter of the support URL.
     */
    public static final String FEEDBACK_MY_QUESTION = "/ticket/searchTicketList.do";
    public static final String FEEDBACK_FAQ = "/faq/searchFaq.do";
    public static final String FEEDBACK_CONTACT_US = "/ticket/createQuestionTicket.do";
    private DeviceInfo mDeviceInfo = null;
    private String mDeviceId;
    private HostManagerInterface mHostManagerInterface;
    private RelativeLayout menu_question;
    private View v_menu_question;

    /**
     * Besides creating the shared fragment, fills mContext so static helpers called after this
     * have a Context.
     */
    public static MuseHelpFragmentActivity getInstance() {
        Log.d(TAG, "getInstance");
        if (_instance == null) {
            _instance = new MuseHelpFragmentActivity();
        }
        if (mContext == null) {
            mContext = HostManagerApplication.getAppContext();
        }

        return _instance;
    }

    public MuseHelpFragmentActivity() {
        mMenu = new int[]{
                R.id.menu_myquestions,
                R.id.menu_faq,
                R.id.menu_contact_us
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_muse_help, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        setMenuClickListener(mMenu);
        decidedHelpVisibility();
    }

    /**
     * Looks views up on the activity, so it must run after the layout is attached, as in onStart.
     * It only hides the row and its divider; nothing here makes them visible again.
     */
    public void decidedHelpVisibility() {
        menu_question = (RelativeLayout) getActivity().findViewById(R.id.menu_myquestions);
        v_menu_question = getActivity().findViewById(R.id.MuseScreenDivider_menu_myquestions);
        if (getSamsungAccountName() == null) {
            menu_question.setVisibility(View.GONE);
            v_menu_question.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }

        if (mContext == null) {
            mContext = HostManagerApplication.getAppContext();
        }

    }

    private void setMenuClickListener(final int[] menu) {

        Log.d(TAG, "setMenuClickListener::menu");
        if (menu == null || menu.length == 0) {
            Log.d(TAG, "setMenuClickListener::menu is null. return.");
            return;
        }

        for (final int i : menu) {
            // Each listener captures its own id and switches on it, sending an analytics event
            // before opening the matching support page; an id outside the three cases does
            // nothing.
            getActivity().findViewById(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "setMenuClickListener::" + i);
                    switch (i) {
                        case R.id.menu_myquestions:
                            Log.d(TAG, "onClicked menu_my_questions");
                            new LoggerUtil.Builder(getActivity().getApplicationContext(), "M406").buildAndSend();

                            makeUri(MuseHelpFragmentActivity.FEEDBACK_MY_QUESTION);
                            break;

                        case R.id.menu_faq:
                            Log.d(TAG, "onClicked menu_faq");
                            new LoggerUtil.Builder(getActivity().getApplicationContext(), "M405").buildAndSend();
                            makeUri(MuseHelpFragmentActivity.FEEDBACK_FAQ);
                            break;

                        case R.id.menu_contact_us:
                            Log.d(TAG, "onClicked menu_contact_us");
                            new LoggerUtil.Builder(getActivity().getApplicationContext(), "M407").buildAndSend();
                            makeUri(MuseHelpFragmentActivity.FEEDBACK_CONTACT_US);
                            break;

                    }
                }
            });
        }
    }

    public void startUserManual() {
        Log.i(TAG, "startUserManual");

        // If no wearable status is returned for the current device, the method does nothing at
        // all.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mDeviceInfo = mHostManagerInterface.getWearableStatus(mDeviceId);

        if (mDeviceInfo != null) {
            final String deviceModelNumber = mDeviceInfo.getModelNumber();
            Intent browserintent;
            Log.d(TAG, "device model number :: " + deviceModelNumber);
            if (HostManagerUtils.getConnectivityStatus(mContext)) {
                Log.d(TAG, "Online Manual Access Success");
                browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.manual.example/m-manual/mod/" + deviceModelNumber));
                // Required because mContext is the application context rather than an activity.
                browserintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    mContext.startActivity(browserintent);
                } catch (Exception e) {
                    // A failed launch, for example with no browser installed, is only logged.
                    Log.i(TAG, "user manual exception : " + e);
                }
            } else {
                final CommonDialog no_network_connect = new CommonDialog(getActivity(), 1, 7, 1);
                no_network_connect.createDialog();
                no_network_connect.setTitle(mContext.getString(R.string.ss_no_network_connection));
                String msg;
                // The dialog's message text depends on whether the device is a China model.
                if (Utilities.isChinaModel()) {
                    msg = mContext.getString(R.string.ss_mobile_data_is_disabled);
                } else {
                    msg = mContext.getString(R.string.ss_mobile_data_is_disabled2);
                }
                no_network_connect.setMessage(msg);
                no_network_connect.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        no_network_connect.dismiss();
                        no_network_connect.cancel();
                    }
                });
                no_network_connect.show();
            }
        }
    }

    @Override
    protected void customizeActionBar() {
        if (mActionBarHelper == null) {
            Log.d(TAG, "customizeActionBar::mActionBarHelper is null.. return.");
        } else {
            mActionBarHelper.removeAllActionBarButtons();
            mActionBarHelper.setActionBarTitle(R.string.menu_help);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the support URL and opens it with ACTION_VIEW; only ActivityNotFoundException is
     * caught, so a missing browser results in a log line.
     */
    public static void makeUri(String key) {
        if (mContext == null) {
            mContext = HostManagerApplication.getAppContext();
        }

        try {
            String sUrl = makeMUSEUri(key);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(sUrl));
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "e");
        }
    }

    public static String makeMUSEUri(String key) {

        String mHTTP = "https";
        String mPRDURL = "help.content.example";

        Uri.Builder ub = new Uri.Builder();
        String samsung_account = "";
        Account account = getSamsungAccountName();
        // With no sign-in account, saccountID is sent as an empty string.
        if (account != null) {
            samsung_account = account.name;
        }

        ub.scheme(mHTTP)
                .encodedAuthority(mPRDURL)
                .appendPath("csweb")
                .appendPath("auth")
                .appendPath("gosupport.do")
                .appendQueryParameter("serviceCd", "sgear")
                .appendQueryParameter("_common_country", getCountryISO())
                .appendQueryParameter("_common_lang", getLanguage())
                .appendQueryParameter("targetUrl", key)
                .appendQueryParameter("chnlCd", "ODC")
                .appendQueryParameter("saccountID", samsung_account)
                .appendQueryParameter("dvcModelCd", getModelName())
                .appendQueryParameter("odcVersion", getVersionNameForPackage(mContext.getPackageName()))
                .appendQueryParameter("dvcOSVersion", getOsVersion());
        Log.d(TAG, ub.build().toString());
        return ub.build().toString();
    }

    private static String getLanguage() {
        // Example: en_US gives "en_us" and de_DE gives "de"; Chinese locales are first mapped by
        // handleUnsupportableLocaleUpdate and then lowercased.
        final Locale locale = mContext.getResources().getConfiguration().locale;
        final String localCode = locale.toString();

        if (localCode.startsWith("zh") == true) {
            return HostManagerUtils.handleUnsupportableLocaleUpdate(locale).toString().toLowerCase();
        } else if (localCode.startsWith("en") == true || localCode.startsWith("fr") == true || localCode.startsWith("pt") == true || localCode.startsWith("es") == true || localCode.startsWith("ar") == true) {
            // For these languages the full locale string, including the region, is sent,
            // lowercased.
            return localCode.toLowerCase();
        } else {
            return locale.getLanguage();
        }
    }

    public boolean checkNetWorkState() {
        // Both network types are queried separately, and either connected one makes the result
        // true.
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mDataMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);


        // Counts as online when either network is connected.
        if ((mWifi != null && mWifi.isConnected()) || (mDataMobile != null && mDataMobile.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    public static String getVersionNameForPackage(String packageName) {
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to "NA" when the package is not found.
        return (pInfo != null) ? pInfo.versionName : "NA";
    }

    /**
     * Despite the name, returns the whole Account: the first one whose type is
     * "com.osp.app.signin", or null if there is none.
     */
    public static Account getSamsungAccountName() {
        AccountManager am = AccountManager.get(mContext);
        if (am != null) {
            Account[] accounts = am.getAccounts();
            for (Account account : accounts) {
                if ("com.osp.app.signin".equals(account.type)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * Current country iso code
     */
    public static String getCountryISO() {
        try {
            final String tmCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.countryiso_code");
            // Only an exactly two-character value is accepted, so "US" is returned and "USA" is
            // not; any other value or any exception yields an empty string, and _common_country is
            // then sent empty.
            if (tmCode != null && tmCode.length() == 2) {
                return tmCode;
            }
        } catch (final Exception e) {
        }
        return "";
    }

    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getModelName() {
        String dvcModelCd = Build.MODEL;
        // Only models containing "SAMSUNG" are trimmed. The result keeps characters from index 8
        // to the end.
        if (dvcModelCd.contains("SAMSUNG")) {
            // Example: "SAMSUNG-SM-G900A" becomes "SM-G900A", because the eight characters
            // "SAMSUNG-" are dropped.
            dvcModelCd = dvcModelCd.substring(8);
        }
        return dvcModelCd;
    }


}
