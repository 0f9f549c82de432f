/*
 * Receives battery-usage, battery-card and device-status (battery, storage, RAM) responses from a
 * connected wearable. It turns their JSON payloads into info objects, hands them to ICHostManager,
 * and caches the latest values in the private smart_manager_pref SharedPreferences. A single
 * instance is reached through getInstance, and initMessageMap lists the message ids this receiver
 * handles. onDataAvailable dispatches each message by its type to one of the private handlers. The
 * preferences reference sp is assigned on each delivered message and shared with
 * onWearableDisconnected, which resets the stored time to -1.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.BatteryCardBatteryInformation;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.AODGearBatteryManager;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryStateJSONReceiver extends JSONReceiver2 {

    /**
     * Null until onDataAvailable first runs; the handlers and the disconnect callback check it
     * before writing.
     */
    public SharedPreferences sp;

    public static final String TAG = BatteryStateJSONReceiver.class.getSimpleName();

    /**
     * Typed as the base class and cast back in getInstance; created on the first call, with no
     * locking.
     */
    private static JSONReceiver2 instance = null;

    public static BatteryStateJSONReceiver getInstance() {
        if (instance == null) {
            instance = new BatteryStateJSONReceiver();
        }
        return (BatteryStateJSONReceiver) instance;
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_CARD_BATTERY_RES.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
        return mMessageMap;
    }

    @Override
    public void onWearableConnected(String deviceId) {

    }

    @Override
    public void onWearableDisconnected(String deviceId, int closeReason) {
        Log.d(TAG,"onWearableDisconnected");
        // Writes only once a message has set sp; a disconnect before any message leaves the stored
        // time unchanged.
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("time", -1);
            editor.apply();
        }
    }

    @Override
    public void onDataAvailable(String deviceId, String type, String baseMessage,
            JSONObject jsonObjData) {

        // Fetched again on every message, so sp is set for all the handlers called below and for
        // later disconnects.
        sp = HMApplication.getAppContext()
            .getSharedPreferences("smart_manager_pref", HMApplication.getAppContext().MODE_PRIVATE);

        // Types are compared in order; a type that matches none of the branches is ignored without
        // logging.
        if (type.equals(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES.getMsgId())) {
            getWearableBatteryUsageStatus(jsonObjData, deviceId);
        } else if (type.equals(JSONUtil.HMMessage.MGR_WEARABLE_CARD_BATTERY_RES.getMsgId())) {
            getBatteryCardUsage(jsonObjData, deviceId);
        } else if (type.equals(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES.getMsgId())) {
            getWearableSmartManagerStatus(jsonObjData, deviceId);
        } else if (type.equals(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_STATE_IND.getMsgId())) {
            // The battery-state indication payload is passed on unparsed to AODGearBatteryManager.
            AODGearBatteryManager.getInstance().sendWearableBatteryState(jsonObjData);
        } else if (type.equals(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId())) {
            // After the initial settings sync, and only when the feature is supported, this
            // device's own current battery status is handed to checkAndSendBatteryState.
            if (AODGearBatteryManager.getInstance().isSupportFeature()) {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
                // without registering anything.
                Intent batteryStatus = HMApplication.getAppContext().registerReceiver(null, intentFilter);

                // If the intent carries no status extra, BATTERY_STATUS_UNKNOWN is used.
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);

                AODGearBatteryManager.getInstance().checkAndSendBatteryState(HMApplication.getAppContext(),
                        status);
            }
        }
    }

    /**
     * Parses the battery-usage response and builds one WearableBatteryUsageAppInfo per entry of
     * the apps array. It caches the level, charging mode and remaining time, then forwards a
     * WearableBatteryUsageInfo to ICHostManager.
     */
    private void getWearableBatteryUsageStatus(JSONObject jsonObjData, String deviceID) {
        com.samsung.android.hostmanager.log.Log.i(TAG, "getWearableBatteryUsageStatus() starts...");

        // Used only in the log line below.
        String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceID);

        IStatusManager mIStatusManager = null;
        try {
            // For an unsupported device the manager stays null, and after parsing the method then
            // only logs.
            mIStatusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        DeviceInfo wearableDeviceInfo = null;
        if (mIStatusManager != null) {
            wearableDeviceInfo = mIStatusManager.getWearableStatus();
        }
        Log.d(TAG, "getWearableBatteryUsageStatus():: deviceID = " + deviceID);
        Log.d(TAG, "getWearableBatteryUsageStatus():: packageName = " + packageName);

        // Every field here is parsed before the device check below, so a malformed payload fails
        // even when nothing would be delivered. String.valueOf turns either a number or a string
        // value into text.
        String BatteryLevel = String.valueOf(
            JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, jsonObjData, "batterylevel"));

        String ChargingMode = String.valueOf(
            JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, jsonObjData, "chargingmode"));

        // Integer.parseInt throws NumberFormatException if the text is not a plain integer, for
        // example 12.5; nothing here catches it.
        int RemainTime = Integer.parseInt(
                String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, jsonObjData, "remainingtime")));

        int UsageTime = Integer.parseInt(
                String.valueOf(JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, jsonObjData, "usedtime")));

        // remainingtime_ups is optional. When fromJSON yields null the value stays -1; otherwise
        // text such as "340" becomes 340.
        Object psmRemainTimeObj = JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, jsonObjData, "remainingtime_ups");
        int psmRemainTime = -1;
        if(psmRemainTimeObj != null) {
            psmRemainTime = Integer.parseInt(String.valueOf(psmRemainTimeObj));
        }

        JSONArray app_array = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_BATTERY_USAGE_RES, jsonObjData, "apps");
        // Bounds the loop below and is also sent as the app count.
        int NumOfApps = app_array.length();
        Log.d(TAG, "getWearableBatteryUsageStatus():: battery level = " + BatteryLevel);
        Log.d(TAG, "getWearableBatteryUsageStatus():: Charging Mode = " + ChargingMode);
        Log.d(TAG, "getWearableBatteryUsageStatus():: Remain Time = " + RemainTime);
        Log.d(TAG, "getWearableBatteryUsageStatus():: Usage Time = " + UsageTime);
        Log.d(TAG, "getWearableBatteryUsageStatus():: psmRemainTime = " + psmRemainTime);
        Log.d(TAG, "getWearableBatteryUsageStatus() Num of Apps = " + NumOfApps);

        // Without device status for this id, nothing is cached or forwarded; only a log line is
        // written.
        if (wearableDeviceInfo != null) {
            ArrayList<WearableBatteryUsageAppInfo> appInfoArray = new ArrayList<WearableBatteryUsageAppInfo>();
            WearableBatteryUsageAppInfo appInfo;

            // Each field is read in its own try block, so one missing key does not lose the
            // others. For example, an entry without ratio still keeps its name, package and icon
            // and gets ratio 0.
            for (int i = 0; i < NumOfApps; i++) {
                // Starts as an empty object, so if get(i) fails each lookup below throws and logs,
                // and the entry is still added with null strings and ratio 0.
                JSONObject array_object = new JSONObject();
                try {
                    array_object = (JSONObject) app_array.get(i);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String appName = null;
                try {
                    appName = array_object.getString("app_name");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String appPackageName = null;
                try {
                    appPackageName = array_object.getString("package_name");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String appIcon = null;
                try {
                    appIcon = array_object.getString("app_icon");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                int appRatio = 0;
                try {
                    appRatio = array_object.getInt("ratio");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                appInfo = new WearableBatteryUsageAppInfo();
                appInfo.appName = appName;
                appInfo.packageName = appPackageName;
                appInfo.appIcon = appIcon;
                appInfo.appRatio = appRatio;
                appInfoArray.add(appInfo);

                Log.d(TAG, "getWearableBatteryUsageStatus():: appName = " + appName);
                Log.d(TAG, "getWearableBatteryUsageStatus():: packageName = " + appPackageName);
                Log.d(TAG, "getWearableBatteryUsageStatus():: appIcon = " + appIcon);
                Log.d(TAG, "getWearableBatteryUsageStatus():: appRatio = " + appRatio);
            }

            // Only level, charging mode and remaining time are cached here; unlike the status
            // handler, this path does not update the stored time.
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("battery", BatteryLevel);
                editor.putString("charging", ChargingMode);
                editor.putInt("remtime", RemainTime);

                editor.apply();
            } else {
                Log.d(TAG, " mSmartManagerSetupHandler SP is null");
            }

            // Usage time, psmRemainTime (possibly its -1 default) and the app list are forwarded
            // but not cached.
            WearableBatteryUsageInfo wearableBatteryUsageInfo = new WearableBatteryUsageInfo(deviceID, BatteryLevel, ChargingMode,
                                                                                         RemainTime, UsageTime, psmRemainTime, NumOfApps, appInfoArray);
            ICHostManager.getInstance().onWearableBatteryUsageInfo(wearableBatteryUsageInfo);
        } else {
            Log.d(TAG, "getWearableBatteryUsageStatus() wearableDeviceInfo is null");
        }
    }

    /**
     * Parses the battery-card response and forwards it as BatteryCardBatteryInformation; nothing
     * is written to the preferences.
     */
    private void getBatteryCardUsage(JSONObject jsonObjData, String deviceID) {
        com.samsung.android.hostmanager.log.Log.i(TAG, "getBatteryCardUsage() starts..");

        String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceID);

        IStatusManager mIStatusManager = null;
        try {
            mIStatusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        DeviceInfo wearableDeviceInfo = null;
        if (mIStatusManager != null) {
            wearableDeviceInfo = mIStatusManager.getWearableStatus();
        }
        Log.d(TAG, "getBatteryCardUsage():: deviceID = " + deviceID);
        Log.d(TAG, "getBatteryCardUsage():: packageName = " + packageName);

        if (wearableDeviceInfo != null) {
            // The casts require battery_level to arrive as a string and the other two values as
            // integers, or ClassCastException is thrown. If fromJSON returns null for either int,
            // unboxing throws NullPointerException.
            String BatteryLevel = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_CARD_BATTERY_RES, jsonObjData, "battery_level");

            int ChargingMode = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_CARD_BATTERY_RES, jsonObjData, "battery_charge");

            int RemainTime = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_CARD_BATTERY_RES, jsonObjData, "remaining_time");

            Log.d(TAG, "getBatteryCardUsage():: battery level = " + BatteryLevel);
            Log.d(TAG, "getBatteryCardUsage():: Charging Mode = " + ChargingMode);
            Log.d(TAG, "getBatteryCardUsage():: Remain Time = " + RemainTime);

            BatteryCardBatteryInformation batteryCardBatteryInfo = new BatteryCardBatteryInformation(BatteryLevel, ChargingMode, RemainTime);
            ICHostManager.getInstance().onBatteryCardBatteryUsageInfo(batteryCardBatteryInfo);
        } else {
            Log.d(TAG, "getBatteryCardUsage() wearableDeviceInfo is null");
        }
    }

    /**
     * Parses the full status response, caches all of it with a timestamp, and forwards a
     * WearableSmartManagerInfo to ICHostManager.
     */
    private void getWearableSmartManagerStatus(JSONObject jsonObjData, String deviceID) {
        com.samsung.android.hostmanager.log.Log.i(TAG, "getWearableSmartManagerStatus() starts...");

        String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceID);

        IStatusManager mIStatusManager = null;
        try {
            mIStatusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        DeviceInfo wearableDeviceInfo = null;
        if (mIStatusManager != null) {
            wearableDeviceInfo = mIStatusManager.getWearableStatus();
        }
        Log.d(TAG, "getWearableSmartManagerStatus():: deviceID = " + deviceID);
        Log.d(TAG, "getWearableSmartManagerStatus():: packageName = " + packageName);

        if (wearableDeviceInfo != null) {
            String BatteryLevel = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, jsonObjData, "battery_level");

            // battery_charge is optional and may be a number or numeric text: null gives 0, and
            // "1" or 1 both give 1.
            Object batteryChargeObj = JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, jsonObjData, "battery_charge");
            int BatteryCharge = 0;
            if(batteryChargeObj != null) {
                BatteryCharge = Integer.parseInt(String.valueOf(batteryChargeObj));
            }

            // The remaining fields use direct casts, so the storage values must be strings and the
            // RAM values integers.
            int RemainTime = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, jsonObjData, "remaining_time");

            String StorageTotal = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, jsonObjData, "storage_total");
            String StorageUsed = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, jsonObjData, "storage_used");
            String StorageRemain = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, jsonObjData, "storage_remain");

            int RamTotal = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, jsonObjData, "ram_total");
            int RamUsed = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, jsonObjData, "ram_used");
            int RamRemain = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_RES, jsonObjData, "ram_remain");

            Log.d(TAG, "getWearableSmartManagerStatus():: Battery Level = " + BatteryLevel);
            Log.d(TAG, "getWearableSmartManagerStatus():: Battery Charge = " + BatteryCharge);
            Log.d(TAG, "getWearableSmartManagerStatus():: Remain Time = " + RemainTime);

            Log.d(TAG, "getWearableSmartManagerStatus():: Storage Total = " + StorageTotal);
            Log.d(TAG, "getWearableSmartManagerStatus():: Storage Used = " + StorageUsed);
            Log.d(TAG, "getWearableSmartManagerStatus():: Storage Remain = " + StorageRemain);

            Log.d(TAG, "getWearableSmartManagerStatus():: Ram Total = " + RamTotal);
            Log.d(TAG, "getWearableSmartManagerStatus():: Ram Used = " + RamUsed);
            Log.d(TAG, "getWearableSmartManagerStatus():: Ram Remain = " + RamRemain);

            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("battery", BatteryLevel);

                // Stored as text, so the charging key holds a string, as in the battery-usage
                // handler; for example, charge 1 is saved as "1".
                String batteryChargeStr = Integer.toString(BatteryCharge);
                editor.putString("charging", batteryChargeStr);
                editor.putInt("remtime", RemainTime);

                editor.putString("storageused", StorageUsed);
                editor.putString("storagetotal", StorageTotal);
                editor.putString("storagefree", StorageRemain);

                editor.putInt("ramtotal", RamTotal);
                editor.putInt("ramused", RamUsed);
                editor.putInt("ramfree", RamRemain);

                // Timestamp of this snapshot in epoch milliseconds; onWearableDisconnected
                // overwrites it with -1.
                editor.putLong("time", System.currentTimeMillis());

                // apply writes in the background, so the forwarding below does not wait for the
                // disk.
                editor.apply();
            } else {
                Log.d(TAG, " mSmartManagerSetupHandler SP is null");
            }

            WearableSmartManagerInfo wearableSmartManagerInfo = new WearableSmartManagerInfo(deviceID, BatteryLevel, BatteryCharge,
                                                                                             RemainTime, StorageTotal, StorageUsed,
                                                                                             StorageRemain, RamTotal, RamUsed, RamRemain);
            ICHostManager.getInstance().onWearableSmartManagerInfo(wearableSmartManagerInfo);
        } else {
            Log.d(TAG, "getWearableSmartManagerStatus() wearableDeviceInfo is null");
        }
    }
}
