/*
 * Shows an about screen for the companion app and its related packages, choosing between two
 * layouts depending on whether the app was installed from the Play Store. onCreateView binds the
 * views, wires every click handler and subscribes to ApplicationUpdateSubscriber, whose onChanged
 * callback re-runs updateButtonState until onDestroy unsubscribes. onStart fills in the version
 * strings each time the fragment starts, so it relies on the views bound in onCreateView. Play
 * Store installs show three rows that each open a market page for one package. Other installs show
 * an app info button and an update button that launches the update module and then closes all
 * activities.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ActivityStackManager;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithButtonItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.gearoplugin.util.tUHMUtilities;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Calendar;

public class HMAboutSamsungGear extends BaseFragment implements IApplicationUpdateListener, ActionBarHelper.ActionBarListener {
    private static final String TAG = HMAboutSamsungGear.class.getSimpleName();
    private Button mAppInfoButton;
    private TextView mGearVersion;
    private TextView mPluginVersion;
    private TextView mLatestVersionText;
    private Button mUpdateButton;
    private Context mContext = null;
    /**
     * Counts taps on the mUHM row's text with no time limit. It is reset to 0 in onCreateView, in
     * onStop and after every fifth tap.
     */
    private int mclickCount;
    /**
     * Store rows for the host manager, this plugin and the accessory package. Each shows its
     * package's version as sub-text, and its click opens that package's market page.
     */
    private SettingDoubleTextWithButtonItem mUHM;
    private SettingDoubleTextWithButtonItem mPlugin;
    private SettingDoubleTextWithButtonItem mSAP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");

        // The hosting activity, kept for the click handlers and for onStart, which read versions
        // and start activities through it.
        mContext = getActivity();

        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.settings_about_galaxy_wearable));
        View v = inflater.inflate(R.layout.activity_about_samsung_gear, container, false);

        mclickCount = 0;

        final ImageView samsunggearimgae = (ImageView) v.findViewById(R.id.samsunggearimage);
        final TextView samsungGearText = (TextView) v.findViewById(R.id.samsunggear);
        final TextView pluginText = (TextView) v.findViewById(R.id.plugin);
        mAppInfoButton = (Button) v.findViewById(R.id.samsung_gear_appinfo_btn);
        mGearVersion = (TextView) v.findViewById(R.id.samsunggearversion);
        mPluginVersion = (TextView) v.findViewById(R.id.gearpluginversion);
        mLatestVersionText = (TextView) v.findViewById(R.id.latest_version_check_text);
        mUpdateButton = (Button) v.findViewById(R.id.update_button);

        mUHM = (SettingDoubleTextWithButtonItem) v.findViewById(R.id.uhm_view);
        mPlugin = (SettingDoubleTextWithButtonItem) v.findViewById(R.id.plugin_view);
        mSAP = (SettingDoubleTextWithButtonItem) v.findViewById(R.id.sap_view);
        final View divider1 = v.findViewById(R.id.uhm_divider);
        final View divider2 = v.findViewById(R.id.plugin_divider);
        final View divider3 = v.findViewById(R.id.sap_divider);

        mUHM.setButtonText(getResources().getString(R.string.update_button_non_samsung));
        mPlugin.setButtonText(getResources().getString(R.string.update_button_non_samsung));
        mSAP.setButtonText(getResources().getString(R.string.update_button_non_samsung));

        // This is only the negation of the Play Store check, so any install source other than the
        // Play Store takes the first branch.
        boolean isInstallFromSamsungServers = !CommonUtils.isInstallFromPlaystore(mContext);

        Log.i(TAG, "onCreateView(), isInstallFromSamsungServers [" + isInstallFromSamsungServers + "]");

        // The two branches hide complementary sets of views. The first hides the three store rows
        // and their dividers, and the second hides the image, labels, version texts, app info
        // button and update button. updateButtonState runs later and sets the update button's
        // final visibility in both branches.
        if (isInstallFromSamsungServers) {
            mUHM.setVisibility(View.GONE);
            mPlugin.setVisibility(View.GONE);
            mSAP.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);

            mUHM.setButtonVisibility(View.GONE);
            mPlugin.setButtonVisibility(View.GONE);
            mSAP.setButtonVisibility(View.GONE);
        } else {
            samsunggearimgae.setVisibility(View.GONE);
            samsungGearText.setVisibility(View.GONE);
            pluginText.setVisibility(View.GONE);
            mAppInfoButton.setVisibility(View.GONE);
            mGearVersion.setVisibility(View.GONE);
            mPluginVersion.setVisibility(View.GONE);
            mUpdateButton.setVisibility(View.GONE);
        }

        // Opens the system app-details page for the host manager package. Any exception, such as
        // no activity handling the intent, is logged and the tap has no other effect.
        mAppInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d(TAG, "mAppinfo onClick");

                    SALogUtil.insertSALog("237", 2203L, "App info");

                    Intent launchAppinfo = new Intent();
                    launchAppinfo.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // Builds a URI of the form "package:<name>", which the app-details settings
                    // action expects.
                    Uri uri = Uri.fromParts("package", HostManagerApplication.getTuhmPackageName(),null);
                    launchAppinfo.setData(uri);
                    mContext.startActivity(launchAppinfo);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mUHM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d(TAG, "mUHM onClick");
                    checkStoreUpdate(HostManagerApplication.getTuhmPackageName());
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        // Hidden entry: on the fifth tap, mclickCount reaches 5, the web store opens in debug mode
        // on non-Samsung devices, and the count returns to 0. On Samsung devices the fifth tap
        // only resets the count.
        mUHM.settextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mUHM text click.");
                mclickCount++;
                Log.d(TAG, "mUHM mclickCount : " + mclickCount);

                if (mclickCount >= 5) {
                    Log.d(TAG, "open hidden menu for Galaxy apps in nonsamsung.");
                    if (!HostManagerUtils.isSamsungDevice()) {
                        MobileWebStoreConfig config = new MobileWebStoreConfig(mContext);
                        config.setFromWhere("debug");
                        MobileWebStoreUtils.openWebStoreForNonSamsung(mContext, config);
                    }
                    mclickCount = 0;
                }
            }
        });

        mPlugin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d(TAG, "mPlugin onClick");
                    checkStoreUpdate(mContext.getPackageName());
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mSAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d(TAG, "mSAP onClick");
                    // The same literal package name is read in updateSAPVersion, so the row's
                    // version and its store link refer to the same package.
                    checkStoreUpdate("com.samsung.accessory");
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        // Sets the initial update text and button before subscribing, so the screen is correct
        // before any onChanged callback arrives.
        updateButtonState();
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SALogUtil.insertSALog("237", 2204L, "Checkupdate");
                try {
                    Log.d(TAG, "mUpdateButton onClick");

                    new LoggerUtil.Builder(mContext, "PM09")
                            .setExtra("GM update")
                            .buildAndSend();

                    startUHM();
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        // Paired with the unsubscribe in onDestroy; without it this fragment would never receive
        // onChanged.
        ApplicationUpdateSubscriber.getInstance().subscribe(this);

        // Five quick taps on the plugin entries open the dump collection screen
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: the first tap is compared with prevclicktime 0, so the gap is large and
                // clickCount becomes 1. Taps at +300, +600, +900 and +1200 ms each fall within 500
                // ms of the previous tap, so the count goes 2, 3, 4, 5, CollectDump opens and the
                // count returns to 0. Any gap over 500 ms restarts the count at 1 and counts that
                // tap.
                long clickTime = Calendar.getInstance().getTimeInMillis();
                if (clickTime - prevclicktime <= 500) {
                    clickCount = clickCount + 1;
                    if (clickCount == 5) {
                        clickCount = 0;
                        Navigator.startSecondLvlFragment(getActivity(), CollectDump.class);
                    }
                } else {
                    clickCount = 1;
                }
                prevclicktime = clickTime;
            }
        };
        mPlugin.settextOnClickListener(listener);
        mPluginVersion.setOnClickListener(listener);
        pluginText.setOnClickListener(listener);
        // Silences the click sound on the two plain text views used for the hidden sequence.
        mPluginVersion.setSoundEffectsEnabled(false);
        pluginText.setSoundEffectsEnabled(false);
        return v;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        // Runs on every start, so versions read again after returning from a store page or an
        // update.
        updateUHMVersion();
        updatePluginVersion();
        updateSAPVersion();
        mGearVersion.setText(Utilities.getpackageVersionName(mContext,
                HostManagerApplication.getTuhmPackageName()));
        mPluginVersion.setText(Utilities.getpackageVersionName(mContext, mContext.getPackageName()));
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        // Drops a partial hidden-menu sequence so it does not continue after the fragment comes
        // back.
        mclickCount = 0;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "CM::HMAboutDeviceActivity onDestory");
        super.onDestroy();
        // Removes this fragment from the subscriber so it receives no callbacks after being
        // destroyed.
        ApplicationUpdateSubscriber.getInstance().unsubscribe(this);

    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        HostManagerUtils.isJapanModel(getContext());
        mActionBarHelper.setActionBarListener(this);
        mActionBarHelper.setActionBarTitle(R.string.settings_about_galaxy_wearable);
    }

    /**
     * The flag is only logged; updateButtonState asks the subscriber again for the current state.
     */
    @Override
    public void onChanged(boolean available) {
        Log.d(TAG, "onChanged [" + available + "]");
        updateButtonState();
    }

    /**
     * When a GM update exists, the button is shown enabled with its label and background set;
     * otherwise the button is hidden and the up-to-date message is shown. On non-Samsung devices
     * the message text is hidden in both cases.
     */
    private void updateButtonState() {
        Log.d(TAG, "updateButtonState");
        if (ApplicationUpdateSubscriber.getInstance().isExistGMUpdate()) {
            mLatestVersionText.setText(R.string.a_new_version_is_available);
            mUpdateButton.setEnabled(true);
            mUpdateButton.setText(R.string.update_button);
            mUpdateButton.setVisibility(View.VISIBLE);
            mUpdateButton.setBackgroundResource(R.drawable.winset_btn_selector);
        } else {
            mLatestVersionText.setText(R.string.latest_version_is_already_installed);
            mUpdateButton.setVisibility(View.GONE);
        }

        if (!CommonUtils.isSamsungDevice()) {
            mLatestVersionText.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the update module with the current connection status, then after a 500 ms delay
     * finishes every activity tracked by ActivityStackManager. The Handler binds to the calling
     * thread's looper, which is the main thread when called from the click handler.
     */
    private void startUHM() {
        Log.d(TAG, "startUHM");
        tUHMUtilities.startUpdateModuleActivity(getActivity(), ConnectionManager.getInstance().getConnectionStatus());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityStackManager.getInstance().finishAllActivity();
            }
        }, 500);
    }

    private void checkStoreUpdate(String packagename) {
        Log.d(TAG, "checkStoreUpdate, packagename [" + packagename + "]");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(Uri.parse("market://details?id=" + packagename));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exp) {
            Log.w(TAG, "checkStoreUpdate()", exp);
        }
    }

    private void updateUHMVersion() {
        Log.d(TAG, "updateUHMVersion");
        mUHM.setSubText(Utilities.getpackageVersionName(mContext,
                HostManagerApplication.getTuhmPackageName()));
    }

    private void updatePluginVersion() {
        Log.d(TAG, "updatePluginVersion");
        mPlugin.setSubText(Utilities.getpackageVersionName(mContext, mContext.getPackageName()));
    }

    private void updateSAPVersion() {
        Log.d(TAG, "updateSAPVersion");
        mSAP.setSubText(Utilities.getpackageVersionName(mContext, "com.samsung.accessory"));
    }
    /**
     * Time of the previous tap on the plugin views, in milliseconds, shared with clickCount by the
     * timed listener.
     */
    long prevclicktime = 0L;
    int clickCount = 0;

    /**
     * Logs the up-button event and finishes the host activity, but only while the fragment is
     * attached.
     */
    @Override
    public void closeScreen() {
        SALogUtil.insertSALog("237", 1000L, "Up button");
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
