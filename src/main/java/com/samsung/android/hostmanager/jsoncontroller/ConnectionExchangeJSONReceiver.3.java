package com.samsung.android.hostmanager.jsoncontroller;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.pm.applicationtip.ApplicationTipSettings;
import com.samsung.android.hostmanager.pm.applicationtip.ClientChecker;
import com.samsung.android.hostmanager.pm.applicationtip.ServerChecker;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateSettings;
import com.samsung.android.hostmanager.pushService.PushServicePrefUtil;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import org.json.JSONObject;

// This file is an excerpt of the class ConnectionExchangeJSONReceiver. It covers handling of
// incoming watch information and host status requests, and the connection state they update.
// Members from other parts of the class that this excerpt uses:
//   private void initCallForwardingPref(String deviceId)
//   static boolean versionCheckForQMFota(String version)
//   private void syncFromOldQuickMessageDB(String deviceId)
//   private void sendFullSyncNeededBroadcast(String deviceId)
//   private void showeSIMNotificationAfterFOTA(String deviceId)
//   public void requestGetWearableStatus(String type, String deviceId)
//   private void sendHostStatusToWearableDevice(String type, String deviceId)
//   public void setWearableInitialConnection(String deviceId, boolean initial)
public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {

    private static final String TAG = ConnectionExchangeJSONReceiver.class.getSimpleName();

    /**
     * These fields keep their values between messages. A message without "is_initialed_watch" or
     * "standalone_mode" reuses the value left by the previous message; standalone_mode starts at
     * -1.
     */
    private volatile boolean mIsInitialedGear = false;
    private volatile boolean mIsSendedReadyForRestoreReq = false;
    private volatile int standalone_mode = -1;

    private void handleWatchInformation(JSONObject msg, String deviceId) {
        Log.i(TAG, "handleWatchInformation() MGR_WATCH_INFO_RES starts...");
        // Cleared at the start of every watch-information message, on both the SCS and the non-SCS
        // path, so a ready-for-restore request from an earlier connection is not counted for this
        // one.
        mIsSendedReadyForRestoreReq = false;
        JSONUtil.HMMessage 	messageId = JSONUtil.HMMessage.MGR_WATCH_INFO_RES;
        SharedPreferences preference;
        // On an SCS connection the watch is always recorded as not initialed and only a status
        // request follows. None of the message fields are read, and deviceId is not replaced by a
        // Bluetooth address.
        if (ICHostManager.getInstance().isSCSConnection(deviceId)) {
            com.samsung.android.hostmanager.utils.Log.i(TAG, "SCS::HandleWatchInformation()::SAP:: TransportType is TRANSPORT_SCS");
            CommonUtils.writeSystemSettingString(HMApplication.getAppContext(), deviceId + "_is_initialed_watch", String.valueOf(false));
            setWearableInitialConnection(deviceId, false);
            requestGetWearableStatus("connect", deviceId);
        } else {
            preference = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
            SharedPreferences.Editor editor = preference.edit();

            // When the watch reports a Bluetooth address, it replaces deviceId for everything
            // below, including every per-device preference file and the broadcasts.
            String BtMacAddress = (String) JSONUtil.fromJSON(messageId, msg, "bt_mac_address");
            if (BtMacAddress != null) {
                deviceId = BtMacAddress;
                com.samsung.android.hostmanager.utils.Log.w(TAG, "deviceId from WMS = " + deviceId);
            }

            String ModelNum = (String) JSONUtil.fromJSON(messageId, msg, "model_number");
            String modelName = (String) JSONUtil.fromJSON(messageId, msg, "model_name");
            String AndroidVer = (String) JSONUtil.fromJSON(messageId, msg, "android_version");
            // Read before any put below. The editor is applied only further down, so these hold
            // the values from the previous connection, or "empty" if none was ever stored.
            String previousModel = preference.getString("MODEL", "empty");
            String SoftwareVer = (String) JSONUtil.fromJSON(messageId, msg, "software_version");
            String previousSoftwareVer = preference.getString("SOFTWARE_VERSION", "empty");
            String SalesCode = (String) JSONUtil.fromJSON(messageId, msg, "sales_code");
            String defaultPDClassName = (String) JSONUtil.fromJSON(messageId, msg, "default_pd_classname");
            String defaultClockPkgName = (String) JSONUtil.fromJSON(messageId, msg, "default_clock_pkgname");
            String resourceFileVersion = (String) JSONUtil.fromJSON(messageId, msg, "watchface");
            String wearableInfo_serial = (String) JSONUtil.fromJSON(messageId, msg, "serial");

            editor.putString("DEVICE_ADDRESS", deviceId);
            editor.putString("MODEL", ModelNum);
            editor.putString("MODEL_NAME", modelName);
            editor.putString("ANDROID_VERSION", AndroidVer);
            editor.putString("SOFTWARE_VERSION", SoftwareVer);
            editor.putString("SALES_CODE", SalesCode);
            editor.putString("DEFAULT_PD_CLASSNAME", defaultPDClassName);
            editor.putString("DEFAULT_CLOCK_PKGNAME", defaultClockPkgName);
            editor.putString("WATCHFACE_VERSION", resourceFileVersion);

            Integer number_of_contacts = (Integer)JSONUtil.fromJSON(messageId, msg, "device_contact_count");
            if (number_of_contacts != null) {
                editor.putInt("NUMBER_OF_CONTACTS", number_of_contacts);
            }
            com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::number_of_contacts = " + number_of_contacts);

            Integer syncRequired = (Integer)JSONUtil.fromJSON(messageId, msg, "sync_required");
            // A missing sync_required is stored as -1. Only the value 2, together with the version
            // check, triggers the quick message DB sync below.
            if (syncRequired == null) syncRequired = -1;
            com.samsung.android.hostmanager.utils.Log.d(TAG, "NCM::sync_required = " + syncRequired);
            editor.putInt("sync_required", syncRequired);

            Integer gearBatteryLevel = (Integer) JSONUtil.fromJSON(messageId, msg, "battery_level");
            com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWatchInformation() : gearBatteryLevel = " + gearBatteryLevel);
            if (gearBatteryLevel != null) {
                editor.putString("gear_battery_level", gearBatteryLevel.toString());
            } else {
                // Putting null removes the key, so a watch that reports no battery level does not
                // leave a stale value behind.
                editor.putString("gear_battery_level", null);
            }

            // Only overwritten when the key is present, so a missing key keeps the earlier mode.
            Integer standAlone = (Integer) JSONUtil.fromJSON(messageId, msg, "standalone_mode");
            if (standAlone != null) {
                standalone_mode = standAlone.intValue();
            }

            Boolean isInitialed = (Boolean) JSONUtil.fromJSON(messageId, msg, "is_initialed_watch");
            if(isInitialed != null) {
                mIsInitialedGear = isInitialed.booleanValue();
            }

            Boolean isLockedGear = (Boolean) JSONUtil.fromJSON(messageId, msg, "isReactivationlocked");
            Boolean isSimAttached = (Boolean) JSONUtil.fromJSON(messageId, msg, "sim_attached");

            if (isSimAttached == null) isSimAttached = false;

            Boolean esimActivation = (Boolean) JSONUtil.fromJSON(messageId, msg, "esim_activation");
            if (esimActivation == null) esimActivation = false;
            Integer profile_count = (Integer) JSONUtil.fromJSON(messageId, msg, "profile_count");
            if (profile_count == null) profile_count = 0;
            String eID = (String) JSONUtil.fromJSON(messageId, msg, "eID");
            String imei = (String) JSONUtil.fromJSON(messageId, msg, "imei");

            // Strip the parenthesised suffix (and a preceding space) from the model name
            if (modelName != null) {
                try {
                    // For example, "Watch (1A2B)" becomes "Watch": the '(' and the single space
                    // before it are dropped. A '(' at index 0 leaves the name unchanged, because
                    // the index must be greater than 0.
                    int start_of_address = modelName.indexOf('(');
                    if (start_of_address > 0) {
                        char c = modelName.charAt(start_of_address - 1);
                        if (c == ' ')
                            start_of_address--;
                        modelName = modelName.substring(0, start_of_address);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommonUtils.writeSystemSettingString(HMApplication.getAppContext(), "connected_wearable_device_name", modelName);
            }

            if (syncRequired == 2
                    && versionCheckForQMFota(AndroidVer)) {
                syncFromOldQuickMessageDB(deviceId);
            }
            // Motion support is written as 1 only when a sales code was reported; a null or empty
            // code gives 0.
            CommonUtils.writeSystemSettingInt(HMApplication.getAppContext(), "db_motion_support", TextUtils.isEmpty(SalesCode) == true ? 0 : 1);

            com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWatchInformation() " +
                    "defaultPDClassName= " + defaultPDClassName + " defaultClockPkgName= " + defaultClockPkgName +
                    " watchfaceResourceFileVersion= " + resourceFileVersion);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "default_font_familyname deactivated temporarily");
            com.samsung.android.hostmanager.utils.Log.d(TAG, "default_ime_classname deactivated temporarily");
            Log.d(TAG, "RL::HandleWatchInformation() isReactivationlocked= " + isLockedGear);
            // A missing flag is written as the string "null". Both keys always receive the same
            // value.
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "scs_pref_RL", "isReactivationlocked", String.valueOf(isLockedGear));
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "scs_pref_RL", "reactivation_lock_setting_value", String.valueOf(isLockedGear));

            com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWatchInformation() - isSimAttached : " + isSimAttached);
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "gear_number_pref", "sim_attached_pref", String.valueOf(isSimAttached));
            if(SoftwareVer != null) {
                CommonUtils.writeSystemSettingInt(HMApplication.getAppContext(), "wmanager_support_more_notification", 1);
                CommonUtils.writeSystemSettingString(HMApplication.getAppContext(), "wmanager_connected_gear_version", SoftwareVer);
            }
            Log.i(TAG, "HandleWatchInformation() isInitialed = " + mIsInitialedGear + ", standalone_mode = " + standalone_mode);

            // A full sync is flagged only for a watch that is not initialed, whose model matches
            // the stored one and whose software version differs. A null SoftwareVer counts as
            // different; a null ModelNum never matches.
            if (mIsInitialedGear == false
                    && previousModel.equals(ModelNum) && !previousSoftwareVer.equals(SoftwareVer)) {
                editor.putString("is_fullsync_needed", "true");
                CommonUtils.increaseAppRatingCount(deviceId, 2, false);
                sendFullSyncNeededBroadcast(deviceId);

                // The eSIM notification is shown only when the watch reports no profiles; a
                // missing count was defaulted to 0 above.
                if (profile_count == 0) {
                    showeSIMNotificationAfterFOTA(deviceId);
                }
            } else {
                editor.putString("is_fullsync_needed", "false");
            }

            // Applied asynchronously, after all puts above including is_fullsync_needed.
            editor.apply();
            CommonUtils.writeSystemSettingString(HMApplication.getAppContext(), deviceId + "_is_initialed_watch", String.valueOf(mIsInitialedGear));
            setWearableInitialConnection(deviceId, mIsInitialedGear);

            if (mIsInitialedGear) {
                Log.d("[PUSH]" + TAG, "HandleWatchInformation() Gear is initialed, clear push preference values, and retry register process");
                PushServicePrefUtil.clearPushServicePreference(HMApplication.getAppContext());
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "HOSTMANAGER_GLOBAL_PREFERENCE", "auto_switch_setting_value", "false");
                if (StatusUtils.isSupportFeatureWearable(deviceId, "voicecall"))
                    initCallForwardingPref(deviceId);

                AutoUpdateSettings.firstAutoUpdateTime(HMApplication.getAppContext());
                ApplicationTipSettings.setShow(HMApplication.getAppContext(), false);
                ApplicationTipSettings.setShow(HMApplication.getAppContext(), true);
                String modelNumber = (String) JSONUtil.fromJSON(messageId, msg, "model_number");
                String androidVersion = (String) JSONUtil.fromJSON(messageId, msg, "android_version");
                // Chooses between a client-side check and a server check, depending on whether the
                // installed app meets the version threshold.
                if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 421000000)) {
                    new ClientChecker(modelNumber, androidVersion);
                } else {
                    new ServerChecker().checkServer(deviceId);
                }

                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "gear_as_thing_pref", deviceId + "_" + "gear_as_thing_setting", false);
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "pref_app_icon_msg", deviceId + "_" + "status", "none");
            }

            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "pref_app_icon_msg", "need_to_show_esim", String.valueOf(false));

            String logSerial = wearableInfo_serial;
            // Only serials longer than 9 characters are masked. For example, "R123456789AB" is
            // logged as "#######89AB": seven '#' and the last four characters.
            if (!TextUtils.isEmpty(wearableInfo_serial) && wearableInfo_serial.length() > 9) {
                logSerial = "#######" + wearableInfo_serial.substring(wearableInfo_serial.length() - 4, wearableInfo_serial.length());
            }
            Log.d(TAG, "HandleWatchInformation() " + SalesCode + " / " + ModelNum + " / " + SoftwareVer + " / " + logSerial);

            SharedPreferences samsungAppsPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_wearableinfoforsamsungapps", 0);
            SharedPreferences.Editor samsungAppsPrefEdit = samsungAppsPref.edit();

            samsungAppsPrefEdit.putString("CSC", SalesCode);
            samsungAppsPrefEdit.putString("MODELNAME", ModelNum);
            samsungAppsPrefEdit.putString("SWVERSION", SoftwareVer);
            samsungAppsPrefEdit.putString("SERIAL", wearableInfo_serial);
            samsungAppsPrefEdit.apply();

            if (wearableInfo_serial != null) {
                CommonUtils.writeSystemSettingString(HMApplication.getAppContext(), "wmanager_connected_gear_serial", wearableInfo_serial);
            }
            // This file is opened from the plain application context, unlike the other preference
            // files here, which use the encryption context.
            SharedPreferences esimPref = HMApplication.getAppContext().getSharedPreferences("esim_activation", 0);
            SharedPreferences.Editor esimPrefEdit = esimPref.edit();
            // An initialed watch starts with a cleared eSIM preference
            if (isInitialed != null && isInitialed) {
                esimPrefEdit.clear();
            }
            esimPrefEdit.putString("esim_activation", esimActivation.toString());
            esimPrefEdit.putString("profile_count", profile_count.toString());
            // A null or empty eID is stored as "", so the stored value is never null.
            if (TextUtils.isEmpty(eID))  {
                eID = "";
            }
            esimPrefEdit.putString("esim_eid", eID);
            if (TextUtils.isEmpty(imei))  {
                imei = "";
            }
            esimPrefEdit.putString("esim_imei", imei);
            esimPrefEdit.apply();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "esim_activation : "+esimActivation);

            // Standalone mode 1 takes precedence over both first-connection branches, so neither a
            // status request nor the reconnect broadcast is sent.
            if (standalone_mode == 1) {
                Intent showOnGearIntent = new Intent();
                showOnGearIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                showOnGearIntent.setComponent(new ComponentName("com.samsung.android.gearpplugin", "com.samsung.android.gearoplugin.activity.setupwizard.SetupWizardAlertDialogActivity"));
                showOnGearIntent.putExtra("deviceId", deviceId);
                showOnGearIntent.putExtra("dialog_mode", 9001);
                try {
                    HMApplication.getAppContext().startActivity(showOnGearIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ICHostManager.getInstance().isGearFirstConnection(deviceId)) {
                if (ICHostManager.getInstance().isGearInitialed(deviceId)) {
                    try {
                        // Set only when the watch is also initialed. A RemoteException is logged
                        // and the status request still follows.
                        IUHostManager.getInstance().setIsFirstConnection(true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                requestGetWearableStatus("connect", deviceId);
                IStatusManager statusManager = null;
                // If the device is not supported the exception is logged, the host status refresh
                // is skipped and processing continues.
                try {
                    statusManager = ManagerUtils.getStatusManager(deviceId);
                } catch (DeviceNotSupportedException e) {
                    e.printStackTrace();
                }
                if (statusManager != null) {
                    statusManager.getHostDevice().requestGetHostStatus();
                }
                if (StatusUtils.isSupportFeatureHost(deviceId, "support.callforward")) {
                    StatusUtils.getSupportAutoCallforward(HMApplication.getAppContext(), deviceId);
                }
            } else {
                Log.d(TAG, "CM::Gear is first connection!!Stop Json Message");
                ICHostManager.getInstance().resetReadyForRestoreTimer(deviceId);

                SharedPreferences samsungPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference", 0);
                SharedPreferences.Editor hmprefEdit = samsungPref.edit();
                hmprefEdit.putString("isFirstConnection", "true");
                hmprefEdit.apply();
                // Matches the process named after this package with the ":plugin" suffix.
                String pkgName = HMApplication.getAppContext().getPackageName() + ":plugin";
                if(CommonUtils.isProcessRunning(HMApplication.getAppContext(), pkgName)) {
                    // The reset-reconnect broadcast is sent only when the plugin process is
                    // running and one of these two activities is running.
                    if(CommonUtils.isActivityRunning(HMApplication.getAppContext(), "HMRootActivity") ||
                            CommonUtils.isActivityRunning(HMApplication.getAppContext(), "HMSecondFragmentActivity")) {
                        Log.d(TAG, "CM::GearOPlugin is running");
                        CommonUtils.showToast("RESET Gear Reconnecting...");
                        Intent intent = new Intent("android.intent.watchmanager.action.RESET_GEAR_RECONNECT");
                        intent.putExtra("BTAddress", deviceId);
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                    } else {
                        Log.d(TAG, "CM::need activity (GearOPlugin) is not topactivity");
                    }
                } else {
                    Log.d(TAG, "CM::Gear2Plugin nor GearOPlugin is not running");
                }
            }
        }
    }

    /**
     * Refreshes the host status before replying, then sends it for the requested type. A missing
     * "type" is passed on as null, and any exception from sending is logged and not rethrown.
     */
    private void handleHostStatusRequest(JSONObject msg, String deviceId) {
        Log.i(TAG, "handleHostStatusRequest() starts...");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceId);
        } catch (DeviceNotSupportedException e2) {
            e2.printStackTrace();
        }
        // When getStatusManager threw, statusManager is still null here, so the refresh is skipped
        // but the reply is still sent.
        if (statusManager != null) {
            statusManager.getHostDevice().requestGetHostStatus();
        }
        JSONUtil.HMMessage messageId = JSONUtil.HMMessage.MGR_HOST_STATUS_REQ;
        String type = (String) JSONUtil.fromJSON(messageId, msg, "type");

        try {
            sendHostStatusToWearableDevice(type, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
