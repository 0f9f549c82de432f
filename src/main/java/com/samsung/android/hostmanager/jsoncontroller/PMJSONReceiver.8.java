package com.samsung.android.hostmanager.jsoncontroller;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.model.IRepository;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles completion of uninstalls on the wearable. It clears the per-model records kept in
 * encrypted SharedPreferences and notifies handlers and UI.
 */
public class PMJSONReceiver extends JSONReceiver2 {

    private static final String TAG = PMJSONReceiver.class.getSimpleName();
    private String mDeviceId;
    private Handler mInstallHandler;
    private final IRepository mIRepository;

    /**
     * Cleans up after a package has been removed from the wearable. The stored origin (fromwhere)
     * selects the branch, and 9 defers to getAppType. A package with no stored origin reads as 0
     * and takes the reserved-uninstall path. Backup list data for the package is dropped on every
     * path, as the last step.
     */
    public void handleWappsUninstallSuccess(String packageName, String deviceId, boolean UnInstall_Intiated_from_Gear) throws Exception{
        Log.d(TAG, "handleWappsUninstallSuccess() - packageName : " + packageName);

        int fromwhere = 0;
        Context encContext = FileEncryptionUtils.getEncryptionContext( HMApplication.getAppContext() );
        SharedPreferences prefsUninstallFrom = encContext.getSharedPreferences("uninstall_from_where",Context.MODE_PRIVATE);
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // A missing key yields 0, which is handled like -1 rather than as an error.
        fromwhere = prefsUninstallFrom.getInt(packageName, 0);

        Log.d(TAG, "handleWappsUninstallSuccess() - fromwhere : " + fromwhere);

        boolean isWGTOnlyInstalled = false;

        SharedPreferences prefsUninstallChecker = encContext.getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
        SharedPreferences.Editor edUninstallChecker = prefsUninstallChecker.edit();
        // Android forbids modifying the set returned by getStringSet, so the entries are copied
        // into a fresh set before one is removed.
        Set<String> set_origin = prefsUninstallChecker.getStringSet("packageName", new HashSet<String>());
        Set<String> set_update =new HashSet<String>();
        for(String in : set_origin) {
            Log.d(TAG,"name: "+in+" in [set_origin] update to [set_update]");
            set_update.add(in);
        }

        int count = set_update.size();
        Log.d(TAG, "bside_uninstall_finish_checker count = " + count);
        // The set is written back only when the package was actually listed, so an absent package
        // leaves the file untouched.
        if (set_update.contains(packageName)) {
            set_update.remove(packageName);
            edUninstallChecker.putStringSet("packageName", set_update);
            edUninstallChecker.apply();
        }

        SharedPreferences wgtOnlyPref = encContext.getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
        // "empty" is the sentinel for no entry. Any other stored id marks the package as installed
        // as a widget only.
        String appId = wgtOnlyPref.getString(packageName+"_appId","empty");
        if(!appId.equals("empty") ){
            isWGTOnlyInstalled = true;
        }
        // Defaults to -1 when no record exists. That value is outside the set checked below, so
        // the flag stays false.
        int appInstallType = wgtOnlyPref.getInt(packageName+"_preload",-1);
        int appType = getAppType(packageName, modelName);

        boolean isNeedToUninstallProvider = false;
        // This flag is used as is only on the 0/-1 path. Branches 2 to 6 replace it with whether
        // the host package is installed on this phone, and branch 8 passes false.
        if(  ( appInstallType == 6 ) ||
             ( appInstallType == 3 ) ||
             ( appInstallType == 5 ) ||
             ( appInstallType == 7 )  ){
            isNeedToUninstallProvider = true;
        }

        Log.d(TAG, "handleWappsUninstallSuccess(), isNeedToUninstallProvider = " + isNeedToUninstallProvider);

        SharedPreferences updateListPref = encContext.getSharedPreferences("updateAppList_tempfile",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = updateListPref.edit();

        SharedPreferences updateListSizePref = encContext.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor sizeEdit = updateListSizePref.edit();

        if(updateListPref.contains(packageName)){
            edit.remove(packageName);
            edit.apply();

            // The counter is stored as a string. It is decremented only while above zero, so "3"
            // becomes "2" and "0" stays "0". A non-numeric value makes parseInt throw out of the
            // method.
            String value = updateListSizePref.getString("app_update_tip_app_count_show",null);
            if( value != null ){
                int tmpvalue = Integer.parseInt(value);
                if(tmpvalue > 0){
                    tmpvalue--;
                    sizeEdit.putString("app_update_tip_app_count_show", String.valueOf(tmpvalue));
                    sizeEdit.apply();
                }
            }

            // Sent only when the package had a pending update entry. Both messages carry
            // isInstalled=false.
            Message msg = HMSetupHandler.getInstance().obtainMessage(9001);
            Bundle bundle = new Bundle();
            bundle.putString("isInstalled", "false");
            msg.setData(bundle);
            msg.sendToTarget();

            Message msg2 = HMSetupHandler.getInstance().obtainMessage(9002);
            Bundle bundle2 = new Bundle();
            bundle2.putString("isInstalled", "false");
            msg2.setData(bundle);
            msg2.sendToTarget();
        }

        // On non-Samsung phones the plugin's web UI is told directly which app id was deleted.
        if(!CommonUtils.isSamsungDevice()) {
            Intent intent = new Intent("com.samsung.android.gearOPlugin.WebViewUIControl.setDeleted");
            intent.putExtra("appID", packageName);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        }

        // For 9, the category comes from which per-model installed list holds the package: 1
        // clock, 2 wapp, 3 font, 4 TTS, 5 IME. If no list holds it, appType is 0 and no branch
        // runs, yet the result is still sent at the end.
        if( fromwhere == 2 ||
                ( fromwhere == 9 && appType == 1 ) ) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_CLOCKS");
            SharedPreferences prefsInstalledClock = encContext.getSharedPreferences(modelName + "_bnr_installed_clock_app",Context.MODE_PRIVATE);
            String hPackageName = prefsInstalledClock.getString(packageName, "empty");

            // Re-derived here, so the host-side package is treated as needing removal only if it
            // is actually installed on the phone.
            isNeedToUninstallProvider = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            Log.d(TAG, "handleWappsUninstallSuccess Clocks isNeedToUninstallProvider : " + isNeedToUninstallProvider);

            // update WatchFace list
            handleWatchfaceUninstallSuccess(packageName, deviceId);

            // Normalises 9 to the concrete origin, so the calls below and the final check see 2,
            // not 9.
            fromwhere = 2;

            uninstallProviderAndUpdateUI( packageName, isWGTOnlyInstalled, isNeedToUninstallProvider, hPackageName,
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);

            // The app list is updated unless the package was widget-only with no installed host
            // package.
            if( !isWGTOnlyInstalled || isNeedToUninstallProvider ) {
                updateAppListOnUninstalled( 2, packageName, 6, deviceId);
            }

            WallpaperManager.getInstance().removeHomeBackgroundXML(mDeviceId, packageName);
            Message msg = HMSetupHandler.getInstance().obtainMessage(1501);
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            bundle.putString("PackageName", packageName);
            msg.setData(bundle);
            msg.sendToTarget();

        }else if( fromwhere == 3 ||
                ( fromwhere == 9 && appType == 2 ) ){
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_WAPPS");
            SharedPreferences prefsInstalledWapp = encContext.getSharedPreferences(modelName + "_bnr_installed_wapp_app",Context.MODE_PRIVATE);
            String hPackageName = prefsInstalledWapp.getString(packageName, "empty");

            isNeedToUninstallProvider = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            Log.d(TAG, "handleWappsUninstallSuccess Wapps isNeedToUninstallProvider" + isNeedToUninstallProvider);

            // Same normalisation of 9 as in the clock branch.
            fromwhere = 3;
            uninstallProviderAndUpdateUI( packageName, isWGTOnlyInstalled, isNeedToUninstallProvider, hPackageName,
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);

            if( !isWGTOnlyInstalled || isNeedToUninstallProvider ) {
                updateAppListOnUninstalled(3, packageName, 2, deviceId);
            }

            Intent intent = new Intent("android.intent.action.GEAR_APP_REMOVED");
            intent.putExtra("gearapp", true);
            intent.putExtra("package", packageName);
            Log.d(TAG, "[wapps] gearapp " + packageName + " removed.....");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);

        }else if( fromwhere == 4 ||
                ( fromwhere == 9 && appType == 3 ) ){
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_FONTS");
            SharedPreferences prefsInstalledFont = encContext.getSharedPreferences(modelName + "_bnr_installed_font_app",Context.MODE_PRIVATE);
            String hPackageName = prefsInstalledFont.getString(packageName, "empty");

            isNeedToUninstallProvider = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            Log.d(TAG, "handleWappsUninstallSuccess Wapps isNeedToUninstallProvider" + isNeedToUninstallProvider);

            // Same normalisation of 9 as in the clock branch.
            fromwhere = 4;
            uninstallProviderAndUpdateUI( packageName, isWGTOnlyInstalled, isNeedToUninstallProvider, hPackageName,
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);

        }else if( fromwhere == 5 ||
                ( fromwhere == 9 && appType == 4 ) ){
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_TTS");
            SharedPreferences prefsInstalledTTS = encContext.getSharedPreferences(modelName + "_bnr_installed_tts_app",Context.MODE_PRIVATE);
            String hPackageName = prefsInstalledTTS.getString(packageName, "empty");

            isNeedToUninstallProvider = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            Log.d(TAG, "handleWappsUninstallSuccess TTS isNeedToUninstallProvider" + isNeedToUninstallProvider);

            // Same normalisation of 9 as in the clock branch.
            fromwhere = 5;
            uninstallProviderAndUpdateUI( packageName, isWGTOnlyInstalled, isNeedToUninstallProvider, hPackageName,
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);

        }else if( fromwhere == 6 ||
                ( fromwhere == 9 && appType == 5 ) ){
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_IME");
            SharedPreferences prefsInstalledIME = encContext.getSharedPreferences(modelName + "_bnr_installed_ime_app",Context.MODE_PRIVATE);
            String hPackageName = prefsInstalledIME.getString(packageName, "empty");

            isNeedToUninstallProvider = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            Log.d(TAG, "handleWappsUninstallSuccess IME isNeedToUninstallProvider" + isNeedToUninstallProvider);

            // Same normalisation of 9 as in the clock branch.
            fromwhere = 6;
            uninstallProviderAndUpdateUI( packageName, isWGTOnlyInstalled, isNeedToUninstallProvider, hPackageName,
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);

        }else if( fromwhere == 8 ){
            // Preloaded apps have no host mapping here. They are passed as widget-only, with no
            // provider and host name "empty".
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_PRELOAD");
            uninstallProviderAndUpdateUI( packageName, true, false, "empty",
                    deviceId, UnInstall_Intiated_from_Gear, fromwhere);
            updateAppListOnUninstalled(3, packageName, 2, deviceId);

        }else if( fromwhere == 1 ){
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_APPLICATION_MANAGER");
            // The stored origin is cleared, so a later uninstall of the same package starts from
            // 0.
            prefsUninstallFrom.edit().remove(packageName).apply();

            SharedPreferences prefsInstalledClock = encContext.getSharedPreferences(modelName + "_bnr_installed_clock_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledWapp = encContext.getSharedPreferences(modelName + "_bnr_installed_wapp_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledFont = encContext.getSharedPreferences(modelName + "_bnr_installed_font_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledTTSapp = encContext.getSharedPreferences(modelName + "_bnr_installed_tts_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledIMEapp = encContext.getSharedPreferences(modelName + "_bnr_installed_ime_app",Context.MODE_PRIVATE);

            String clockHpackageName = prefsInstalledClock.getString(packageName, "empty");
            String wappHPackageName = prefsInstalledWapp.getString(packageName, "empty");
            String fontHPackageName = prefsInstalledFont.getString(packageName,"empty");
            String ttsHPackageName = prefsInstalledTTSapp.getString(packageName, "empty");
            String imeHPackageName = prefsInstalledIMEapp.getString(packageName, "empty");

            // Lists are checked in the same order as getAppType, and only the first mapping found
            // is removed. The widget-only record is handled separately with the true flag.
            if( !clockHpackageName.equals("empty") ){
                removeWgtData( deviceId, clockHpackageName, false );
            }else if( !wappHPackageName.equals("empty") ){
                removeWgtData( deviceId, wappHPackageName, false );
            }else if( !fontHPackageName.equals("empty") ){
                removeWgtData( deviceId, fontHPackageName, false );
            }else if( !ttsHPackageName.equals("empty") ){
                removeWgtData( deviceId, ttsHPackageName, false );
            }else if( !imeHPackageName.equals("empty") ){
                removeWgtData( deviceId, imeHPackageName, false );
            }
            if(isWGTOnlyInstalled){
                removeWgtData(deviceId, packageName, true);
            }
            updateAppListOnUninstalled(fromwhere, packageName, appType, deviceId);

        }else if (fromwhere == 0 || fromwhere == -1){
            Log.d(TAG, "reserved uninstallation done, package name = " + packageName);
            // The stored origin is cleared, so a later uninstall of the same package starts from
            // 0.
            prefsUninstallFrom.edit().remove(packageName).apply();

            String hPackageName = "empty";

            SharedPreferences prefsInstalledClock = encContext.getSharedPreferences(modelName + "_bnr_installed_clock_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledWapp = encContext.getSharedPreferences(modelName + "_bnr_installed_wapp_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledFont = encContext.getSharedPreferences(modelName + "_bnr_installed_font_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledTTSapp = encContext.getSharedPreferences(modelName + "_bnr_installed_tts_app",Context.MODE_PRIVATE);
            SharedPreferences prefsInstalledIMEapp = encContext.getSharedPreferences(modelName + "_bnr_installed_ime_app",Context.MODE_PRIVATE);

            String clockHpackageName = prefsInstalledClock.getString(packageName, "empty");
            String wappHPackageName = prefsInstalledWapp.getString(packageName, "empty");
            String fontHPackageName = prefsInstalledFont.getString(packageName,"empty");
            String ttsHPackageName = prefsInstalledTTSapp.getString(packageName, "empty");
            String imeHPackageName = prefsInstalledIMEapp.getString(packageName, "empty");

            // Same first-match order as getAppType. If no list holds the package, hPackageName
            // keeps "empty".
            if( !clockHpackageName.equals("empty") ){
                hPackageName = clockHpackageName;
            }else if( !wappHPackageName.equals("empty") ){
                hPackageName = wappHPackageName;
            }else if( !fontHPackageName.equals("empty")){
                hPackageName = fontHPackageName;
            }else if( !ttsHPackageName.equals("empty")){
                hPackageName = ttsHPackageName;
            }else if( !imeHPackageName.equals("empty")){
                hPackageName = imeHPackageName;
            }

            if(isWGTOnlyInstalled){
                removeWgtData(deviceId, packageName, true);
            }
            // This path does not re-check the phone, so host data removal follows the flag
            // computed from the install type at the top.
            if(!isWGTOnlyInstalled || isNeedToUninstallProvider ){
                removeWgtData( deviceId, hPackageName, false );
            }

            updateAppListOnUninstalled(fromwhere, packageName, appType, deviceId);

            wgtOnlyPref = encContext.getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            // The defaults mark optional keys, which are removed below only when present.
            int previous_Preload = wgtOnlyPref.getInt(packageName + "_previous_preload", -1);
            String appUpdateVersionName = wgtOnlyPref.getString(packageName + "_appUpdateVersionName", null);
            String appUpdateVersion = wgtOnlyPref.getString(packageName + "_appUpdateVersion", null);

            // All per-package widget-only keys are dropped, so the _appId lookup at the top sees
            // "empty" again on the next call.
            SharedPreferences.Editor wgtOnlyEditor = wgtOnlyPref.edit();
            wgtOnlyEditor.remove(packageName + "_appId");
            wgtOnlyEditor.remove(packageName + "_appVersion");
            wgtOnlyEditor.remove(packageName + "_appVersionName");
            wgtOnlyEditor.remove(packageName + "_installedAppName");
            wgtOnlyEditor.remove(packageName + "_isNew");
            wgtOnlyEditor.remove(packageName + "_preload");

            if(previous_Preload != -1){
                wgtOnlyEditor.remove(packageName + "_previous_preload");
            }

            if(appUpdateVersionName != null){
                wgtOnlyEditor.remove(packageName + "_appUpdateVersionName");
            }

            if(appUpdateVersion != null){
                wgtOnlyEditor.remove(packageName + "_appUpdateVersion");
            }

            wgtOnlyEditor.remove(packageName + "_packageType");
            wgtOnlyEditor.apply();

            Log.d(TAG,"UnInstall_Intiated_from_Gear :"+UnInstall_Intiated_from_Gear);
            // Progress goes to the install handler only for uninstalls not started from the Gear.
            // State 0 is sent before result 0. Both name the host package when a provider was
            // needed, otherwise the watch package.
            if(mInstallHandler != null && !UnInstall_Intiated_from_Gear ) {
                Message msgForSuccess = mInstallHandler.obtainMessage(2503);
                Bundle dataForSuccess = new Bundle();
                if(!isNeedToUninstallProvider) {
                    dataForSuccess.putString("hPackageName", packageName);
                }else{
                    dataForSuccess.putString("hPackageName", hPackageName);
                }
                dataForSuccess.putInt("state", 0);
                msgForSuccess.setData(dataForSuccess);
                Log.d(TAG,"MESSAGE_BAPP_UNINSTALLING_STATE :0");
                mInstallHandler.sendMessage(msgForSuccess);

                msgForSuccess = mInstallHandler.obtainMessage(2504);
                dataForSuccess = new Bundle();
                if(!isNeedToUninstallProvider) {
                    dataForSuccess.putString("hPackageName", packageName);
                }else{
                    dataForSuccess.putString("hPackageName", hPackageName);
                }
                dataForSuccess.putInt("returnCode", 0);
                msgForSuccess.setData(dataForSuccess);
                Log.d(TAG,"MESSAGE_BAPP_UNINSTALL_RESULT :0");
                mInstallHandler.sendMessage(msgForSuccess);
            }
        }

        // Reserved uninstalls (0 and -1) are not reported here. Their only report is through the
        // install handler above.
        if(fromwhere != 0 &&
                fromwhere != -1)
            sendUninstallResult(packageName, UnInstall_Intiated_from_Gear);

        mIRepository.removeBackupAppListData(packageName,deviceId);

    }

    /**
     * Returns the category of the first per-model installed list that maps the package: clock 1,
     * wapp 2, font 3, TTS 4, IME 5, or 0 when none does. This order decides the result when a
     * package appears in several lists.
     */
    private int getAppType(String packageName, String modelName) {
        int appType = 0;
        Context encContext = FileEncryptionUtils.getEncryptionContext( HMApplication.getAppContext() );

        SharedPreferences prefsInstalledClock = encContext.getSharedPreferences(modelName + "_bnr_installed_clock_app",Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledWapp = encContext.getSharedPreferences(modelName + "_bnr_installed_wapp_app",Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledFont = encContext.getSharedPreferences(modelName + "_bnr_installed_font_app",Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledTTSapp = encContext.getSharedPreferences(modelName + "_bnr_installed_tts_app",Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledIMEapp = encContext.getSharedPreferences(modelName + "_bnr_installed_ime_app",Context.MODE_PRIVATE);

        String clockHpackageName = prefsInstalledClock.getString(packageName, "empty");
        String wappHPackageName = prefsInstalledWapp.getString(packageName, "empty");
        String fontHPackageName = prefsInstalledFont.getString(packageName,"empty");
        String ttsHPackageName = prefsInstalledTTSapp.getString(packageName, "empty");
        String imeHPackageName = prefsInstalledIMEapp.getString(packageName, "empty");

        if( !clockHpackageName.equals("empty") ){
            appType = 1;
        }else if( !wappHPackageName.equals("empty") ){
            appType = 2;
        }else if( !fontHPackageName.equals("empty")){
            appType = 3;
        }else if( !ttsHPackageName.equals("empty")){
            appType = 4;
        }else if( !imeHPackageName.equals("empty")){
            appType = 5;
        }
        Log.d(TAG, "getAppType() :" + appType);
        return appType;
    }
}
