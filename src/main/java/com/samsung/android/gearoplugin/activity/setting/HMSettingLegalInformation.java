/*
 * Fragment for the legal-information settings screen, with rows for open-source licences, the
 * legal notice, voice-service terms, a call/message continuity privacy notice and a privacy
 * policy. onStart must run before any click handler, because it fills mContext, mDeviceId and
 * mSalesCode, finds each row view, wires the listeners and decides which rows show. The licence,
 * legal and voice rows all go through alertDialogForConfirmation, which fills one CommonDialog
 * body by row id. The other rows open web pages with ACTION_VIEW intents. The voice dialog's link
 * can run BixbyPNTask, which asks a terms service for a privacy URL off the main thread and opens
 * it once the result arrives.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class HMSettingLegalInformation extends BaseFragment {

    private static String TAG = HMSettingLegalInformation.class.getSimpleName();

    /**
     * Row ids passed to alertDialogForConfirmation; they must stay equal to the literal case
     * labels 0, 1 and 2 in its switch.
     */
    private final int OPEN_SOURCE = 0;
    private final int SAMSUNG_LEGAL = 1;
    private final int SVOICE_LEGAL = 2;
    private SettingSingleTextItem mOpenSourceLicensesLayout = null;
    private SettingSingleTextItem mSamsungLegalLayout = null;
    private SettingSingleTextItem mSVoiceLegalLayout = null;
    private SettingSingleTextItem mCMCLegalLayout = null;
    private SettingSingleTextItem mPPLayout = null;
    private View mDivider = null;
    private View mPPDivider = null;
    private ScrollView mScrollView;

    private Activity mContext = null;
    private AlertDialog dialog = null;

    private String mDeviceId;
    private String mSalesCode;

    /**
     * Two-letter ISO country codes, compared case-insensitively by isSupportPP against the SIM or
     * network country.
     */
    private static final List<String> GDPR_LIST = new ArrayList<String>() {
        {
            add("GR");
            add("NL");
            add("DK");
            add("DE");
            add("LV");
            add("RO");
            add("LU");
            add("LT");
            add("MT");
            add("BE");
            add("BG");
            add("SE");
            add("ES");
            add("SK");
            add("SI");
            add("IE");
            add("EE");
            add("GB");
            add("AT");
            add("IT");
            add("CZ");
            add("HR");
            add("CY");
            add("PT");
            add("PL");
            add("FR");
            add("FI");
            add("HU");
            add("IS");
            add("LI");
            add("NO");
            add("CH");
        }
    };

    /**
     * Package looked up by setVisibilityCMCPrivacyPolicy; the continuity privacy row is hidden
     * when it is not installed.
     */
    private static final String CALL_AND_MESSAGE_CONTINUITY_SERVICE_PACKAGE = "com.samsung.android.mdecservice";

    /**
     * Asset path with no %y or %z placeholders, so getFilePath returns it unchanged whichever
     * locale is active.
     */
    private static final String PP_SVOICE_SAMSUNG_KO_PATH = "txt/svoice_samsung_ko/svoice_samsung_ko.txt";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_setting_legal_information, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Kept across restarts of the fragment; only filled the first time onStart runs.
        if (mContext == null) {
            mContext = getActivity();
        }
        // The device id is looked up first through getContext() and then again through the cached
        // activity, so a null from the first call still gets a second try.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getContext());
        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        Log.d(TAG, "mBTAddress : " + mDeviceId);

        HostManagerInterface hostManagerInterface = HostManagerInterface.getInstance();
        hostManagerInterface.init(mContext);
        // When the wearable reports status, its sales code is stored in system settings so a later
        // start without device info can still read the last known value.
        DeviceInfo deviceInfo = hostManagerInterface.getWearableStatus(mDeviceId);
        if (deviceInfo != null) {
            mSalesCode = deviceInfo.getSalesCode();
            Log.d(TAG, "onCreate()::mSalesCode=" + mSalesCode);
            if (Build.VERSION.SDK_INT >= 23) {
                Settings.System.putString(mContext, "sales_code", mSalesCode);
            } else {
                android.provider.Settings.System.putString(mContext.getContentResolver(), "sales_code", mSalesCode);
            }
        } else {
            Log.e(TAG, "onCreate()::deviceInfo is null");
            if (Build.VERSION.SDK_INT >= 23) {
                // Fallback when no device info is returned: the stored value, or "" when nothing
                // was stored, so mSalesCode is never null for the checks below.
                mSalesCode = Settings.System.getString(mContext, "sales_code", "");
            } else {
                mSalesCode = android.provider.Settings.System.getString(mContext.getContentResolver(), "sales_code");
            }
            if (mSalesCode == null) {
                mSalesCode = "";
            }
        }

        mOpenSourceLicensesLayout = (SettingSingleTextItem)getActivity().findViewById(R.id.settingOpenSourceLicensesLinear);
        mSamsungLegalLayout = (SettingSingleTextItem)getActivity().findViewById(R.id.settingSamsungLegalLinear);
        mSVoiceLegalLayout = (SettingSingleTextItem)getActivity().findViewById(R.id.settingSVoiceLegalLinear);
        mCMCLegalLayout = (SettingSingleTextItem)getActivity().findViewById(R.id.settingCMCPrivacyPolicy);
        mPPLayout = (SettingSingleTextItem)getActivity().findViewById(R.id.settingPrivacyPolicy);
        mDivider = getActivity().findViewById(R.id.divider_svoice);
        mPPDivider = getActivity().findViewById(R.id.privacyPolicyDivider);

        // The voice row and its divider are shown only when the sales code passes the voice-engine
        // check; setVisibilityCMCPrivacyPolicy repeats this check to pick which row gets rounded
        // corners.
        if (!HostManagerUtils.isSvoiceSamsungEngine(mSalesCode)) {
            mSVoiceLegalLayout.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }

        // Each row handler catches every exception and only logs it, so a failure while building a
        // dialog does not crash the screen.
        mOpenSourceLicensesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickOpenSourceLicenses(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mSamsungLegalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickSamsungLegal(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mSVoiceLegalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickSVoiceLegal(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        // In this package the voice row gets a different label, matching the title
        // alertDialogForConfirmation sets for id 2 under the same package check.
        if ("com.samsung.android.gearoplugin".equalsIgnoreCase(mContext.getPackageName())) {
            String linkSVoice =  getResources().getString(R.string.new_eula_svoice_voice_functions);
            mSVoiceLegalLayout.setText(linkSVoice);
        }
        mCMCLegalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickCMCLegal(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        // Opens the fixed privacy policy page in whatever app handles web URLs.
        mPPLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://account.samsung.com/membership/pp");
                Intent intent = new Intent (Intent.ACTION_VIEW , uri);

                startActivity(intent);
            }
        });

        // Runs last, after the voice row visibility has been set, because it reads mSalesCode and
        // changes the backgrounds and dividers of the neighbouring rows.
        setVisibilityCMCPrivacyPolicy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d(TAG, "onOptionsItemSelected home");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the three dialog rows have their listeners cleared; mContext being non-null shows
        // that onStart ran and the views were looked up.
        if (mContext != null) {
            if (mOpenSourceLicensesLayout != null) {
                mOpenSourceLicensesLayout.setOnClickListener(null);
                mOpenSourceLicensesLayout = null;
            }
            if (mSamsungLegalLayout != null) {
                mSamsungLegalLayout.setOnClickListener(null);
                mSamsungLegalLayout = null;
            }
            if (mSVoiceLegalLayout != null) {
                mSVoiceLegalLayout.setOnClickListener(null);
                mSVoiceLegalLayout = null;
            }
        }

    }

    /**
     * Logs a usage event code and then shows the licence dialog; onClickSamsungLegal does the same
     * with its own code for the legal notice.
     */
    public void onClickOpenSourceLicenses(View view) {
        LoggerUtil.insertLog(mContext, "H006");
        alertDialogForConfirmation(OPEN_SOURCE);
    }

    public void onClickSamsungLegal(View view) throws Exception {
        LoggerUtil.insertLog(mContext, "H005");
        alertDialogForConfirmation(SAMSUNG_LEGAL);
    }

    public void onClickSVoiceLegal(View view) {
        alertDialogForConfirmation(SVOICE_LEGAL);
    }
    public void onClickCMCLegal(View view) {
        String URL = "https://cmcpn.samsungmdec.com/{LangCode}/pn" ;
        // The {LangCode} placeholder becomes the default locale's language code, for example "de"
        // for a German locale, giving a per-language notice page.
        String  resultURL  =  URL.replace( "{LangCode}" , Locale.getDefault().getLanguage());
        Log.d(TAG, "onClickCMCLegal()::url = "+resultURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultURL));
        startActivity(intent);
    }

    /**
     * The three checks run in sequence and any one of them can set GONE, so the row shows only
     * when all pass: privacy regulation support, the service package is installed, and the
     * wearable does not report the feature as "false" (any other reply, including none, passes).
     */
    private void setVisibilityCMCPrivacyPolicy() {
        // Hidden unless GDPR is supported
        int visible = View.VISIBLE;
        if(!HostManagerUtils.isSupportGDPR(mContext)) {
            visible = View.GONE;
        }

        // Hidden unless the CMC service package is installed
        if(!HostManagerUtils.isExistPackage(mContext, CALL_AND_MESSAGE_CONTINUITY_SERVICE_PACKAGE)) {
            visible = View.GONE;
        }

        // Hidden if the wearable reports no CMC support
        if (String.valueOf(false).equalsIgnoreCase(HostManagerUtils.getSupportFeatureWearable(mDeviceId, "support.gear.cmc"))) {
            visible = View.GONE;
        }

        // The shared voice divider follows the continuity row, because that divider sits between
        // the two rows.
        if (mCMCLegalLayout != null) {
            mCMCLegalLayout.setVisibility(visible);
            mDivider.setVisibility(visible);
            // With the continuity row hidden, whichever row is now last gets rounded corners: the
            // privacy policy row when the voice row is also hidden (its divider is hidden too),
            // otherwise the voice row.
            if (visible == View.GONE) {
                if (!HostManagerUtils.isSvoiceSamsungEngine(mSalesCode)) {
                    mPPDivider.setVisibility(visible);
                    mPPLayout.setBackgroundWithRoundedCorner(2);
                } else {
                    mSVoiceLegalLayout.setBackgroundWithRoundedCorner(2);
                }
            }
        }

        // The title is a format string with the service name substituted in, so its resource must
        // keep exactly one string placeholder.
        if (visible == View.VISIBLE) {
            String serviceName = getResources().getString(R.string.cmc_service_name);
            String title = String.format(getResources().getString(R.string.cmc_privacy_notices_title), serviceName);
            mCMCLegalLayout.setText(title);
        }
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.settings_legal_information);
        getActivity().setTitle(R.string.settings_legal_information);
    }
    /**
     * Builds one dialog for the given row id: each case sets the title and message text, then the
     * message view is moved into the dialog's scroll layout and a single OK button dismisses it.
     */
    private void alertDialogForConfirmation(int id) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        String str = getString(R.string.setting_opensoucelicencesdec);
        LinearLayout msgView = (LinearLayout) inflater.inflate(R.layout.popup_stay_connected_body, null);
        TextView message_text_view = (TextView) msgView.findViewById(R.id.popup_message_textview);
        // The constructor arguments are passed through unchanged; createDialog must run before
        // setTitle and getLayout are used on it.
        final CommonDialog alertDialog = new CommonDialog(mContext, 1, 9, 1);
        alertDialog.createDialog();
        // Default title; an id other than 0, 1 or 2 keeps it and leaves the message text
        // unchanged.
        alertDialog.setTitle(getResources().getString(R.string.setting_opensource));
        switch (id) {
            case 0:
                alertDialog.setTitle(getResources().getString(R.string.setting_opensource));
                message_text_view.setText(str);
                break;
            case 1:
                // The legal notice is the concatenation of many string resources in fixed order;
                // only the opening paragraph and one later section vary by package and region.
                String eula_p1 = getString(R.string.tnc_eula_010);
                if ("com.samsung.android.gearoplugin".equalsIgnoreCase(mContext.getPackageName())) {
                    eula_p1 = getString(R.string.tnc_eula_010_gear);
                }
                String strLegalNotice = eula_p1 +
                        getString(R.string.tnc_eula_020) +
                        getString(R.string.tnc_eula_detail_01) +
                        getString(R.string.tnc_eula_detail_01_1) +
                        getString(R.string.tnc_eula_detail_01_2) +
                        getString(R.string.tnc_eula_detail_01_3) +
                        getString(R.string.tnc_eula_detail_02) +
                        getString(R.string.tnc_eula_detail_03) +
                        getString(R.string.tnc_eula_detail_04) +
                        getString(R.string.tnc_eula_detail_05_0) +
                        getString(R.string.tnc_eula_detail_05_1) +
                        getString(R.string.tnc_eula_detail_05_2) +
                        getString(R.string.tnc_eula_detail_06_0) +
                        getString(R.string.tnc_eula_detail_06_1) +
                        getString(R.string.tnc_eula_detail_06_2) +
                        getString(R.string.tnc_eula_detail_07_gdpr)+
                        getString(R.string.tnc_eula_detail_08_gdpr)+
                        getString(R.string.tnc_eula_detail_09_gdpr)+
                        getString(R.string.tnc_eula_detail_10_gdpr) +
                        getString(R.string.tnc_eula_detail_11_gdpr) +
                        getString(R.string.tnc_eula_detail_12_1);
                // A Japan model, or an MCC reading of "440", selects the Japan variant of that
                // section; both variants end with a blank line before the remaining sections.
                if(HostManagerUtils.isJapanModel(mContext) || "440".equals(HostManagerUtils.getMCC(mContext))) {
                    strLegalNotice = strLegalNotice +
                            getString(R.string.tnc_eula_detail_12_gdpr_jpn) + "\n\n";
                } else {
                    strLegalNotice = strLegalNotice +
                            getString(R.string.tnc_eula_detail_12_gdpr) + "\n\n";
                }
                strLegalNotice = strLegalNotice +
                        getString(R.string.tnc_eula_detail_13_gdpr)+
                        getString(R.string.tnc_eula_detail_13_1_gdpr)+
                        getString(R.string.tnc_eula_detail_14_gdpr)+
                        getString(R.string.tnc_eula_detail_15_gdpr)+
                        getString(R.string.tnc_eula_detail_16_gdpr);

                message_text_view.setText(strLegalNotice);
                alertDialog.setTitle(getResources().getString(R.string.setting_samsung_legal));
                break;
            case 2:
                String strPpSvoice = "";
                // Read from the activity's resource configuration, so it reflects the UI locale,
                // not the default locale used elsewhere in this class.
                Locale locale = mContext.getResources().getConfiguration().locale;
                if ("com.samsung.android.gearoplugin".equalsIgnoreCase(mContext.getPackageName())) {
                    alertDialog.setTitle(getResources().getString(R.string.new_eula_svoice_voice_functions));
                    // Region comes from the sales code: Korean-region devices with a Korean UI
                    // read a localised asset file, Korean-region devices in other languages and
                    // all other regions use string pairs, and China-region devices get their own
                    // pair.
                    if (HostManagerUtils.isKoreaRegionGearSVoiceSamsung(mSalesCode)) {
                        if ("ko".equals(locale.getLanguage().toLowerCase())) {
                            strPpSvoice = HostManagerUtils.getStringFromAsset(mContext, getFilePath(PP_SVOICE_SAMSUNG_KO_PATH));
                        } else {
                            strPpSvoice = getString(R.string.tnc_svoice_voice_samsung_engine_000) + "<br><br>" + getString(R.string.tnc_svoice_voice_samsung_engine_010);
                        }
                    } else if (HostManagerUtils.isChinaRegionGearSVoiceSamsung(mSalesCode)) {
                        strPpSvoice = getString(R.string.tnc_svoice_voice_samsung_china_000) + "<br><br>" + getString(R.string.tnc_svoice_voice_samsung_china_010);
                    } else {
                        strPpSvoice = getString(R.string.tnc_svoice_voice_samsung_engine_000) + "<br><br>" + getString(R.string.tnc_svoice_voice_samsung_engine_010);
                    }
                    // These texts are HTML, joined with <br><br> breaks, so they pass through
                    // Html.fromHtml before display.
                    message_text_view.setText(Html.fromHtml(strPpSvoice));
                } else {
                    alertDialog.setTitle(getResources().getString(R.string.bixby_other_voice_related_services_header));
                    String link_pp = getString(R.string.bixby_privacy_policy);

                    // The link text is inserted into the template, then found again by indexOf so
                    // a clickable span can cover it; the template must contain the link text or
                    // the span range is invalid.
                    strPpSvoice = String.format(getResources().getString(R.string.tnc_bixby_voice_detail), link_pp);

                    SpannableStringBuilder bixbySpanText = new SpannableStringBuilder(strPpSvoice);
                    // The span's click opens the privacy page: regions under the privacy
                    // regulation, or a device that passes the vendor check with country "KR",
                    // fetch the URL through BixbyPNTask; all others open the fixed page directly.
                    bixbySpanText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (HostManagerUtils.isSupportGDPR(mContext) ||
                                isSamsungKoreanDevice()) {
                                new BixbyPNTask().execute();
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://account.samsung.com/membership/pp"));
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(getResources().getColor(R.color.eula_link_color));
                            ds.setUnderlineText(true);
                            ds.setTypeface(Typeface.create("sec-roboto-medium", Typeface.BOLD));
                        }
                    }, strPpSvoice.indexOf(link_pp), strPpSvoice.indexOf(link_pp) + link_pp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    message_text_view.setText(bixbySpanText);
                }
                break;
        }
        // Whatever the dialog layout holds in its scroll area is replaced by the inflated message
        // view; when the layout id is missing the text is never attached.
        LinearLayout linear_layout = (LinearLayout) alertDialog.getLayout(R.id.popup_scroll_message_layout);
        if (linear_layout != null) {
            linear_layout.removeAllViews();
            linear_layout.addView(msgView);
        }
        // LinkMovementMethod lets the ClickableSpan and HTML links in the message react to taps.
        message_text_view.setMovementMethod(LinkMovementMethod.getInstance());
        message_text_view.setAutoLinkMask(Linkify.WEB_URLS);
        message_text_view.setClickable(true);

        alertDialog.changeButtonTypeForLegalDialog();

        alertDialog.setLegalDialogOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private boolean isSamsungKoreanDevice() {
        return HostManagerUtils.isSamsungDevice()
                && TextUtils.equals("KR", HostManagerUtils.getCountryIso(mContext));
    }

    /**
     * Tries three candidates in turn: language plus country, then language only, then "en". The
     * first two are kept only if the asset opens; the "en" fallback is returned without a check.
     * For example, template "txt/a_%y%z.txt" with locale de_AT tries "txt/a_de_at.txt", then
     * "txt/a_de.txt", then returns "txt/a_en.txt".
     */
    private String getFilePath(String filepath) {
        AssetManager assetManager = getActivity().getAssets();

        /* Division by country and language */
        Locale locale = getActivity().getResources().getConfiguration().locale;
        // %y becomes the lower-case language and %z becomes an underscore plus the lower-case
        // country.
        String path = filepath.replace("%y", locale.getLanguage().toLowerCase());
        path = path.replace("%z", "_" + locale.getCountry().toLowerCase());
        try {
            // Opening and closing the stream at once only tests whether the asset exists; any
            // exception means it does not.
            assetManager.open(path).close();
        } catch (Exception e) {
            Log.d(TAG, "country is not using in file path");
            path = null;
        }
        /* Division by language */
        if (path == null) {
            path = filepath.replace("%y", locale.getLanguage().toLowerCase()).replace("%z", "");
            try {
                assetManager.open(path).close();
            } catch (Exception e) {
                Log.d(TAG, "country is not using in file path");
                path = null;
            }
            /* Division by default */
            if (path == null) {
                path = filepath.replace("%y", "en").replace("%z", "");
            }
        }
        return path;
    }

    /**
     * Returns true when the phone's country code is in GDPR_LIST. It uses the network country, or
     * the SIM country when the SIM is ready; an empty code matches nothing and gives false.
     */
    private boolean isSupportPP() {
        boolean ret = false;
        String country;

        TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        country = tel.getNetworkCountryIso();
        Log.d(TAG,"country :: " + country);
        // SIM country takes precedence over the network country when the SIM is ready
        if (tel.getSimState() == TelephonyManager.SIM_STATE_READY) {
            country = tel.getSimCountryIso();
            Log.d(TAG,"country :: " + country);
        }
        for (String countrylist : GDPR_LIST) {
            if (country.equalsIgnoreCase(countrylist)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Runs the privacy-URL lookup in the background and returns the URL, or null when the request
     * or parse fails.
     */
    private class BixbyPNTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... objects) {
            HttpURLConnection huc = null;
            int i = 0;
            OutputStream os = null;
            InputStream inputStream = null;
            String result = null;
            String ppUrl = null;
            boolean openConnectionSuccess = false;

            try {
                // Codes come from the default locale, so en_US gives countryCode "US" and
                // cultureCode "en-US".
                String cc = Locale.getDefault().getCountry();
                String loc = Locale.getDefault().getLanguage() + "-" + cc;
                String deviceModel = Build.MODEL;

                String btAddress = HostManagerUtils.getCurrentDeviceID(getContext());
                DeviceInfo dinfo = HostManagerInterface.getInstance().getWearableStatus(btAddress);

                if (dinfo != null) {
                    // The connected wearable's model number replaces the phone's model when its
                    // status is available.
                    deviceModel = dinfo.getModelNumber();
                }

                HostManagerInterface.getInstance().logging(TAG, "BixbyPNTask.doInBackGround() cc : " + cc + " loc : " + loc + " model : " + deviceModel);

                String getURL = "https://tos.samsung-svoice.com/getTermsVersion?"
                        + "countryCode="
                        + cc
                        + "&cultureCode="
                        + loc
                        + "&deviceModel="
                        + deviceModel
                        + "&serviceCode=7pz1640152";
                URL urlObj = new URL(getURL);
                huc = (HttpURLConnection) urlObj.openConnection();
                huc.setConnectTimeout(10000);
                huc.setRequestMethod("GET");
                if (huc != null) {
                    huc.setConnectTimeout(10000);
                    huc.setRequestMethod("GET");
                }

                // Set only when the URL was built and the connection configured without an
                // exception; the read below runs only then.
                openConnectionSuccess = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (openConnectionSuccess && huc != null) {
                try {
                    inputStream = huc.getInputStream();
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole response body; an empty body yields "".
                    Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                    result = s.hasNext() ? s.next() : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The connection is closed whether or not the read succeeded; the stream is closed
            // after it.
            if (huc != null) {
                huc.disconnect();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (i != 0) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // If the request failed, result is null and the parse throws. A failed parse or a
                // reply without a PP entry leaves ppUrl null, so onPostExecute logs instead of
                // launching.
                JSONObject obj = new JSONObject(result);
                HostManagerInterface.getInstance().logging(TAG, "result : " + result);

                // getJSONArray throws when "terms" is missing, which lands in the catch and leaves
                // ppUrl null.
                JSONArray arr = obj.getJSONArray("terms");

                if(arr != null) {
                    // The loop does not stop at the first match, so when several entries have
                    // extra "PP" the last one's url is returned.
                    for (int k = 0, size = arr.length(); k < size; k++) {
                        JSONObject jObj = (JSONObject) arr.get(k);
                        if (jObj != null
                                && jObj.has("extra")
                                && TextUtils.equals("PP", jObj.getString("extra"))) {
                            ppUrl = jObj.getString("url");
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return ppUrl;
        }

        /**
         * Runs on the main thread. Empty or null results only log, so no blank URI is ever
         * launched. Once the user has left the screen the fragment is detached and the page is
         * not opened.
         */
        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(result));
                if (isAdded()) {
                    startActivity(intent);
                }
            } else {
                HostManagerInterface.getInstance().logging(
                        TAG,
                        " result is empty, unexcpected situation,"
                        + " can't launch PN page");
            }
        }
    }

}
