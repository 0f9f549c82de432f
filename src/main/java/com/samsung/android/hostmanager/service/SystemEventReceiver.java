/*
 * Reacts to system broadcasts. Either boot action starts the host service and registers two
 * log-request receivers, user unlock reports the device's file-encryption state, and shutdown
 * marks the connected device as disconnected and blanks the stored connection settings. The
 * BACKUP_LOG action is accepted but does nothing.
 */
package com.samsung.android.hostmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.jsoncontroller.SendLogConnectionSetting;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;

public class SystemEventReceiver extends BroadcastReceiver {
    private static String TAG = "SystemEventReceiver";
    private static String TAG_CW = "CrossConnection";
    private static final String PERMISSION_STRING = "samsung.permission.wearablelogrequest";
    public static final String TPK_INSTALL_ACTION_STRING = "com.samsung.android.issuetracker.tpkinstall";

    public static final String WEARABLE_LOG_REQUEST = "com.samsung.android.issuetracker.wearablelogrequest";

    public SystemEventReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "IU::SystemEventReceiver, onReceive action : " + action);
        // A null action must return here, because a switch on a null String throws.
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                startHostManagerService(context);
                registerReceiver4IssueTracker(context);
                break;
            case Intent.ACTION_USER_UNLOCKED:
                handleDirectBoot(context);
                break;
            case "com.samsung.android.plugin.BACKUP_LOG":
                break;
            case Intent.ACTION_SHUTDOWN:
                handleActionShutdown(context);
                break;
            default:
                break;
        }
    }

    private void startHostManagerService(Context context) {
        // setPackage makes the service intent explicit to this app, which later platform versions
        // require before an intent can start a service.
        Intent IUintent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
        IUintent.setPackage(context.getPackageName());
        ServiceHelper.startService(context, IUintent);
        Log.d(TAG, "IU::SystemEventReceiver, start HostManager From BootComplete!");
        CommonUtils.showToast("Booting complete");
        Intent useGearAgainIntent = new Intent("com.samsung.gearplugin.action.ALARM_CHANGED");
        BroadcastHelper.sendBroadcast(context,useGearAgainIntent);
    }

    private void registerReceiver4IssueTracker(Context context) {
        Log.d(TAG, " BOOT Completed & IssueTracker Receiver Registers here onBootCompleted ");
        try {
            IntentFilter SendLogFilter = new IntentFilter(WEARABLE_LOG_REQUEST);
            // Registration goes through the application context because the context given to
            // onReceive cannot register receivers. The permission argument limits delivery to
            // senders that hold that permission.
            context.getApplicationContext().registerReceiver(SendLogConnectionSetting.mSendLogsReceiver, SendLogFilter, PERMISSION_STRING, null);

            IntentFilter tpkFilter = new IntentFilter(TPK_INSTALL_ACTION_STRING);
            context.getApplicationContext().registerReceiver(SendLogConnectionSetting.mTpkInstallReceiver, tpkFilter, PERMISSION_STRING, null);

        } catch (Exception e) {
            Log.d(TAG, " Exception after onBootCompleted while registering IssueTracker receivers ");
            e.printStackTrace();
        }
    }

    /**
     * Reads the connected id from the app's Settings wrapper on M and later and from platform
     * settings below M. A SettingNotFoundException leaves id null, and only a non-empty id updates
     * the registry.
     */
    private void handleActionShutdown(Context context) {
        String id = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                id = Settings.System.getString(context, "connected_wearable_id");
            } else {
                id = android.provider.Settings.System.getString(context.getContentResolver(), "connected_wearable_id");
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "IU::SystemEventReceiver, ACTION_SHUTDOWN::id = " + id);

        if(id != null && !id.isEmpty()) {
            RegistryDbManagerWithProvider.updateDeviceRegistryDisconnected(context, id);
        }

        Log.d(TAG, "LL::onReceive() dump log to internal storage before shutdown");
        // Both keys are then blanked. On M and later the platform settings are also written when
        // isSamsungDevice is true, and that write is guarded because it can throw. Below M the
        // platform write has no guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putString(context, "connected_wearable", "");
            Settings.System.putString(context, "connected_wearable_id", "");
            if(CommonUtils.isSamsungDevice()) {
                try {
                    android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                    android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable_id", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "CM::write setting exeption = " + e.toString());
                }
            }
        } else {
            android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
            android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable_id", "");

        }
    }

    /*****************************************************************************
     * FEATURE : Direct Boot
     * CODE : Send device fbe status after boot completed
     *****************************************************************************/
    private void handleDirectBoot(Context context) {
        // Sends a message only when the device uses file-based encryption, the wearable supports
        // it and isSamsungDevice is true. Every other case only logs or does nothing.
        if (context == null) {
            Log.d(TAG, "[FBE] handleDirectBoot - context is null, so return");
        } else if (!FileEncryptionUtils.isFBEDevice(context)) {
            Log.d(TAG, "[FBE] handleDirectBoot - device is not supported, so this logic ignore");
        } else if (FileEncryptionUtils.isWearableSupportFBE(context) && CommonUtils.isSamsungDevice()) {
            Log.d(TAG, "[FBE] wearable is supported, so send json fbe status after boot_completed");
            boolean isUnlocked = FileEncryptionUtils.isUserUnlocked(context);
            // The value is inverted: an unlocked user sends "disable" and a locked user sends
            // "enable".
            String status = isUnlocked ? "disable" : "enable";
            DLog.d_service(TAG, "[FBE] send device fbe status (unlocked/disable : locked/enable) - " + status);
            JSONSender.getInstance().sendNotSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_DIRECT_BOOT_MODE, status).toString());
        }
    }
}
