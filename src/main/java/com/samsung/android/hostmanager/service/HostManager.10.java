package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.aidl.WearableConnectInfo;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.GSIMLogger;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.SendPostRequestForPermission;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android Service that turns host-side requests into JSON messages for connected wearables and
 * forwards package, backup/restore and status queries to per-device managers.
 */
public class HostManager extends Service {

    private static final String TAG = HostManager.class.getSimpleName();
    private static final String PM_TAG = GearPackageManager.class.getSimpleName();

    private IWConnectionManager mWearableConnectionManager;
    private Context mContext;
    private HMSetupHandler mHMSetupHandler;

    /**
     * Returns true once the request has gone to every device in the chosen list. Returns false if
     * neither list has a device, or if ICHostManager has no instance.
     */
    public boolean sendWearableStorageCleanNow() {
        // 6: BT connected devices, 0: SCS connected devices
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

        // BT-connected devices (type 6) take precedence. The SCS list (type 0) is used only when
        // the BT list is null or empty, so the two lists are never both served.
        if (connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) {
            for (int i = 0, connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size(); connectionManagerDeviceListBTSize > i; i++) {
                Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " + connectionManagerDeviceListBT.get(i).getBTAddress());
                // This check runs on every pass. If the instance goes away mid-loop, the devices
                // already handled have been sent the request even though false is returned.
                if (ICHostManager.getInstance() == null) {
                    Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
                    return false;
                }
                // Each device is addressed by its BT address, one message per device.
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ, connectionManagerDeviceListBT.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } else if (connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0) {
            for (int i = 0, connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size(); connectionManagerDeviceListSCSSize > i; i++) {
                Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " + connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
                    return false;
                }
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_STORAGE_CAEAN_NOW_REQ, connectionManagerDeviceListSCS.get(i).getBTAddress());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } else {
            // No connected device of either type, so nothing is sent.
            return false;
        }

        return true;
    }

    /**
     * @param deviceId device id or bt address of the wearable device
     * @param appList <APP list> is the application package-name list to clean in wearable device.
     */
    public boolean sendWearableRamCleanNow(final String deviceId, final List<String> appList) {
        //check is connected (connected type 2 means SCS)
        if (ICHostManager.getInstance() == null || ICHostManager.getInstance().getConnectedType(deviceId) == 2) {
            Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
            return false;
        }

        // Reached only when ICHostManager has an instance and deviceId is not connected with type
        // 2. appList is sent as a JSON array next to the device id.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ, deviceId, new JSONArray(appList));
        JSONSender.getInstance().sendNotSecureMessage(json.toString());

        return true;
    }

