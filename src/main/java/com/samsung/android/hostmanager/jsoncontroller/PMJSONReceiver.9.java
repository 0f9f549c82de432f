package com.samsung.android.hostmanager.jsoncontroller;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.util.HashSet;
import java.util.Set;

/**
 * Receives wearable package-manager results and keeps the host-side install records in step.
 * Record files are keyed per package and prefixed with the wearable's model name.
 */
public class PMJSONReceiver extends JSONReceiver2 {
    private static final String TAG = PMJSONReceiver.class.getSimpleName();
    private Handler mICHMHandler;

    /**
     * Clears host-side records after an uninstall and refreshes the app list. Either block below,
     * or both, may run: the WGT-only block when isWGTOnlyInstalled is true, and the provider block
     * when it is false or isNeedToUninstallProvider is true. hPackageName must not be null,
     * because equals() is called on it.
     */
    private void uninstallProviderAndUpdateUI(String packageName, boolean isWGTOnlyInstalled, boolean isNeedToUninstallProvider, String hPackageName, String deviceId, boolean UnInstall_Intiated_from_Gear, int fromWhere) {
        Log.i(TAG, "uninstallProviderAndUpdateUI(packageName : " + packageName + ", isWGTOnlyInstalled : " + isWGTOnlyInstalled + ", isNeedToUninstallProvider :" + isNeedToUninstallProvider + ", hPackageName :" + hPackageName + ", deviceId : " + deviceId + ", UnInstall_Intiated_from_Gear : " + UnInstall_Intiated_from_Gear + ")");

        int previous_Preload;
        String appUpdateVersionName;
        String appUpdateVersion;

        // The model name prefixes every per-model preference file below. If it is null, string
        // concatenation makes the prefix "null".
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        IPackageManager pm = getPMInstance(deviceId);
        if(isWGTOnlyInstalled) {

            removeWgtData(deviceId, packageName, true);

            // The first argument is fromWhere unchanged, and the third is remapped: 3->2, 2->6,
            // 4->3, 5->4, 6->5. Any other fromWhere, including 0 and 1, skips the list update
            // here.
            if(fromWhere == 3){
                updateAppListOnUninstalled(3,packageName,2,deviceId);
            }else if(fromWhere == 2){
                updateAppListOnUninstalled(2,packageName,6,deviceId);
            }else if(fromWhere == 4){
                updateAppListOnUninstalled(4,packageName,3,deviceId);
            }else if(fromWhere == 5){
                updateAppListOnUninstalled(5,packageName,4,deviceId);
            }else if(fromWhere == 6){
                updateAppListOnUninstalled(6,packageName,5,deviceId);
            }

            // The optional keys are read before the editor is opened, so they can be removed only
            // when they hold a value.
            SharedPreferences wgtOnly_prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", 0);

            previous_Preload = wgtOnly_prefs.getInt(packageName + "_previous_preload", -1);
            appUpdateVersionName = wgtOnly_prefs.getString(packageName + "_appUpdateVersionName", null);
            appUpdateVersion = wgtOnly_prefs.getString(packageName + "_appUpdateVersion", null);

            SharedPreferences.Editor wgtOnly_Editor = wgtOnly_prefs.edit();

            wgtOnly_Editor.remove(packageName + "_appId");
            wgtOnly_Editor.remove(packageName + "_appVersion");
            wgtOnly_Editor.remove(packageName + "_appVersionName");
            wgtOnly_Editor.remove(packageName + "_isNew");
            wgtOnly_Editor.remove(packageName + "_preload");
            wgtOnly_Editor.remove(packageName + "_installedAppName");
            // -1 and null are the "absent" defaults used in the reads above.
            if (previous_Preload != -1)
                wgtOnly_Editor.remove(packageName + "_previous_preload");
            if (appUpdateVersionName != null)
                wgtOnly_Editor.remove(packageName + "_appUpdateVersionName");
            if (appUpdateVersion != null)
                wgtOnly_Editor.remove(packageName + "_appUpdateVersion");
            wgtOnly_Editor.remove(packageName + "_packageType");

            // apply() writes asynchronously, so a read right after this still sees the edited
            // in-memory values.
            wgtOnly_Editor.apply();
            Log.d(TAG, "WGTOnlyPrefs are cleared for the packageName:" + packageName);
        }

        if((!isWGTOnlyInstalled) || isNeedToUninstallProvider) {

            removeWgtData(deviceId, hPackageName, false);

            // "empty" is the sentinel for "no provider package recorded". For fromWhere 2 and 3 it
            // triggers the preload check instead.
            if(!hPackageName.equals("empty")) {
                removeProviderApp(hPackageName);
            }else if(fromWhere == 2){
                Log.d(TAG, "uninstallProviderAndUpdateUI(), invalid hPackageName during " +
                        "uninstallation and checking Unistall Package is clock preload app.");
                if (pm != null) {
                    // The setup list is loaded before the check and cleared right after. Keep this
                    // order, or the check runs against an unloaded list or leaves the list in
                    // memory.
                    pm.getClocksSetupList(deviceId);
                    boolean packageNameExistsInClockSetup = pm.checkClockPackageExistInSetup(deviceId, packageName);
                    pm.setClocksSetupListToNull(deviceId);
                    // A success result goes out only when the package is in the setup list.
                    // Otherwise nothing is reported from this path.
                    if(packageNameExistsInClockSetup){
                        Log.d(TAG, "Clock app is exist in clocksetup list and it is preload app so" +
                                " no need to clear any pref and sending uninstall success response");
                        pm.onWearableAppUninstallResultReceived(deviceId,packageName, 2,1);
                    }
                }
            }else if(fromWhere == 3){
                Log.d(TAG, "uninstallProviderAndUpdateUI(), invalid hPackageName during " +
                        "uninstallation and checking Unistall Package is Wapp preload app.");
                if (pm != null) {
                    pm.getWappsSetUpList(deviceId);
                    boolean packageNameExistsInWappSetup = pm.checkWappPackageExistInSetup(deviceId, packageName);
                    pm.setWappsSetUpListToNull(deviceId);
                    if(packageNameExistsInWappSetup){
                        Log.d(TAG, "Wapp is exist in clocksetup list and it is preload app so" +
                                " no need to clear any pref and sending uninstall success response");
                        pm.onWearableAppUninstallResultReceived(deviceId,packageName, 3,1);
                    }
                }
            }
        }

    }

