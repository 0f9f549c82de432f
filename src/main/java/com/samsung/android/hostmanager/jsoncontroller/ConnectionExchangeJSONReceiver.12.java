package com.samsung.android.hostmanager.jsoncontroller;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageAppInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {
    private final static String TAG = ConnectionExchangeJSONReceiver.class.getSimpleName();
    /**
     * Only the most recent icon request type is kept. Each call overwrites it, and volatile makes
     * the new value visible to other threads.
     */
    private volatile ConnectionExchangeJSONReceiver.AppsIconReqType mIconReqType;
    private volatile boolean isInitialedWatch = false;
    /**
     * Stays null unless assigned elsewhere, and RAM figures then go unsaved.
     */
    SharedPreferences sp;

    public static enum AppsIconReqType {
        INTIAL_CONNECTION,
        NORMAL_FULL_SYNC,
        RE_SYNC_AFTER_OOBE_FAILED,
        REQUEST_FROM_PLUGIN
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
        throw (T) x;
    }

    public static enum ERROR_CODE {
        ERROR_NONE,
        ERROR_PACKAGE_NAME,
        ERROR_CLASS_NAME,
        ERROR_USER_CANCEL
    }

    private static class BnRHandler extends Handler {
        public BnRHandler(Looper lp) {
            super(lp);
        }

        /**
         * msg.obj must be a device id String. A RemoteException leaves isConnected false, and
         * either way the result is only logged.
         */
        @Override
        public void handleMessage(Message msg) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "BnRHandler handleMessage");
            super.handleMessage(msg);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "checking the getConnectedDeviceID1::" + msg.obj);
            boolean isConnected = false;
            try {
                isConnected = IUHostManager.getInstance().isConnected((String) msg.obj);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if(isConnected)
                com.samsung.android.hostmanager.utils.Log.d(TAG, "In connecting state so autobackup will not happen");
        }

    }

    private void getWearableRamCleaned(JSONObject data, String deviceID) {
        Log.i(TAG, "getWearableRamCleaned() starts...");
        String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceID);

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        DeviceInfo wearableDeviceInfo = null;

        // The status manager only acts as a gate. Without a known wearable status, nothing is
        // reported.
        if (statusManager != null) {
            wearableDeviceInfo = statusManager.getWearableStatus();
        }

        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamCleaned():: deviceID = " + deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamCleaned():: packageName = " + packageName);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamCleaned():: data = " + data);

        if (wearableDeviceInfo != null) {
            Integer ramCleanedSize = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_RES, data,
                    "cleaned");
            // A response without "cleaned" is reported as 0 bytes cleaned.
            if(ramCleanedSize == null)
                ramCleanedSize = 0;

            // send to Watch manager
            WearableRamCleanedInfo info = new WearableRamCleanedInfo(deviceID, ramCleanedSize);
            ICHostManager.getInstance().onWearableRamCleanedInfo(info);

        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus() wearableDeviceInfo is null");
        }
    }

    private void getWearableRamUsageStatus(JSONObject data, String deviceID) {
        Log.i(TAG, "getWearableRamUsageStatus() starts...");
        String packageName = ICHostManager.getInstance().getPackageNameByDeviceID(deviceID);

        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        DeviceInfo wearableDeviceInfo = null;

        if (statusManager != null) {
            wearableDeviceInfo = statusManager.getWearableStatus();
        }

        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: deviceID = " + deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: packageName = " + packageName);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: data = " + data);

        if (wearableDeviceInfo != null) {
            // The response must carry all four RAM figures and the "apps" array, since each figure
            // is unboxed straight to int.
            int RamTotal = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "ram_total");
            int RamReserved = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data,
                    "ram_reserved");
            int RemUsed = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "ram_used");
            int RamRemain = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES, data, "ram_remain");
            JSONArray app_array = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_USAGE_RES,

                    data,
                    "apps");
            int NumOfApps = app_array.length();

            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: Rem Used = " + RemUsed);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: Ram Remain = " + RamRemain);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: Ram Reserved = " + RamReserved);

            // Only total, used and remaining RAM are persisted. Reserved RAM is passed on but
            // never stored, and nothing is stored when sp is null.
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("ramtotal", RamTotal);
                editor.putInt("ramused", RemUsed);
                editor.putInt("ramfree", RamRemain);
                editor.apply();
            } else
                com.samsung.android.hostmanager.utils.Log.d(TAG, " mSmartManagerSetupHandler SP is null");

            ArrayList<WearableRamUsageAppInfo> appInfoArray = new ArrayList<WearableRamUsageAppInfo>();

            for (int i = 0; i < NumOfApps; i++) {

                // If the element can't be fetched, this empty object stays in use. Every field
                // then falls back to null or 0, and the entry is still added.
                JSONObject appInfoJson = new JSONObject();
                try {
                    appInfoJson = (JSONObject) app_array.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String appName = null;
                String className = null;
                String appIcon = null;
                int ramUsed = 0;
                int cpuUsageRatio = 0;
                // Each field is read on its own, so one missing key leaves only that field at its
                // default.
                try {
                    appName = appInfoJson.getString("app_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    className = appInfoJson.getString("class_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    appIcon = appInfoJson.getString("app_icon");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    ramUsed = appInfoJson.getInt("ram_used");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cpuUsageRatio = appInfoJson.getInt("cpu_usage_ratio");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                WearableRamUsageAppInfo appInfo = new WearableRamUsageAppInfo();
                appInfo.appName = appName;
                appInfo.className = className;
                appInfo.appIcon = appIcon;
                appInfo.ramUsed = ramUsed;
                appInfo.cpuUsageRatio = cpuUsageRatio;

                com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: appName = " + appName);
                com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: className = " + className);
                com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: appIcon = " + appIcon);
                com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: ramUsed = " + ramUsed);
                com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus():: cpuUsageRatio = " + cpuUsageRatio);

                appInfoArray.add(appInfo);

            }

            // send to Watch manager
            WearableRamUsageInfo info = new WearableRamUsageInfo(deviceID, RamTotal, RemUsed, RamRemain, RamReserved,

                    appInfoArray);
            ICHostManager.getInstance().onWearableRamUsageInfo(info);

        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableRamUsageStatus() wearableDeviceInfo is null");
        }
    }

    /**
     * Remote and null-pointer failures are logged and swallowed, so callers never see them.
     */
    private void getWearableInfo() {
        Log.i(TAG, "getWearableInfo() starts..");

        try {
            IUHostManager.getInstance().getWearableInfo();

        } catch (RemoteException e) {

            e.printStackTrace();

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

    }

    /**
     * Remote and null-pointer failures are logged and swallowed, so callers never see them.
     */
    private void getWearableRamUsageInfo() {
        Log.i(TAG, "getWearableRamUsageInfo() starts...");

        try {

            IUHostManager.getInstance().getWearableRamUsageInfo();

        } catch (RemoteException e) {

            e.printStackTrace();

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

    }

    private void handleFirstConnection(final JSONObject data, final String deviceId) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "handleFirstConnection() starts ... ");

        Boolean initialed = (Boolean) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_FIRST_CONNECTION_RES, data, "data");

        // When the response has no "data" value, the field keeps whatever the previous call set,
        // and that older value is what gets applied to the socket.
        if (initialed != null) {
            isInitialedWatch = initialed.booleanValue();
        }

        Log.d(TAG, "handleFirstConnection() Is first connection = " + isInitialedWatch);
        setWearableInitialConnection(deviceId, isInitialedWatch);
    }

    private void handleNotificationWhileWearingGear(final JSONObject data, final String deviceId) {
        com.samsung.android.hostmanager.utils.Log.i(TAG, "handleNotificationWhileWearingGear() starts...");

        // wearStatus stays null when the key is absent and is passed on unchanged. It goes first
        // to the setup settings, then to preferences, then to listeners.
        Integer wearStatus = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_RES, data, "wear_status");
        com.samsung.android.hostmanager.utils.Log.i(TAG, "handleNotificationWhileWearingGear() [show] show_while_wearing_gear_res wear_status : " + wearStatus);

        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
        SettingsSetup settingsSetup =  setupmgr.getSettingsSetup();
        if (settingsSetup != null) {
            settingsSetup.setGearWearOnOff(wearStatus);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "handleNotificationWhileWearingGear() [show] SetupManager: setGearWearOnOff() " + settingsSetup.getGearWearOnOff());
        } else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "handleNotificationWhileWearingGear() settingsSetup is null!");
        }

        PrefUtils.updateGearWearOnOffPref(HMApplication.getAppContext(), "value", wearStatus);

        Utils.notifyGearWearOnOffChanged(HMApplication.getAppContext(), wearStatus);
    }

    public void setWearableInitialConnection(final String deviceId, final boolean initial) {
        // Precondition: a socket must already be registered in SAPHolder for deviceId, because the
        // flag is written onto that socket.
        HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(deviceId);
        socket.isInitialedGear = initial;
        // The EULA-passed state is the inverse of the initial-connection flag, so a watch reported
        // as initialised counts as not having passed the EULA, and its SCS preferences are then
        // cleared.
        setIsEulaPassed(!socket.isInitialedGear);

        com.samsung.android.hostmanager.utils.Log.i(TAG, "Current Gear is EULA passed state : " + !socket.isInitialedGear);
        if (initial) {
            SamsungAccountController.getInstance().clearSCSPref();
        }
    }

    public void setupWizardEULAFinish(final String btMac, final String deviceID) {
        Log.d(TAG, "setupWizardEULAFinish !!! ");

        // The finish request carries the value 1 and the Bluetooth address and is sent over the
        // non-secure channel.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETUPWIZARD_EULA_FINISHED_REQ, deviceID,
                1, btMac);

        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    public boolean getIsRestoreEulaPassNeededDevice(String deviceID) {
        Log.d(TAG, "getIsRestoreEualPassNeededDevice() deviceID = " + deviceID);
        String deviceType = StatusUtils.getDeviceType(deviceID);
        SharedPreferences restoreEualPassPref = FileEncryptionUtils.
                getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_RestoreEulaPassNeededDevicesByType", Context.MODE_PRIVATE);
        // The stored flags are keyed by device type, not by device id.
        boolean ret = restoreEualPassPref.getBoolean(deviceType, false);
        //Check if the current device support BNR or not and based on that show the UX
        com.samsung.android.hostmanager.utils.Log.d(TAG, "checking the deviceType" + deviceType);
        // A device type that lacks "support.backuprestore" always returns true, overriding the
        // stored value. With a null type, only the stored value, which defaults to false, decides.
        if (deviceType != null && !StatusUtils.isSupportFeatureWearable(deviceID, "support.backuprestore")) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Diabling the Restore screen because this device does not support BnR feature");
            ret = true;
        }
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getIsRestoreEulaPassNeededDevice() deviceType = " + deviceType + ", ret = " + ret);
        return ret;
    }


    public void startResumeConnect(String deviceID) {
        Log.d(TAG, "startResumeConnect() deviceID = " + deviceID);
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        // The wearable status request is sent even when the status manager lookup failed. Only the
        // host status request depends on it.
        requestGetWearableStatus("connect", deviceID);

        if (statusManager != null) {
            statusManager.getHostDevice().requestGetHostStatus();
        }
    }

    private void HandleSetupWizardReadyForRestoreRes(String BTAddress) {
        Log.d(TAG, "HandleSetupWizardReadyForRestoreRes() BTAddress = " + BTAddress);
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.watchmanager.widget.SAPCONNECT");
        intent.putExtra("ConnectedType", SAPHolder.getConnectedType(BTAddress));
        // Address and name extras are added only for connect type 2. Other types carry just the
        // connected type.
        if (2 == SAPHolder.getCMConnectType(BTAddress)) {
            intent.putExtra("deviceAddress", BTAddress);
            intent.putExtra("deviceName", CommonUtils.getBTName(BTAddress));
        }
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);

        // Report to device setup
        Message msg = HMSetupHandler.getInstance().obtainMessage(4006);
        Bundle data = new Bundle();
        data.putString("deviceId", BTAddress);
        msg.setData(data);
        msg.sendToTarget();
    }

    private void sendStorageInfo(String data) {

        String remainStorage = getRemainStorageSize(data);
        // The result goes to the currently connected "Gear" device, whichever device sent the
        // status, and always with result code 0.
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = CommonUtils.getPackageManager(deviceID);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "Device id instance for getPMInstance()-->" + deviceID);
        if (pm != null) {
            pm.sendResultForStorage(0, remainStorage);
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "DeviceManager is null in getPMInstance()");

        }

    }

    private String getRemainStorageSize(String data) {
        String MemoryRemain = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_DEVICE_STATUS_RES, data,
                "memory_remain");
        android.util.Log.d(TAG, "status:: memory Remain = " + MemoryRemain);
        return MemoryRemain;
    }

    private void fixInvalidPreviewContents(String deviceId) {
        Context context = HMApplication.getAppContext();
        // Runs only for devices where ClockUtils.isSolis is true and that have not already been
        // patched.
        if (!PrefUtils.getPreBooleanWithFilename(context, deviceId, "PrefSettings", "isWatchInvalidImagePatched") && ClockUtils.isSolis(deviceId)) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "fixInvalidPreviewContents()");
            // The patched flag is set before any file is rewritten, so this runs once per device
            // even if some rewrites fail.
            PrefUtils.setPreferenceWithFilename(context, deviceId, "PrefSettings", "isWatchInvalidImagePatched", true);
            String U03_CLOCK_FOLDER = "U03" + File.separator;
            String[] invalidFileNames = {
                    "u03_complication_date_data_kr.png",
                    "u03_complication_date_data_tw.png",
                    "u03_complication_date_data_jp.png",
                    "u03_complication_date_data_hk.png",
                    "u03_complication_date_data_en.png",
                    "u03_complication_date_data_cn.png",
                    "u03_complication_date_data.png"
            };

            // Each path is the clock resource folder plus "U03/" plus the file name, e.g.
            // ".../U03/u03_complication_date_data_kr.png".
            String invalidFileLocation = ClockUtils.getClockRscFolderFullPath(context, deviceId) + U03_CLOCK_FOLDER;
            for (int i = 0; i < invalidFileNames.length; i++) {
                String imgpath = invalidFileLocation + invalidFileNames[i];
                com.samsung.android.hostmanager.utils.Log.i(TAG, "Will decode " + imgpath);
                // A missing or undecodable file gives a null bitmap and is skipped. A decoded one
                // is re-encoded as PNG over the same path, where createNewFile does nothing
                // because the file already exists.
                Bitmap bm = BitmapFactory.decodeFile(imgpath);
                if (bm != null) {
                    File file = new File(imgpath);
                    OutputStream outputStream = null;
                    try {
                        file.createNewFile();
                        //write the bytes in file
                        outputStream = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
    }

    public void requestAppsIconRequest(String deviceId, ConnectionExchangeJSONReceiver.AppsIconReqType type) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "requestAppsIconRequest() starts, type : " + type.toString());
        // The type is recorded before the request goes out. The "requested" status is saved
        // afterwards, under key deviceId + "_status" in the "pref_app_icon_msg" file.
        mIconReqType = type;

        JSONSender.getInstance().sendNotSecureMessage(
                JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ICON_REQ, deviceId, "all").toString());

        // save request status for deviceId
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "pref_app_icon_msg",
                deviceId + "_status", "requested");
    }
}