    /**
     * Same BT-over-SCS selection and return rules as sendWearableStorageCleanNow. Every selected
     * device gets the same appList.
     */
    public boolean sendWearableRamCleanNow(final List<String> appList) {
        // 6: BT connected devices, 0: SCS connected devices
        ArrayList<ScmWearableDevice> connectionManagerDeviceListBT = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice> connectionManagerDeviceListSCS = mWearableConnectionManager.getConnectedDeviceList(0);

        if (connectionManagerDeviceListBT != null && connectionManagerDeviceListBT.size() > 0) {
            for (int i = 0, connectionManagerDeviceListBTSize = connectionManagerDeviceListBT.size(); connectionManagerDeviceListBTSize > i; i++) {
                Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListBT.get(i).getBTAddress() = " + connectionManagerDeviceListBT.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
                    return false;
                }

                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ, connectionManagerDeviceListBT.get(i).getBTAddress(), new JSONArray(appList));
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } else if (connectionManagerDeviceListSCS != null && connectionManagerDeviceListSCS.size() > 0) {
            for (int i = 0, connectionManagerDeviceListSCSSize = connectionManagerDeviceListSCS.size(); connectionManagerDeviceListSCSSize > i; i++) {
                Log.d(TAG, "getconnectedDeviceList()::connectionManagerDeviceListSCS.get(i).getBTAddress() = " + connectionManagerDeviceListSCS.get(i).getBTAddress());
                if (ICHostManager.getInstance() == null) {
                    Log.d(TAG, "SCS connected. Don't send sendWearableStorageCleanNow to Gear.");
                    return false;
                }

                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_RAM_CAEAN_NOW_REQ, connectionManagerDeviceListSCS.get(i).getBTAddress(), new JSONArray(appList));
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Attaches mHMSetupHandler as listener on every lookup. Returns null when ManagerUtils has no
     * manager or throws DeviceNotSupportedException, so callers must null-check.
     */
    private IBackupRestoreManager getBnRManager(String appId) {
        IBackupRestoreManager bnrManager = null;
        try {
            bnrManager = ManagerUtils.getBackupRestoreManager(appId);
            if (bnrManager != null) {
                bnrManager.setListener(mHMSetupHandler);
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return bnrManager;
    }

    /**
     * Same contract as getBnRManager: listener attached on each call, and null when unsupported or
     * absent.
     */
    private IPackageManager getPackageManager(String appId) {
        IPackageManager packageManager = null;
        try {
            packageManager = ManagerUtils.getPackageManager(appId);
            if (packageManager != null) {
                packageManager.setListener(mHMSetupHandler);
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return packageManager;
    }

    public List<WearableConnectInfo> getListOfRegisteredDevices() {
        Log.d(TAG, "getListOfRegisteredDevices:");
        return getListOfRegisteredDevices(mContext);
    }

    /**
     * Builds one entry per device row, but skips rows whose device has no status manager or no
     * DeviceInfo. The result can therefore be shorter than the table. It is empty, never null,
     * when there is no cursor, no rows, or an IllegalArgumentException.
     */
    private List<WearableConnectInfo> getListOfRegisteredDevices(Context ctx) {
        Log.d(TAG, "getListOfRegisteredDevices:");
        ArrayList<WearableConnectInfo> listOfDevice = new ArrayList<WearableConnectInfo>();
        try {
           Cursor cursor = FileEncryptionUtils.getEncryptionContext(ctx).getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    String package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                    int connect_status = cursor.getInt(cursor.getColumnIndex("connected"));
                    String deviceId = cursor.getString(cursor.getColumnIndex("bt_id"));
                    String device_name = cursor.getString(cursor.getColumnIndex("device_name"));


                    IStatusManager statusManager = null;
                    try {
                        statusManager = ManagerUtils.getStatusManager(deviceId);
                    } catch (DeviceNotSupportedException e) {
                        e.printStackTrace();
                    }
                    // Null here means ManagerUtils returned none or threw
                    // DeviceNotSupportedException. The row is then dropped without a log line.
                    if (statusManager != null) {
                        DeviceInfo deviceInfo = statusManager.getWearableStatus();

                        if (deviceInfo != null) {
                            String devicetype = deviceInfo.getDeviceType();
                            // The flag is read per device type. For example, type "X" reads
                            // preference key "X_SupportWearableStatus".
                            boolean isSupportFeatureWearableStatus =
                                    PrefUtils.getPreferenceBoolean(ctx, devicetype + "_SupportWearableStatus");

                            listOfDevice.add(new WearableConnectInfo(package_name, connect_status, deviceId,
                                    device_name, isSupportFeatureWearableStatus));
                        } else {
                            Log.e(TAG, "getListOfRegisteredDevices() deviceinfo is null");
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while getListOfRegisteredDevices");
            e.printStackTrace();
        }


        Log.d(TAG, "DB::listOfDevice return " + listOfDevice.size());
        return listOfDevice;
    }

    /**
     * Looks packageName up in five per-model preference files. For model name "M", the clock file
     * is "M_bnr_installed_clock_app".
     */
    public int getInstalledAppType(String current_dev_name, String packageName){
        Log.d(TAG, "getInstalledAppType(" + current_dev_name + ", "+ packageName + ")");

        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String gearName = PrefUtils.getPreferenceWithFilename(mContext, appId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences(gearName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences(gearName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences(gearName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledTTSapp = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences(gearName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledIMEapp = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences(gearName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
        // "empty" is the default for a missing key, so a stored value of exactly "empty" also
        // counts as not installed.
        String installedClock	= prefsInstalledClock	.getString(packageName, "empty");
        String installedWapp	= prefsInstalledWapp	.getString(packageName, "empty");
        String installedFont	= prefsInstalledFont	.getString(packageName, "empty");
        String installedTTSapp	= prefsInstalledTTSapp	.getString(packageName, "empty");
        // The first match wins in the order clock, wapp, font, tts, ime. A package present in both
        // the clock and font files therefore yields 1.
        String installedIMEapp	= prefsInstalledIMEapp	.getString(packageName, "empty");

        // 1: clock, 2: wapp, 3: font, 4: tts, 5: ime, 0: none
        return  (!installedClock	.equals("empty")) ? 1   :
                (!installedWapp		.equals("empty")) ? 2    :
                        (!installedFont		.equals("empty")) ? 3    :
                                (!installedTTSapp	.equals("empty")) ? 4     :
                                        (!installedIMEapp	.equals("empty")) ? 5     : 0  ;
    }

    /**
     * Returns null, not an empty list, when no package manager exists for appId.
     */
    public List<String> getAllInstalledGearPackages(final String appId) {
        Log.d(PM_TAG, TAG+"getAllInstalledGearPackages()" + appId);
        List<String> installedGearPackages = null;

        IPackageManager pm = getPackageManager(appId);

        if (pm != null) {
            installedGearPackages =	pm.getAllInstalledGearPackages();
        }

        return installedGearPackages;
    }

    public void syncGearAppsForYouInfo() {
        Log.d(TAG, "syncGearAppsForYouInfo");
    }

    public void syncAppInstallInfo() {
        Log.d(TAG, "syncAppInstallInfo");
    }

    public void syncAppsyncCompleted() {
        Log.d(TAG, "syncAppsyncCompleted");
        // Reports app sync as finished with a success flag of true.
        IUHostManager.getInstance().onAppSyncInfo(true);
    }

    /**
     * The setup clock list is loaded before the check and set to null afterwards, so each call
     * starts from a fresh load. Returns false when there is no package manager.
     */
    public boolean checkClockPackageExistInSetup(String appId, String PackageName) {
        boolean value = false;
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {
            pm.getClocksSetupList(appId);
            value = pm.checkClockPackageExistInSetup(appId,PackageName);
            pm.setClocksSetupListToNull(appId);
        }
        return value;
    }

    public void sendPermissionForJSONRequest(final String permissionString, final String CID, final boolean loginRequired) {
        Log.d(TAG, "inside sendPermissionForJSONRequest() String:: " + permissionString);
        // Targets only the connected device of type "Gear". Without a package manager the request
        // is logged and dropped.
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {

            pm.sendPermissionForJSONRequest(appId,permissionString, CID, loginRequired);
        } else {
            Log.d(TAG, "pm instance is null in sendPermissionForJSONRequest()");
        }
    }

    /**
     * Returns null when no package manager is available for the connected Gear.
     */
    public ArrayList<AppInfoPromotion> getParseInfo(String packageString) {
        Log.d(TAG, "inside getParseInfo() String:: " + packageString);
        ArrayList<AppInfoPromotion> appInfo = null;
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {
            appInfo = pm.getParseInfo(packageString);
        } else {
            Log.d(TAG, "pm instance is null in getParseInfo()");
        }
        return appInfo;

    }

    /**
     * Returns false when no package manager is available, the same as for a package that is not
     * installed.
     */
    public boolean isappInstalled(String PackageName) {
        Log.d(TAG, "isappInstalled");
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        boolean isappInstalled;
        if (pm != null) {
            isappInstalled = pm.isappInstalled(PackageName);
        } else {
            Log.d(TAG, "pm is null onPostExecute()");
            isappInstalled = false;
        }

        return isappInstalled;
    }

    /**
     * Returns null when no package manager is available for the connected Gear.
     */
    public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String packageString) {
        Log.d(TAG, "inside getWatchFaceParseInfo() String:: " + packageString);
        ArrayList<WatchFacePromotion> appInfo = null;
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {
            appInfo = pm.getWatchFaceParseInfo(packageString);
        } else {
            Log.d(TAG, "pm instance is null in getWatchFaceParseInfo()");
        }
        return appInfo;

    }

    /**
     * Passes true to startWatchFacesForYou, matching the forced fetch in the method name.
     */
    public void fetchWatchFaceFromVolleyForcefully() {
        Log.d(TAG, "fetchWatchFaceFromVolleyForcefully");
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {
            pm.startWatchFacesForYou(true);
        } else {
            Log.d(TAG, "pm is null onPostExecute()");
        }
    }

    /**
     * Passes true to startAppsForYou, matching the forced fetch in the method name.
     */
    public void fetchAppsForYouFromVolleyForcefully() {
        Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(appId);
        if (pm != null) {
            pm.startAppsForYou(true);
        } else {
            Log.d(TAG, "pm is null onPostExecute()");
        }
    }

    /**
     * Sends the permission request even when no Gear is connected. In that case appId is null and
     * the reason is "-1001".
     */
    public void sendPostRequestForPermissin(final String CID, boolean loginRequired, String code) {
        String accessTokenValue = null;
        String aclValue = null;

        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String reason = null;
        // Reason "0" marks a connected Gear. "-1001" marks that none was found.
        if(appId != null)
            reason = Integer.toString(0);
        else
            reason = Integer.toString(-1001);
        // initialize SendPostRequestForPermission class
        SendPostRequestForPermission mSendPostReqForPermissionUtil = new SendPostRequestForPermission();
        mSendPostReqForPermissionUtil.setGearAppsUrl(CID);
        mSendPostReqForPermissionUtil.setConnect(reason, appId);
        mSendPostReqForPermissionUtil.setPermissionGroupLebel(null);
        mSendPostReqForPermissionUtil.setPermissionLabel(null);
                /*
                   true  - sign in required
                   false - sign in not required
                */
        // check for login
        mSendPostReqForPermissionUtil.setLoginRequired(loginRequired);
        mSendPostReqForPermissionUtil.setCode(code);
        // Server URL and access token are read only when login_condition is true. Otherwise both
        // are passed on as null.
        boolean loginCondition =
                FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE).getBoolean(
                        "login_condition",
                        false);
        if (loginCondition) {
            aclValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), appId, "scs_pref_HM",
                    "api_server_url");
            accessTokenValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), appId, "scs_pref_HM",
                    "access_token");
        }
        android.util.Log.d(TAG, "preference value from acl :: " + aclValue);
        // Only whether the token is present is logged, never its value.
        android.util.Log.d(TAG, "preference value from accessTokenValue :: " + (accessTokenValue != null ? "<set>" : "null"));

        // set acl and access token value
        mSendPostReqForPermissionUtil.setAcl(aclValue);
        mSendPostReqForPermissionUtil.setAccessToken(accessTokenValue);

        if (!reason.equals(Integer.toString(-400)) && !reason.equals(Integer.toString(0))) {
            Log.d(TAG, "reason code :" + reason);
        }
        mSendPostReqForPermissionUtil.sendSetPermissionToServer(HMApplication.getAppContext(), appId);
    }

    public void clearWebStoreInstalledAppNames() {
        String appId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // Goes through CommonUtils instead of this class's getPackageManager, so mHMSetupHandler
        // is not attached as listener here.
        IPackageManager pm = CommonUtils.getPackageManager(appId);

        if (pm != null) {
            pm.clearWebStoreInstalledAppNames();
        }
    }

    /**
     * Fire-and-forget: the response goes out without checking whether deviceid is connected, and
     * nothing is returned.
     */
    public void sendIntentRes(String deviceid, String remote_app_id, String data, String result, int error_code){
        JSONObject jsonIntentRes = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ANDROID_INTENT_RES, deviceid, remote_app_id, data, result, error_code);
        JSONSender.getInstance().sendNotSecureMessage(jsonIntentRes.toString());
    }

    public void notifyWatchFaceSetting(final String deviceId) {
        Log.i(TAG, "notifyWatchFaceSetting()");
        // Built with MsgUtil and the Watchfaces message set, not JSONUtil like the other requests.
        JSONObject json = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ, deviceId);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    public void startGSIMStatusLogging(final String deviceType, final boolean isSapConnection) {
        // Only this method fills in a missing mContext. The other methods that use mContext read
        // it as is.
        if (mContext == null) {
            mContext = getApplicationContext();
        }
        // A new logger is created on every call, so repeated calls each start their own status
        // logging.
        GSIMLogger gsimLogger = new GSIMLogger(mContext, deviceType, isSapConnection);
        gsimLogger.startStatusGSIMLogger();
    }
}