    /**
     * Reports a successful uninstall (message 11, resultcode 1) to the handler. If the handler is
     * null, only a log line is written and no result goes out.
     */
    private void sendUninstallResult(String packageName, boolean UnInstall_Intiated_from_Gear){
        Log.d(TAG, "sendUninstallResult(),wgtOnly uninstall success, provider doesn't exist; so no need to uninstall.");
        if (mICHMHandler != null) {
            Message unnstallMsg = Message.obtain(mICHMHandler, 11);
            Bundle b = new Bundle();
            b.putString("packagename", packageName);
            b.putInt("resultcode", 1);
            // UIUpdateRequired is set only for uninstalls started from the wearable. Otherwise the
            // key is absent from the bundle.
            if(UnInstall_Intiated_from_Gear)
                b.putBoolean("UIUpdateRequired", true);
            unnstallMsg.setData(b);
            unnstallMsg.sendToTarget();
        } else {
            Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
        }
    }

    /**
     * Handles a failed uninstall. It first drops the package from the finish-checker set, then
     * branches on the stored "from where" value. Values outside 0..6 do nothing beyond the
     * finish-checker update.
     */
    private void handleWappsUninstallFailure(String packageName, String deviceId) throws Exception {
        SharedPreferences prefs_uninstallFromWhere
                = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                "uninstall_from_where", 0);
        // An absent entry reads as 0, which takes the finish-checker branch at the end.
        int fromwhere = prefs_uninstallFromWhere.getInt(packageName,0);

        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        Log.d(TAG, "handleWappsUninstallFailure() consumer uninstall failed, fromwhere = " + fromwhere);

        IPackageManager pm = getPMInstance(deviceId);

        int previous_Preload;
        String appUpdateVersionName, appUpdateVersion;
        String hPackageName;
        int appType = 0;
        String clockHpackageName;
        String wappHPackageName;
        String fontHPackageName;
        String ttsHPackageName;
        String imeHPackageName;
        int appInstallType;
        
        SharedPreferences prefs =
                FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bside_uninstall_finish_checker", 0);
        SharedPreferences.Editor ed = prefs.edit();

        Set<String> set_update = new HashSet<>();
        // The set returned by getStringSet must not be modified, so removals go to the copy in
        // set_update. That copy is what gets written back.
        Set<String> set_origin = prefs.getStringSet("packageName", new HashSet<>());

        for (String name: set_origin) {
            Log.d(TAG, "name: "+ name + " in [set_origin] update to [set_update]");
            set_update.add(name);
        }

        // The count is only logged.
        int count = set_update.size();
        Log.d(TAG,"handleWappsUninstallFailure(), bside_uninstall_finish_checker count = "+count);

        // The set is written back only when it holds packageName. For a package not in the set,
        // nothing is written.
        for (String pkgName: set_origin) {
            if(pkgName.equals(packageName)) {
                set_update.remove(pkgName);
                ed.putStringSet("packageName", set_update);
                ed.apply();
                break;
            }
        }

        SharedPreferences wgtOnly_prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", 0);

