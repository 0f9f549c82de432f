/*
 * Binder service object that answers host-manager calls from client apps by handing each one to
 * the component that owns the work. Status calls go to WearableDeviceFactory device managers, and
 * connection queries go to the HostManager given through setHostManager or to SAPHolder. Package
 * install, uninstall and companion-app calls go to PMJSONReceiver, and eSIM calls go to
 * HMeSIMManager or ProfileManager. At construction the singleton gives PMJSONReceiver a
 * main-looper Handler, which later receives uninstall results and updates the per-model install
 * preference files, the app list and the UI or app store. The fields mHostManager, isFromAppStore
 * and UIUpdateRequired are shared between the binder methods and that handler.
 */
package com.samsung.android.hostmanager.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PackageInstallerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.OnstatusReturned;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PackageInstallerInterface;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.BackupInfo;
import com.samsung.android.hostmanager.aidl.BatteryCardBatteryInformation;
import com.samsung.android.hostmanager.aidl.ChangeSubscriptionResponse;
import com.samsung.android.hostmanager.aidl.CheckEligibleOnlyResponse;
import com.samsung.android.hostmanager.aidl.CheckServiceStatusResponse;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.GetOperatorInfoResponse;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.ICHostManagerListener;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.RefreshPushTokenResponse;
import com.samsung.android.hostmanager.aidl.SetOperatorInfoResponse;
import com.samsung.android.hostmanager.aidl.StartSubscriptionResponse;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.eSimManager.EsimUtil;
import com.samsung.android.hostmanager.eSimManager.HMeSIMManager;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileInfo;
import com.samsung.android.hostmanager.eSimManager.profile.ProfileManager;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ICHostManager extends ICHostManagerInterface.Stub {

    /**
     * Used for most log lines; PM_TAG below makes package-manager related lines show up under the
     * GearPackageManager tag instead.
     */
    private static final String TAG = ICHostManager.class.getSimpleName();
    private static final String PM_TAG = GearPackageManager.class.getSimpleName();

    /**
     * Stays null until setHostManager is called; every method that uses it checks for null first
     * and returns a fallback (null, -1 or 0) or just logs.
     */
    private HostManager mHostManager;
    /**
     * Holds at most one listener; each registerListener call overwrites the previous one.
     */
    private ICHostManagerListener mICHostManagerListenerSingle;

    /**
     * Copied from the message bundle in cases 9 and 11 of mHMHandler, and set back to false once
     * an uninstall result has been delivered to a package manager.
     */
    boolean UIUpdateRequired;
    private Context mContext;
    /**
     * Lazily created singleton that getInstance returns; the constructor is private, so this is
     * the only way to obtain the object.
     */
    private static ICHostManager mICHostManager = null;

    /**
     * Set by uninstallAppToWearable before the uninstall request goes out, then read by mHMHandler
     * when the result arrives. It decides whether the result is reported as an app-store result
     * (with its reason codes remapped) and is cleared after such a report.
     */
    private boolean isFromAppStore = false;

    /**
     * The mHMHandler field initializer runs before this constructor body, so the handler already
     * exists when it is registered with PMJSONReceiver here.
     */
    private ICHostManager() {
        mContext = HMApplication.getAppContext();
        PMJSONReceiver.getInstance().setListenerICHM(mHMHandler);
    }

    /**
     * Creates the instance on the first call only; later calls return the same object and just log
     * the process and thread ids.
     */
    public static ICHostManager getInstance() {
        if (mICHostManager == null) {
            mICHostManager = new ICHostManager();
            Log.d(TAG, "ICHostManager, getInstance processId:" + android.os.Process.myPid());
            Log.d(TAG, "ICHostManager getInstance threadId: " + android.os.Process.myTid());
        }

        Log.d(TAG, "ICHostManager, getInstance processId:" + android.os.Process.myPid());
        Log.d(TAG, "ICHostManager getInstance threadId: " + android.os.Process.myTid());
        Log.d(TAG, "value mICHostManager:  " + mICHostManager);
        return mICHostManager;
    }

    /**
     * Must be called before the HostManager-backed queries can return real values; until then they
     * fall back to null, -1 or 0.
     */
    public void setHostManager(HostManager hostmanager) {
        mHostManager = hostmanager;

    }

    @Override
    public boolean registerListener(ICHostManagerListener listener) {
        mICHostManagerListenerSingle = listener;
        return true;
    }

    @Override
    public DeviceInfo getHostStatus() {
        Log.i(TAG, "ST::getHostStatus()");
        DeviceInfo deviceInfo = null;
        DeviceManager deviceManager = WearableDeviceFactory.getInstance().getDeviceManagerByType("Gear");
        if (deviceManager != null) {
            IStatusManager statusManager = deviceManager.getStatusManager();
            if (statusManager != null) {
                deviceInfo = statusManager.getHostStatus();
            }
        }
        return deviceInfo;
    }

    @Override
    public ArrayList<DeviceInfo> getAllWearableStatus() {
        ArrayList<DeviceInfo> arrayDeviceInfo = new ArrayList<>();

        Map<String, DeviceManager> mapDeviceManager = WearableDeviceFactory.getInstance().getDeviceManagerList();
        if (mapDeviceManager != null)
        Log.d(TAG, "ST::getAllWearableStatus()::DeviceManager list size = " + mapDeviceManager.size());

        if (mapDeviceManager != null && mapDeviceManager.size() != 0) {
            for (Map.Entry<String, DeviceManager> deviceManager : mapDeviceManager.entrySet()) {
                IStatusManager statusManager = deviceManager.getValue().getStatusManager();
                DeviceInfo deviceInfo = null;
                if (statusManager != null) {
                    deviceInfo = statusManager.getWearableStatus();
                }
                 if (deviceInfo != null) {
                    Log.d(TAG, "ST::getAllWearableStatus()::DeviceInfo added");
                    arrayDeviceInfo.add(deviceInfo);
                } else {
                     Log.e(TAG, "ST::getAllWearableStatus()::deviceInfo is null. deviceInfo not yet ready");
                 }
                }
            }
        return arrayDeviceInfo;
    }

    @Override
    public DeviceInfo getWearableStatus(String deviceId) {
        Log.d(TAG, "getWearableStatus deviceId : " + deviceId);
        DeviceInfo deviceInfo = null;
        try {
            deviceInfo = WearableDeviceFactory.getInstance().
                    getDeviceManager(deviceId).
                    getStatusManager().
                    getWearableStatus();
        } catch (DeviceNotSupportedException e1) {
            e1.printStackTrace();
        }
        return deviceInfo;
    }

    public void cloudBackup(String path, int type, String deviceID, String appPackage, String intentFilter) throws RemoteException {

    }

    public void restoreWearableAppData(BackupInfo restoreInfo,
            String deviceID, String filePath,
            String intentFilter) {
    }

    @Override
    public void connectMarket() {
    }

    @Override
    public int executeAppInwearable(final String packageName, final String deviceId, final String className) {

        Log.d(TAG, "installApkToWearable");
        Log.d(PM_TAG, TAG + ": installApkToWearable(" + deviceId + ", " + className + ")");

        PMJSONReceiver.getInstance().requestExecuteApkToWearable(packageName, deviceId, className);
        return 1;
    }

    @Override
    public void installApkToWearable(String requestId, final String deviceId, final String apkFilePath, String consumerAppPackageName, int from) {

        Log.d(TAG, "installApkToWearable");
        Log.d(PM_TAG, TAG + ": installApkToWearable(" + deviceId + ", " + apkFilePath + ")");

        PMJSONReceiver.getInstance().requestInstallApkToWearable(requestId ,deviceId, apkFilePath, consumerAppPackageName, from);
    }

    /**
     * Same forwarding as installApkToWearable, but through PMJSONReceiver's forced Wi-Fi Direct
     * install path.
     */
    public void installAppViaForceWifiDirect(String deviceId, String appPath, String consumerAppPackageName, int from) {
        Log.d(TAG, "installAppViaForceWifiDirect");
        Log.d(PM_TAG, TAG + ": installAppViaForceWifiDirect(" + deviceId + ", " + appPath + ")");
        PMJSONReceiver.getInstance().installAppViaForceWifiDirect(deviceId, appPath, consumerAppPackageName, from);
    }

    public void sendPermissionForJSONRequest(String deviceID, String permissionString, String CID,
            boolean loginRequired) {

        android.util.Log.d(TAG, "sendPermissionForJSONRequest()");
        PMJSONReceiver.getInstance().requestsendPermissionForJSONRequest(deviceID,permissionString, CID, loginRequired);
    }

    @Override
    public void uninstallAppToWearable(String deviceId, String packageName, int from, boolean isfromAppStore) {

        Log.d(TAG, "uninstallAppToWearable");
        Log.d(PM_TAG, TAG + ": uninstallAppToWearable(" + deviceId + ", " + packageName + ",isfromAppStore:"+ isfromAppStore + ")");
        isFromAppStore = isfromAppStore;
        PMJSONReceiver.getInstance().requestUninstallAppToWearable(deviceId, packageName, from);
    }

    @Override
    public boolean manageConnectionInfo(String deviceID, int connType) {

        Log.d(TAG, "CM::manageConnectionInfo findPeers : deviceID = " + deviceID);
        new SAPBinder().establish();
        return true;
    }

    public void requestBackupAgentInfo(String deviceId) {
    }

    public void requestBackupAgentInfo(String deviceId, String packagename) {
    }

    /**
     * The given handler is passed straight to PMJSONReceiver, which uses it for install-status
     * messages; this class never posts to it.
     */
    public void setInstallStatusHandler(Handler aHMInstallStateHandler) {
        Log.d(TAG, "setInstallStatusHandler(aHMInstallStateHandler) called");
        PMJSONReceiver.getInstance().setCheckInstallStatusHandler(aHMInstallStateHandler);
    }

    @Override
    public void cancelFileonSending(int transferID, String hPackageName){
        PMJSONReceiver.getInstance().cancelFileonSending(transferID, hPackageName);
    }

    @Override
    public boolean isListCreated(String deviceId) {
        try {
            return ManagerUtils.getNotificationManager(deviceId)!= null && ManagerUtils.getNotificationManager(deviceId).isListCreated();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public List<NotificationInfo> getNotificationInfo(int userId, String packageName, int notiType) {
        List<NotificationInfo> notificationList = null;
        if (mHostManager == null) {
            Log.d(TAG, "mHostManager is null.");
            return notificationList;
        }
        String deviceId = mHostManager.getConnectedDeviceId();
        try {
            if (ManagerUtils.getNotificationManager(deviceId) != null) {
                notificationList = ManagerUtils.getNotificationManager(deviceId)
                        .getNotificationInfo(userId, packageName, notiType);
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return notificationList;
    }
    @Override
    public boolean getShowWhileWearingGear(String deviceId) {

        try {
            return ManagerUtils.getNotificationManager(deviceId)!= null && ManagerUtils.getNotificationManager(deviceId).getShowWhileWearingGear(deviceId);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public NotificationSettings getNotificationSettings(String deviceId) {
        NotificationSettings setting = null;
        try {
            setting = ManagerUtils.getNotificationManager(deviceId).getNotificationSettings();

        } catch (Exception e) {
            Log.e(TAG, "Exception while getNotificationSettings");
            e.printStackTrace();
        }
        return setting;
    }

    @Override
    public String getPackageName(String deviceId, int appId) {
        String Id = null;
        try {
            if (ManagerUtils.getNotificationManager(deviceId) != null) {
                Id = ManagerUtils.getNotificationManager(deviceId).getPackageName(deviceId, appId);
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return Id;
    }

    @Override
    public void sendCompanionAppInfoToWearable(String deviceId, String appName, String hPackageName, String appVersion, String minVersion, String status, boolean isPreloaded) throws RemoteException {

    }

    @Override
    public List<String> getConnectedWearableDeviceID() throws RemoteException {
        Log.d(TAG, "getConnectedWearableDeviceID()::mHostManager = " + mHostManager);
        ArrayList<String> deviceIdList = null;
        if(mHostManager != null) {
            deviceIdList = new ArrayList<>();
            ArrayList<ConnectionManagerDeviceInfo> deviceInfos = mHostManager.startGetConnectedWearableDevices();
            if (deviceInfos != null) {
                for (ConnectionManagerDeviceInfo deviceInfo : deviceInfos) {
                    if ((deviceInfo != null) && (deviceInfo.getDeviceAddress() != null)) {
                        deviceIdList.add(deviceInfo.getDeviceAddress());
                        Log.d(TAG, "getConnectedWearableDeviceID():: added : " + deviceInfo.getDeviceAddress());
                    }
                }
            }
        }
        return deviceIdList;
    }

    @Override
    public boolean isNumbersyncActivated(String deviceID) throws RemoteException {

        boolean state = false;
        try {
            state = getNumberSyncRegister(deviceID);
        } catch (Exception e) {
            Log.e(TAG, "Exception while isNumbersyncActivated");
            e.printStackTrace();
        }
        return state;
    }
    @Override
    public boolean isNumbersyncOn(String deviceID) throws RemoteException {

        boolean state = false;
        try {
            state = getNumberSyncOnOff(deviceID);
        } catch (Exception e) {
            Log.e(TAG, "Exception while isNumbersyncOn");
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Null when mHostManager has not been set.
     */
    public String getDeviceNameByDeviceId(String deviceId){

        Log.d(TAG, "getDeviceNameByDeviceId()::mHostManager = " + mHostManager);
        return mHostManager != null ? mHostManager.getDeviceNameByDeviceId(deviceId) : null;
    }

    @Override
    public int getConnectedType(String deviceAddress){

        int connectedType = -1;
        if(mHostManager != null) {
            connectedType = mHostManager.startGetConnectedWearableType(deviceAddress);
            Log.d(TAG, "getConnectedType()::btAddress = " + deviceAddress + "  conntectedType : " + connectedType);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
        return connectedType;
    }

    /**
     * String form of the connection type, read from SAPHolder rather than from HostManager.
     */
    public String getStringConnectedType(String deviceAddress){
        return SAPHolder.getConnectedType(deviceAddress);
    }

    /**
     * Returns 0 when mHostManager is unset; otherwise the status HostManager reports for that
     * Bluetooth address.
     */
    public int getConnectedByDeviceID(String btAddress){

        int connectStatus = 0;
        if(mHostManager != null) {
            connectStatus = mHostManager.getConnectedByDeviceID(btAddress);
            Log.d(TAG, "getConnectedByDeviceID()::btAddress = " + btAddress + "  connectStatus : " + connectStatus);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
        return connectStatus;
    }

    /**
     * Passes the application context along, since HostManager resolves the package name from it.
     */
    public String getPackageNameByDeviceID(String btAddress){

        String packageName = null;
        if(mHostManager != null) {
            packageName = mHostManager.getPackageNameByDeviceID(btAddress, mContext);
            Log.d(TAG, "getPackageNameByDeviceID()::btAddress = " + btAddress + "  packageName : " + packageName);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
        return packageName;
    }

    /**
     * Pure pass-through to HostManager; nothing happens beyond a log line when mHostManager is
     * unset.
     */
    public void getSOSSolutionInstallstate(String appName, String appID, int install, int available) {

        if (mHostManager != null) {
            Log.d(TAG, "onWearableBatteryUsageInfo");
            mHostManager.getSOSSolutionInstallstate(appName, appID, install, available);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    /**
     * Forwards wearable status updates to HostManager, or drops them with a log line while
     * mHostManager is null.
     */
    public void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo){

       if(mHostManager != null) {
            mHostManager.onWearableStatusInfo(wearableStatusInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    /**
     * Same forwarding pattern for battery-card battery data.
     */
    public void onBatteryCardBatteryUsageInfo(BatteryCardBatteryInformation wearableBatteryUsageInfo) {

        if (mHostManager != null) {
            Log.d(TAG, "onBatteryCardBatteryUsageInfo");
            mHostManager.onBatteryCardBatteryUsageInfo(wearableBatteryUsageInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }


    /**
     * Same forwarding pattern for per-app battery usage data.
     */
    public void onWearableBatteryUsageInfo(WearableBatteryUsageInfo wearableBatteryUsageInfo) {

        if (mHostManager != null) {
            Log.d(TAG, "onWearableBatteryUsageInfo");
            mHostManager.onWearableBatteryUsageInfo(wearableBatteryUsageInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    /**
     * Same forwarding pattern for RAM usage data.
     */
    public void onWearableRamUsageInfo(WearableRamUsageInfo wearableRamUsageInfo) {

        if (mHostManager != null) {
            Log.d(TAG, "onWearableRamUsageInfo");
            mHostManager.onWearableRamUsageInfo(wearableRamUsageInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    /**
     * Same forwarding pattern for RAM-cleaned results.
     */
    public void onWearableRamCleanedInfo(WearableRamCleanedInfo wearableRamCleanedInfo) {

        if (mHostManager != null) {
            Log.d(TAG, "onWearableRamCleanedInfo");
            mHostManager.onWearableRamCleanedInfo(wearableRamCleanedInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    /**
     * Same forwarding pattern for smart-manager data.
     */
    public void onWearableSmartManagerInfo(WearableSmartManagerInfo wearableSmartManagerInfo) {

        if (mHostManager != null) {
            Log.d(TAG, "onWearableSmartManagerInfo");
            mHostManager.onWearableSmartManagerInfo(wearableSmartManagerInfo);
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }
    /**
     * Plays the sound through HostManager; nothing plays while mHostManager is null.
     */
    public void playDisconnectSound() throws RemoteException {

        if (mHostManager != null) {
            mHostManager.playDisconnectSound();
        } else {
            Log.d(TAG, "mHostManager is null.");
        }
    }

    @Override
    public String getPreferenceWithFilename(String deviceID, String filename, String prefKey){
        return PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, filename, prefKey);
    }

    @Override
    public boolean getNotificationChannelSetting(String what){

        boolean result = false;
        if (Build.VERSION.SDK_INT < 26) {
            String master_value = getPreferenceWithFilename(null,"notification_settings_channel", "key_master");
            if (Boolean.valueOf(master_value)) {
                String value = getPreferenceWithFilename(null, "notification_settings_channel", what);
                result = (value == null || "".equals(value)) || Boolean.valueOf(value);
                Log.d(TAG, "getNotificationChannelSetting()::" + what +", : " + result);
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isUltraPowerSavingMode(String deviceId) throws RemoteException {
        return CommonUtils.isUltraPowerSavingMode();
    }

    /**
     * This and the following connection checks are thin wrappers over static SAPHolder state keyed
     * by device address.
     */
    public boolean isSCSConnection(String deviceAddress){
        return SAPHolder.isSCSConnection(deviceAddress);
    }

    public boolean isBTConnection(String deviceAddress){
        return SAPHolder.isBTConnection(deviceAddress);
    }

    /**
     * Delegates to HMSAPProviderService's static timer for that address.
     */
    public void resetReadyForRestoreTimer(String deviceAddress){
        HMSAPProviderService.resetReadyForRestoreTimer(deviceAddress);
    }

    public boolean isGearFirstConnection(String deviceAddress) {

        return SAPHolder.isGearFirstConnection(deviceAddress);
    }

    @Override
    public boolean isGearInitialed(String deviceAddress) {
        return SAPHolder.isGearInitialed(deviceAddress);
    }

    public int getTransportType(String deviceAddress) {
        return SAPHolder.getTransportType(deviceAddress);
    }

    /**
     * Single-app overload; the list overload below sends several app descriptions in one call.
     */
    public void sendCompanionAppInfoToWearable(String deviceID, CompanionApplication appInfo) {

        Log.d(TAG, "sendCompanionAppInfoToWearable.");
        PMJSONReceiver.getInstance().sendCompanionAppInfoToWearable(deviceID, appInfo);
    }

    public void sendCompanionAppInfoToWearable(String deviceID, ArrayList<CompanionApplication> appInfo) {

        Log.d(TAG, "sendCompanionAppInfoToWearable.");
        PMJSONReceiver.getInstance().sendCompanionAppInfoToWearable(deviceID, appInfo);
    }

    /**
     * Records the app name in PMJSONReceiver; clearWebStoreInstalledAppNames below resets what has
     * been collected.
     */
    public void setAppnameForWebstore(String appName) {
        Log.d(TAG, "setAppnameForWebstore() appName="+appName);
        PMJSONReceiver.getInstance().setAppnameForWebstore(appName);
    }

    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        PMJSONReceiver.getInstance().clearWebStoreInstalledAppNames();
    }

    /**
     * Reads "number_sync_register" from the device's "PrefSettings" file. Only a value equal to
     * "true", ignoring case, gives true; a missing value (null) or any other text gives false.
     */
    public boolean getNumberSyncRegister(String deviceID) {
        String registerState = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "number_sync_register");

        boolean state = "true".equalsIgnoreCase(registerState);
        Log.d(TAG, "getNumberSyncRegister() - state: " + state);
        return  state;
    }

    /**
     * Same rule as getNumberSyncRegister, applied to the "number_sync_state" key.
     */
    public boolean getNumberSyncOnOff(String deviceID) {
        String syncState = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "number_sync_state");

        boolean state = "true".equalsIgnoreCase(syncState);
        Log.d(TAG, "getNumberSyncOnOff() - state: " + state);
        return  state;
    }

    /**
     * Same rule as getNumberSyncRegister, applied to the "gear_modem_state" key.
     */
    public boolean getGearModemOnOff(String deviceID) {
        String modemState = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "gear_modem_state");

        boolean state = "true".equalsIgnoreCase(modemState);
        Log.d(TAG, "getGearModemOnOff() - state: " + state);
        return  state;
    }

    //LTE & eSIM integration
    @Override
    public boolean registerListenerEsim(String identifier, ICHostManagerListener stub) throws RemoteException {
        EsimLog.d(TAG, "registerListenerEsim");
        return HMeSIMManager.getInstance().registerListenerEsim(identifier, stub);
    }

    @Override
    public boolean unRegisterListenerEsim(String identifier) throws RemoteException {
        EsimLog.d(TAG, "unRegisterListenerEsim");
        return HMeSIMManager.getInstance().unRegisterListenerEsim(identifier);
    }

    @Override
    public boolean getEsimManagerConnected() {
        EsimLog.d(TAG, "getEsimManagerConnected");
        return HMeSIMManager.getInstance().getEsimManagerConnected();
    }

    /**
     * The scenario type is stored by HMeSIMManager and not interpreted here.
     */
    @Override
    public void setPhoneScenarioType(int type) {
        EsimLog.d(TAG, "setPhoneScenarioType");
        HMeSIMManager.getInstance().setPhoneScenarioType(type);
    }

    /**
     * Asynchronous request; the answer reaches the client later through one of the HMeSIMManager
     * send methods, not through a return value.
     */
    @Override
    public void requestOperatorInfo(String deviceID) {
        EsimLog.d(TAG, "requestOperatorInfo");
        HMeSIMManager.getInstance().requestOperatorInfo(deviceID);
    }

    @Override
    public void sendEsimDataToApp(int result) {
        // Logs under TAG rather than through EsimLog, unlike the other eSIM forwards.
        Log.d(TAG, "sendEsimDataToApp() - messageID : " + result);
        HMeSIMManager.getInstance().sendEsimDataToApp(result);
    }

    @Override
    public void sendOperatorInfoToAppForTest(GetOperatorInfoResponse response) {
        EsimLog.d(TAG, "sendOperatorInfoToAppForTest");
        HMeSIMManager.getInstance().sendOperatorInfoToAppForTest(response);
    }

    @Override
    public void sendOperatorInfoToApp(SetOperatorInfoResponse response) {
        EsimLog.d(TAG, "sendOperatorInfoToApp");
        HMeSIMManager.getInstance().sendOperatorInfoToApp(response);
    }

    @Override
    public void requestSubscription(String deviceID, String esAddress, String authCode, String acToken, String openIDState, String redirectURL) {
        EsimLog.d(TAG, "requestSubscription");
        HMeSIMManager.getInstance().requestSubscription(deviceID, esAddress, authCode, acToken, openIDState, redirectURL);
    }

    @Override
    public void sendStartSubscriptionToApp(StartSubscriptionResponse response) {
        EsimLog.d(TAG, "sendStartSubscriptionToApp");
        HMeSIMManager.getInstance().sendStartSubscriptionToApp(response);
    }

    @Override
    public void requestCancelSubscription() {
        EsimLog.d(TAG, "requestCancelSubscription");
        HMeSIMManager.getInstance().requestCancelSubscription();
    }

    @Override
    public void requestCancelBypassMode() {
        EsimLog.d(TAG, "requestCancelBypassMode");
        HMeSIMManager.getInstance().unregisterListenerAppGearMediator();

    }

    @Override
    public void requestCheckServiceStatus(String deviceID, String type, String authCode, String acToken, String openIDState, String esAddress, String secondaryICCID, String redirectURL) {
        EsimLog.d(TAG, "requestCheckServiceStatus");
        HMeSIMManager.getInstance().requestCheckServiceStatus(deviceID, type, authCode, acToken, openIDState, esAddress, secondaryICCID, redirectURL);
    }

    @Override
    public void sendCheckServiceStatusToApp(CheckServiceStatusResponse response) {
        EsimLog.d(TAG, "sendCheckServiceStatusToApp");
        HMeSIMManager.getInstance().sendCheckServiceStatusToApp(response);
    }

    @Override
    public boolean isOneNumberServiceActivated() {
        EsimLog.d(TAG, "isOneNumberServiceActivated");
        boolean isActivated = false;

        ProfileInfo info = ProfileManager.getInstance().getEnabledProfile();
        if (info == null) {
            return isActivated;
        }

        if ("SUPPORT".equalsIgnoreCase(info.getOneNumberState())) {
            isActivated = true;
        }

        return isActivated;
    }

    @Override
    public String getWatchOneNumberSupportValue() {
        String modelName = CommonUtils.getGearModelName();
        String eSimPrefFileName = "esim_onenumber_status";
        String key = modelName + "_watch_onenumber";
        EsimLog.d(TAG, "getWatchOneNumberSupportValue() - " + key);

        String value = "UNKNOWN";

        SharedPreferences prefs = mContext.getSharedPreferences(eSimPrefFileName, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            boolean listener_status = prefs.getBoolean(key, false);

            if (listener_status) {
                value = "SUPPORT";
            } else {
                value = "NOT_SUPPORT";
            }
        }

        return  value;
    }

    @Override
    public void requestCheckEligibleOnly(String deviceID, String authCode, String acToken, String esAddress) {
        EsimLog.d(TAG, "requestCheckEligibleOnly");
    }

    @Override
    public void sendCheckEligibleOnlyToApp(CheckEligibleOnlyResponse response) {
        EsimLog.d(TAG, "sendCheckEligibleOnlyToApp");
        HMeSIMManager.getInstance().sendCheckEligibleOnlyToApp(response);
    }

    @Override
    public void sendRefreshPushTokenResponseToApp(RefreshPushTokenResponse response) {
        EsimLog.d(TAG, "sendRefreshPushTokenResponseToApp");
        HMeSIMManager.getInstance().sendRefreshPushTokenResponseToApp(response);
    }

    @Override
    public GetOperatorInfoResponse eSIMTestFeature_GetOperatorInfo() {
        EsimLog.d(TAG, "eSIMTestFeature_GetOperatorInfo");
        return HMeSIMManager.getInstance().eSIMTestFeature_GetOperatorInfo();
    }

    @Override
    public void sendCheckServiceStatusForPolling(CheckServiceStatusResponse response) {
        EsimLog.d(TAG, "sendCheckServiceStatusForPolling");
        HMeSIMManager.getInstance().sendCheckServiceStatusForPolling(response);
    }

    @Override
    public void updateImsiValueToPreference() {
        EsimLog.d(TAG, "updateImsiValueToPreference");
        HMeSIMManager.getInstance().updateImsiValueToPreference();
    }

    @Override
    public boolean getIsSimChanged() {
        EsimLog.d(TAG, "getIsSimChanged");
        return EsimUtil.getIsSimChanged(mContext);
    }

    @Override
    public void updateSIMChangeValueToPreference(boolean value) {
        EsimLog.d(TAG, "updateSIMChangeValueToPreference value: " + value);
        PrefUtils.setPreferenceToCe(mContext, "esim_simchange", "key_sim_change", value);
    }

    @Override
    public void eSIMlogging(String type, String tag, String message) throws RemoteException {
        if (type.equals("debug")) {
            EsimLog.d(tag, message);
        } else if (type.equals("error")) {
            EsimLog.e(tag, message);
        } else if (type.equals("info")) {
            EsimLog.i(tag, message);
        } else {
            EsimLog.d(tag, message);
        }
    }

    @Override
    public void requestChangeSubscription(String deviceId, String esAddress, String authCode, String acToken, String openIDState, String redirectURL, int manageSubscriptionType) {
        EsimLog.d(TAG, "requestChangeSubscription");
        HMeSIMManager.getInstance().requestChangeSubscription(deviceId, esAddress, authCode, acToken, openIDState, redirectURL, manageSubscriptionType);
    }

    @Override
    public void sendChangeSubscriptionToApp(ChangeSubscriptionResponse response) {
        EsimLog.d(TAG, "sendChangeSubscriptionToApp");

        StartSubscriptionResponse startResponse = new StartSubscriptionResponse(
                response.getResult(),
                response.getResultCode(),
                response.getMethodtype(),
                response.getURL(),
                response.getHeaders(),
                response.getBody(),
                null,
                null,
                false,
                null,
                null,
                null);
        sendStartSubscriptionToApp(startResponse);
    }

    @Override
    public void requestCheckEligibilityDaily(String deviceID) {
        EsimLog.d(TAG, "requestCheckEligibilityDaily");
        HMeSIMManager.getInstance().requestCheckEligibilityDaily(deviceID);
    }

    @Override
    public boolean isOperatorInfoAvailable(String deviceID){
        EsimLog.d(TAG, "isOperatorInfoAvailable");
        return EsimUtil.isOperatorInfoAvailable(deviceID, mContext);
    }

    /**
     * Bound to the main looper, so every message PMJSONReceiver posts here, and the uninstall work
     * it triggers, runs on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHMHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage msg: " + msg.what);

            WearableDeviceFactory wf = WearableDeviceFactory.getInstance();
            final String deviceId = wf.getConnectedDeviceIdByType("Gear");
            final String key = "bnr_wearableinfoforsamsungapps";
            final String filename = "MODELNAME";
            // Following the parameter order of getPreferenceWithFilename, the variable named key
            // is the preference file name and filename is the key read from it. The model name
            // read here prefixes every per-model install file used below.
            final String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, key, filename);
            // May be null; results are sent to it only after a null check.
            IPackageManager pm = CommonUtils.getPackageManager(deviceId);

            switch (msg.what) {
                // Case 8 only shows a toast.
                case 8:
                    CommonUtils.showToast("File Receive completed");
             break;

                // Case 9 uninstalls a package from the phone and then settles the records of its
                // wearable counterpart. The literal "empty" in the bundle is the marker for no
                // package to uninstall.
                case 9:
                   final String hPackageName = msg.getData().getString("packagename");

                    // Stored in the shared field because the uninstall callback runs later and
                    // reads it from there.
                    UIUpdateRequired = msg.getData().getBoolean("UIUpdateRequired");
                    Log.d(TAG, "case MESSAGE_UNINSTALL_PROVIDER_APP UIUpdateRequired"+UIUpdateRequired);
                    try {
                        String msgStr = null;
                        if (!hPackageName.equals("empty")) {
                            msgStr = "Start uninstalling provider app: " + hPackageName;
                            Log.d(TAG, msgStr);

                            // The installer is obtained through PackageInstallerFactory, whose
                            // reflective exceptions are the ones caught after this try block.
                            PackageInstallerInterface packageController = PackageInstallerFactory.get(mContext);
                            // The status callback is installed before uninstallPackage is called,
                            // so the result cannot arrive before there is a listener for it.
                            packageController.SetOnStatusReturned(new OnstatusReturned() {
                                @Override
                                public void packageInstalled(String packageName, int returnCode) {

                                }

                                @Override
                                public void packageUninstalled(final String packageName, int returnCode) {
                                    Log.d(TAG, "packageUninstalled() silent uninstaled H.apk, package name = " + packageName + ", returnCode = " + returnCode);
                                    // These shadow the outer values but are built from the same
                                    // deviceId captured when the message arrived.
                                    final IPackageManager pm = CommonUtils.getPackageManager(deviceId);
                                    final String key = "bnr_wearableinfoforsamsungapps";
                                    final String filename = "MODELNAME";
                                    final String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, key, filename);
                                    String msgStr = null;

                                    // Type codes used below: 1 clock, 2 wapp, 3 font, 4 tts, 5
                                    // ime, matching the five install files.
                                    int wgtOnlyType = 0; // 0 means no clue of wgtOnly type

                                    // Each install category has its own encrypted preference file,
                                    // named with the model-name prefix, so records of different
                                    // watch models do not mix.
                                    SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_clock_app", Context.MODE_PRIVATE);
                                    SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_wapp_app", Context.MODE_PRIVATE);
                                    SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_font_app", Context.MODE_PRIVATE);
                                    SharedPreferences prefsInstalledTTSapp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_tts_app", Context.MODE_PRIVATE);
                                    SharedPreferences prefsInstalledIMEapp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_ime_app", Context.MODE_PRIVATE);

                                    SharedPreferences prefsInstalledApp = null;

                                    // get bPackageName from sharedpref based on hPackageName
                                    String bPackageName = "empty";
                                    // In case 9 these files are keyed by the phone package name
                                    // and give the linked wearable package name; "empty" means no
                                    // record.
                                    String clockBPackageName = prefsInstalledClock.getString(packageName, "empty");
                                    String wappBPackageName = prefsInstalledWapp.getString(packageName, "empty");
                                    String fontBPackageName = prefsInstalledFont.getString(packageName, "empty");
                                    String ttsBPackageName = prefsInstalledTTSapp.getString(packageName, "empty");
                                    String imeBPackageName = prefsInstalledIMEapp.getString(packageName, "empty");

                                    // Checked in a fixed order and the first match wins; if a
                                    // package were listed in both the clock and the font files, it
                                    // would be treated as a clock app.
                                    if (!clockBPackageName.equals("empty")) {
                                        bPackageName = clockBPackageName;
                                        wgtOnlyType = 1;
                                        prefsInstalledApp = prefsInstalledClock;
                                    } else if (!wappBPackageName.equals("empty")) {
                                        bPackageName = wappBPackageName;
                                        wgtOnlyType = 2;
                                        prefsInstalledApp = prefsInstalledWapp;
                                    } else if (!fontBPackageName.equals("empty")) {
                                        bPackageName = fontBPackageName;
                                        wgtOnlyType = 3;
                                        prefsInstalledApp = prefsInstalledFont;
                                    } else if (!ttsBPackageName.equals("empty")) {
                                        bPackageName = ttsBPackageName;
                                        wgtOnlyType = 4;
                                        prefsInstalledApp = prefsInstalledTTSapp;
                                    } else if (!imeBPackageName.equals("empty")) {
                                        bPackageName = imeBPackageName;
                                        wgtOnlyType = 5;
                                        prefsInstalledApp = prefsInstalledIMEapp;
                                    }

                                    // get uninstall from where info from sharedpref
                                    SharedPreferences prefsUninstallFrom = FileEncryptionUtils.
                                            getEncryptionContext(mContext).getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
                                    // 0 when no source was recorded; if no install file matched,
                                    // the lookup uses the literal key "empty".
                                    int fromWhere = prefsUninstallFrom.getInt(bPackageName, 0);

                                    // remove above info from sharedpref
                                    SharedPreferences.Editor ed = prefsUninstallFrom.edit();
                                    ed.remove(bPackageName);
                                    ed.apply();

                                    // When no install file matched, the type is taken from the
                                    // request source instead: fromWhere 2 to 6 maps to type 1 to
                                    // 5, so fromWhere 4 gives type 3 (font). Any other source
                                    // leaves the type at 0.
                                    if (wgtOnlyType == 0) {
                                        if (fromWhere == 2) {
                                            wgtOnlyType = 1;
                                        } else if (fromWhere == 3) {
                                            wgtOnlyType = 2;
                                        } else if (fromWhere == 4) {
                                            wgtOnlyType = 3;
                                        } else if (fromWhere == 5) {
                                            wgtOnlyType = 4;
                                        } else if (fromWhere == 6) {
                                            wgtOnlyType = 5;
                                        } else {
                                            msgStr = "package uninstall req source can't be determined";
                                            Log.d(TAG, msgStr);
                                        }
                                    }

                                    boolean isRequestFromUI = false;
                                    // Sources 0 and 1 do not count as a UI request; 2 to 6 do.
                                    if (fromWhere != 0 && fromWhere != 1) { // 0 means the uninstall request source is unknown
                                        isRequestFromUI = true;
                                    }
                                    boolean uninstallResult = true;

                                    int reson;
                                    // returnCode 1 is the success path and starts with reason 0.
                                    if (returnCode == 1) {
                                        reson = 0;
                                        // remove stale entries from pref files
                                        if (prefsInstalledApp != null && !bPackageName.equals("empty")) {
                                            msgStr = "Case MESSAGE_UNINSTALL_PROVIDER_APP: removing entries from shared pref for app: " + bPackageName;
                                            Log.d(TAG, msgStr);
                                            SharedPreferences.Editor edInstalledApp = prefsInstalledApp.edit();
                                            edInstalledApp.remove(bPackageName);
                                            edInstalledApp.remove(packageName);

                                            // master app related entries
                                            String masterAppPackageName = prefsInstalledWapp.getString(bPackageName + "_master_app_packagename", "empty");
                                            if (!masterAppPackageName.equals("empty")) {
                                                edInstalledApp.remove(bPackageName + "_master_app_name");
                                                edInstalledApp.remove(bPackageName + "_slave_app_name");
                                                edInstalledApp.remove(bPackageName + "_master_app_packagename");
                                                edInstalledApp.remove(bPackageName + "_master_app_deeplink");
                                                edInstalledApp.remove(masterAppPackageName + "_consumer_packagename");
                                            }
                                            // One apply writes all the queued removals together,
                                            // asynchronously.
                                            edInstalledApp.apply();
                                        } else {
                                            msgStr = "Case MESSAGE_UNINSTALL_PROVIDER: no entry was found in shared pref for app: " + bPackageName;
                                            Log.d(TAG, msgStr);
                                        }

                                        // finding out whether sap is disconnected too
                                        SharedPreferences prefsUninstallChecker = FileEncryptionUtils.
                                                getEncryptionContext(mContext).getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
                                        // The "packageName" string set in
                                        // "bside_uninstall_finish_checker" lists wearable packages
                                        // whose connection side has already finished. An absent
                                        // set is treated as empty.
                                        Set<String> set = prefsUninstallChecker.getStringSet("packageName", new HashSet<String>());
                                        boolean isSapDisconnected = set.contains(bPackageName);
                                        msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: isSapDisconnected = " + isSapDisconnected;
                                        Log.d(TAG, msgStr);

                                        // Needs to remove the app from applist.xml, if sap is finally disconnected
                                        if (isSapDisconnected) {
                                            uninstallResult = true;
                                            reson = 3;
                                        } else {
                                            uninstallResult = false;
                                        }

                                    } else {
                                        msgStr = "is this case exist??";
                                        Log.d(TAG, msgStr);
                                        reson = 1;
                                        uninstallResult = true;
                                    }

                                    // Now, remove the app from applist.xml, if needed
                                    if (uninstallResult) {
                                        msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: removing app entry from applist.xml";
                                        Log.d(TAG, msgStr);
                                        try {
                                            // Exceptions are swallowed so that the result
                                            // reporting below still runs.
                                            PMJSONReceiver.getInstance().updateAppListOnUninstalled(fromWhere, bPackageName, wgtOnlyType, deviceId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // Now, send the result to UI or somewhere (if applicable)
                                    if ((isRequestFromUI || reson == 1) && UIUpdateRequired) {
                                        // Type 1 to 5 maps back to request type 2 to 6, so a wapp
                                        // (type 2) gives 3. Type 0 gives -1, which stops the
                                        // report.
                                        int uninstallRequestType = fromWhere; // 0 means the uninstall request source is unknown
                                        if (uninstallRequestType == 0) {
                                            msgStr = "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: need to get exact app menu (e.g. HMClocks, HMWapps, HMFonts etc.) to update respective UI";
                                            Log.d(TAG, msgStr);
                                            if (wgtOnlyType == 1) {
                                                uninstallRequestType = 2;
                                            } else if (wgtOnlyType == 2) {
                                                uninstallRequestType = 3;
                                            } else if (wgtOnlyType == 3) {
                                                uninstallRequestType = 4;
                                            } else if (wgtOnlyType == 4) {
                                                uninstallRequestType = 5;
                                            } else if (wgtOnlyType == 5) {
                                                uninstallRequestType = 6;
                                            } else {
                                                uninstallRequestType = -1;
                                                msgStr = "uninstallRequestType is unknwon for wgtOnly app: " + bPackageName;
                                                Log.d(TAG, msgStr);
                                            }
                                        }

                                        // if uninstallRequestType is -1, no result is sent to UI
                                        if (uninstallRequestType != -1) {
                                            msgStr = "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: need to send uninstall result to UI.";
                                            Log.d(TAG, msgStr);
                                            if (pm != null) {
                                                msgStr = "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: sending uninstallation result to UI.";
                                                Log.d(TAG, msgStr);
                                                // App-store requests are reported with the phone
                                                // package name and the flag is cleared; otherwise
                                                // the wearable package name is reported and the flag
                                                // is left as it is.
                                                if (isFromAppStore) {
                                                    msgStr = "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: sending uninstallation result to AppStore.";
                                                    Log.d(TAG, msgStr);
                                                    pm.onWearableAppUninstallResultReceived(deviceId, packageName, uninstallRequestType, reson);
                                                    isFromAppStore = false;
                                                }
                                                else {
                                                    msgStr = "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: sending uninstallation result to Plugin.";
                                                    Log.d(TAG, msgStr);
                                                    pm.onWearableAppUninstallResultReceived(deviceId, bPackageName, uninstallRequestType, reson);
                                                }
                                                // Cleared only after a result has actually been
                                                // sent, so a missing pm leaves it set.
                                                UIUpdateRequired = false;
                                            }
                                        }
                                    } else {
                                        msgStr = "Case MESSAGE_UNINSTALL_PROVIDER_RESULT: no need to send uninstall result to UI.";
                                        Log.d(TAG, msgStr);
                                    }
                                }
                            });
                            // Starts the uninstall; everything above in the callback runs only
                            // when the installer reports back.
                            packageController.uninstallPackage(hPackageName);
                        } else {
                            msgStr = "hPackageName is empty, can't uninstall it";
                            Log.d(TAG, msgStr);
                        }
                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "Uninstall failed for  "+hPackageName);
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        Log.d(TAG, "Uninstall failed for  "+hPackageName);
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        Log.d(TAG, "Uninstall failed for  "+hPackageName);
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        Log.d(TAG, "Uninstall failed for  "+hPackageName);
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        Log.d(TAG, "Uninstall failed for  "+hPackageName);
                        e.printStackTrace();
                    }
                    break;

                // Case 11 handles the result of uninstalling a wearable-only app. Here the install
                // files are looked up by the wearable package name, which gives its app id.
                case 11:
                    String bPackageName = msg.getData().getString("packagename");
                    int resultCode = msg.getData().getInt("resultcode");
                    UIUpdateRequired = msg.getData().getBoolean("UIUpdateRequired");
                    // A null package name ends the case after one log line.
                    if (bPackageName != null) { // bPackageName not null means wgtOnly app case
                        Log.d(TAG, "Uninstalled wgtOnly app: " + bPackageName + ", result code: " + resultCode);

                        // get uninstall from where info from sharedpref
                        SharedPreferences prefsUninstallFrom = FileEncryptionUtils.
                                getEncryptionContext(mContext).getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
                        // Same one-shot read and removal of the recorded uninstall source as in
                        // case 9.
                        int fromWhere = prefsUninstallFrom.getInt(bPackageName, 0);

                        // remove above info from sharedpref
                        SharedPreferences.Editor ed = prefsUninstallFrom.edit();
                        ed.remove(bPackageName);
                        ed.apply();

                        boolean isRequestFromUI = false;

                        if (fromWhere != 0 && fromWhere != 1) {
                            isRequestFromUI = true;
                        }

                        // Reasons used here: 1 success, 3 success with the package in the
                        // finish-checker set, 2 failure; -1 is only the starting value.
                        int reson = -1;
                        int wgtOnlyType = 0; // 0 means no clue of wgtOnly type
                        String msgStr = null;

                        SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_clock_app", Context.MODE_PRIVATE);
                        SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_wapp_app", Context.MODE_PRIVATE);
                        SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_font_app", Context.MODE_PRIVATE);
                        SharedPreferences prefsInstalledTTSapp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_tts_app", Context.MODE_PRIVATE);
                        SharedPreferences prefsInstalledIMEapp = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(modelName + "_" + "bnr_installed_ime_app", Context.MODE_PRIVATE);

                        SharedPreferences prefsInstalledApp = null;

                        String clockAppId = prefsInstalledClock.getString(bPackageName, "empty");
                        String wappAppId = prefsInstalledWapp.getString(bPackageName, "empty");
                        String fontAppId = prefsInstalledFont.getString(bPackageName, "empty");
                        String ttsAppId = prefsInstalledTTSapp.getString(bPackageName, "empty");
                        String imeAppId = prefsInstalledIMEapp.getString(bPackageName, "empty");

                        String appId = "empty";

                        // Same fixed clock, wapp, font, tts, ime order as in case 9; the first
                        // file holding the package decides its type and app id.
                        if (!clockAppId.equals("empty")) {
                            wgtOnlyType = 1;
                            appId = clockAppId;
                            prefsInstalledApp = prefsInstalledClock;

                        } else if (!wappAppId.equals("empty")) {
                            wgtOnlyType = 2;
                            appId = wappAppId;
                            prefsInstalledApp = prefsInstalledWapp;

                        } else if (!fontAppId.equals("empty")) {
                            wgtOnlyType = 3;
                            appId = fontAppId;
                            prefsInstalledApp = prefsInstalledFont;

                        } else if (!ttsAppId.equals("empty")) {
                            wgtOnlyType = 4;
                            appId = ttsAppId;
                            prefsInstalledApp = prefsInstalledTTSapp;

                        } else if (!imeAppId.equals("empty")) {
                            wgtOnlyType = 5;
                            appId = imeAppId;
                            prefsInstalledApp = prefsInstalledIMEapp;

                        }

                        // Same fallback from source 2 to 6 to type 1 to 5 as in case 9.
                        if (wgtOnlyType == 0) {
                            msgStr = "No valid entry in any shared pref for wgtOnly app: " + bPackageName;
                            Log.d(TAG, msgStr);

                            if (fromWhere == 2) {
                                wgtOnlyType = 1;
                            } else if (fromWhere == 3) {
                                wgtOnlyType = 2;
                            } else if (fromWhere == 4) {
                                wgtOnlyType = 3;
                            } else if (fromWhere == 5) {
                                wgtOnlyType = 4;
                            } else if (fromWhere == 6) {
                                wgtOnlyType = 5;
                            } else {
                                msgStr = "packageType can't be determined for wgtOnly app: " + bPackageName;
                                Log.d(TAG, msgStr);
                            }

                        }


                        boolean uninstallResult = true;

                        msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: isRequestFromUI = " + isRequestFromUI;
                        Log.d(TAG, msgStr);

                        msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: packageType = " + wgtOnlyType;
                        Log.d(TAG, msgStr);

                        msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: appId = " + appId;
                        Log.d(TAG, msgStr);

                        // if result == 1 -> uninstall success
                        if (resultCode == 1) {
                            reson = 1;
                            Log.d(TAG, "Uninstallation succeeded for wgtOnly app: " + bPackageName);

                            // remove stale entries from pref files
                            if (prefsInstalledApp != null && !appId.equals("empty")) {
                                msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: removing entries from shared pref for app: " + bPackageName;
                                Log.d(TAG, msgStr);
                                SharedPreferences.Editor edInstalledApp = prefsInstalledApp.edit();
                                edInstalledApp.remove(bPackageName);
                                // Removes both directions of the mapping, package name to app id
                                // and app id back to package name.
                                edInstalledApp.remove(appId);

                                // master app related entries
                                String masterAppPackageName = prefsInstalledWapp.getString(bPackageName + "_master_app_packagename", "empty");
                                if (!masterAppPackageName.equals("empty")) {
                                    edInstalledApp.remove(bPackageName + "_master_app_name");
                                    edInstalledApp.remove(bPackageName + "_slave_app_name");
                                    edInstalledApp.remove(bPackageName + "_master_app_packagename");
                                    edInstalledApp.remove(bPackageName + "_master_app_deeplink");
                                    edInstalledApp.remove(masterAppPackageName + "_consumer_packagename");
                                }
                                edInstalledApp.apply();
                            } else {
                                msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: no entry was found in shared pref for app: " + bPackageName;
                                Log.d(TAG, msgStr);
                            }

                            // finding out whether sap is disconnected too
                            SharedPreferences prefsUninstallChecker = FileEncryptionUtils.
                                    getEncryptionContext(mContext).getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
                            // Reads the same finish-checker set as case 9; membership decides
                            // whether the app list entry is removed.
                            Set<String> set = prefsUninstallChecker.getStringSet("packageName", new HashSet<String>());
                            boolean isSapDisconnected = set.contains(bPackageName);
                            msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: isSapDisconnected = " + isSapDisconnected;
                            Log.d(TAG, msgStr);

                            // Needs to remove the app from applist.xml, if sap is finally disconnected
                            if (isSapDisconnected) {
                                uninstallResult = true;
                                reson = 3;
                            } else {
                                uninstallResult = false;
                            }

                        } else {
                            // On failure the app list is not touched and the reason is 2.
                            Log.d(TAG, "Uninstallation failed for wgtOnly app: " + bPackageName);
                            reson = 2;
                            uninstallResult = false;
                        }

                        // Now, remove the app from applist.xml, if needed
                        if (uninstallResult) {
                            msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: removing app entry from applist.xml";
                            Log.d(TAG, msgStr);
                            try {
                                // Exceptions are swallowed so that the result is still reported.
                                PMJSONReceiver.getInstance().updateAppListOnUninstalled(fromWhere, bPackageName, wgtOnlyType, deviceId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Now, send the result to UI or somewhere (if applicable)
                        if (isRequestFromUI || resultCode == 1) {
                            int uninstallRequestType = fromWhere; // 0 means the uninstall request source is unknown
                            // Same mapping of type 1 to 5 back to request type 2 to 6 as in case
                            // 9; -1 stops the report.
                            if (uninstallRequestType == 0) {
                                msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: need to get exact app menu (e.g. HMClocks, HMWapps, HMFonts etc.) to update respective UI";
                                Log.d(TAG, msgStr);
                                if (wgtOnlyType == 1) {
                                    uninstallRequestType = 2;
                                } else if (wgtOnlyType == 2) {
                                    uninstallRequestType = 3;
                                } else if (wgtOnlyType == 3) {
                                    uninstallRequestType = 4;
                                } else if (wgtOnlyType == 4) {
                                    uninstallRequestType = 5;
                                } else if (wgtOnlyType == 5) {
                                    uninstallRequestType = 6;
                                } else {
                                    uninstallRequestType = -1;
                                    msgStr = "uninstallRequestType is unknwon for wgtOnly app: " + bPackageName;
                                    Log.d(TAG, msgStr);
                                }
                            }

                            // if uninstallRequestType is -1, no result is sent to UI
                            if (uninstallRequestType != -1) {
                                msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: need to send uninstall result to UI.";
                                Log.d(TAG, msgStr);
                                if (pm != null) {
                                    msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: sending uninstallation result to UI.";
                                    Log.d(TAG, msgStr);
                                    // For the app store the reasons are remapped: success 1
                                    // becomes 0 and failure 2 becomes 1, and the flag is cleared.
                                    // Reason 3 is sent as it is and leaves isFromAppStore set.
                                    if (isFromAppStore) {
                                        if (reson == 1) {
                                            reson = 0;
                                            isFromAppStore = false;
                                        } else if (reson == 2) {
                                            reson = 1;
                                            isFromAppStore = false;
                                        }

                                        pm.onWearableAppUninstallResultReceived(deviceId, bPackageName, uninstallRequestType, reson);
                                    }
                                    else {
                                        pm.onWearableAppUninstallResultReceived(deviceId, bPackageName, uninstallRequestType, reson);
                                    }
                                    UIUpdateRequired = false;
                                }
                            }

                        } else {
                            msgStr = "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: no need to send uninstall result to UI.";
                            Log.d(TAG, msgStr);
                            if (pm != null && isFromAppStore) {
                                if (reson == 1) {
                                    reson = 0;
                                    isFromAppStore = false;
                                } else if (reson == 2) {
                                    reson = 1;
                                    isFromAppStore = false;
                                }

                                pm.onWearableAppUninstallResultReceived(deviceId, bPackageName, fromWhere, reson);
                            }
                        }

                    } else {
                        Log.d(TAG, "Case MESSAGE_UNINSTALL_WGT_ONLY_RESULT: bpackageName is null.");
                    }
                    break;
                // Other message codes are ignored, though the lookups done before the switch have
                // already run.
                default:
                    break;
            }
        }
    };

}
