package com.samsung.android.gearoplugin;
import android.os.Handler;
import android.os.RemoteException;
import com.samsung.android.gearoplugin.esim.android.EsimLog;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.Accessibility;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.DisplaySetting;
import com.samsung.android.hostmanager.aidl.QuickSettingItem;
import com.samsung.android.hostmanager.aidl.SoundSetting;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over the mIUHostManager binder inherited from BaseHostManagerInterface. Most calls
 * check for null and swallow RemoteException after printing it, so callers get false, null or -1
 * instead of an exception. They cannot tell a real negative answer from an unbound service or a
 * failed call.
 */
public class HostManagerInterface extends BaseHostManagerInterface{
    private static final String TAG = HostManagerInterface.class.getSimpleName();
    private Handler mWaitForOperatorInfoHandler;
    private Handler mWidgetVisibilityUpdateHandler;

    /**
     * Fire-and-forget: when the service is unbound, the request is dropped after a debug log and
     * nothing is queued for later.
     */
    public void sendPermissionForJSONRequest(String permissionString, String callbackUrl) {
        Log.d(TAG, " sendPermissionForJSONRequest");
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager not null");
                mIUHostManager.sendPermissionForJSONRequest(permissionString, callbackUrl);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the service is unbound or the call fails, so callers must null-check
     * before iterating.
     */
    public ArrayList<AppInfoPromotion> getParseInfo(String source) {
        Log.d(TAG, "getParseInfo()");
        try {
            if (mIUHostManager != null) {
                // The remote list must already be an ArrayList instance. Otherwise the cast throws
                // ClassCastException, which is not caught here because only RemoteException is
                // handled.
                return (ArrayList) mIUHostManager.getParseInfo(source);
            }
            Log.d(TAG, "mIUHostManager is null");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String source) {
        Log.d(TAG, "getParseInfo()");
        try {
            if (mIUHostManager != null) {
                // Same cast rule as getParseInfo: a non-ArrayList result escapes as
                // ClassCastException.
                return (ArrayList) mIUHostManager.getWatchFaceParseInfo(source);
            }
            Log.d(TAG, "mIUHostManager is null");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void fetchAppsForYouFromVolleyForcefully() {
        Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager not null");
                mIUHostManager.fetchAppsForYouFromVolleyForcefully();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void fetchWatchFaceFromVolleyForcefully() {
        Log.d(TAG, "fetchWatchFaceFromVolleyForcefully");
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager not null");
                mIUHostManager.fetchWatchFaceFromVolleyForcefully();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager not null");
                mIUHostManager.clearWebStoreInstalledAppNames();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isAppInstalled(String packageName) {
        Log.d(TAG, "isappInstalled");
        try {
            if (mIUHostManager != null) {
                Log.d(TAG, "mIUHostManager not null");
                // The remote method is spelled isappInstalled. false covers not installed, unbound
                // and failed calls alike.
                return mIUHostManager.isappInstalled(packageName);
            }
            Log.d(TAG, "mIUHostManager is null");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The log text names a different operation than the remote call. Search logs for
     * "sendReactivationLockMessage" when tracing this method.
     */
    public void procHandleReactivationLock(int requestCode, String deviceID) {
        Log.d(TAG, "sendReactivationLockMessage");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.procHandleReactivationLock(requestCode, deviceID);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged as "sendGearAuthCodeMessage". An unbound service drops the request after a debug log.
     */
    public void procHandleGearAuthCode(int requestCode, String deviceID) {
        Log.d(TAG, "sendGearAuthCodeMessage");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.procHandleGearAuthCode(requestCode, deviceID);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void doGSIMStatusLog(String deviceID) {
        Log.d(TAG, "doGSIMStatusLog");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.doGSIMStatusLog(deviceID);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The call is dropped when unbound. Nothing is retried, so the add or remove may never reach
     * the service.
     */
    public void saveEmergencyContactsPreference(String _id, String contactID, boolean isAdded) {
        Log.d(TAG, "saveEmergencyContactsPreference");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.saveEmergencyContactsPreference(_id, contactID, isAdded);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void removeEmergencyContactsPreference() {
        Log.d(TAG, "removeEmergencyContactsPreference");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.removeEmergencyContactsPreference();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getCloudBNRInfo() {
        Log.d(TAG, "getCloudBNRInfo");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.getCloudBNRInfo();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void doCloudBNRBackup() {
        Log.d(TAG, "doCloudBNRBackup");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.doCloudBNRBackup();
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwarded unchanged. When unbound, the restore is not started and the caller is not told.
     */
    public void doCloudBNRRestore(String backupId, boolean restoreAfterReset) {
        Log.d(TAG, "doCloudBNRRestore");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.doCloudBNRRestore(backupId, restoreAfterReset);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setCloudBNRAutobackup(boolean isOn) {
        Log.d(TAG, "setCloudBNRAutobackup");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.setCloudBNRAutobackup(isOn);
            } else {
                Log.d(TAG, "mIUHostManager is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // Logs locally while the host manager service is not bound.
    public void logging(String tag, String message) {
        try {
            // When the service is bound but the call throws RemoteException, the message is
            // dropped: it is neither forwarded nor written locally.
            if (mIUHostManager == null) {
                Log.d(tag, message);
            } else {
                mIUHostManager.logging(tag, message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isBackupAvailable(String deviceID) {
        // Defaults to false, so "no backup" also covers an unbound service or a failed call.
        boolean isAvailable = false;
        if (mIUHostManager != null) {
            try {
                isAvailable = mIUHostManager.isBackupAvailable(deviceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isAvailable;
    }

    public boolean checkClockPackageExistInSetup(String deviceID, String packageName) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.checkClockPackageExistInSetup(deviceID, packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only stores the reference. Each call replaces the previous handler, and passing null clears
     * it.
     */
    public void setWaitForOperatorInfoHandler(Handler settingsHandler) {
        EsimLog.d(TAG, "setWaitForOperatorInfoHandler");
        mWaitForOperatorInfoHandler = settingsHandler;
    }

    /**
     * Only stores the handler. A later call overwrites it and null clears it.
     */
    public void setWidgetListener(Handler widgetVisibilityHandler) {
        Log.d(TAG, "setWidgetListener widgetVisibilityHandler: " + widgetVisibilityHandler);
        mWidgetVisibilityUpdateHandler = widgetVisibilityHandler;
    }

    public void getUpdateBageCount() {
        Log.d(TAG, "getUpdateBageCount");
    }

    /**
     * Errors are only logged. The caller gets no indication that the response was not delivered.
     */
    public void sendIntentRes(String deviceid, String remote_app_id, String data, String result, int error_code) {
        Log.d(TAG, "sendIntentRes()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.sendIntentRes(deviceid, remote_app_id, data, result, error_code);
            } else {
                Log.d(TAG, "sendIntentRes IUHostManager is null");
            }
        } catch (RemoteException e) {
            Log.d(TAG, "sendIntentRes exception:");
            e.printStackTrace();
        }
    }

    public void notifyWatchFaceSetting(String deviceID) {
        Log.i(TAG, "notifyWatchFaceSetting()");
        try {
            if (mIUHostManager != null) {
                mIUHostManager.notifyWatchFaceSetting(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void PMlogging(String category, String message) {
        try{
            // While unbound, category is used as the local log tag and the message is logged at
            // debug level.
            if (mIUHostManager == null) {
                Log.d(category, message);
            } else {
                mIUHostManager.PMlogging(category, message);
            }
        }catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setNextWatchface(String packageName, String deviceID) {
        try {
            if (mIUHostManager != null) {
                mIUHostManager.setNextWatchface(packageName, deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void getBackupItems(String deviceID) {
        Log.d(TAG, "(App)HostManagerInterface.java::getBackupItems()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_backup_get_items");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The send runs even if put threw, so the payload could lack msgId. Backup requests go on
        // 8001, restore and device-list requests on 8003, and progress reports on 8005. A new
        // message must use the id its peers use. Example payload:
        // {"msgId":"bnr_backup_get_items"}.
        sendJSONDataFromApp(deviceID, 8001, msgid.toString());
    }

    public void startBackup(String deviceID, JSONArray array) {
        Log.d(TAG, "(App)HostManagerInterface.java::startBackup()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_backup_start");
            // With org.json, putting a null array removes the key, so a null array sends only
            // {"msgId":"bnr_backup_start"} with no "data" field.
            msgid.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8001, msgid.toString());
    }

    public void cancelBackup(String deviceID) {
        Log.d(TAG, "(App)HostManagerInterface.java::cancelBackup()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_backup_cancel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8001, msgid.toString());
    }

    public void startBackupResponse(String deviceID,JSONObject progress) {
        Log.d(TAG, "(App)HostManagerInterface.java::getBackupItems()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_backup_progress");
            msgid.put("data", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress object is nested under "data", e.g.
        // {"msgId":"bnr_backup_progress","data":{...}}. Unlike the backup requests, this is sent
        // on 8005.
        sendJSONDataFromApp(deviceID, 8005, msgid.toString());
    }

    public void startRestoreResponse(String deviceID,JSONObject progress) {
        Log.d(TAG, "(App)HostManagerInterface.java::getBackupItems()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_restore_progress");
            msgid.put("data", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Restore progress shares channel 8005 with backup progress. Only msgId separates them.
        sendJSONDataFromApp(deviceID, 8005, msgid.toString());
    }

    public void getRestoreDevicesAndDetails(String deviceID) {
        Log.d(TAG, "(App)HostManagerInterface.java::getBackupItems()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_restore_get_devices_list_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Restore-side messages, including device listing and deletion below, all use 8003.
        sendJSONDataFromApp(deviceID, 8003, msgid.toString());
    }

    public void startRestoreThroughGear(String deviceID, JSONArray array) {
        Log.d(TAG, "(App)HostManagerInterface.java::startRestoreThroughGear()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_restore_start");
            msgid.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8003, msgid.toString());
    }

    public void cancelRestoreThroughGear(String deviceID) {
        Log.d(TAG, "(App)HostManagerInterface.java::cancelRestoreThroughGear()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_restore_cancel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8003, msgid.toString());
    }

    public void deleteSelectedDevices(String deviceID, JSONArray array) {
        Log.d(TAG, "(App)HostManagerInterface.java::deleteSelectedDevices()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_delete_device");
            msgid.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null array drops the "data" key, leaving only msgId in the delete request.
        sendJSONDataFromApp(deviceID, 8003, msgid.toString());
    }

    public void getAutoBackupStatus(String deviceID) {
        Log.d(TAG, "(App)HostManagerInterface.java::getAutoBackupStatus()");
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_auto_backup_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8001, msgid.toString());
    }

    public void setAutoBackupStatus(String deviceID, boolean status) {
        Log.d(TAG, "(App)HostManagerInterface.java::getAutoBackupStatus()");
        JSONObject msgid = new JSONObject();
        try {
            // The flag selects which msgId is sent. No separate value field is added, so the
            // message is {"msgId":"bnr_auto_backup_set_on"} or
            // {"msgId":"bnr_auto_backup_set_off"}.
            if (status) {
                msgid.put("msgId", "bnr_auto_backup_set_on");
            } else {
                msgid.put("msgId", "bnr_auto_backup_set_off");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendJSONDataFromApp(deviceID, 8001, msgid.toString());
    }

    public int getCurrentBNRStatus() {
        Log.d(TAG, "HostManagerInterface.java::getCurrentBNRStatus()");
        // -1 is returned both when the service is unbound and when the remote call fails.
        int getCurrentBnrStatus = -1;
        if (mIUHostManager != null) {
            try {
                getCurrentBnrStatus = mIUHostManager.getCurrentBNRStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return getCurrentBnrStatus;
    }

    public int getCurrentBNRState() {
        Log.d(TAG, "HostManagerInterface.java::getCurrentBNRState()");
        int status = -1;
        if (mIUHostManager != null) {
            try {
                // Reads getCurrentBNRPhs1State, not getCurrentBNRStatus. It falls back to -1 under
                // the same conditions as getCurrentBNRStatus.
                status = mIUHostManager.getCurrentBNRPhs1State();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    public void clearPreference(String fileName) {
        try {
            // This method and the three after it require mIUHostManager to be bound. There is no
            // null check here, so a null binder throws NullPointerException to the caller, because
            // only RemoteException is caught.
            mIUHostManager.clearPreference(fileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearPreferenceFromCe(String fileName) {
        try {
            mIUHostManager.clearPreferenceFromCe(fileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isRemovable(String packageName) {
        boolean isRemovable = false;
        try {
            // Returns false on RemoteException, indistinguishable from a package that cannot be
            // removed.
            isRemovable = mIUHostManager.isRemovable(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isRemovable;
    }

    public void executeApp(String packageName) {
        try {
            mIUHostManager.executeApp(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void settingFullSync(String deviceID) {
        try {
            if (mIUHostManager != null) {
                mIUHostManager.settingFullSync(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * false means either that the remote side rejected the sync or that it never ran, because the
     * service was unbound or the call failed.
     */
    public boolean settingSync(int actionId, String tagName, String parentName, String data) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.settingSync(actionId, tagName, parentName, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean settingSyncWithAttribute(int actionId, String tagName, String parentName, String attributeName, String data) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.settingSyncWithAttribute(actionId, tagName, parentName, attributeName, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This overload takes a list and forwards to settingSyncList, not settingSync. It returns
     * false when unbound or on RemoteException.
     */
    public boolean settingSync(int actionId, String tagName, String parentName, ArrayList<String> list) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.settingSyncList(actionId, tagName, parentName, list);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * null when the service is unbound or the call fails. The same holds for the display,
     * advanced-feature and accessibility getters below.
     */
    public SoundSetting getSoundSetting() {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getSoundSetting();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public DisplaySetting getDisplaySetting() {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getDisplaySetting();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AdvancedFeatures getAdvancedFeatures() {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getAdvancedFeatures();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Accessibility getAccessibility() {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getAccessibility();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void eSIMlogging(String level, String tag, String message) {
        try{
            // The local fallback ignores level and always logs at debug. Level is only honoured
            // when the service is bound.
            if (mIUHostManager == null) {
                Log.d(tag, message);
            } else {
                mIUHostManager.eSIMlogging(level, tag, message);
            }
        }catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setSelectedList(String list, int ongoing_case) {
        try {
            if (mIUHostManager != null) {
                mIUHostManager.setSelectedList(list, ongoing_case);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestAppsIcon(String deviceID) {
        try {
            if (mIUHostManager != null) {
                mIUHostManager.requestAppsIcon(deviceID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs both arguments before the null check, so the log line appears even when the sync is
     * skipped.
     */
    public void syncAppsInfoFromPlugin(String deviceID, int syncRequiredType) {
        Log.d(TAG, "syncAppsInfoFromPlugin deviceID: " + deviceID + " syncRequiredType: " + syncRequiredType);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.syncAppsInfoFromPlugin(deviceID, syncRequiredType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cmdSATokenTestMode(String deviceID, int cmd) {
        Log.d(TAG, "cmdSATokenTestMode() command : " + cmd);
        try {
            if (mIUHostManager != null) {
                mIUHostManager.cmdSATokenTestMode(deviceID, cmd);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public List<QuickSettingItem> getQuickSetting() {
        // Stays null when unbound or on RemoteException. A non-null result is whatever list the
        // service returned.
        List<QuickSettingItem> list = null;
        if (mIUHostManager != null) {
            try {
                list = mIUHostManager.getQuickSetting();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * null when unbound or on failure, which callers cannot tell apart from a key with no stored
     * value.
     */
    public String getSmartManagerCardInfoFromSP(String key) {
        try {
            if (mIUHostManager != null) {
                return mIUHostManager.getSmartManagerCardInfoFromSP(key);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callbacks that report an uninstall outcome as packageName plus an integer result code.
     */
    public interface wappsUninstallResultReceiver {
        void onWappsUninstallResultReceived(String packageName, int result);
    }

    public interface TTSUninstallResultReceiver {
        void onTTSUninstallResultReceived(String packageName, int result);
    }

    public interface IMEUnistallResultReceiver {
        void onIMEUninstallResultReceived(String packageName, int result);
    }

    public interface FontUninstallResultReceiver {
        void onFontUninstallResultReceived(String packageName, int result);
    }

    public interface clockUninstallResultReceiver {
        void onClockUninstallResultReceived(String packageName, int result);
    }

}
