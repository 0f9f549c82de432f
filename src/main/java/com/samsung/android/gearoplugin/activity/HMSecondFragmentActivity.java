/*
 * Hosts one fragment, chosen by the fully qualified class name in the launching intent's "class"
 * extra, or MyPhotoList when the intent is a send or send-multiple share. The fragment is created
 * by reflection, marked as second depth, given the "fagmentExtra" string and shown. A CMListener
 * closes the activity when the device disconnects or the UPS state changes, except on a few
 * screens. A main-thread Handler handles the reset prompt, home-key exit and not-connected notice.
 * Listeners, the reset receiver and the activity-stack entry are set up in onCreate and released
 * in onDestroy. On restart, except right after a child activity returns, the matching settings
 * group is fully re-synced with the connected device.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.clocks.ClockTypeFragment;
import com.samsung.android.gearoplugin.activity.clocks.MyPhotoList;
import com.samsung.android.gearoplugin.activity.connection.ConnectionsGroupActivity;
import com.samsung.android.gearoplugin.activity.findwearable.HMFindMyWearableActivity;
import com.samsung.android.gearoplugin.activity.fullsetting.accessibility.HMAccessilbilityFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.accessibility.HMAdvancedSettings;
import com.samsung.android.gearoplugin.activity.fullsetting.accessibility.HMNotificationReminder;
import com.samsung.android.gearoplugin.activity.fullsetting.accessibility.HMTwoFingerTripleTap;
import com.samsung.android.gearoplugin.activity.fullsetting.accessibility.HMVibrationWatch;
import com.samsung.android.gearoplugin.activity.fullsetting.accessibility.HMVisibilityEnhancement;
import com.samsung.android.gearoplugin.activity.fullsetting.advancedfeatures.HMAdvancedFeaturesFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.advancedfeatures.HMDnDModeFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.advancedfeatures.HMDnDScheduledFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.advancedfeatures.HMQuickSettingsFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.advancedfeatures.HMScreenCaptureFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.common.HMRadioButtonListFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.common.HMSelectFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.displaysetting.HMAutoBrightnessFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.displaysetting.HMBackgroundStyleFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.displaysetting.HMDisplaySettingFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.displaysetting.HMFontListFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.soundsetting.HMSoundSettingFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.soundsetting.HMVolumeFragment;
import com.samsung.android.gearoplugin.activity.setting.SATokenTestFragment;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsMain;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.UIUtils;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;
import com.samsung.android.uhm.framework.ui.base.GeneralActivity;

public class HMSecondFragmentActivity extends GeneralActivity {
    private static final int HANDLER_RESET_GEAR = 1;
    private static final int HANDLER_HOMEKEY_PRESSED = 10;
    private static final int HANDLER_GEAR_NOT_CONNECTED = 14;
    /**
     * Static, so this value is shared by every instance of the activity in the process rather than
     * held per screen.
     */
    public static int notificationListCount = 0;
    public static boolean isReadLocally = false;
    public static boolean isSelectAllNotificationSwitchClicked = false;
    public static final String CLASS_EXTRA = "class";
    private CMListener mCMListener;
    private String classname;
    private Class<?> activityClass;
    /**
     * The hosted fragment, created in onCreate; it stays null if reflection fails. Later
     * instanceof checks are then simply false.
     */
    BaseFragment fragment;
    private String TAG = null;
    private String mFragmentName;

    // Fragments whose settings are synced with the Gear again when this activity restarts.
    private String[] mGearSettingFragment = { HMAdvancedFeaturesFragment.class.getSimpleName(),
            HMDnDModeFragment.class.getSimpleName(), HMDnDScheduledFragment.class.getSimpleName(),
            HMQuickSettingsFragment.class.getSimpleName(), HMScreenCaptureFragment.class.getSimpleName(),
            HMRadioButtonListFragment.class.getSimpleName(), HMSelectFragment.class.getSimpleName(),
            HMAutoBrightnessFragment.class.getSimpleName(), HMBackgroundStyleFragment.class.getSimpleName(),
            HMDisplaySettingFragment.class.getSimpleName(), HMFontListFragment.class.getSimpleName(),
            HMSoundSettingFragment.class.getSimpleName(), HMVolumeFragment.class.getSimpleName(),
            HMAccessilbilityFragment.class.getSimpleName(), HMAdvancedSettings.class.getSimpleName(),
            HMNotificationReminder.class.getSimpleName(), HMTwoFingerTripleTap.class.getSimpleName(),
            HMVisibilityEnhancement.class.getSimpleName(), HMVibrationWatch.class.getSimpleName(), };

    /**
     * Raw string handed to the fragment through setExtra; it may be null when the intent has no
     * such extra.
     */
    private String fragmentExtra;
    /**
     * Set by onActivityResult for the second-fragment request code and cleared in onRestart. It
     * makes the next restart skip the settings re-sync.
     */
    public boolean isFromChild = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be assigned before super.onCreate so the base activity sees this selector when it
        // builds the action bar.
        mActionBarButtonSelectorId = R.drawable.action_bar_button_background_selector;
        // The custom-overflow theme is applied only when the UI concept version compares as at
        // most the "B" level and not equal to the "A" level. setTheme has to run before
        // super.onCreate to take effect on the window.
        if (UIUtils.compareSamsungUIConceptVersion(2016, "B") <= UIUtils.PLATFORM_UI_VER_SAME &&
                UIUtils.compareSamsungUIConceptVersion(2016, "A") != UIUtils.PLATFORM_UI_VER_SAME) {
            this.setTheme(R.style.WManagerActionBarWithCustomOverflow);
        }
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        Utilities.enableStatusBarOpenByNotification(getWindow());
        // Phones are locked to portrait; tablets keep whatever orientation the system chooses.
        if (!Utilities.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The class extra must hold a fully qualified fragment class name unless the action is a
        // share. split below needs a non-null string.
        classname = this.getIntent().getStringExtra(CLASS_EXTRA);
        String action = this.getIntent().getAction();
        // Share intents always open the photo list, whatever the class extra says.
        if (action != null && (action.equals("android.intent.action.SEND") || action.equals("android.intent.action.SEND_MULTIPLE"))) {
            classname = MyPhotoList.class.getName();
        }
        // Keeps the last dot-separated segment. For example
        // "...fullsetting.soundsetting.HMVolumeFragment" gives "HMVolumeFragment".
        // sendOnResumeToGear matches that simple name against mGearSettingFragment.
        String result[] = classname.split("\\.");
        mFragmentName = result[result.length - 1];
        TAG = "HMSecondFragmentActivity_" + mFragmentName;
        Log.i(TAG, "onCreate() - classname : " + classname);

        // When the host manager interface is missing or not yet available, a binding is started.
        // Its callback later rebuilds this activity through recreate().
        if (BaseHostManagerInterface.getObject() == null || !BaseHostManagerInterface.getObject().IsAvailable()) {
            connectHostManager();
        }

        // The key is read exactly as spelled, so senders must use the same string.
        fragmentExtra = this.getIntent().getStringExtra("fagmentExtra");
        try {
            activityClass = Class.forName(classname);

            // The named class needs an accessible no-argument constructor and must extend
            // BaseFragment for the cast to succeed.
            fragment = (BaseFragment) activityClass.newInstance();
            fragment.setSecondDepth(true);

            Log.d(TAG, "onCreate() - fragmentExtra : " + fragmentExtra);
            fragment.setExtra(fragmentExtra);
            showFragment(fragment);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The listener keeps the class name so its disconnect and UPS handlers can exempt specific
        // screens.
        mCMListener = new CMListener(classname);
        ConnectionManager.getInstance().subscribe(mCMListener);
        ConnectionManager.getInstance().subscribeupslistener(mCMListener);

        // Pushed here and popped in onDestroy, so finishAllActivity on the home key can close this
        // screen too.
        ActivityStackManager.getInstance().pushActivityStack(this);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.watchmanager.action.WEARABLE_RESET_NEEDED");
        // Only senders holding the unified host manager permission can deliver the reset-needed
        // broadcast.
        registerReceiver(mReceiver, mFilter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER",
                null);
    }

    protected void connectHostManager() {
        Log.d(TAG, " connectHostManager");
        // The callback is queued with argument 0 before init(this) is called on the interface.
        HostManagerInterface.getInstance().addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                ConnectionManager connectionManager = ConnectionManager.getInstance();
                // When the binding completes, the connection manager is initialised and the last
                // disconnected device ID is read from the database. The connection status is
                // recorded from whether that device is connected.
                connectionManager.init();

                String deviceId = HostManagerUtils.getLastDisconnectedDeviceIDFromDB(getApplicationContext(),
                        getPackageName());
                boolean isConnected = HostManagerInterface.getInstance().isConnected(deviceId);

                Log.d(TAG, " hostManagerInterface is bound, deviceId : " + deviceId + " isConnected : " + isConnected);
                connectionManager.setConnectionStatus(isConnected);
                if (!isConnected) {
                    // Posted to the handler, which backs out of the screen with a toast only when
                    // the hosted fragment is MyPhotoList.
                    mHandler.sendEmptyMessage(HANDLER_GEAR_NOT_CONNECTED);
                }
                // Rebuilds the activity, so onCreate runs again with the interface now bound.
                // Fragment creation and listener registration then repeat.
                recreate();
            }
        }, 0);
        HostManagerInterface.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d(TAG, "onRestart() - From Child : " + isFromChild);
        // A restart after returning from a child activity skips the sync, and so does one from an
        // OOBE launch (isOOBE extra true). Other restarts re-sync the current settings group.
        if (!isFromChild) {
            if (!getIntent().getBooleanExtra("isOOBE", false)) {
                sendOnResumeToGear();
            }
        }

        // Always cleared, so only the first restart after a child result is skipped.
        isFromChild = false;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        try {
            // Only the photo list needs a live connection on resume. If the interface is available
            // but the status is disconnected, the user is told and the screen is backed out.
            if (fragment instanceof MyPhotoList && BaseHostManagerInterface.getObject() != null
                    && BaseHostManagerInterface.getObject().IsAvailable()) {
                if (ConnectionManager.getInstance().getConnectionStatus() == false) {
                    Toast.makeText(getApplicationContext(), R.string.unable_to_connect_popup_message, Toast.LENGTH_SHORT)
                            .show();
                    onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");

        try {
            // Listeners are removed first, then the stack entry and the receiver. A
            // NullPointerException or IllegalArgumentException is logged and skips the remaining
            // steps, but super.onDestroy still runs.
            ConnectionManager.getInstance().unsubscribe(mCMListener);
            ConnectionManager.getInstance().unsubscribeupslistener(mCMListener);

            mCMListener = null;
            ActivityStackManager.getInstance().popActivityStack(this);
            unregisterReceiver(mReceiver);
        } catch (NullPointerException e) {
            Log.d(TAG, "HMMainFragmentActivity.getInstance() is null");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "UnregisterReceiver IllegalArgumentException : mReceiver not registered");
            e.printStackTrace();
        }

        super.onDestroy();

    }

    /**
     * Relays connection manager events to this activity; only disconnect and UPS state changes
     * act.
     */
    class CMListener implements ConnectionManager.IEvents, ConnectionManager.IUPSEvents {
        private final String mClassName;

        CMListener(String classname) {
            mClassName = classname;
        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onReceived(Intent intent) {

        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "onDisconnected() : " + mClassName);
            // Connection and token-test screens stay open on disconnect. Any other screen
            // finishes, and a SettingsMain fragment is first told the device disconnected.
            if (!ConnectionsGroupActivity.class.getName().equals(mClassName)
                    && !SATokenTestFragment.class.getName().equals(mClassName)) {
                Log.d(TAG, "finish the activity");

                if (fragment instanceof SettingsMain) {
                    SettingsMain settingsMain = (SettingsMain) fragment;
                    settingsMain.onDeviceDisconnected();
                }

                finish();
            }
        }

        @Override
        public void onStateCanged(boolean bUPSMode) {
            Log.d(TAG, "ConnectionManager onStateCanged: " + bUPSMode);
            // Unlike onDisconnected, only the connections screen is exempt here, so the token-test
            // screen also finishes on a UPS change.
            if (!ConnectionsGroupActivity.class.getName().equals(mClassName)) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed() - classname : " + classname);
        // A fragment implementing IBackPressListener decides first. true lets the default back
        // handling run, and false keeps the screen.
        if (fragment instanceof IBackPressListener) {
            boolean isFinish = ((IBackPressListener) fragment).onBackPressed();
            Log.d(TAG, "isFinish : " + isFinish);
            if (isFinish) {
                // Even when ClockTypeFragment returns true, the default back handling is skipped,
                // so that fragment stays on screen.
                if (fragment instanceof ClockTypeFragment) {
                    Log.d(TAG, "onBackPressed() - ClockTypeFragment instance.");
                    return;
                }
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Home is handled on key down and Menu only logs on key up. Every event is still passed to
        // super afterwards.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // On the find-my-wearable screen, message 5008 with payload "180" is sent to
                    // the current device before leaving.
                    if (HMFindMyWearableActivity.class.getName().equals(classname)) {
                        HostManagerInterface.getInstance().sendJSONDataFromApp(
                                HostManagerUtils.getCurrentDeviceID(this), 5008,
                                "180");

                    }

                    // Broadcasts the stealth-shutdown action, opens the launcher, then finishes
                    // every activity on the stack.
                    Intent intent = new Intent();
                    intent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                    this.sendBroadcast(intent);

                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    this.startActivity(i);
                    ActivityStackManager.getInstance().finishAllActivity();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Log.d(TAG, "gearoplugin MENU key pressed!!");
                }
                break;
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs on the main thread, so dialogs, toasts and navigation can be started from broadcast and
     * binding callbacks.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "CM::mHandler() : " + msg.what);

            switch (msg.what) {
                case HANDLER_RESET_GEAR: {
                    Log.i(TAG, "CM::mResetGearHandler() : " + msg.what);
                    showGearResetPopup();
                }
                    break;

                // Same exit sequence as the home key in dispatchKeyEvent, but using the
                // application context for the device ID.
                case HANDLER_HOMEKEY_PRESSED:
                    if (HMFindMyWearableActivity.class.getName().equals(classname)) {
                        HostManagerInterface.getInstance().sendJSONDataFromApp(
                                HostManagerUtils.getCurrentDeviceID(getApplicationContext()),
                                5008, "180");
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                    sendBroadcast(intent);

                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                    ActivityStackManager.getInstance().finishAllActivity();
                    break;

                case HANDLER_GEAR_NOT_CONNECTED:
                    if (fragment instanceof MyPhotoList) {
                        Toast.makeText(getApplicationContext(), R.string.unable_to_connect_popup_message,
                                Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                    break;
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again before posting, so only reset-needed broadcasts reach
            // the handler.
            if ("android.intent.watchmanager.action.WEARABLE_RESET_NEEDED".equals(intent.getAction())) {
                Log.d(TAG, "CM::Receive Gear reset broadcast from HostManager!, send Message to Handler.");
                Message msg = mHandler.obtainMessage(HANDLER_RESET_GEAR);
                mHandler.sendMessage(msg);
            }
        }
    };

    private void showGearResetPopup() {
        Log.i(TAG, "showGearResetPopup()");
        // The dialog is created and its message set here. On OK, message 5016 is sent with a null
        // device ID and data, then the dialog is dismissed.
        final CommonDialog commonDialog = new CommonDialog(this, 0, 0, 1);
        commonDialog.createDialog();
        commonDialog.setMessage(getString(R.string.bnr_reset_your_watch));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "CM::Reset send Json message for Gear reset");
                HostManagerInterface.getInstance().sendJSONDataFromUHM(null, 5016, null);
                commonDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HostManagerInterface.getInstance().logging(TAG,
                "SCS::onActivityResult::requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Request 5001 is only logged, for OK, for cancel, or not at all for other result codes.
        if (requestCode == 5001) {
            HostManagerInterface.getInstance().logging(TAG,
                    "SCS::onActivityResult()::REQUEST_ID_BATTERY_OPTIMIZING_POPUP");
            if (resultCode == Activity.RESULT_OK) {
                HostManagerInterface.getInstance().logging(TAG,
                        "SCS::onActivityResult()::REQUEST_ID_BATTERY_OPTIMIZING_POPUP::OK");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                HostManagerInterface.getInstance().logging(TAG,
                        "SCS::onActivityResult()::REQUEST_ID_BATTERY_OPTIMIZING_POPUP::CANCELED");
            }
        } else if (requestCode == GlobalConst.ACTIVITY_FLAG_REQUEST_SECONDFRAGMENTACTIVITY) {
            Log.d(TAG, "onActivityResult()");
            // Marks that the next onRestart comes from a child screen, so the settings re-sync is
            // skipped.
            isFromChild = true;

            if (fragment instanceof MyPhotoList) {
                // When the child opened from the photo list does not return RESULT_OK, the photo
                // list screen is closed as well.
                if (resultCode != RESULT_OK) {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint()");
        // Fragments implementing IUserLeaveListener are told first, before the default handling.
        if (fragment instanceof IUserLeaveListener) {
            ((IUserLeaveListener) fragment).onUserLeaveHint();
        }
        super.onUserLeaveHint();
    }

    /**
     * Re-syncs only when mFragmentName is one of mGearSettingFragment, sending a full sync for
     * that fragment's settings group. For example "HMFontListFragment" sends group 15 and
     * "HMVolumeFragment" sends group 6.
     */
    private void sendOnResumeToGear() {
        if (mFragmentName != null) {
            for (int num = 0; num < mGearSettingFragment.length; num++) {
                if (mGearSettingFragment[num].equals(mFragmentName)) {
                    if (HMSoundSettingFragment.class.getSimpleName().equals(mFragmentName)
                            || HMVolumeFragment.class.getSimpleName().equals(mFragmentName)) {
                        HostManagerInterface.getInstance().settingSync(6, null, null,
                                "fullsync");

                    } else if (HMDisplaySettingFragment.class.getSimpleName().equals(mFragmentName)
                            || HMAutoBrightnessFragment.class.getSimpleName().equals(mFragmentName)
                            || HMBackgroundStyleFragment.class.getSimpleName().equals(mFragmentName)
                            || HMFontListFragment.class.getSimpleName().equals(mFragmentName)) {

                        HostManagerInterface.getInstance().settingSync(15, null, null,
                                "fullsync");
                    } else if (HMAdvancedFeaturesFragment.class.getSimpleName().equals(mFragmentName)
                            || HMDnDModeFragment.class.getSimpleName().equals(mFragmentName)
                            || HMDnDScheduledFragment.class.getSimpleName().equals(mFragmentName)
                            || HMQuickSettingsFragment.class.getSimpleName().equals(mFragmentName)
                            || HMScreenCaptureFragment.class.getSimpleName().equals(mFragmentName)
                            || HMSelectFragment.class.getSimpleName().equals(mFragmentName)) {

                        HostManagerInterface.getInstance().settingSync(25, null, null,
                                "fullsync");
                    } else if (HMAccessilbilityFragment.class.getSimpleName().equals(mFragmentName)
                            || HMAdvancedSettings.class.getSimpleName().equals(mFragmentName)
                            || HMNotificationReminder.class.getSimpleName().equals(mFragmentName)
                            || HMTwoFingerTripleTap.class.getSimpleName().equals(mFragmentName)
                            || HMVisibilityEnhancement.class.getSimpleName().equals(mFragmentName)
                            || HMVibrationWatch.class.getSimpleName().equals(mFragmentName)) {

                        HostManagerInterface.getInstance().settingSync(45, null, null,
                                "fullsync");
                    } else if (HMRadioButtonListFragment.class.getSimpleName().equals(mFragmentName)) {
                        // For the shared radio-button list, the group comes from its static action
                        // ID: 0 gives 6, 10 gives 15, 20 gives 25 and 40 gives 45. Any other ID
                        // sends nothing.
                        switch (HMRadioButtonListFragment.getActionId()) {
                            case 0:
                                HostManagerInterface.getInstance().settingSync(6, null, null,
                                        "fullsync");
                                break;
                            case 10:
                                HostManagerInterface.getInstance().settingSync(15, null, null,
                                        "fullsync");
                                break;
                            case 20:
                                HostManagerInterface.getInstance().settingSync(25, null, null,
                                        "fullsync");
                                break;
                            case 40:
                                HostManagerInterface.getInstance().settingSync(45, null, null,
                                        "fullsync");
                                break;
                        }
                    }
                    // Stops after the first matching name, so at most one sync request is sent per
                    // restart.
                    return;
                }
            }
        }
    }
}