        String appId = wgtOnly_prefs.getString(packageName + "_appId", "empty");
        boolean isWGTOnlyInstalled;

        // A recorded _appId is what marks the package as WGT-only installed.
        if(!appId.equals("empty")){
            isWGTOnlyInstalled = true;
        }else{
            isWGTOnlyInstalled = false;
        }

        // Provider records are checked in a fixed priority: clock, wapp, font, tts, ime. Only the
        // first non-empty one is cleared, with type 1..5 in that order. No failure result is sent
        // from this branch.
        if(fromwhere == 1) {
            Log.d(TAG, "Other than wgtOnly app, uninstall failed.");
            Log.d(TAG, "uninstall from application manager failed due to consumer app uninstallation failure.");

            // Every branch removes the "from where" entry. A later failure for the same package
            // then reads 0.
            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            SharedPreferences prefs_installed_clock_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_clock_app", 0);
            SharedPreferences prefs_installed_wapp_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0);
            SharedPreferences prefs_installed_font_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_font_app", 0);
            SharedPreferences prefs_installed_tts_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_tts_app", 0);
            SharedPreferences prefs_installed_ime_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_ime_app", 0);
            clockHpackageName = prefs_installed_clock_app.getString(packageName, "empty");
            wappHPackageName = prefs_installed_wapp_app.getString(packageName, "empty");
            fontHPackageName = prefs_installed_font_app.getString(packageName, "empty");
            ttsHPackageName = prefs_installed_tts_app.getString(packageName, "empty");
            imeHPackageName = prefs_installed_ime_app.getString(packageName, "empty");

            if (isWGTOnlyInstalled) {
                removeWgtData(deviceId, packageName, true);
            }

