package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.BackupInfo;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.HistoryInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import java.util.ArrayList;
import java.util.List;

public class HostManager extends Service{
    private static final String TAG = HostManager.class.getSimpleName();

    private IWConnectionManager mWearableConnectionManager = null;
    private Context mContext = null;

    private RegistryDbManagerWithProvider provider = null;

    /**
     * Writes a registry row only when the Gear-type device is currently connected. A disconnected
     * device leaves the registry unchanged. The model name falls back to "" when the protected
     * "bnr_deviceinfo" preferences have no "MODEL" entry.
     */
    private void setDeviceDBWithConnectedDevice(Context context, Intent intent){
        String deviceId = null;
        int connectedValue = 1;
        final int autoSwitchFeature;
        String model_name = null;
        RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
        deviceId = getConnectedDeviceId();
        if(deviceId != null) {
            Context protectedContext = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
            final SharedPreferences preference = protectedContext.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
            // Stored as 1 when the device supports auto connection, otherwise 0.
            if(StatusUtils.isSupportFeatureWearable(deviceId, "support.connection.autoconnection")) {
                autoSwitchFeature = 1;
            } else {
                autoSwitchFeature = 0;
            }
            model_name = preference.getString("MODEL", "");
            // 2 = connected, 1 = disconnected
            if(isConnected(deviceId)){
                connectedValue = 2;
            }
            com.samsung.android.hostmanager.utils.Log.d(TAG, "setDeviceDBWithConnectedDevice()::deviceId = " + deviceId + " connectedValue : " + connectedValue);
            if(connectedValue == 2) {
                DeviceRegistryData regData = new DeviceRegistryData(context.getPackageName(), CommonUtils.getConncectedBTAliasName(deviceId), CommonUtils.getOriginalBTName(deviceId), deviceId, 1, connectedValue, model_name, autoSwitchFeature);
                provider.addDeviceRegistryData(regData, context);
            }
        }
    }

