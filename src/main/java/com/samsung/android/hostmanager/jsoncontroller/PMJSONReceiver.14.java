package com.samsung.android.hostmanager.jsoncontroller;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.SendPostRequestForPermission;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMJSONReceiver extends JSONReceiver2 {
    private static final String TAG = PMJSONReceiver.class.getSimpleName();
    private String CID;
    private boolean loginRequired;
    /**
     * This is static, so names added here are shared by all instances. It is created on the first
     * add and emptied only by clearWebStoreInstalledAppNames.
     */
    private static ArrayList<String> appNameForWebstore = null;

    private void handlePermissionForWebstore(JSONObject data, String deviceID) {
        Log.d(TAG,
                "handlePermissionForWebstore: deviceID = " + deviceID);
        int reason = 0;
        try {
            // If "reason" cannot be read as an Integer, the exception is caught and reason stays
            // 0, which is then sent as "0".
            reason = (Integer) JSONUtil.fromJSON(data, "reason");
            Log.d(TAG, "handlePermissionForWebstore:: Reason:: "
                    + reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray privilegeList = (JSONArray) JSONUtil.fromJSON(data,
                "privilege_list");
        List<WebStorePrivilegeClass> mWebStorePrivilegeList = new ArrayList<WebStorePrivilegeClass>();
        if(privilegeList != null) {

        // A record that fails to parse is skipped, so the remaining records are still collected.
        for (int i = 0; i < privilegeList.length(); i++) {
            try {
                JSONObject jsonRecord = privilegeList.getJSONObject(i);
                WebStorePrivilegeClass record = new WebStorePrivilegeClass(
                        jsonRecord);

                mWebStorePrivilegeList.add(record);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
        int listSize = mWebStorePrivilegeList.size();
        Log.d(TAG,
                "handlePermissionForWebstore privilegeList:: " + listSize);
        StringBuilder sbPermissionGroupLabel = new StringBuilder();
        StringBuilder sbPermissionLabel = new StringBuilder();
        // Every entry but the last is followed by "||", and the last one is appended after the
        // loop. Three entries A, B, C give "A||B||C", with no trailing separator. Both strings are
        // built in the same order, so the n-th display stays paired with the n-th description.
        for (int i = 0; i < listSize-1; i++) {

            sbPermissionGroupLabel.append(mWebStorePrivilegeList.get(i).getDisplay()).append("||");
            sbPermissionLabel.append(mWebStorePrivilegeList.get(i).getDescription()).append("||");
        }
        sbPermissionGroupLabel.append(mWebStorePrivilegeList.get(listSize - 1).getDisplay());
        sbPermissionLabel.append(mWebStorePrivilegeList.get(listSize - 1).getDescription());

        Log.d(TAG, "Final string for GroupLabel is:: "
                + sbPermissionGroupLabel.toString());
        Log.d(TAG, "Final string for Label is:: "
                + sbPermissionLabel.toString());
        SendPostRequestForPermission mSendPostReqForPermissionUtil = new SendPostRequestForPermission();
        mSendPostReqForPermissionUtil.setGearAppsUrl(CID);
        mSendPostReqForPermissionUtil.setConnect(String.valueOf(reason),
                deviceID);
        mSendPostReqForPermissionUtil.setPermissionGroupLebel(sbPermissionGroupLabel.toString());
        mSendPostReqForPermissionUtil.setPermissionLabel(sbPermissionLabel.toString());
        mSendPostReqForPermissionUtil.setLoginRequired(loginRequired);
        String aclValue = null;
        String accessTokenValue = null;
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("scs_pref_HM",Context.MODE_PRIVATE);
        // The server URL and the access token are read only when login_condition is set. Otherwise
        // both stay null and are passed on as null.
        if(pref.getBoolean("login_condition",false)) {
            aclValue = PrefUtils.getPreferenceWithFilename(
                    HMApplication.getAppContext(), deviceID, "scs_pref_HM", "api_server_url");
            accessTokenValue = PrefUtils.getPreferenceWithFilename(
                    HMApplication.getAppContext(), deviceID, "scs_pref_HM", "access_token");
        }
        // The token itself is not logged, only whether it is present.
        Log.d(TAG,"preference value from accessTokenValue :: "+ (accessTokenValue != null ? "<present>" : "null"));
        Log.d(TAG,"preference value from acl :: "+ aclValue);
        mSendPostReqForPermissionUtil.setAcl(aclValue);
        mSendPostReqForPermissionUtil.setAccessToken(accessTokenValue);
        mSendPostReqForPermissionUtil.sendSetPermissionToServer(
                HMApplication.getAppContext(), deviceID);
    }

    private void handleCompanionAppInfoResult(JSONObject data, String deviceID) {
        Log.d(TAG, "handleCompanionAppInfoResult: deviceID = " + deviceID);
        String result = (String) JSONUtil.fromJSON(data, "result");
        Log.d(TAG, "handleCompanionAppInfoResult: result = " + result);
        IPackageManager pm = getPMInstance(deviceID);
        // Without a package manager for this device, the result is only logged and dropped.
        if (pm != null) {
            Log.d(TAG, "handleCompanionAppInfoResult: sending to GearPM");
            pm.handleCompanionAppInfoResult(result);
        } else {
            Log.d(TAG, "handleCompanionAppInfoResult: GearPM is null");
        }
    }

    private void handleCompanionAppConnectionReset(String deviceId, boolean isConnected) {
        Log.d(TAG, "handleCompanionAppConnectionReset: deviceId = " + deviceId
                + ", isConnected = " + isConnected);
        IPackageManager pm = getPMInstance(deviceId);
        // As above, the reset is dropped with a log when no package manager exists for this
        // device.
        if (pm != null) {
            Log.d(TAG, "handleCompanionAppConnectionReset: sending to GearPM");
            pm.handleCompanionAppConnectionReset(isConnected);
        } else {
            Log.d(TAG, "handleCompanionAppConnectionReset: GearPM is null");
        }
    }

    private void checkAppsForYouSharedPref(String bPackageName){
        Log.d(TAG, "bPackageName:: "+bPackageName);
        String appName = PrefUtils.getLastAppForYouPreference(HMApplication.getAppContext(), "afy_wapp_id");
        Log.d(TAG, "App Package name in the preference is :: "+appName);
        // Clears the apps-for-you preferences only when bPackageName equals the stored
        // "afy_wapp_id" value.
        if(bPackageName.equals(appName)){
            Log.d(TAG, "remove the entries from shared preference");
            PrefUtils.clearAppsForYouSHaredPreference();
        }
    }

    private static String convertHttpStreamToString(InputStream is) {
        // "\\A" matches only at the start of input, so the whole stream is read as one token; an
        // empty stream returns "".
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


    public void setAppnameForWebstore(String appName) {
        Log.d(TAG, "setAppnameForWebstore() appName=" + appName);
        if (appNameForWebstore == null) {
            appNameForWebstore = new ArrayList<String>();
        }
        int size = appNameForWebstore.size();
        // Inserting at index size is the same as appending, so names keep call order and
        // duplicates are kept.
        appNameForWebstore.add(size,appName);
    }

    private boolean isGMForegroundApp(Context context)
    {
        if(context != null)
        {
            ActivityManager activityapp = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is requested, and only its package is compared with this app's own
            // package.
            List<ActivityManager.RunningTaskInfo> task = activityapp.getRunningTasks(1);
            ComponentName topActivity = task.get(0).topActivity;
            String strPackage = topActivity.getPackageName();
            String appPackageName= context.getPackageName();
            if(strPackage  != null) {
                if(appPackageName.equals(strPackage)) {
                    Log.d(TAG, "isGMForegroundApp strPackage - " + strPackage);
                    return true;
                } else {
                    Log.d(TAG, "isGMForegroundApp strPackage - " + strPackage + ", PackageName : "+context.getPackageName());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The list is emptied in place rather than set to null, so later adds reuse the same instance.
     */
    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        if (appNameForWebstore != null) {
            appNameForWebstore.clear();
        }
    }
    public void saveGearOSVersion(String deviceId) {
        Log.d(TAG, "saveGearOSVersion");
        SharedPreferences preferences = FileEncryptionUtils.getEncryptionContext(
                HMApplication.getAppContext()).getSharedPreferences("bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE);
        String gearOSVersion = preferences.getString("gearOSVersion", null);
        Log.d(TAG, "saveGearOSVersion gearOSVersion:" + gearOSVersion);
        // The version is written once and never overwritten. The preference file is not keyed by
        // deviceId, so once a value is stored, later calls for any device keep it. When no
        // DeviceInfo is returned nothing is stored, and the next call tries again.
        if (gearOSVersion == null) {
            IPackageManager pm = getPMInstance(deviceId);
            if(pm != null) {
                DeviceInfo deviceInfo = pm.getWearableStatus(deviceId);
                if (deviceInfo != null) {
                    gearOSVersion = deviceInfo.getDevicePlatformVersion();
                    Log.d(TAG, "saveGearOSVersion gearOSVersion:" + gearOSVersion);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("gearOSVersion", gearOSVersion);
                    editor.apply();
                }
            } else {
                Log.d(TAG, "Can't install Retail Mode App since PM is null.");
            }
        }

    }

    private void restorePMPrefsDuringSetup(String deviceId) {
        String deviceModelType = StatusUtils.getDeviceType(deviceId);
        String recentConnectedBtMacByDeviceType = null;
        Log.d(TAG, "setup:: deviceModelType = " + deviceModelType + ", deviceid = " + deviceId);
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // Retrieve last connected device data
        if (TextUtils.isEmpty(deviceModelType)) {
            Log.d(TAG, "setup:: Restore PM Preferences, deviceModelType is invalid.");
        } else {
            // A missing entry yields "", not null. So recentConnectedBtMacByDeviceType stays null
            // only when deviceModelType is empty, which is the case the "unknown status" branch
            // below reports.
            recentConnectedBtMacByDeviceType = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE).getString(deviceModelType, "");
        }
        Log.d(TAG, "setup:: Restore PM Preferences, recentConnectedBtMacByDeviceType = "
                + recentConnectedBtMacByDeviceType);

        // Backup prefs are restored only for a device that is not yet initialized and is also the
        // most recently connected device of its type.
        if (!ICHostManager.getInstance().isGearInitialed(deviceId) && recentConnectedBtMacByDeviceType != null
                && recentConnectedBtMacByDeviceType.equals(deviceId)) {
            restoreSharedPrefForPM(deviceModelType);
            try {
                // The pause is taken only after a restore. An interrupt is printed and setup
                // continues.
                Thread.sleep(500); //500 miliseconds
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        } else if (recentConnectedBtMacByDeviceType == null) {
            Log.d(TAG, "Switching to already used device with unknown status.");
        }
        // This is checked again after the possible restore. With no backup available, including
        // when the manager cannot be obtained, the per-model installed-app data and
        // pending-install tracking are cleared. The files under hmBackup are not touched here.
        if (ICHostManager.getInstance().isGearInitialed(deviceId)) {
            IBackupRestoreManager bnrManager = null;
            try {
                bnrManager = ManagerUtils.getBackupRestoreManager(deviceId);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            boolean isBackupAvailable = bnrManager != null && bnrManager.isBackupAvailable();
            if (!isBackupAvailable) {
                Log.d(TAG, "Switching to new device; clear previous unused data realted to PackageManager.");
                // clear unused previous data except backup
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_wgt_only_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_wgt_sign_data",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_clock_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_wapp_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_font_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_tts_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_installed_ime_app",
                                Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("preapkinstall", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("prepared_install_from_samsungapps", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("update_fail_count", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE).edit().clear().apply();
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences(modelName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE).edit().clear().apply();
            }
        }
        // This runs on every path, whether or not a restore or a clear happened above.
        IPackageManager pm = getPMInstance(deviceId);
        if (pm != null) {
            pm.addEntriesInInstalledWgtOnly(false);
        } else {
            Log.d(TAG, "PackageManager instance is null.");
        }
    }

    private void restoreSharedPrefForPM(String deviceType) {
        Log.d(TAG, "restoreSharedPrefForPM(" + deviceType + ")");
        // The model name is read for the currently connected "Gear" device, not for an id passed
        // in. deviceType only picks the backup folder.
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // For deviceType "T" this resolves to <filesDir>/hmBackup/T/shared_prefs/ with a trailing
        // separator.
        String internalPathForDeviceBackup = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getPath() +
                File.separator + "hmBackup" + File.separator + deviceType + File.separator + "shared_prefs" + File.separator;
        Log.d(TAG, "restoreSharedPrefForPM(), Internal Path for device[" + deviceType + "] is " + internalPathForDeviceBackup);
        File targetFolder = new File(internalPathForDeviceBackup);
        // Retrive shared_prefs folder of specific device type.
        File[] listPrefs = targetFolder.listFiles();
        HashMap<String,String> map = new HashMap<String, String>();
        HashMap<String,Integer> mapInt = new HashMap<String, Integer>();
        HashMap<String,Boolean> mapBool = new HashMap<String, Boolean>();

        if (listPrefs != null) {
            for (File listPref : listPrefs) {
                // Don't restore unnecessary shared pref.
                String filename = listPref.getName();
                // Only the seven per-model installed-app files are restored; for model name "M" a
                // match is "M_bnr_installed_clock_app.xml". If MODELNAME is not stored, string
                // concatenation makes the prefix "null".
                if ((modelName + "_bnr_installed_wgt_only_app.xml").equals(filename)
                        || (modelName + "_bnr_installed_wgt_sign_data.xml").equals(filename)
                        || (modelName + "_bnr_installed_clock_app.xml").equals(filename)
                        || (modelName + "_bnr_installed_wapp_app.xml").equals(filename)
                        || (modelName + "_bnr_installed_font_app.xml").equals(filename)
                        || (modelName + "_bnr_installed_tts_app.xml").equals(filename)
                        || (modelName + "_bnr_installed_ime_app.xml").equals(filename)) {
                    Log.d(TAG, "restoreSharedPrefForPM(), restoring shared pref: " + filename);
                    // Pass Map objects to parse node list
                    map.clear();
                    mapInt.clear();
                    mapBool.clear();
                    parseSharedPrefXML(listPref, map, mapInt, mapBool);
                    // Store shared preference
                    saveSharedPreference(listPref.getName().replace(".xml", ""), map, mapInt, mapBool);
                } else {
                    Log.d(TAG, "restoreSharedPrefForPM(), " + filename + " is not necessary for PM shared prefs restoration.");
                }
            }
        } else {
            Log.d(TAG, "restoreSharedPrefForPM(), shared prefs backup folder is empty for device["
                    + deviceType + "]");
        }

        // When a different model was connected before, pending-install and uninstall tracking is
        // dropped. The per-model files restored above are kept either way.
        boolean isConsecutiveGearConnection = isPreviousGearConsecutiveConnection(deviceType);
        if (isConsecutiveGearConnection) {
            Log.d(TAG, "Same device model was connected previously; carry pending list and additional data.");
        } else {
            Log.d(TAG, "Different device model was connected previously; clear pending list and additional data.");
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("preapkinstall", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("prepared_install_from_samsungapps", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("update_fail_count", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE).edit().clear().apply();
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences(modelName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * Returns true on the first call and whenever the version name differs from the stored one,
     * and stores the current name as it does so. A second call with no change returns false. If
     * the package lookup fails, "" is compared and stored.
     */
    private boolean isGearManagerUpdated() {
        boolean result = false;
        SharedPreferences prefsGMVersionInfo = FileEncryptionUtils.getEncryptionContext(
                HMApplication.getAppContext())
                .getSharedPreferences("bnr_gearManager_versionInfo", Context.MODE_PRIVATE);
        String previousVersion = prefsGMVersionInfo.getString("version", "empty");
        String CurrentlyVersion = "";
        PackageInfo GM;
        try {
            GM = HMApplication.getAppContext().getPackageManager().getPackageInfo(
                    HMApplication.getAppContext().getPackageName(), 0);
            CurrentlyVersion = GM.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // "empty" is the default for a missing key, so a first run always counts as an update.
        if (previousVersion.equals("empty") || !previousVersion.equals(CurrentlyVersion)) {
            SharedPreferences.Editor ed = prefsGMVersionInfo.edit();
            ed.putString("version", CurrentlyVersion);
            ed.apply();
            result = true;
            Log.d(TAG, "isGearManagerUpdated() true");
        } else {
            Log.d(TAG, "isGearManagerUpdated() false");
        }

        return result;
    }
}