            if (!clockHpackageName.equals("empty")) {
                removeWgtData(deviceId, clockHpackageName, false);
                updateAppListOnUninstalled(1, packageName, 1, deviceId);
            } else if (!wappHPackageName.equals("empty")){
                removeWgtData(deviceId, wappHPackageName, false);
                updateAppListOnUninstalled(1, packageName, 2, deviceId);
            } else if (!fontHPackageName.equals("empty")){
                removeWgtData(deviceId, fontHPackageName, false);
                updateAppListOnUninstalled(1, packageName, 3, deviceId);
            } else if (!ttsHPackageName.equals("empty")){
                removeWgtData(deviceId, ttsHPackageName, false);
                updateAppListOnUninstalled(1, packageName, 4, deviceId);
            } else if (!imeHPackageName.equals("empty")){
                removeWgtData(deviceId, imeHPackageName, false);
                updateAppListOnUninstalled(1, packageName, 5, deviceId);
            }
        }else if(fromwhere == 2){

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            // WGT-only failures go to the handler with resultcode 2, where sendUninstallResult
            // sends 1. Otherwise the package manager gets fromwhere as the type and 2 as the last
            // argument. The success path in uninstallProviderAndUpdateUI passes 1.
            if(isWGTOnlyInstalled){

                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, 11);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }

            }else {

            if(pm != null) {
                Log.d(TAG, "uninstallation of clock app failed.");
                pm.onWearableAppUninstallResultReceived(deviceId, packageName, 2, 2);
            }
            }

        }else if(fromwhere == 3){

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            if(isWGTOnlyInstalled){

                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, 11);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager");
                }

            }else {

            if(pm != null) {
                Log.d(TAG, "uninstallation of wapp failed.");
                pm.onWearableAppUninstallResultReceived(deviceId, packageName, 3, 2);
            }
            }

        }else if(fromwhere == 4){

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            if(isWGTOnlyInstalled){

                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, 11);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null, can't send uninstall message to ICHostManager");
                }

            }else {

            if(pm != null) {
                Log.d(TAG, "uninstallation of font app failed.");
                pm.onWearableAppUninstallResultReceived(deviceId, packageName, 4, 2);
            }
            }

        }else if(fromwhere == 5){

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            if(isWGTOnlyInstalled){

                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, 11);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }

            }else {

            if(pm != null) {
                Log.d(TAG, "uninstallation of tts app failed.");
                pm.onWearableAppUninstallResultReceived(deviceId, packageName, 5, 2);
            }
            }

        }else if(fromwhere == 6){

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            if(isWGTOnlyInstalled){

                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, 11);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }

            }else {

            if(pm != null) {
                Log.d(TAG, "uninstallation of ime app failed.");
                pm.onWearableAppUninstallResultReceived(deviceId, packageName, 6, 2);
            }
            }

        }else if(fromwhere == 0) {
            // Finish-checker path. It finds the provider package, updates the list, and reports or
            // clears data, then wipes the WGT-only records.
            Log.d(TAG, "uninstall from finish checker failed due to consumer uninstall failed");

            ed = prefs_uninstallFromWhere.edit();
            ed.remove(packageName);
            ed.apply();

            // This stays "empty", with appType 0, when no provider record exists. Both values are
            // then passed on as they are.
            hPackageName = "empty";

            SharedPreferences prefs_installed_clock_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_clock_app", 0);
            SharedPreferences prefs_installed_wapp_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0);
            SharedPreferences prefs_installed_font_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_font_app", 0);
            SharedPreferences prefs_installed_tts_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_tts_app", 0);
            SharedPreferences prefs_installed_ime_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_ime_app", 0);
            clockHpackageName = prefs_installed_clock_app.getString(packageName, "empty");
            wappHPackageName = prefs_installed_wapp_app.getString(packageName, "empty");
            fontHPackageName = prefs_installed_font_app.getString(packageName, "empty");
            ttsHPackageName = prefs_installed_tts_app.getString(packageName, "empty");
            imeHPackageName = prefs_installed_ime_app.getString(packageName, "empty");

            // Same clock, wapp, font, tts, ime priority as the fromwhere == 1 branch, with appType
            // 1..5.
            if (!clockHpackageName.equals("empty")) {
                hPackageName = clockHpackageName;
                appType = 1;
            } else if (!wappHPackageName.equals("empty")) {
                hPackageName = wappHPackageName;
                appType = 2;
            } else if(!fontHPackageName.equals("empty")){
                hPackageName = fontHPackageName;
                appType = 3;
            } else if(!ttsHPackageName.equals("empty")){
                hPackageName = ttsHPackageName;
                appType = 4;
            } else if(!imeHPackageName.equals("empty")){
                hPackageName = imeHPackageName;
                appType = 5;
            }

            // _preload must be read here, before it is removed further down in this branch.
            // Reading it afterwards would always give -1.
            appInstallType = wgtOnly_prefs.getInt(packageName + "_preload", -1);

            boolean isProviderWasInstalled;

            // Only install types 3, 5, 6 and 7 count as having had a provider. The -1 default
            // counts as no provider.
            if(appInstallType == 6 || appInstallType == 3 || appInstallType == 5 || appInstallType == 7) {
                isProviderWasInstalled = true;
            }else {
                isProviderWasInstalled = false;
            }

            Log.d(TAG,"handleWappsUninstallFailure(), isProviderWasInstalled = "+isProviderWasInstalled);

            // The list is updated before any result is sent or data cleared, whatever appType was
            // found.
            updateAppListOnUninstalled(0,packageName,appType,deviceId);

            // A WGT-only package with no provider gets a failure result (resultcode 2) and no
            // provider cleanup. Every other case clears the data for hPackageName, even when it is
            // "empty".
            if(isWGTOnlyInstalled == true && isProviderWasInstalled == false) {
                Log.d(TAG, "wgtOnly app uninstallation fail as no consumer exists; so no need to uninstall.");
                if (mICHMHandler != null) {
                    Message unnstallMsg = Message.obtain(mICHMHandler, 11);
                    Bundle b = new Bundle();
                    b.putString("packagename", packageName);
                    b.putBoolean("UIUpdateRequired", true);
                    b.putInt("resultcode", 2);
                    unnstallMsg.setData(b);
                    unnstallMsg.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }
            }else{
                removeWgtData(deviceId, hPackageName, false);
            }

            // Runs after the branch above, so WGT-only records are cleared in both cases.
            if(isWGTOnlyInstalled == true){

                removeWgtData(deviceId, packageName, true);

                previous_Preload = wgtOnly_prefs.getInt(packageName + "_previous_preload", -1);
                appUpdateVersionName = wgtOnly_prefs.getString(packageName + "_appUpdateVersionName", null);
                appUpdateVersion = wgtOnly_prefs.getString(packageName + "_appUpdateVersion", null);

                SharedPreferences.Editor wgtOnly_Editor = wgtOnly_prefs.edit();

                wgtOnly_Editor.remove(packageName + "_appId");
                wgtOnly_Editor.remove(packageName + "_appVersion");
                wgtOnly_Editor.remove(packageName + "_appVersionName");
                wgtOnly_Editor.remove(packageName + "_isNew");
                wgtOnly_Editor.remove(packageName + "_preload");
                wgtOnly_Editor.remove(packageName + "_installedAppName");
                if(previous_Preload != -1)
                    wgtOnly_Editor.remove(packageName + "_previous_preload");
                if(appUpdateVersionName != null)
                    wgtOnly_Editor.remove(packageName + "_appUpdateVersionName");
                if(appUpdateVersion != null)
                    wgtOnly_Editor.remove(packageName + "_appUpdateVersion");

                wgtOnly_Editor.apply();
            }
        }
    }

}