    /**
     * Clears a stale "connected_wearable" record at startup. It acts only when the stored name
     * contains "gear", ignoring case, and the stored ID is missing, empty or not currently
     * connected. If that device is connected, nothing is changed.
     */
    public void setInitialConnectedValue(Context context){
        com.samsung.android.hostmanager.utils.Log.d(TAG, "IU::setInitialConnectedValue()");
        String connected_wearable = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connected_wearable = com.samsung.android.hostmanager.provider.Settings.System.getString(context, "connected_wearable");
            } else {
                connected_wearable = android.provider.Settings.System.getString(context.getContentResolver(), "connected_wearable");
            }
        } catch(android.provider.Settings.SettingNotFoundException e){
            e.printStackTrace();
        }
        Log.d(TAG, "IU::setInitialConnectedValue(), connected_wearable = " + connected_wearable);
        if(connected_wearable != null && connected_wearable.toLowerCase().contains("gear")){
            String id = null;
            try{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    id = com.samsung.android.hostmanager.provider.Settings.System.getString(context, "connected_wearable_id");
                }
                else{
                    id = android.provider.Settings.System.getString(context.getContentResolver(), "connected_wearable_id");
                }
            }
            catch(android.provider.Settings.SettingNotFoundException e){
                e.printStackTrace();
            }
            Log.d(TAG, "connected_wearable : " + connected_wearable + " id : " + id);
            if(id != null && id.isEmpty() == false) {
                boolean isConnected = isConnected(id);
                if(isConnected == false) {
                    Log.d(TAG, "Initialize connected_wearable value");
                    // On M and later, the app's own settings provider holds the value. On Samsung
                    // devices the system setting is cleared as well, so both stores stay in step.
                    // A failed system write is only logged and does not stop the registry update
                    // below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        com.samsung.android.hostmanager.provider.Settings.System.putString(context, "connected_wearable", "");
                        com.samsung.android.hostmanager.provider.Settings.System.putString(context, "connected_wearable_id", "");
                        if (CommonUtils.isSamsungDevice()) {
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
                    // The registry row is marked disconnected only after both settings are
                    // cleared, so nothing reads a disconnected row that still has a live setting.
                    RegistryDbManagerWithProvider.updateDeviceRegistryDisconnected(context, id);
                }else{
                    Log.d(TAG, "It's actually connected.");
                }
            }
            else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putString(context, "connected_wearable", "");
                    if (CommonUtils.isSamsungDevice()) {
                        try {
                            android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "CM::write setting exeption = " + e.toString());
                        }
                    }
                }
                else{
                    android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                }
            }
        }
    }

    /**
     * Returns the first matching row's isConnected value, which is 2 for connected and 1 for
     * disconnected. Returns 0 when the registry has no row for the ID.
     */
    public int getConnectedByDeviceID(String deviceID){
        int connectStatus = 0;
        DeviceRegistryData deviceRegistryData = null;
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getConnectedByDeviceID: deviceID = " + deviceID);
        ArrayList<DeviceRegistryData> deviceList = (ArrayList<DeviceRegistryData>) provider.queryDevicebyDeviceIdRegistryData(deviceID, mContext);
        if(deviceList != null && deviceList.size() > 0) {
            deviceRegistryData = deviceList.get(0);
            connectStatus = deviceRegistryData.isConnected;
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getConnectedByDeviceID: connectStatus = " + connectStatus);
        }
        else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getConnectedByDeviceID: deviceList = " + deviceList);
        }
        return connectStatus;
    }

    /**
     * Returns null when the registry has no row for the ID.
     */
    public String getDeviceNameByDeviceId(String deviceId){
        String deviceName = null;
        DeviceRegistryData deviceRegistryData = getDeviceRegistryDataByDeviceId(deviceId);
        if(deviceRegistryData != null){
            com.samsung.android.hostmanager.utils.Log.i(TAG, "getDeviceNameByDeviceId("+deviceId+") return " + deviceRegistryData.deviceName);
            deviceName = deviceRegistryData.deviceName;
        }
        return deviceName;
    }

    /**
     * Returns the first registry row for the ID, or null when there is none.
     */
    public DeviceRegistryData getDeviceRegistryDataByDeviceId(String deviceId){
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getDeviceRegistryDataByDeviceId Id : " + deviceId);
        DeviceRegistryData deviceRegistryData = null;
        ArrayList<DeviceRegistryData> device = (ArrayList<DeviceRegistryData>) provider.queryDevicebyDeviceIdRegistryData(deviceId, this);
        if(device.size() == 0){
            com.samsung.android.hostmanager.utils.Log.e(TAG, "getDeviceRegistryDataByDeviceId has 0 value");
        }
        else{
            deviceRegistryData = device.get(0);
        }
        return deviceRegistryData;
    }

    /**
     * Returns null when deviceID is null or has no registry row.
     */
    public String getPackageNameByDeviceID(String deviceID, Context context){
        String packageName = null;
        if(deviceID == null){
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getConnectedWearableDeviceID() deviceID = null");
        }else {
            RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
            ArrayList<DeviceRegistryData> device = (ArrayList<DeviceRegistryData>) provider.queryDevicebyDeviceIdRegistryData(deviceID, context);
            if(device != null && device.size() > 0) {
                packageName = device.get(0).packagename;
            }else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "getConnectedWearableDeviceID() deviceID = "+deviceID+" device = "+device);
            }
        }
        return packageName;
    }

    private void registerConnectedWearableContentObserver(Context context){
        com.samsung.android.hostmanager.utils.Log.d(TAG, "registerConnectedWearableContentObserver");
        if (context != null) {
            // The observed URI must match the store that setInitialConnectedValue writes. That is
            // the system setting on Samsung devices and below M, and the app's own provider on
            // other devices from M on. Descendant URIs are observed too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(CommonUtils.isSamsungDevice()){
                    FileEncryptionUtils.getEncryptionContext(context).getContentResolver().registerContentObserver
                            (android.provider.Settings.System.getUriFor("connected_wearable"), true, connectedWearableContentObserver);
                } else{
                    FileEncryptionUtils.getEncryptionContext(context).getContentResolver().registerContentObserver
                            (com.samsung.android.hostmanager.provider.Settings.System.getUriFor("connected_wearable"), true, connectedWearableContentObserver);
                }
            }
            else  {
                FileEncryptionUtils.getEncryptionContext(context).getContentResolver().registerContentObserver(
                        android.provider.Settings.System.getUriFor("connected_wearable"), true, connectedWearableContentObserver );}
        }
    }

    private void sendStartHostMAnagerServiceBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.hostmanager.service.START");
        com.samsung.android.hostmanager.utils.Log.d(TAG, "sendBroadCastToInstalledReceiver()::com.samsung.android.hostmanager.service.START");
        BroadcastHelper.sendBroadcast(this, intent);
    }

    private void sendStartESIMManagerBroadcast(){
        EsimLog.d(TAG, "sendEsimManagerConnected()");
        Intent intent = new Intent("com.samsung.android.gearoplugin.esim.START");
        // Limiting the broadcast to this package keeps other apps from receiving the eSIM start
        // signal.
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BroadcastHelper.sendBroadcast(this, intent);
    }

    public void startScan(String deviceID){
        mWearableConnectionManager.startScan();
    }

    public boolean startGetConnectdCMProxyState(){
        return mWearableConnectionManager.startGetConnectdCMProxyState();
    }

    /**
     * Vibrates for 100 ms and plays no sound. This happens only when the ringer is not silent and
     * the call state is 0, which is TelephonyManager.CALL_STATE_IDLE.
     */
    public void playDisconnectSound(){
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        int callStatus;

        AudioManager mAudioManager;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        com.samsung.android.hostmanager.utils.Log.d(TAG, "AUI mAudioManager.getRingerMode() : "+ mAudioManager.getRingerMode());
        if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            callStatus = telManager.getCallState();
            int alertOnCall = Settings.System.getInt(mContext.getContentResolver(), "alertoncall_mode", 1);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "AUI callStatus : " + callStatus + "  alertOnCall : " + alertOnCall);
            if (callStatus == 0) {
                Vibrator vibrate= (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrate.vibrate(100);
            }
        }
    }

    /**
     * Concatenates the lists fetched with 6 and with 0, in that order. Nothing is de-duplicated,
     * so an address in both lists appears twice. A null list adds nothing.
     */
    public ArrayList<ConnectionManagerDeviceInfo> startGetConnectedWearableDevices(){
        ArrayList<ConnectionManagerDeviceInfo> connectionManagerDeviceList = new ArrayList<ConnectionManagerDeviceInfo>();
        ArrayList<ScmWearableDevice> sbcConnectedWearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice> sbcScsConnectedWearableDeviceList  = mWearableConnectionManager.getConnectedDeviceList(0);

        if(sbcConnectedWearableDeviceList != null) {
            for (ScmWearableDevice connectedDevice : sbcConnectedWearableDeviceList) {
                ConnectionManagerDeviceInfo connectionManagerDeviceInfo = new ConnectionManagerDeviceInfo();
                connectionManagerDeviceInfo.setConnectionManagerDeviceInfo(connectedDevice.getBTAddress(), connectedDevice.getBTName(), connectedDevice.getBTCOD(),
                        true, false);
                connectionManagerDeviceList.add(connectionManagerDeviceInfo);
            }
        }
        if(sbcScsConnectedWearableDeviceList != null) {
            for (ScmWearableDevice connectedDevice : sbcScsConnectedWearableDeviceList) {
                ConnectionManagerDeviceInfo connectionManagerDeviceInfo = new ConnectionManagerDeviceInfo();
                connectionManagerDeviceInfo.setConnectionManagerDeviceInfo(connectedDevice.getBTAddress(), connectedDevice.getBTName(), connectedDevice.getBTCOD(),
                        true, false);
                connectionManagerDeviceList.add(connectionManagerDeviceInfo);
            }
        }
        return connectionManagerDeviceList;
    }

    /**
     * Lists every bonded device and marks it connected if its Bluetooth address appears in either
     * connected list. Returns an empty list when there are no bonded devices.
     */
    public ArrayList<ConnectionManagerDeviceInfo> startGetAllBondedWearableDevices(){
        ArrayList<ConnectionManagerDeviceInfo> connectionManagerDeviceList = new ArrayList<ConnectionManagerDeviceInfo>();
        com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::startGetAllBondedWearableDevices() - mProxy is not null");
        ArrayList<ScmWearableDevice> sbcBondedWearableDeviceList = mWearableConnectionManager.getBondedDeviceList();
        ArrayList<ScmWearableDevice> sbcConnectedWearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice>  sbcScsConnectedWearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);


        if(sbcBondedWearableDeviceList != null){
            com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetAllBondedWearableDevices() - sbcBondedWearableDeviceList is not null");
            if (sbcBondedWearableDeviceList.size() == 0){
                com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetAllBondedWearableDevices() - No Bonded Device");
            }else{
                com.samsung.android.hostmanager.utils.Log.d(TAG, "startGetAllBondedWearableDevices() - sbcBondedWearableDeviceList = "+sbcBondedWearableDeviceList.size());


                boolean isConnected;

                int sbcConnectedWearableDeviceListSize = sbcConnectedWearableDeviceList.size();
                int sbcScsConnectedWearableDeviceListSize = sbcScsConnectedWearableDeviceList.size();

                for (ScmWearableDevice bondedDevice : sbcBondedWearableDeviceList) {
                    ConnectionManagerDeviceInfo connectionManagerDeviceInfo = new ConnectionManagerDeviceInfo();
                    isConnected = false;
                    if (sbcConnectedWearableDeviceListSize != 0) {
                        for (ScmWearableDevice connectedDevice : sbcConnectedWearableDeviceList) {
                            if (connectedDevice.getBTAddress().equals(bondedDevice.getBTAddress())) {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::startGetAllBondedWearableDevices() - ConnectedDevice = " + connectedDevice.getBTAddress());
                                isConnected = true;
                                break;
                            }
                        }
                    }

                    // The second list is searched only when the first has no match, so each bonded
                    // device is added once.
                    if (!isConnected && sbcScsConnectedWearableDeviceListSize != 0) {
                        for (ScmWearableDevice connectedDevice : sbcScsConnectedWearableDeviceList) {
                            if (connectedDevice.getBTAddress().equals(bondedDevice.getBTAddress())) {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "CM::startGetAllBondedWearableDevices() - SCS ConnectedDevice = " + connectedDevice.getBTAddress());
                                isConnected = true;
                                break;
                            }
                        }
                    }

                    connectionManagerDeviceInfo.setConnectionManagerDeviceInfo(bondedDevice.getBTAddress(), bondedDevice.getBTName(), bondedDevice.getBTCOD(),
                            true, isConnected);

                    connectionManagerDeviceList.add(connectionManagerDeviceInfo);
                }
            }
        }
        return connectionManagerDeviceList;
    }

    // Returns 1 for an SBC-connected device, 2 for an SCS-connected device, -1 otherwise.
    public int startGetConnectedWearableType(String BTAddress){
        int wearableType = -1;

        // Also returns -1 when there is no connection manager or the address is null or empty. The
        // list fetched with 6 is searched first, so an address in both lists yields 1.
        if(mWearableConnectionManager != null && !TextUtils.isEmpty(BTAddress)) {
            ArrayList<ScmWearableDevice> sbcConnectedWearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
            if(sbcConnectedWearableDeviceList != null && !sbcConnectedWearableDeviceList.isEmpty()) {
                for (ScmWearableDevice connectedDevice : sbcConnectedWearableDeviceList) {
                    if(BTAddress.equals(connectedDevice.getBTAddress())) {
                        wearableType = 1;
                        return wearableType;
                    }
                }
            }

            sbcConnectedWearableDeviceList  = mWearableConnectionManager.getConnectedDeviceList(0);
            if(sbcConnectedWearableDeviceList != null && sbcConnectedWearableDeviceList.size() != 0) {
                for (ScmWearableDevice connectedDevice : sbcConnectedWearableDeviceList) {
                    if(BTAddress.equals(connectedDevice.getBTAddress())) {
                        wearableType = 2;
                        return wearableType;
                    }
                }
            }
        }
        return wearableType;
    }

    /**
     * Only the device registered under the "Gear" type is returned.
     */
    public String getConnectedDeviceId(){
        return WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
    }

    /**
     * Returns null when the registry has no row for deviceId or the key is not one of the four
     * handled. The values come from the first matching row.
     */
    public String getConnectedDeviceInfo(String deviceId, String key){
        RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
        String value = null;
        int wearabletype;
        List<DeviceRegistryData> list = provider.queryDevicebyDeviceIdRegistryData(deviceId, mContext);
        if(!list.isEmpty()) {
            switch (key) {
                case "wearable_connect_type":
                    // deviceId is matched against Bluetooth addresses here. For example, a device
                    // "X" found in the list fetched with 6 gives "X#1", and one in neither list
                    // gives "X#-1".
                    wearabletype = startGetConnectedWearableType(deviceId);
                    value = deviceId + "#" + wearabletype;
                    break;
                case "wearable_device_name":
                    value = list.get(0).deviceName;
                    break;
                case "wearable_package_name":
                    value = list.get(0).packagename;
                    break;
                case "connected_wearable_device_name": //model name of the connected device
                    /*get model name from the registry db*/
                    value = list.get(0).deviceModelName;
            }
        }

        return value;
    }

    /**
     * Returns false when the device has no manager, the device is not supported, or there is no
     * status manager. Otherwise it returns the result of the status sync.
     */
    public boolean startSyncWearableStatus(final String deviceID) {
        IStatusManager statusManager = null;
        try {
            DeviceManager deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceID);
            if (deviceManager != null) {
                statusManager = deviceManager.getStatusManager();
            } else {
                com.samsung.android.hostmanager.utils.Log.e(TAG, "ST::startSyncWearableStatus()::deviceManager is null");
            }
        } catch (DeviceNotSupportedException e1) {
            e1.printStackTrace();
        }

        if (statusManager != null) {
            return statusManager.syncWearableStatus();
        } else {
            com.samsung.android.hostmanager.utils.Log.e(TAG, "ST::startSyncWearableStatus()::statusManager is null");
        }
        return false;
    }

    public List<HistoryInfo> requestDBQuery(String deviceID, int queryType){
        return getBnRManager(deviceID).requestDBQuery(deviceID, queryType);
    }

    public List<BackupInfo> getBackupList(String deviceID) throws RemoteException {
        return getBnRManager(deviceID).getBackupList(deviceID);
    }

    public boolean startBackupWearable(String deviceID, String appPackage, int backupType){
        boolean result = false;
        // An empty package name or "SCloud" goes to appDataBackup, and the method reports true
        // whatever happens there. Any other package returns backupWearable's own result.
        if (appPackage.length() == 0 || appPackage.equals("SCloud")) {
            getBnRManager(deviceID).appDataBackup(deviceID, backupType);
            result = true;
        }else {
            result = getBnRManager(deviceID).backupWearable(deviceID, appPackage, backupType);
        }
        return result;
    }

    public void cloudBackup(String path, int type, String deviceID, String appPackage) throws RemoteException{

    }

    public void cloudRestore(String path, int type, String deviceID, String appID, String appVersion) throws RemoteException{

    }

    public boolean startRestoreWearable(BackupInfo restoreInfo, String deviceID, String appID, String appVersion){
        // restoreWearable always receives "1" as the app ID, whatever appID holds.
        String appid = "1";
        return getBnRManager(deviceID).restoreWearable(restoreInfo, deviceID, appid, appVersion);
    }

    public boolean startRemoveBackupData(String deviceID, BackupInfo restoreInfo){
        return getBnRManager(deviceID).removeBackupData(deviceID, restoreInfo);
    }
}
