package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.jsoncontroller.CFJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ConnectionExchangeJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SendLogConnectionSetting;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.notification.NotificationPackageReceiver;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Service that relays watch-face, account, backup and settings requests to per-device managers and
 * singleton receivers. Most entry points take a device ID and look up the matching manager for it.
 */
public class HostManager extends Service {
    private static final String TAG = HostManager.class.getSimpleName();
    private Context mContext;

    private IWConnectionManager mWearableConnectionManager;

    public void sendSettingResultJSONDataFromAppForInstall(String deviceID, int messageID, String clockType, String packageName, String label, String fileName) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForInstall() deviceID = " + deviceID + " messageID = " + messageID + " clockType = " + clockType + " packageName = " + packageName + " label = " + label + " fileName = " + fileName);

        // A null device ID only logs and shows a toast. No result is sent.
        if (deviceID == null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForInstall() DeviceId is null!!!!!");
            CommonUtils.showToast("sendSettingResultJSONDataFromAppForInstall deviceID is null!!");
        } else {
            // Only message ID 1303 is forwarded. Every other ID is ignored without a log.
            switch (messageID) {
                case 1303:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendSettingResultJSONDataFromAppForInstall()::JSON_MESSAGE_WATCHFACE_SEND_SETTING_RESULT_DATA_FOR_INSTALL_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Install(clockType, packageName, label, fileName, deviceID);
                    break;
                default:
            }
        }
    }

    public void sendSettingResultJSONDataFromAppForModify(String deviceID, int messageID, String clockType, String packageName, String label, String fileName) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForModify() deviceID = " + deviceID + " messageID = " + messageID + " clockType = " + clockType + " packageName = " + packageName + " label = " + label + " fileName = " + fileName);

        if (deviceID == null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForModify() DeviceId is null!!!!!");
            CommonUtils.showToast("sendSettingResultJSONDataFromAppForModify deviceID is null!!");
        } else {
            // Only message ID 1304 is forwarded. Every other ID is ignored without a log.
            switch (messageID) {
                case 1304:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendSettingResultJSONDataFromAppForModify()::JSON_MESSAGE_WATCHFACE_SEND_SETTING_RESULT_DATA_FOR_MODIFY_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Modify(clockType, packageName, label, fileName, deviceID);
                    break;
                default:
            }
        }
    }

    public void startRequestAuthCode(String deviceID) {
        Log.d(TAG, "SA::RL::SCS::startRequestAuthCode()::deviceID=" + deviceID);

        SamsungAccountController authController = SamsungAccountController.getInstance();
        // The null package name means the request is not tied to a calling app.
        authController.requestAuthCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_GEAR_SA_LOGIN, deviceID, null);
    }

    public void startRequestAuthCodeWithReqCode(int requestCode, String deviceID, String packageName) {
        Log.d(TAG, "SA::RL::SCS::startRequestAuthCodeWithReqId()::deviceID=" + deviceID + " packageName : " + packageName);
        SamsungAccountController authController = SamsungAccountController.getInstance();
        // The caller's integer code is converted to a mode here, and that mode alone decides the
        // request.
        SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.requestModeFromCode(requestCode);
        authController.requestAuthCode(requestMode, deviceID, packageName);
    }

    public void startRequestToken(int requestCode, String deviceID) {
        // If the device is not connected, nothing is requested and no result is reported.
        if(isConnected(deviceID) == false){
            Log.d(TAG, "CM::SCS::startRequestToken() the device is not connected.");
            return;
        }

        SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.requestModeFromCode(requestCode);
        Log.d(TAG, "SCS::GS::startRequestToken() requestMode : "+requestMode.toString());
        SamsungAccountController samsungAccountController = SamsungAccountController.getInstance();
        switch (requestMode) {
            case GET_TOKEN_ALL:
            case GET_TOKEN_ALL_FOR_SCS:
                samsungAccountController.requestTokenFromUI(requestMode, SARequestAppInfo.SERVICE_ID.HM);
                return;
            // This case deliberately falls through. GET_WMS_TOKEN is rewritten to
            // GET_TOKEN_ALL_FOR_SCS, so requestWearableToken receives that mode rather than
            // GET_WMS_TOKEN.
            case GET_WMS_TOKEN: {
                requestMode = SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS;
            }
            case GET_WMS_TOKEN_FOR_GEAR_STORE:
                samsungAccountController.requestWearableToken(requestMode, 2);
                return;
            case GET_JUST_SEND_WMS_TOKEN: {
                samsungAccountController.send3GConnectionSettingToWMS();
            }
            return;
            default: {
            }
        }
        // Only modes that reach default get here. Every handled case returns first.
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startRequestToken() unknown request mode");
    }

    public void startRequestGearAsThingSettings(boolean value) {
        boolean mode = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "test_mode");
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startRequestTrackerSettings() mode : "+mode);
        // In test mode nothing reaches the watch. The value is stored locally and a canned result
        // is broadcast later.
        if(mode == true){
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "gear_as_thing_setting", value);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The reply is posted to the main looper 3000 ms later, whatever thread called this
            // method. It reports the result and error code previously stored in
            // gear_as_thing_pref.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String result = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "testmode_gt_result");
                    String errorcode = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "testmode_gt_errorcode");
                    Intent resIntent = new Intent("com.samsung.android.hostmanager.action.ACTION_GEAR_AS_THING_SETTING_RES");
                    resIntent.putExtra("result", result);
                    // The stored error code must be a decimal integer. If it is missing or not
                    // numeric, parseInt throws inside the posted runnable.
                    resIntent.putExtra("errorcode", Integer.parseInt(errorcode));
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), resIntent);
                }
            }, 3000);
        }else {
            Log.d(TAG, "SCS::startRequest3GConnectionSettings()::settingValue = " + value);
            JSONObject sendObject = JSONUtil.toJSONForGeneral(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_GEAR_AS_THING_REQ, "com.samsung.iot-resource-service", value ? "enable" : "disable");
            JSONSender.getInstance().sendSecureMessage(sendObject.toString());
        }
    }

    public void startRequestTrackerSettings(boolean value) {
        boolean mode = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "test_mode");
        com.samsung.android.hostmanager.utils.Log.d(TAG, "startRequestTrackerSettings() mode : "+mode);
        // Same test-mode path as the gear-as-thing setting, but it uses the tracker keys and the
        // tracker response action.
        if (mode == true) {
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "gear_as_thing_tracker_setting", value);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String result = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "testmode_trk_result");
                    String errorcode = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), null, "gear_as_thing_pref", "testmode_trk_errorcode");
                    Intent resIntent = new Intent("com.samsung.android.hostmanager.action.ACTION_TRACKER_SETTING_RES");
                    resIntent.putExtra("result", result);
                    // The stored tracker error code must parse as an integer, or this runnable
                    // throws on the main thread.
                    resIntent.putExtra("errorcode", Integer.parseInt(errorcode));
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), resIntent);
                }
            }, 3000);
        } else {
            Log.d(TAG, "SCS::startRequest3GConnectionSettings()::settingValue = " + value);
            JSONObject sendObject = JSONUtil.toJSONForGeneral(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_TRACKER_ACTIVATE_REQ, "com.samsung.geofinder", value ? "enable" : "disable");
            JSONSender.getInstance().sendSecureMessage(sendObject.toString());
        }
    }

    public void startRequest3GConnectionSettings(boolean settingValue) {
        Log.d(TAG, "SCS::startRequest3GConnectionSettings()::settingValue = " + settingValue);
        SamsungAccountController samsungAccountController = SamsungAccountController.getInstance();
        samsungAccountController.request3GConnectionSettings(settingValue);
    }

    public boolean startGetThreeGSettingValue(String deviceID) {
        Log.d(TAG, "SCS::startGetThreeGSettingValue(), deviceID=" + deviceID);
        SamsungAccountController samsungAccountController = SamsungAccountController.getInstance();
        return samsungAccountController.getThreeGSettingValue();
    }

    private void registerQConnectReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.wearable.launchactivity");
        registerReceiver(mHMQConnectBroadcastReceiver, intentFilter);
    }

    private void registerTimeDateLocaleChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mTimeDateLocaleBroadcastReceiver, intentFilter);
    }

    private void registerGPSChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        registerReceiver(mGPSChangedBroadcastReceiver, intentFilter);
    }

    private void registerCalendarReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Below API 26 the filter gets no actions. The receiver is still registered but matches no
        // broadcast.
        if(android.os.Build.VERSION.SDK_INT >= 26) {
            intentFilter.addAction("com.android.calendar.SEND_ALERTINFO_ACTION");
            intentFilter.addAction("com.android.calendar.NEED_UPDATE_ACTION");
            intentFilter.addAction("com.sec.android.intent.CHANGE_SHARE");
            intentFilter.addAction("android.intent.action.PROVIDER_CHANGED");
        }
        registerReceiver(mCalendarBroadcastReceiver, intentFilter);
    }

    private void registerAlarmReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // As with the calendar filter, below API 26 this receiver is registered with no actions.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            intentFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT");
            intentFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT");
        }
        registerReceiver(mAlarmBroadcastReceiver, intentFilter);
    }

    /**
     * Must run only after the register methods have run. The framework's unregisterReceiver throws
     * for a receiver that was never registered.
     */
    private void unregisterReceivers(){
        unregisterReceiver(mHMQConnectBroadcastReceiver);
        unregisterReceiver(mTimeDateLocaleBroadcastReceiver);
        unregisterReceiver(mGPSChangedBroadcastReceiver);
        unregisterReceiver(mCalendarBroadcastReceiver);
        // Per-device managers are found through the connected device of type "Gear". When none
        // resolves, their receivers are left registered and only a log is written.
        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        IPackageManager pm = getPackageManager(deviceID);
        if(pm!=null) {
            pm.unregisterUnknownSourceReceiver();
            pm.unregisterNetworkReceiver();
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "PM instance null");
        }

        IBackupRestoreManager bnrManager = getBnRManager(deviceID);
        if(bnrManager != null) {
            bnrManager.unregisterReceiver();
        }else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "unregisterReceiver BnR Manager NULL !!!!");
        }
        NotificationPackageReceiver.unregisterReceivers(mContext);
    }

    void startSystemRestore(String deviceID, int moduleFlag){
        com.samsung.android.hostmanager.utils.Log.d(TAG,"startSystemRestore" +" deviceID: [[ "+ deviceID + " ]]" );
        IBackupRestoreManager bnrManager = getBnRManager(deviceID);
        if(bnrManager != null) {
            bnrManager.onReadyRestore(moduleFlag);
        }else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "startSystemRestore BnR Manager NULL !!!!");
        }
    }

    public void registerGearLogs(String deviceID) {
        com.samsung.android.hostmanager.utils.Log.d(TAG,"registerGearLogs" +" deviceID: [[ "+ deviceID + " ]]" );
        SendLogConnectionSetting.getInstance().registerReceiver(deviceID);
    }

    public void registerITEventForTpkInstallation(String deviceID){
        com.samsung.android.hostmanager.utils.Log.d(TAG,"registerITEventForTpkInstallation" +" deviceID: [[ "+ deviceID + " ]]" );
        SendLogConnectionSetting.getInstance().registerTpkInstallReceiver(deviceID);
    }

    public boolean getIsEulaPassed() {
        boolean passed = ConnectionExchangeJSONReceiver.getInstance().getIsEulaPassed();
        Log.e(TAG, "uu::getIsEulaPassed()= " + passed);
        return  passed ;
    }

    public void sendEULAFinishMessage(String deviceId) {
        // The local Bluetooth adapter address is sent together with the device ID, so a default
        // adapter must be present.
        ConnectionExchangeJSONReceiver.getInstance().setupWizardEULAFinish(BluetoothAdapter.getDefaultAdapter().getAddress(), deviceId);

        SamsungAccountController authController = SamsungAccountController.getInstance();
        // User data is sent only after the EULA finish message has been handed off.
        authController.sendUserData(deviceId);
    }

    public void sendTShareCFDResMessage(String deviceId, String cfdstate)
    {
        CFJSONReceiver.getInstance().sendSetPrimaryResMessage(deviceId, cfdstate, true);
    }

    public void stopRestore(){
    }

    public void startReset(String deviceID){
        IBackupRestoreManager bnrManager = getBnRManager(deviceID);
        // The device ID must resolve to a backup/restore manager. A null manager throws here.
        bnrManager.startReset();
    }

    public boolean getIsRestoreEulaPassNeededDevice(String deviceID) {

        com.samsung.android.hostmanager.utils.Log.e(TAG, "getIsRestoreEulaPassNeededDevice deviceID:" + deviceID);

        // The path is the backup subfolder for this device's type, taken from the device's
        // backup/restore manager.
        String Path =  BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(mContext ,getBnRManager(deviceID));

        Log.e(TAG, "getIsRestoreEulaPassNeededDevice Path:" + Path);

        File file = new File(Path);

        // Both conditions must hold: the receiver's flag must be set and the backup folder must
        // exist on disk. If the flag is false, the file is not checked.
        return  ConnectionExchangeJSONReceiver.getInstance().getIsRestoreEulaPassNeededDevice(deviceID) && file.exists();
    }
    public String getWappListPackageName(String deviceId, String wappName) throws IOException{
        // A setup manager must exist for deviceId, since it is used without a null check.
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWappListPackageName() setupmgr = " + setupmgr + ", deviceID = " + deviceId);

        String classname = setupmgr.getWappListPackageName(wappName);

        // When the setup manager has no entry, the stored default class name is used instead. The
        // fallback is an empty string rather than null, unlike getDefaultPDClassName.
        if(classname == null) {
            classname = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).getString("DEFAULT_PD_CLASSNAME", "");
        }

        return classname;
    }

    public String getDefaultPDClassName(){
        // Returns null when no default class name has been stored.
        String classname = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).getString("DEFAULT_PD_CLASSNAME", null);
        return classname;
    }

    public String getDefaultClockPkgName(String deviceId) {
        // deviceId is not used. The same stored default is returned for every device.
        String defaultClock = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).getString("DEFAULT_CLOCK_PKGNAME", null);
        return defaultClock;
    }

    public byte[] startGetImageByteArray(String deviceId,String imgFileName) {
        // A setup manager must exist for deviceId.
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getWappListPackageName() setupmgr = " + setupmgr + ", deviceID = " + deviceId);
        return setupmgr.getImageByteArray(imgFileName);
    }

    public boolean isConnectedWithCM(String deviceAddress) {
        boolean isConnected = false;
        ArrayList<ScmWearableDevice> connectionManagerDeviceList;
        if (mWearableConnectionManager != null) {
            // The socket for deviceAddress must already exist, since its connect type is read
            // without a null check. Type 2 reads list 6 and type 16 reads list 0. Any other value
            // except -1 leaves the list empty, so the method returns false.
            int connetype =  mWearableConnectionManager.getSASocket(deviceAddress).getConnectType();
            connectionManagerDeviceList = new ArrayList<>();
            if (connetype == 2) {
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
            } else if (connetype == 16) {
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);
            } else if (connetype == -1) {
                // Connect type not known yet: try list 6 first, fall back to list 0
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
                // The type is stored as 2 before the probe result is known. It is changed to 16
                // only when list 6 is empty and list 0 is not. If both are empty, the socket stays
                // at 2 and the next call reads only list 6.
                mWearableConnectionManager.getSASocket(deviceAddress).setConnectType(2);
                if (connectionManagerDeviceList != null) {
                    if (connectionManagerDeviceList.isEmpty()) {
                        connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);
                        if (connectionManagerDeviceList != null) {
                            if (!connectionManagerDeviceList.isEmpty()) {
                                mWearableConnectionManager.getSASocket(deviceAddress).setConnectType(16);
                            }
                        }
                    }
                }
            }
            if (connectionManagerDeviceList == null || connectionManagerDeviceList.isEmpty()) {
                Log.d(TAG , "isConnectedWithCM() connectionManagerDeviceList is null or empty");
                return isConnected;
            }
            // No break, so the result is true if any entry in the list matches the address. A null
            // getBTAddress() just fails to match, because the comparison is called on
            // deviceAddress.
            for (ScmWearableDevice device : connectionManagerDeviceList) {
                if (deviceAddress.equals(device.getBTAddress())) {
                    isConnected = true;
                }
            }
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG , "isConnectedWithCM() mWearableConnectionManager is null");
        }
        return isConnected;
    }

}
