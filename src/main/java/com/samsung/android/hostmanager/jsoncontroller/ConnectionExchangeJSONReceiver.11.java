package com.samsung.android.hostmanager.jsoncontroller;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.textinput.SACallRejectTemplateProvider;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles JSON messages from the wearable: text template edit and update requests, wearable status
 * reports, and refreshing setup items. It also clears per-device cached data.
 */
public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {

    private static final String TAG = ConnectionExchangeJSONReceiver.class.getSimpleName();
    SharedPreferences sp;

    // Returns TRUE only if the data folder and all cache data files
    // (clock list, my apps list and setting result) exist.
    private boolean hasCurrentDeviceDataFiles(String deviceID) {
        boolean ret = false;

        String deviceType = StatusUtils.getDeviceType(deviceID);
        // Data lives in a folder named after the device type under the encryption context's files
        // dir, so devices that report the same type share one folder.
        File dataPath = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType);
        File dataFileClock = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator + "clocklist.xml");
        File dataFileMyApps = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator + "wapplist.xml");
        File dataFileSetting = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator + "settings_result.xml");

        com.samsung.android.hostmanager.utils.Log.d(TAG, "hasCurrentDeviceDataFiles()  deviceType = " + deviceType + ", dataPath = " + dataPath +
                ", dataFileClock = " + dataFileClock +
                ", dataFileMyApps = " + dataFileMyApps +
                ", dataFileSetting = " + dataFileSetting);

        boolean isPathExists = dataPath.exists();
        boolean isClockExists = dataFileClock.exists();
        boolean isMyAppsExists = dataFileMyApps.exists();
        boolean isSettingExists = dataFileSetting.exists();

        com.samsung.android.hostmanager.utils.Log.d(TAG, "hasCurrentDeviceDataFiles()  isPathExists = " + isPathExists +
                ", isClockExists = " + isClockExists +
                ", isMyAppsExists = " + isMyAppsExists +
                ", isSettinExists = " + isSettingExists);

        // All four must exist. A missing folder or any one missing file gives false.
        if (isPathExists && isClockExists && isMyAppsExists && isSettingExists)
            ret = true;

        return ret;
    }



    /**
     * Replaces the quick-response and call-reject template tables with the texts from the gear. A
     * text that matches a known default string is replaced by the host's resource text for it.
     */
    private void updateQuickMessagesDB(String[] quick_response, String[] call_decline, String deviceId)
    {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "updateQuickMessagesDB");
        SACallRejectTemplateProvider mCallRejectTemplateProvider = new SACallRejectTemplateProvider(HMApplication.getAppContext());
        // Both template tables are emptied before any insert, so afterwards they hold only what
        // the gear sent.
        mCallRejectTemplateProvider.delete(null,null,null);
        SATextTemplateProvider mSATextTemplateProvider = new SATextTemplateProvider(HMApplication.getAppContext());
        mSATextTemplateProvider.delete(null,null,null);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "db deleted...now adding updated values recieved from gear");

        // load the default template texts of the host
        String texts_callreject_new[], texts_quickresponses_new[], texts_callreject_old[], texts_quickresponses_old[];

        texts_callreject_new = HMApplication.getAppContext().getResources().getStringArray(R.array.templates_wc_new);
        texts_quickresponses_new = HMApplication.getAppContext().getResources().getStringArray(R.array.templates_b3_new);

        texts_callreject_old = HMApplication.getAppContext().getResources().getStringArray(R.array.templates_wc);
        texts_quickresponses_old = HMApplication.getAppContext().getResources().getStringArray(R.array.templates_b3);

        int tempCheckedQuickResponse = 0, tempCheckedCallReject = 0, quickMessageIndex = 0, callRejectIndex = 0, quickMessageIndexOld = 0, callrejectIndexOld = 0;

        // Runs from the last element to the first. The old-list position below depends on which
        // new-list match was processed just before.
        for (int i = quick_response.length-1; i>=0; i--)
        {
            if (GlobalConst.QUICK_MSG_REPLY_LIST.contains(quick_response[i]))
            {
                // add into DB using new templates
                quickMessageIndex = GlobalConst.QUICK_MSG_REPLY_LIST.indexOf(quick_response[i]);
                tempCheckedQuickResponse = quickMessageIndex; //store the index
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Default QuickResponse added from new list at : " + quickMessageIndex);
                // A new-list match is stored at its list index + 12, so index 0 becomes 12. The
                // string resource arrays must be at least as long as the GlobalConst lists, or
                // this index goes out of bounds.
                mSATextTemplateProvider.createTemplate(texts_quickresponses_new[quickMessageIndex], quickMessageIndex + 12);
            }
            else if (GlobalConst.QUICK_MSG_REPLY_LIST_OLD.contains(quick_response[i]))
            {
                //add into db using old templates
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Default QuickResponse added from old list at : " + (tempCheckedQuickResponse - 1));
                quickMessageIndexOld = GlobalConst.QUICK_MSG_REPLY_LIST_OLD.indexOf(quick_response[i]);
                // An old-list match gets position (last new-list index seen − 1 + 12), and 11 if
                // no new-list match has been seen yet. Because the loop runs backwards, the index
                // it uses belongs to a new-list entry that comes after it in the array. For
                // example, if a later element matched new index 3, this entry gets 3 − 1 + 12 =
                // 14.
                mSATextTemplateProvider.createTemplate(texts_quickresponses_old[quickMessageIndexOld], (tempCheckedQuickResponse - 1 + 12));
            }
            else
            {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Non-Default QuickResponse added");
                // Texts matching neither default list are stored verbatim with position -1.
                mSATextTemplateProvider.createTemplate(quick_response[i], -1);
            }
        }

        for (int i = call_decline.length-1; i>=0; i--)
        {
            if (GlobalConst.QUICK_MSG_CALL_REJECT_LIST.contains(call_decline[i])) {
                callRejectIndex = GlobalConst.QUICK_MSG_CALL_REJECT_LIST.indexOf(call_decline[i]);
                tempCheckedCallReject = callRejectIndex; //store the index
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Default CallReject added from new list at : " + callRejectIndex);
                // A new-list match is stored at its list index + 5, so index 2 becomes 7.
                mCallRejectTemplateProvider.createTemplate(texts_callreject_new[callRejectIndex], callRejectIndex + 5);
            }
            else if (GlobalConst.QUICK_MSG_CALL_REJECT_LIST_OLD.contains(call_decline[i])) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Default CallReject added from old list at : " + (tempCheckedCallReject - 1));
                callrejectIndexOld = GlobalConst.QUICK_MSG_CALL_REJECT_LIST_OLD.indexOf(call_decline[i]);
                // Same rule as for quick responses, with offset 5. If a later element matched new
                // index 2, this entry gets 2 − 1 + 5 = 6. With no prior match it gets 4.
                mCallRejectTemplateProvider.createTemplate(texts_callreject_old[callrejectIndexOld], (tempCheckedCallReject - 1 + 5));
            }
            else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "Non-Default CallReject added");
                mCallRejectTemplateProvider.createTemplate(call_decline[i], -1);
            }
        }

        //send a message
        Message msg = HMSetupHandler.getInstance().obtainMessage(9197);
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        msg.setData(bundle);
        msg.sendToTarget();
    }


    private void saveSettingsDB_SpecificAppInstalled(String deviceId) {
        boolean isFindMyCarInstalled = StatusUtils.isSupportAppPackageWearable(deviceId, "com.samsung.w-find-my-car");
        com.samsung.android.hostmanager.utils.Log.d(TAG,"saveSettingsDB_SpecificAppInstalled::" + isFindMyCarInstalled);
        // From M on, the value goes to the app's own Settings provider. Below M it goes to the
        // platform system settings. Either way it is stored as the string "true" or "false".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putString(HMApplication.getAppContext(),
                    "wmanager_find-my-car_installed", String.valueOf(isFindMyCarInstalled));
        } else {
            android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(),
                    "wmanager_find-my-car_installed", String.valueOf(isFindMyCarInstalled));
        }
    }

    private void clearDataFolder(String deviceID){
        com.samsung.android.hostmanager.utils.Log.d(TAG, "clearDataFolder(" + deviceID + ") ");
        String deviceType = StatusUtils.getDeviceType(deviceID);
        File dataPath = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType);

        // Only clocklist.xml is removed here. Once it is gone, hasCurrentDeviceDataFiles returns
        // false for this device type.
        if (dataPath.exists()) { //make sure we proceed only if the folder exists
            File clocklistFile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceID));

            if (clocklistFile.exists()) { //if clocklist.xml exists, delete it.
                boolean success = clocklistFile.delete();
                com.samsung.android.hostmanager.utils.Log.d(TAG, "clearDataFolder() clocklistFile.delete() success = " + success);
            }
        }
    }

    private void clearAppClockResultData(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "clearAppClockResultData() ");
        String deviceType = StatusUtils.getDeviceType(deviceID);
        File dataPath = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + deviceType);

        if (dataPath != null && dataPath.exists() && dataPath.isDirectory()) {
            File[] files = dataPath.listFiles();

            // listFiles() returns null on an I/O error. In that case nothing is deleted.
            if (files != null) {
                int index = -1;
                for (File file : files) {
                    // index counts every entry, skipped ones included, so the logged number is the
                    // position in the listFiles() result.
                    index ++;
                    // settings_result.xml is kept because hasCurrentDeviceDataFiles needs it.
                    // Removing it would make that check fail.
                    if (file != null && file.getName().equals("settings_result.xml"))
                        continue;
                    // All other per-package result files are deleted so their settings are reset.
                    if (file != null && file.getName().endsWith("_result.xml")){
                        if (file.delete())
                            com.samsung.android.hostmanager.utils.Log.d(TAG, "clearAppClockResultData() removing package result file to reset app setting!!  file[" + index + "] = " + file.getPath() + ", " + file.getName());
                    }
                }
            }
        }
    }

    private void clearDualClockCityPref() {

        // Removes every entry in this preference file. apply() writes asynchronously, so a read
        // right after may still see old values on disk.
        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_dual_clock_city_pref",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Only broadcasts the edit action. No data from the gear is used.
     */
    private void handleTextTemplateEditModeRequest(){
        Log.i(TAG, "() handleTextTemplateEditModeRequest() starts...");
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.watchmanager.texttemplate.edit");
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
    }

    private void handleTextTemplateUpdateRequest(JSONObject data, String deviceId){
        Log.i(TAG, "handleTextTemplateUpdateRequest() starts...");
        final String[] quick_response = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_UPDATE_REQ_FROM_GEAR, data, "quick_response"));
        final String[] call_decline = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_UPDATE_REQ_FROM_GEAR, data, "call_decline"));

        // If either array is missing, we return before updateQuickMessagesDB deletes anything, and
        // the stored templates stay as they were.
        if (quick_response == null || call_decline == null)
            return;

        for (int i = quick_response.length-1; i >= 0; i--) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, quick_response[i]);
        }
        for (int i = call_decline.length-1; i >= 0; i--) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, call_decline[i]);
        }

        updateQuickMessagesDB(quick_response, call_decline, deviceId);

    }


    /**
     * Set setupitems data.
     * @param bSendIdleClockToGear : true(default), false(idle is already set in gear)
     * @param deviceID
     */
    public void refreshSetupManagerAllData(boolean bSendIdleClockToGear, String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "refreshSetupManagerInfo() ");
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);

        // Without a SetupManager for this device, no setup items are sent.
        if (setupmgr == null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "refreshSetupManagerInfo()::setupmgr is null. ");
            return;
        }
        // With true the order is 1, 2, 3, 4, 5. With false it is 6, 2, 3, 4, 5. Both branches then
        // send 8, 9 and 10, and item 7 is sent by neither.
        if (bSendIdleClockToGear) {
            for (int i = 1; i <= 5; i++) {
                setupmgr.manageSetupInfo(i);
            }
        } else {
            // idle clock (1) is already set by gear, so item 6 is sent instead and the rest starts from 2.
            setupmgr.manageSetupInfo(6);
            for (int i = 2; i <= 5; i++) {
                setupmgr.manageSetupInfo(i);
            }
        }

        setupmgr.manageSetupInfo(8);
        setupmgr.manageSetupInfo(9);
        setupmgr.manageSetupInfo(10);
    }

    private void handleWearableDeviceStatus(JSONObject data, String deviceID) {
        Log.i(TAG, "handleWearableDeviceStatus() starts...");
        String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceID);
        int connectStatus = ICHostManager.getInstance().getConnectedByDeviceID(deviceID);
        DeviceInfo wearableDeviceInfo = null;
        // A DeviceNotSupportedException or a missing status manager leaves wearableDeviceInfo
        // null. Then no broadcast, preference write or status callback happens.
        try {
            IStatusManager statusManager = ManagerUtils.getStatusManager(deviceID);
            if (statusManager != null) {
                wearableDeviceInfo = statusManager.getWearableStatus();
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: deviceID = " + deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: packageName = " + packageName);
        if (wearableDeviceInfo != null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: wearableDeviceInfo.getDeviceType() = " + wearableDeviceInfo.getDeviceType());
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: wearableDeviceInfo.getModelNumber() = " + wearableDeviceInfo.getModelNumber());
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: wearableDeviceInfo.getDevicePlatformVersion() = " + wearableDeviceInfo.getDevicePlatformVersion());
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: wearableDeviceInfo.getDevicePlatform() = " + wearableDeviceInfo.getDevicePlatform());

            // The transport type is stored per device type under the key
            // "<deviceType>_TransportType".
            int transportType = PrefUtils.getPreferenceInt(HMApplication.getAppContext(), wearableDeviceInfo.getDeviceType() + "_TransportType");
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: transportType = " + transportType);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: connectStatus = " + connectStatus);

            JSONUtil.HMMessage message = JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES;
            String BatteryLevel = (String) JSONUtil.fromJSON(message, data, "battery_level");
            String ChargingMode = (String) JSONUtil.fromJSON(message, data, "charging_mode");
            String LockStatusGear = (String) JSONUtil.fromJSON(message, data, "lock_status");
            String MemoryRemain = (String) JSONUtil.fromJSON(message, data, "memory_remain");
            String MemoryTotal = (String) JSONUtil.fromJSON(message, data, "memory_total");
            String ExternalMemoryRemain = (String) JSONUtil.fromJSON(message, data, "external_memory_remain");
            String ExternalMemoryTotal = (String) JSONUtil.fromJSON(message, data, "external_memory_total");
            String AppSize = (String) JSONUtil.fromJSON(message, data, "app_size");
            String SystemSize = (String) JSONUtil.fromJSON(message, data, "sys_size");
            String ImageSize = (String) JSONUtil.fromJSON(message, data, "image_size");
            String VideoSize = (String) JSONUtil.fromJSON(message, data, "video_size");
            String AudioSize = (String) JSONUtil.fromJSON(message, data, "audio_size");
            String OtherSize = (String) JSONUtil.fromJSON(message, data, "other_size");
            // Below values may be missing; failing to read them is not critical
            String MemoryUsed = "0";
            String CacheSize = "0";

            try {
                MemoryUsed = (String) JSONUtil.fromJSON(message, data, "memory_used");
                CacheSize = (String) JSONUtil.fromJSON(message, data, "cache_size");
            }
            catch (Exception e){
                e.printStackTrace();
            }

            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: battery level = " + BatteryLevel);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Charging Mode = " + ChargingMode);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Lock status Gear = " + LockStatusGear);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: memory Remain = " + MemoryRemain);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: memory Total = " + MemoryTotal);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: external memory Remain = " + ExternalMemoryRemain);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: external memory Total = " + ExternalMemoryTotal);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: App Size = " + AppSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Image Size = " + ImageSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Video Size = " + VideoSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Audio Size = " + AudioSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Other Size = " + OtherSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: System Size = " + SystemSize);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Memory Used = " + MemoryUsed);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status:: Cache Size = " + CacheSize);

            // Battery level, charging mode and lock status are passed on as the strings read from
            // the JSON, without conversion.
            Intent intent = new Intent();
            intent.setAction("com.samsung.android.app.watchmanager.widget.getwearablebatterystatus.LEVEL");
            intent.putExtra("batterylevel", BatteryLevel);
            intent.putExtra("chargingmode", ChargingMode);
            intent.putExtra("lockstatusgear", LockStatusGear);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            com.samsung.android.hostmanager.utils.Log.d(TAG,"sendBroadcast");
            // Storage figures are written to preferences only when sp is set. The broadcast above
            // and the status callback below go out either way.
            if(sp != null){
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("battery",BatteryLevel);
                editor.putString("charging", ChargingMode);
                editor.putString("storageused",MemoryUsed);
                editor.putString("storagetotal", MemoryTotal);
                editor.putString("storagefree", MemoryRemain);
                editor.apply();
            }
            else{
                com.samsung.android.hostmanager.utils.Log.d(TAG,"SP is null");
            }



            WearableStatusInfo info = new WearableStatusInfo(deviceID, packageName, wearableDeviceInfo.getModelNumber(),
                    wearableDeviceInfo.getDevicePlatformVersion(), wearableDeviceInfo.getDevicePlatform(),
                    wearableDeviceInfo.getDeviceType(), connectStatus, transportType, BatteryLevel,
                    MemoryRemain, MemoryTotal, ExternalMemoryRemain, ExternalMemoryTotal,
                    AppSize, ImageSize, VideoSize, AudioSize, SystemSize, OtherSize, MemoryUsed, CacheSize);

            ICHostManager.getInstance().onWearableStatusInfo(info);


        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "status::getWearableDeviceStatus() wearableDeviceInfo is null");
        }
    }


}
