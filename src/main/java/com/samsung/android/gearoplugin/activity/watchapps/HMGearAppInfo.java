/*
 * Shows the details screen for one package installed on the connected watch, chosen by the
 * "packagename" extra of the hosting activity's intent. The screen treats the package as one of
 * three kinds, decided by getinstalledAppType: font (FONT_APP), IME (IME_APP) or any other app.
 * onCreate reads the extras, onCreateView binds the views, and onStart sets the button listeners.
 * onResume then resolves the package from the matching list, fills the header and update state,
 * and for regular apps requests battery and RAM usage, which mAppinfoHandler and mRamStatusHandler
 * write into the rows when the replies arrive. Confirming an uninstall sends uninstallApp and
 * shows a shared spinner dialog, which WatchAppsUninstallHandler closes on a result or a 45 second
 * timer hides; onDestroy detaches every listener registered on HostManagerInterface.
 */
package com.samsung.android.gearoplugin.activity.watchapps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.pm.GalaxyApps;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose state is keyed by currentpackagename. Only one of mCurrentAppPackage,
 * mCurrentFontPackage or mCurrentIMEPackage is meant to be used, chosen by mTYPE, and the handlers
 * and click listeners below read whichever one matches that type.
 */
public class HMGearAppInfo extends BaseFragment {
    /**
     * Dialog id that onCreateDialog, onCreateDialogFont and onCreateDialogIME switch on; any other
     * id makes them build no dialog.
     */
    private static final int ADD_TAG_DIALOG = 3378;
    /**
     * Compared with the value returned by getinstalledAppType; any value other than FONT_APP or
     * IME_APP takes the regular-app path.
     */
    public static final int FONT_APP = 3;
    public static final int IME_APP = 5;
    private static final String TAG = HMGearAppInfo.class.getSimpleName();
    /**
     * Static so that the static hideDataCheckDialog can reach it from the delayed timeout runnable
     * and from the uninstall handler; it is shared by every instance of this fragment.
     */
    private static Dialog mDataCheckdialog = null;
    /**
     * Registered in onResume as the main page, fonts, IME and uninstall listener, so all uninstall
     * results and the isInstalled update arrive here.
     */
    private final WatchAppsUninstallHandler mWatchAppHandler = new WatchAppsUninstallHandler(HMGearAppInfo.this);
    private Context mContext = null;
    private ArrayList<MyAppsSetup> mMyAppsSetupList = null;
    private ArrayList<IMESetup> mIMESetupList = null;
    private ArrayList<FontsSetup> mFontSetupList = null;
    /**
     * Set by onStart and again by onResume; onResume first clears it, so it stays null for font
     * and IME packages.
     */
    private MyAppsSetup mCurrentAppPackage;
    private FontsSetup mCurrentFontPackage;
    private IMESetup mCurrentIMEPackage;
    /**
     * Package name from the intent extras, used as the key for every list lookup and type query.
     */
    private String currentpackagename = null;
    private ImageView mGearAppimgae;
    private TextView mGearAppName;
    private TextView mGearAppVersion;
    private Button mForceStopButton;
    private SettingDoubleTextItem mBatteryUsage, mDataUsage, mRAMUsage;
    private Button mUninstallButton;
    private Button mUpdateApp;
    private LinearLayout mLatestInstalledText;
    private View divider1, divider2, divider3;
    private HostManagerInterface hostManagerInterface = null;
    private CommonDialog mUninstallDialog = null;
    /**
     * Battery percentage passed in through the "BatteryRatio" extra; -1 means none was passed, and
     * updateBatteryUsage then leaves the battery row untouched.
     */
    private int mBatteryRatio = -1;
    private CommonDialog mContactDialog;
    /**
     * Replaced with the app list of each battery usage reply.
     */
    private ArrayList<WearableBatteryUsageAppInfo> mBatteryAppsList = null;
    /**
     * Set in onResume and set again on each uninstall click, so the dialog chosen follows the type
     * reported at click time.
     */
    private int mTYPE;
    /**
     * Receives the RAM usage reply requested in onResume and after a force stop. Messages are
     * acted on only while the fragment is resumed, and what values other than the RAM response are
     * passed to super unchanged.
     */
    private Handler mRamStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mRamStatusHandler - " + isResumed());
            if (isResumed()) {
                switch (msg.what) {
                    case GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_USAGE_RESPONSE: {
                        Bundle ramUsageBundle = new Bundle();
                        // A reply without a parcel returns early, leaving the RAM row as it was
                        // and skipping super.handleMessage.
                        WearableRamUsageInfo obj = msg.getData().getParcelable("WearableRamUsageInfo");
                        if (obj != null) {
                            String remaining_ramsize = null;
                            String remaining_ramsize_unit = null;
                            int totalCPUusage = 0;
                            int totaldatasize = 0;
                            Log.d(TAG, "info.getAppInfo().size() : " + obj.getAppInfo().size());
                            // Scans every entry and matches on display name, case-insensitive,
                            // keeping the last match; if nothing matches, both totals stay 0 and
                            // the row shows 0 KB and 0%.
                            for (int i = 0; i < obj.getAppInfo().size(); i++) {
                                Log.d(TAG, "info.getAppInfo().get(i).getAppName() : " + obj.getAppInfo().get(i).getAppName());
                                Log.d(TAG, "info.getAppInfo().get(i).getAppName() : " + obj.getAppInfo().get(i).getClassName());

                                if (mCurrentAppPackage.getName().equalsIgnoreCase(obj.getAppInfo().get(i).getAppName())) {
                                    totalCPUusage = obj.getAppInfo().get(i).getCpuUsageRatio();
                                    totaldatasize = obj.getAppInfo().get(i).getRamUsed();
                                    Log.d(TAG, "info.getAppInfo().get(i).getCpuUsageRatio() : " + totalCPUusage);
                                }
                            }
                            // totaldatasize is the RAM size in KB
                            if (totaldatasize / 1048576 > 0) {
                                float resdatasize = (float) totaldatasize / 1048576.0f;
                                remaining_ramsize = String.format("%.2f", resdatasize);
                                remaining_ramsize_unit = mContext.getResources().getString(R.string.common_body_gb);
                            } else if ((totaldatasize % 1048576) / 1024 > 0) {
                                float resdatasize = (float) (totaldatasize % 1048576) / 1024.0f;
                                remaining_ramsize = String.format("%.1f", resdatasize);
                                remaining_ramsize_unit = mContext.getResources().getString(R.string.common_body_mb);
                            } else {
                                float resdatasize = (float) ((totaldatasize % 1048576) % 1024);
                                remaining_ramsize = String.format("%.0f", resdatasize);
                                remaining_ramsize_unit = mContext.getResources().getString(R.string.common_body_kb);
                            }
                            // Left-to-right text: RAM value and unit first, then the CPU ratio
                            // followed by a percent sign.
                            mRAMUsage.setSubText(mContext.getResources().getString(R.string.ram_text) + " : " + remaining_ramsize + remaining_ramsize_unit + " " + mContext.getResources().getString(R.string.cpu_text) + " : " + totalCPUusage + "%");
                            Configuration config = mContext.getApplicationContext().getResources()
                                    .getConfiguration();
                            final int layoutDirection = config.getLayoutDirection();

                            // For right-to-left layouts the row is right-aligned and the text is
                            // rebuilt in reverse order, overwriting the string set just above.
                            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                                mRAMUsage.setGravity(Gravity.RIGHT);
                                mRAMUsage.setSubText("%" + totalCPUusage + " : " + mContext.getResources().getString(R.string.cpu_text) + " " + remaining_ramsize_unit + remaining_ramsize + " : " + mContext.getResources().getString(R.string.ram_text));
                            }
                        } else {
                            return;
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
            // Reached for every message apart from the early return on a missing parcel.
            super.handleMessage(msg);
        }

    };

    /**
     * Cancels the spinner only when it exists and is showing, and only in that case clears the
     * static reference. Called by the 45 second timeout, by the uninstall-failed messages and by
     * closeActivity; any exception is logged and ignored.
     */
    private static void hideDataCheckDialog() {
        try {
            if (mDataCheckdialog != null && mDataCheckdialog.isShowing()) {
                mDataCheckdialog.cancel();
                mDataCheckdialog = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception at hideDataCheckDialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        final Intent activityIntent = getActivity().getIntent();
        final Bundle extrasBundle = activityIntent.getExtras();
        this.currentpackagename = extrasBundle.getString("packagename");
        Log.d(TAG, "currentPackageName: " + currentpackagename);
        // Defaults to -1 when the extra is absent, which updateBatteryUsage treats as "no value".
        this.mBatteryRatio = extrasBundle.getInt("BatteryRatio", -1);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        mContext = getActivity();
        View v = inflater.inflate(R.layout.activity_gearapp_info, container, false);
        getActivity().setTitle(R.string.samsung_gear_app_info);
        mGearAppimgae = (ImageView) v.findViewById(R.id.gearappimage);
        mGearAppName = (TextView) v.findViewById(R.id.gearappname);
        mLatestInstalledText = (LinearLayout) v.findViewById(R.id.version_installed_text);
        mUpdateApp = (Button) v.findViewById(R.id.update_app_button);
        mGearAppVersion = (TextView) v.findViewById(R.id.gearappversion);
        mUninstallButton = (Button) v.findViewById(R.id.uninstall_button);
        mForceStopButton = (Button) v.findViewById(R.id.force_stop_button);
        mBatteryUsage = (SettingDoubleTextItem) v.findViewById(R.id.battery_view);
        mDataUsage = (SettingDoubleTextItem) v.findViewById(R.id.data_view);
        mRAMUsage = (SettingDoubleTextItem) v.findViewById(R.id.ram_view);
        divider1 = v.findViewById(R.id.battery_divider);
        divider2 = v.findViewById(R.id.data_divider);
        divider3 = v.findViewById(R.id.ram_divider);

        return v;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        final String deviceID = HostManagerUtils.getCurrentDeviceID(getActivity());
        this.hostManagerInterface = HostManagerInterface.getInstance();
        // Cleared so that for font and IME types only the type-specific field ends up set by the
        // search below.
        this.mCurrentAppPackage = null;
        // Without the host manager nothing can be loaded, so the activity closes.
        if (this.hostManagerInterface == null) {
            getActivity().finish();
        } else if (hostManagerInterface != null) {
            if (hostManagerInterface != null) {
                hostManagerInterface.setMainPageListener(mWatchAppHandler);
            }
            hostManagerInterface.setFontsSetupListener(mWatchAppHandler);
            hostManagerInterface.setIMESetupListener(mWatchAppHandler);
            // All three lists are fetched for the current device ID, whatever the type turns out
            // to be.
            this.mMyAppsSetupList = hostManagerInterface.getMyAppsSetup(deviceID);
            this.mIMESetupList = hostManagerInterface.getIMESetup(deviceID);
            this.mFontSetupList = hostManagerInterface.getFontsSetup(deviceID);

            // The type decides which list is searched; any value other than FONT_APP or IME_APP is
            // searched in the regular app list.
            mTYPE = hostManagerInterface.getinstalledAppType(deviceID, currentpackagename);
            Log.d(TAG, "mTYPE :  " + mTYPE);
            // Takes the first font whose package name matches; the labeled break leaves only this
            // loop.
            if (mTYPE == FONT_APP && mFontSetupList != null) {
                inner1 :
                for (FontsSetup msp : mFontSetupList) {
                    if (msp.getPackageName().equals(currentpackagename)) {
                        mCurrentFontPackage = msp;
                        break inner1;
                    }
                }
            } else if (mTYPE == IME_APP && mIMESetupList != null) {
                inner2 :
                for (IMESetup msp : mIMESetupList) {
                    if (msp.getPackageName().equals(currentpackagename)) {
                        mCurrentIMEPackage = msp;
                        break inner2;
                    }
                }
            } else if (mMyAppsSetupList != null) {
                inner3 :
                for (MyAppsSetup msp : mMyAppsSetupList) {
                    if (msp.getPackageName().equals(currentpackagename)) {
                        mCurrentAppPackage = msp;
                        break inner3;
                    }
                }
            }


            // A null app list closes the screen even when the package is a font or IME.
            if (mMyAppsSetupList == null) {
                getActivity().finish();
            } else if (mCurrentAppPackage == null && mCurrentFontPackage == null && mCurrentIMEPackage == null) {
                Log.d(TAG, "finish!");
                getActivity().finish();
            } else {
                Log.d(TAG, " mCurrentAppPackage " + mCurrentAppPackage + " mCurrentFontPackage " + mCurrentFontPackage
                        + " mCurrentIMEPackage " + mCurrentIMEPackage);
                // Fonts and IMEs have no force stop, battery, data or RAM rows. They only get the
                // update check, the header, and the uninstall handler registration.
                if (mTYPE == FONT_APP) {
                    mForceStopButton.setVisibility(View.GONE);
                    mBatteryUsage.setVisibility(View.GONE);
                    mDataUsage.setVisibility(View.GONE);
                    mRAMUsage.setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                    divider3.setVisibility(View.GONE);
                    checkVersionInfoFont();
                    updateAppinfoFont();
                    hostManagerInterface.setUninstallHandler(mWatchAppHandler);
                } else if (mTYPE == IME_APP) {
                    mForceStopButton.setVisibility(View.GONE);
                    mBatteryUsage.setVisibility(View.GONE);
                    mDataUsage.setVisibility(View.GONE);
                    mRAMUsage.setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                    divider3.setVisibility(View.GONE);
                    checkVersionInfoIME();
                    updateAppinfoIME();
                    hostManagerInterface.setUninstallHandler(mWatchAppHandler);
                } else {
                    // Regular apps: the update check runs first, then battery and RAM usage are
                    // requested, and the listeners that receive those replies are registered right
                    // after the requests.
                    checkVersionInfo();
                    if (hostManagerInterface != null) {
                        hostManagerInterface.getWearableBatteryUsageInfo();
                        hostManagerInterface.getWearableRamUsageInfo();
                        hostManagerInterface.setRamUsageSetupListener(mRamStatusHandler);
                        hostManagerInterface.setBatteryUsageSetupListener(getAppinfoHandler());
                        hostManagerInterface.setUninstallHandler(mWatchAppHandler);
                    }
                    // The header is filled before checkRemovable, which may disable uninstall.
                    // updateBatteryUsage shows the ratio from the extra until a battery reply from
                    // mAppinfoHandler replaces it.
                    updateAppinfo();
                    checkRemovable();

                    updateBatteryUsage();
                    updateDataUsage();
                    updateRAMUsage();
                }
            }
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        this.hostManagerInterface = HostManagerInterface.getInstance();
        if (this.hostManagerInterface == null) {
            getActivity().finish();
        } else {
            final String deviceID = HostManagerUtils.getCurrentDeviceID(getActivity());

            mMyAppsSetupList = hostManagerInterface.getMyAppsSetup(deviceID);
            if (mMyAppsSetupList != null) {
                for (MyAppsSetup msp : mMyAppsSetupList) {
                    if (msp.getPackageName().equals(currentpackagename)) {
                        mCurrentAppPackage = msp;
                        break;
                    }
                }

                // The type is queried again at click time, and the dialog matching that type is
                // opened with the resolved package's display name.
                mUninstallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "enter app detail :: onClick");

                        new LoggerUtil.Builder(mContext, "A301")
                                .setExtra("Uninstall").buildAndSend();
                        mTYPE = hostManagerInterface.getinstalledAppType(deviceID, currentpackagename);
                        Log.d(TAG, "mtype value for Uninstall button: " + mTYPE);
                        if (mTYPE == FONT_APP) {
                            onCreateDialogFont(ADD_TAG_DIALOG, mCurrentFontPackage.getName());
                        } else if (mTYPE == IME_APP) {
                            onCreateDialogIME(ADD_TAG_DIALOG, mCurrentIMEPackage.getName());
                        } else {
                            onCreateDialog(ADD_TAG_DIALOG, mCurrentAppPackage.getName());
                        }
                    }
                });
                // The dialog is built only when none is held. Back, Cancel and OK each clear
                // mContactDialog, so the next tap builds a new one.
                mForceStopButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick Force stop");
                        if (mContactDialog == null) {
                            mContactDialog = new CommonDialog(mContext, 1, 0, 5);
                            mContactDialog.createDialog();
                            mContactDialog.setFocusToButtons();
                            mContactDialog.setCanceledOnTouchOutside(false);
                            mContactDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Back cancels and clears the field; returning true consumes
                                    // the key.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        mContactDialog.cancel();
                                        mContactDialog = null;
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            mContactDialog.setTitle(getString(R.string.force_app_to_stop));
                            mContactDialog.setMessage(getResources().getString(R.string.samsung_apps_force_stop_dialog_message));
                            mContactDialog.setTextToOkBtn(
                                    getString(R.string.samsung_apps_force_stop));
                            mContactDialog.setOkBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SALogUtil.insertSALog("203", 2065L, "Force stop_Yes", mCurrentAppPackage.getClassName());
                                    if (hostManagerInterface != null) {
                                        List<String> packageList = new ArrayList<String>();
                                        packageList.add(mCurrentAppPackage.getClassName());
                                        Log.d(TAG, "Class Name is " + mCurrentAppPackage.getClassName());
                                        // For this one class name a delayed broadcast is also
                                        // scheduled through sendMsgToCloseFMD, before the clean
                                        // request is sent.
                                        if ("com.samsung.fmm-phone".equals(mCurrentAppPackage.getClassName())) {
                                            Log.d(TAG,"Force Stopping FMD");
                                            sendMsgToCloseFMD();
                                        }
                                        hostManagerInterface
                                                .sendWearableRamCleanNow(packageList);
                                    }
                                    if (hostManagerInterface != null) {
                                        hostManagerInterface.getWearableBatteryUsageInfo();
                                        hostManagerInterface.getWearableRamUsageInfo();
                                    }
                                    mForceStopButton.setEnabled(false);
                                    mForceStopButton.setSelected(false);
                                    mContactDialog.dismiss();
                                    mContactDialog = null;
                                    new LoggerUtil.Builder(mContext, "A301")
                                            .setExtra("FORCE STOP").buildAndSend();
                                }
                            });
                            mContactDialog.setCancelBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SALogUtil.insertSALog("203", 2064L, "Force stop_Cancel");
                                    mContactDialog.cancel();
                                    mContactDialog = null;
                                    new LoggerUtil.Builder(mContext, "A301")
                                            .setExtra("CANCEL").buildAndSend();
                                }
                            });
                        }
                    }
                });
                // Shown only on the path where the app list loaded.
                AppRatingSettings.showDialogPopup(getContext(), AppRatingSettings.getLastImpactValue(getContext()));
            } else {
                getActivity().finish();
            }
        }
    }
     /**
      * Posts the broadcast 1500 ms later on a Handler bound to the calling thread's looper; the
      * only shown caller is the force stop OK click on the UI thread.
      */
     private void sendMsgToCloseFMD() {
     Log.d(TAG,"sendMsgToCloseFMD");
         Handler handler = new Handler();
             handler.postDelayed(new Runnable() {
             public void run() {
             Log.d(TAG,"sendMsgToCloseFMD run method");
              BroadcastHelper.sendBroadcast(mContext, new Intent("com.samsung.cleanram.founddeviceFMD"));
             }
         }, 1500);
     }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.samsung_apps_info_title);
    }

    /**
     * Receives battery usage replies; messages with any other what value go straight to super.
     */
    private Handler mAppinfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mAppinfoHandler");
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE: {
                    Bundle batteryUsageBundle = new Bundle();

                    WearableBatteryUsageInfo obj = msg.getData().getParcelable("WearableBatteryUsageInfo");
                    // Each reply replaces the stored list, which is then searched for this app.
                    mBatteryAppsList = obj.getAppInfo();
                    boolean isPlatformApp = false;
                    // Matches on display name, case-insensitive, and stops at the first match. For
                    // example, a ratio of 12 is formatted into last_used_text_battery.
                    for (int i = 0; i < mBatteryAppsList.size(); i++) {
                        if (mCurrentAppPackage.getName().equalsIgnoreCase(mBatteryAppsList.get(i).getAppName())) {
                            Log.d(TAG, "mBatteryAppsList.get(i).getAppRatio() :: " + mBatteryAppsList.get(i).getAppRatio());
                            mBatteryUsage.setSubText(String.format(mContext.getResources().getString(R.string.last_used_text_battery), mBatteryAppsList.get(i).getAppRatio()));
                            isPlatformApp = true;
                            break;
                        }
                    }
                    // With no match the row shows a ratio of 0, so an older value in the row is
                    // replaced.
                    if (!isPlatformApp && mBatteryUsage != null) {
                        mBatteryUsage.setSubText(String.format(mContext.getResources().getString(R.string.last_used_text_battery), 0));
                    }
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (hostManagerInterface != null) {
            hostManagerInterface.setRamUsageSetupListener(null);
            hostManagerInterface.setBatteryUsageSetupListener(null);
            hostManagerInterface.setUninstallHandler(null);
            hostManagerInterface.setMainPageListener(null);
            hostManagerInterface.setFontsSetupListener(null);
            hostManagerInterface.setIMESetupListener(null);
            hostManagerInterface = null;
        }
        mRamStatusHandler = null;
        mAppinfoHandler = null;
        if (mDataCheckdialog != null && mDataCheckdialog.isShowing()) {
            mDataCheckdialog.dismiss();
        }
        // Cleared even when it was not showing, so a later showloadingIcon creates a new dialog.
        mDataCheckdialog = null;
        super.onDestroy();
    }

    /**
     * Handler registered as the battery usage listener in onResume; it is null after onDestroy.
     */
    public Handler getAppinfoHandler() {
        return mAppinfoHandler;
    }

    /**
     * Looks up the package name under the "updateAppList_tempfile" preference file for the current
     * device. A non-null entry shows the update button and hides the installed-version text; null
     * does the reverse.
     */
    private void checkVersionInfo() {
        this.hostManagerInterface = HostManagerInterface.getInstance();
        if (this.hostManagerInterface == null) {
            getActivity().finish();
        } else if (hostManagerInterface != null) {
            try {
                String packageNamefromFile = hostManagerInterface.getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "updateAppList_tempfile", mCurrentAppPackage.getPackageName());
                if (packageNamefromFile != null) {
                    mUpdateApp.setVisibility(View.VISIBLE);
                    mLatestInstalledText.setVisibility(View.GONE);
                    mUpdateApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SALogUtil.insertSALog("203", 2061L, "Update app", mCurrentAppPackage.getPackageName());
                            new LoggerUtil.Builder(mContext, "PM08")
                                    .setExtra(mCurrentAppPackage.getPackageName()).buildAndSend();
                            // Built with the numeric code 13, a URI prefix and the package name;
                            // the instance is not kept after construction.
                            GalaxyApps updateMyApp = new GalaxyApps(mContext,
                                    13,
                                    "samsungapps://ProductDetail/",
                                    mCurrentAppPackage.getPackageName(), null);
                        }
                    });

                } else {
                    mUpdateApp.setVisibility(View.GONE);
                    mLatestInstalledText.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                Log.d(TAG, "checkVersionInfo: Null Pointer exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same update check as checkVersionInfo, keyed by the resolved font package.
     */
    private void checkVersionInfoFont() {
        this.hostManagerInterface = HostManagerInterface.getInstance();
        if (this.hostManagerInterface == null) {
            getActivity().finish();
        } else if (hostManagerInterface != null) {
            try {
                String packageNamefromFile = hostManagerInterface.getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "updateAppList_tempfile", mCurrentFontPackage.getPackageName());
                if (packageNamefromFile != null) {
                    mUpdateApp.setVisibility(View.VISIBLE);
                    mLatestInstalledText.setVisibility(View.GONE);
                    mUpdateApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SALogUtil.insertSALog("203", 2061L, "Update app", mCurrentFontPackage.getPackageName());
                            new LoggerUtil.Builder(mContext, "PM08")
                                    .setExtra(mCurrentFontPackage.getPackageName()).buildAndSend();
                            GalaxyApps updateMyApp = new GalaxyApps(mContext,
                                    13,
                                    "samsungapps://ProductDetail/",
                                    mCurrentFontPackage.getPackageName(), null);
                        }
                    });

                } else {
                    mUpdateApp.setVisibility(View.GONE);
                    mLatestInstalledText.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                Log.d(TAG, "checkVersionInfo: Null Pointer exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same update check as checkVersionInfo, keyed by the resolved IME package.
     */
    private void checkVersionInfoIME() {
        this.hostManagerInterface = HostManagerInterface.getInstance();
        if (this.hostManagerInterface == null) {
            getActivity().finish();
        } else if (hostManagerInterface != null) {
            try {
                String packageNamefromFile = hostManagerInterface.getPreferenceWithFilename(HostManagerUtils.getCurrentDeviceID(mContext), "updateAppList_tempfile", mCurrentIMEPackage.getPackageName());
                if (packageNamefromFile != null) {
                    mUpdateApp.setVisibility(View.VISIBLE);
                    mLatestInstalledText.setVisibility(View.GONE);
                    mUpdateApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SALogUtil.insertSALog("203", 2061L, "Update app", mCurrentIMEPackage.getPackageName());
                            new LoggerUtil.Builder(mContext, "PM08")
                                    .setExtra(mCurrentIMEPackage.getPackageName()).buildAndSend();
                            GalaxyApps updateMyApp = new GalaxyApps(mContext,
                                    13,
                                    "samsungapps://ProductDetail/",
                                    mCurrentIMEPackage.getPackageName(), null);
                        }
                    });

                } else {
                    mUpdateApp.setVisibility(View.GONE);
                    mLatestInstalledText.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                Log.d(TAG, "checkVersionInfo: Null Pointer exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the icon bytes by image name, saves a copy through copyAppImageFile, decodes them
     * and shows the result. It then sets the name and the formatted version.
     */
    private void updateAppinfo() {
        Log.d(TAG, "updateAppinfo");
        try {
            byte[] setupImages = null;
            HostManagerInterface hostManager = HostManagerInterface.getInstance();
            final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext());
            setupImages = hostManager.getImageByteArray(deviceID,
                    mCurrentAppPackage.getImageName());

            // With no image bytes the icon keeps its layout default, but name and version are
            // still filled.
            if (setupImages != null) {
                HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(), mCurrentAppPackage.getImageName(), setupImages);

                Bitmap bmp = BitmapFactory.decodeByteArray(setupImages, 0, setupImages.length);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getApplicationContext().getResources(), bmp);
                mGearAppimgae.setImageDrawable(bitmapDrawable);

            }

            mGearAppName.setText(mCurrentAppPackage.getName());
            mGearAppVersion.setText(String.format(mContext.getResources().getString(R.string.app_version_text), mCurrentAppPackage.getVersion()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * IME variant of updateAppinfo; the image is looked up by getImageFileName rather than
     * getImageName.
     */
    private void updateAppinfoIME() {
        Log.d(TAG, "updateAppinfo");
        try {
            byte[] setupImages = null;
            HostManagerInterface hostManager = HostManagerInterface.getInstance();
            final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext());
            setupImages = hostManager.getImageByteArray(deviceID,
                    mCurrentIMEPackage.getImageFileName());

            if (setupImages != null) {
                HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(), mCurrentIMEPackage.getImageFileName(), setupImages);

                Bitmap bmp = BitmapFactory.decodeByteArray(setupImages, 0, setupImages.length);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getApplicationContext().getResources(), bmp);
                mGearAppimgae.setImageDrawable(bitmapDrawable);

            }

            mGearAppName.setText(mCurrentIMEPackage.getName());
            mGearAppVersion.setText(String.format(mContext.getResources().getString(R.string.app_version_text), mCurrentIMEPackage.getVersion()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Font variant of updateAppinfo, using the font package's image name, display name and
     * version.
     */
    private void updateAppinfoFont() {
        Log.d(TAG, "updateAppinfo");
        try {
            byte[] setupImages = null;
            HostManagerInterface hostManager = HostManagerInterface.getInstance();
            final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext());
            setupImages = hostManager.getImageByteArray(deviceID,
                    mCurrentFontPackage.getImageName());

            if (setupImages != null) {
                HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(), mCurrentFontPackage.getImageName(), setupImages);

                Bitmap bmp = BitmapFactory.decodeByteArray(setupImages, 0, setupImages.length);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getApplicationContext().getResources(), bmp);
                mGearAppimgae.setImageDrawable(bitmapDrawable);

            }

            mGearAppName.setText(mCurrentFontPackage.getName());
            mGearAppVersion.setText(String.format(mContext.getResources().getString(R.string.app_version_text), mCurrentFontPackage.getVersion()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the battery ratio passed in the intent; with -1 the row keeps its layout default until
     * a battery reply arrives.
     */
    private void updateBatteryUsage() {

        Log.d(TAG, "updateBatteryUsage");

        if (mBatteryRatio != -1) {
            mBatteryUsage.setSubText(String.format(mContext.getString(R.string.last_used_text_battery), mBatteryRatio));

        }

    }

    /**
     * Only logs; the data row gets no text in the shown code.
     */
    private void updateDataUsage() {

        Log.d(TAG, "updateDataUsage");

    }

    /**
     * Only logs; the RAM row text is set by mRamStatusHandler.
     */
    private void updateRAMUsage() {

        Log.d(TAG, "updateRAMUsage");

    }

    /**
     * Disables and deselects uninstall for a package marked not removable. Nothing here enables it
     * again, and a null package leaves the button as it is.
     */
    private void checkRemovable() {

        Log.d(TAG, "checkRemoveable()");

        if (mCurrentAppPackage != null && !mCurrentAppPackage.isRemovable()) {
            mUninstallButton.setEnabled(false);
            mUninstallButton.setSelected(false);
        }

    }

    protected void onCreateDialog(final int id, String app_name) {
        Log.d(TAG, "uninstall onCreateDialog app_name = " + app_name);
        if (app_name.contains("\u200B")) {
            try {
                app_name = app_name.replaceAll("\\u200B", "");
                app_name = app_name.trim();
            } catch (Exception e) {
                Log.d(TAG, "Exception catched when replacing character : " + e);
            }
        }
        Log.d(TAG, "uninstall onCreateDialog app_name = " + app_name);
        final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);

        switch (id) {
            case ADD_TAG_DIALOG: {
                String noti = String.format(mContext.getResources().getString(R.string.msg_dialog_uninstall_apps), app_name);

                // Only one uninstall dialog exists at a time; onDismiss clears the field so the
                // next click builds a new one.
                if (mUninstallDialog == null) {
                    mUninstallDialog = new CommonDialog(mContext, 0, 0, 3);

                    mUninstallDialog.createDialog();
                    mUninstallDialog.setMessage(noti);

                    mUninstallDialog.setTextToOkBtn(mContext.getResources().getString(R.string.title_dialog_uninstall));

                    // Calls getSettingsSetup(null) and then uninstallApp with code 3 for this
                    // app's package name. The spinner waits for a result on mWatchAppHandler, and
                    // the dialog is dismissed whether or not the host manager exists.
                    mUninstallDialog.setOkBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SALogUtil.insertSALog("203", 2063L, "Uninstall_Yes", mCurrentAppPackage.getPackageName());
                            new LoggerUtil.Builder(mContext, "P002")
                                    .setExtra("OK").buildAndSend();
                            if (HostManagerInterface.getInstance() != null) {
                                HostManagerInterface.getInstance().getSettingsSetup(null);
                                HostManagerInterface.getInstance().uninstallApp(deviceID,mCurrentAppPackage.getPackageName(),3);
                                showloadingIcon();
                            } else {
                                Log.d(TAG, "HostManagerInterface is null.");
                            }

                            mUninstallDialog.dismiss();
                        }
                    });
                    mUninstallDialog.setCancelBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SALogUtil.insertSALog("203", 2062L, "Uninstall_Cancel");

                            new LoggerUtil.Builder(mContext, "P002")
                                    .setExtra("CANCEL").buildAndSend();
                            mUninstallDialog.cancel();
                        }
                    });

                    mUninstallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Log.d(TAG, "call the onDismiss.");
                            mUninstallDialog = null;
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Font variant: the dialog is built locally on every call and is not stored, so repeated
     * clicks can stack dialogs. OK sends uninstallApp with code 4.
     */
    protected void onCreateDialogFont(final int id, String font_name) {
        Log.d(TAG, "uninstall onCreateDialog font_name = " + font_name);
        if (font_name.contains("\u200B")) {
            try {
                font_name = font_name.replaceAll("\\u200B", "");
                font_name = font_name.trim();
            } catch (Exception e) {
                Log.d(TAG, "Exception catched when replacing character : " + e);
            }
        }
        final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        switch (id) {
            case ADD_TAG_DIALOG: {
                final CommonDialog deleteDialog;
                String noti = String.format(mContext.getResources().getString(
                        R.string.msg_dialog_uninstall_apps), font_name);
                deleteDialog = new CommonDialog(mContext, 0, 0, 3);
                deleteDialog.createDialog();
                deleteDialog.setTextToOkBtn(mContext.getResources().getString(
                        R.string.title_dialog_uninstall));
                deleteDialog.setMessage(noti);

                deleteDialog.setOkBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SALogUtil.insertSALog("203", 2063L, "Uninstall_Yes", mCurrentFontPackage.getPackageName());

                        new LoggerUtil.Builder(mContext, "P002")
                                .setExtra("OK").buildAndSend();
                        if (HostManagerInterface.getInstance() != null) {
                            HostManagerInterface.getInstance().uninstallApp(deviceID,mCurrentFontPackage.getPackageName(),4);
                            showloadingIcon();
                        } else {
                            Log.d(TAG, "HostManagerInterface is null.");
                        }

                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setCancelBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SALogUtil.insertSALog("203", 2062L, "Uninstall_Cancel");

                        new LoggerUtil.Builder(mContext, "P002")
                                .setExtra("CANCEL").buildAndSend();
                        deleteDialog.cancel();
                    }
                });

            }
            break;
        }
    }

    /**
     * IME variant built the same way as the font dialog; OK sends uninstallApp with code 6.
     */
    protected void onCreateDialogIME(final int id, String ime_name) {
        Log.d(TAG, "uninstall onCreateDialog ime_name = " + ime_name);
        if (ime_name.contains("\u200B")) {
            try {
                ime_name = ime_name.replaceAll("\\u200B", "");
                ime_name = ime_name.trim();
            } catch (Exception e) {
                Log.d(TAG, "Exception catched when replacing character : " + e);
            }
        }
        final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);

        switch (id) {
            case ADD_TAG_DIALOG: {
                final CommonDialog deleteDialog;
                String noti = String.format(mContext.getResources().getString(
                        R.string.msg_dialog_uninstall_apps), ime_name);
                deleteDialog = new CommonDialog(mContext, 0, 0, 3);
                deleteDialog.createDialog();
                deleteDialog.setTextToOkBtn(mContext.getResources().getString(
                        R.string.title_dialog_uninstall));
                deleteDialog.setMessage(noti);

                deleteDialog.setOkBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SALogUtil.insertSALog("203", 2063L, "Uninstall_Yes", mCurrentIMEPackage.getPackageName());

                        new LoggerUtil.Builder(mContext, "P002")
                                .setExtra("OK").buildAndSend();
                        if (HostManagerInterface.getInstance() != null) {
                            HostManagerInterface.getInstance().uninstallApp(deviceID,mCurrentIMEPackage.getPackageName(),6);
                            showloadingIcon();
                        } else {
                            Log.d(TAG, "HostManagerInterface is null.");
                        }

                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setCancelBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SALogUtil.insertSALog("203", 2062L, "Uninstall_Cancel");

                        new LoggerUtil.Builder(mContext, "P002")
                                .setExtra("CANCEL").buildAndSend();
                        deleteDialog.cancel();
                    }
                });

            }
            break;
        }
    }

    /**
     * Reuses the static dialog when present and sets new content on each call. Back and outside
     * taps cannot cancel it, and the key listener consumes nothing.
     */
    private void showloadingIcon() {
        if (mDataCheckdialog == null) {
            mDataCheckdialog = new Dialog(mContext, R.style.DataReceiveProgressDialog);
        }
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.progress_circle, null);
        mDataCheckdialog.setContentView(v);
        mDataCheckdialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mDataCheckdialog.setCancelable(false);
        mDataCheckdialog.setCanceledOnTouchOutside(false);
        mDataCheckdialog
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        return false;
                    }
                });

        // Shows the dialog and starts the spinner rotation. The 45000 ms timer below hides it if
        // no uninstall result has closed it by then.
        if (mDataCheckdialog != null) {
            mDataCheckdialog.show();
            startConnectUI();
        }
        Handler checkboxEnabler = new Handler();
        checkboxEnabler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideDataCheckDialog();
            }
        }, 45000L);
    }

    /**
     * Rotates the loading image in the dialog indefinitely; it does nothing when either the view
     * or the animation is missing.
     */
    private void startConnectUI() {
        Log.d(TAG, "startConnectUI");
        ImageView tweenRotate = (ImageView) mDataCheckdialog
                .findViewById(R.id.loadingdatacheck);
        Animation animation = AnimationUtils.loadAnimation(
                mDataCheckdialog.getContext(), R.anim.rotate);
        if (tweenRotate != null && animation != null) {
            animation.setFillAfter(true);
            animation.setRepeatMode(Animation.RESTART);
            tweenRotate.startAnimation(animation);
            animation.setRepeatCount(Animation.INFINITE);
        }
    }

    /**
     * Closes the screen in every case. The toast appears only for a completed uninstall in a
     * debuggable build, and any error while showing it is swallowed.
     */
    private void handleWappsUninstallResult(String bPackageName, boolean uninstallComplete) throws Exception {
        Log.d(TAG, "handleWappsUninstallResult() Remove PackageName = "
                + bPackageName);
        if (uninstallComplete) {

            try {
                if (Utilities.DEBUGGABLE()) {
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.clocks_uninstalled), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }

        }
        // Hides the spinner and finishes the host activity.
        closeActivity();
    }

    /**
     * Font counterpart of handleWappsUninstallResult, with the same toast rule and close.
     */
    private void handleFontUninstallResult(String bPackageName,
                                           boolean uninstallComplete) {
        Log.d(TAG, "handleFontUninstallResult() Remove PackageName = "
                + bPackageName);
        if (uninstallComplete) {
            try {
                if (Utilities.DEBUGGABLE()) {
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.clocks_uninstalled), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
        closeActivity();
    }

    /**
     * IME counterpart of handleWappsUninstallResult, with the same toast rule and close.
     */
    private void handleIMEUninstallResult(String bPackageName,
                                          boolean uninstallComplete) {
        Log.d(TAG, "handleIMEUninstallResult() Remove PackageName = "
                + bPackageName);
        if (uninstallComplete) {
            try {
                if (Utilities.DEBUGGABLE()) {
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.clocks_uninstalled), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
        closeActivity();
    }

    /**
     * The spinner is hidden before finishing so the static dialog does not outlive the activity's
     * window.
     */
    private void closeActivity() {
        hideDataCheckDialog();
        getActivity().finish();
    }

    /**
     * Writes the given package name to the "powerkeydoublepressing" setting for the current
     * device.
     */
    private void sendPowerKeyDoubleData(String newPkgName) {
        HostManagerInterface.getInstance().setSettingsSetup(HostManagerUtils.getCurrentDeviceID(mContext),
                "powerkeydoublepressing",
                newPkgName);
        Log.d(TAG, "sendPowerKeyDoubleData() newPkgName = " + newPkgName + " sent");
    }

    /**
     * Dispatches uninstall results and the isInstalled update. The weak reference is checked for
     * null so that no message acts on a fragment that has been collected.
     */
    private class WatchAppsUninstallHandler extends Handler {
        private final WeakReference<HMGearAppInfo> mActivity;

        public WatchAppsUninstallHandler(HMGearAppInfo activity) {
            mActivity = new WeakReference<HMGearAppInfo>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "WatchAppsUninstallHandler uninstall font, reason: " + msg.what);
            HMGearAppInfo activity = mActivity.get();
            if (activity != null) {
                // A successful regular-app uninstall closes the screen and may show the debug
                // toast.
                if (msg.what == GlobalConst.MSG_WAPP_UNINSTALL_SUCCEEDED) {
                    String bPackageName = msg.obj.toString();
                    Log.i(TAG, "wapp uninstall succeeded, update UI");
                    try {
                        activity.handleWappsUninstallResult(bPackageName, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == GlobalConst.MSG_WAPP_UNINSTALL_FAILED) {
                    Log.d(TAG, "wapp uninstall failed");
                    hideDataCheckDialog();
                } else if (msg.what == GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED) {
                    String bPackageName = msg.obj.toString();
                    try {
                        activity.handleWappsUninstallResult(bPackageName, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == GlobalConst.MSG_FONT_UNINSTALL_FAILED) {
                    Log.d(TAG, "font uninstall failed");
                    hideDataCheckDialog();
                } else if (msg.what == GlobalConst.MSG_FONT_UNINSTALL_SUCCEEDED) {
                    Log.i(TAG, "Font uninstall succeeded, update UI");
                    String bPackagName = msg.obj.toString();
                    try {
                        activity.handleFontUninstallResult(bPackagName, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == GlobalConst.MSG_IME_UNINSTALL_FAILED) {
                    Log.d(TAG, "ime uninstall failed");
                    hideDataCheckDialog();
                } else if (msg.what == GlobalConst.MSG_IME_UNINSTALL_SUCCEEDED) {
                    Log.i(TAG, "ime uninstall succeeded, update UI");
                    String bPackagName = msg.obj.toString();
                    try {
                        activity.handleIMEUninstallResult(bPackagName, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 9001) {
                    String isInstalled = msg.getData().getString("isInstalled");
                    if (isInstalled.equals("true")) {
                        if (mTYPE == FONT_APP) {
                            checkVersionInfoFont();
                        } else if (mTYPE == IME_APP) {
                            checkVersionInfoIME();
                        } else {
                            checkVersionInfo();
                        }
                    }
                }
            }
        }
    }
}
