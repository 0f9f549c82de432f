package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import org.json.JSONObject;

public class PMJSONReceiver extends JSONReceiver2 {

    private String CID;
    private boolean loginRequired = false;

    private static final String TAG = PMJSONReceiver.class
            .getSimpleName();
    /**
     * Broadcasts a request to show the forced Wi-Fi Direct install dialog, including the mapped
     * host package. Nothing is sent if the application context is null.
     */
    private void showForceWifiDirectInstallDialog(String consumerPackageName, String installFilePath, String deviceId, int from) {
        Log.d(TAG, "showForceWifiConnectDialog(): "  + "consumerPackageName: " + consumerPackageName
                + ", installFilePath:" + installFilePath + ", deviceId: " + deviceId + ", from: " + from);
        Context context = HMApplication.getAppContext();
        if (context != null ) {
            // "empty" is the sentinel for a consumer with no host mapping, and it is sent on as
            // is.
            String hPackageName = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(
                    "dummy_apk_installed",
                    Context.MODE_PRIVATE).getString(consumerPackageName, "empty");

            Intent forceWifiDirectIntent = new Intent("com.samsung.android.gearoplugin.SHOW_FORCE_WIFI_DIRECT_INSTALL_DIALOG");
            Bundle bundle = new Bundle();
            bundle.putString("consumer_package_name", consumerPackageName);
            bundle.putString("hPackageName", hPackageName);
            bundle.putString("force_wifi_install_deviceId", deviceId);
            bundle.putInt("from", from);
            forceWifiDirectIntent.putExtras(bundle);
            BroadcastHelper.sendBroadcast(context, forceWifiDirectIntent);
        } else {
            Log.d(TAG, "HMApplication context is null, can't send braodcast intent for force wifi direct isntall");
        }
    }


    /**
     * Sends the privilege info list request with the current default locale.
     */
    public void requestsendPermissionForJSONRequest(String deviceID, String permissionString, String cID, boolean callLoginRequired) {
        Log.d(TAG, "requestsendPermissionForJSONRequest:: "+permissionString+" CID:: "+cID);
        // These fields are overwritten on every request, so only the latest CID and login flag are
        // kept.
        CID = cID;
        loginRequired = callLoginRequired;
        // Splits on the literal two-character separator "||", so "a||b" yields ["a", "b"];
        // trailing empty pieces are dropped by split, and a null permissionString throws here.
        String []stringPermissionArray = permissionString.split("\\|\\|");
        String locale = Locale.getDefault().toString();
        Log.d(TAG, "Locale value is:: "+locale);
        JSONObject json = MsgUtil.toJSON(PMMessage.PRIVILEGE_INFO_LIST_REQ, deviceID, locale, JSONUtil.getJSONArray(stringPermissionArray));
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Resolves the host-side and wearable-side package names, records where the uninstall came
     * from, then either asks the wearable to uninstall or, with no connection, notifies the user
     * and may remove the host app.
     */
    public void requestUninstallAppToWearable(String deviceId, String packageName, int from) {
        Log.d(TAG, ": requestUninstallAppToWearable(" + deviceId + ", " + packageName + ", " + from + ")");

        String modelName = PrefUtils.getPreferenceWithFilename(
                HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                modelName + "_"  + "bnr_installed_clock_app",
                Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                modelName + "_"  + "bnr_installed_wapp_app",
                Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                modelName + "_"  + "bnr_installed_font_app",
                Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledTTSapp= FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                modelName + "_"  + "bnr_installed_tts_app",
                Context.MODE_PRIVATE);
        SharedPreferences prefsInstalledIMEapp= FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                modelName + "_"  + "bnr_installed_ime_app",
                Context.MODE_PRIVATE);


        String clockPackageName = prefsInstalledClock.getString(packageName, "empty");
        String wappPackageName = prefsInstalledWapp.getString(packageName, "empty");
        String fontPackageName = prefsInstalledFont.getString(packageName, "empty");
        String ttsPackageName = prefsInstalledTTSapp.getString(packageName, "empty");
        String imePackageName = prefsInstalledIMEapp.getString(packageName, "empty");

        String bPackageName = packageName;
        String hPackageName=packageName;
        // When from is 1, packageName is the host-side name and the lookups give the wearable-side
        // name; otherwise packageName is the wearable-side name and the lookups give the host-side
        // one. The first category with a mapping wins, in the order clock, wapp, font, tts, ime.
        // With no mapping, both names stay packageName.
        if( from == 1) {
            hPackageName = packageName;

            if (!clockPackageName.equals("empty")) {
                bPackageName = clockPackageName;
            } else if (!wappPackageName.equals("empty")) {
                bPackageName = wappPackageName;
            } else if (!fontPackageName.equals("empty")) {
                bPackageName = fontPackageName;
            } else if (!ttsPackageName.equals("empty")) {
                bPackageName = ttsPackageName;
            } else if (!imePackageName.equals("empty")) {
                bPackageName = imePackageName;
            }
            Log.d(TAG, ": Uninstallation from ApplicationManager,  BpackageName: " + bPackageName);

        } else {
            bPackageName = packageName;

            if (!clockPackageName.equals("empty")) {
                hPackageName = clockPackageName;
            } else if (!wappPackageName.equals("empty")) {
                hPackageName = wappPackageName;
            } else if (!fontPackageName.equals("empty")) {
                hPackageName = fontPackageName;
            }else if (!ttsPackageName.equals("empty")) {
                hPackageName = ttsPackageName;
            }else if (!imePackageName.equals("empty")) {
                hPackageName = imePackageName;
            }
            Log.d(TAG, ": Uninstallation from Plugin UI,  HpackageName: " + hPackageName);

        }

        final String uninstall_from_preference_key = "uninstall_from_where";
        final SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                uninstall_from_preference_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefsUninstallFrom.edit();
        // The origin is keyed by the wearable-side name, so a later result for that package can be
        // matched to where the uninstall started.
        ed.putInt(bPackageName, from);
        ed.apply();

        // Uninstalls with from 0 are not added to the pending-finish set.
        if( from != 0 ) {
            final String uninstall_finish_checker_key = "bside_uninstall_finish_checker";
            SharedPreferences prefsUninstallChecker = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                            uninstall_finish_checker_key, Context.MODE_PRIVATE);
            SharedPreferences.Editor edUninstallChecker = prefsUninstallChecker.edit();
            // The set returned by getStringSet must not be modified, so its entries are copied
            // into a fresh set before adding, and the new set is what gets stored.
            Set<String> set_origin = prefsUninstallChecker.getStringSet("packageName",new HashSet<String>());
            Set<String> set_update = new HashSet<String>();
            for (String name: set_origin) {
                Log.d(TAG, "requestUninstallAppToWearable(), name: " + name + " in [set_origin] updating to [set_update]");
                set_update.add(name);
            }
            Log.d(TAG, "requestUninstallAppToWearable(), bside_uninstall_finish_checker-->pending_count = "
                    +set_update.size());

            // The set holds unique names, so repeating a pending uninstall does not raise the
            // count.
            set_update.add(bPackageName);
            edUninstallChecker.putStringSet("packageName", set_update);
            edUninstallChecker.apply();
        }

        // A null, blank, or all-zero address is treated as no connected device, so the request is
        // not sent and the failure path below runs instead.
        if (deviceId != null && !deviceId.trim().isEmpty() && !deviceId.contains("00:00:00:00:00:00")) {
            //device is there and is connected
            Log.d(TAG, "requestUninstallAppToWearable(), Sending request for uninstallation to B side...");
            JSONSender.getInstance().sendNotSecureMessage(MsgUtil.toJSON(PMMessage.MGR_WAPPS_UNINSTALL_REQ, deviceId, bPackageName, "null").toString());
        } else {
            //device is not there or is not connected
            Log.d(TAG, "Uninstallation of bPackage: " + bPackageName + " can't be done as device is not connected, it will be uninstalled on next connection.");
            String noti = HMApplication.getAppContext().getString(R.string.uninstall_fail_dueto_connection_lost);
            Bundle bun = new Bundle();
            bun.putString("notiMessage", noti);

            Intent popupIntent = new Intent("com.samsung.android.gearoplugin.ACTION_UNINSTALL_FAIL_NO_CONNECTION");
            popupIntent.putExtras(bun);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),popupIntent);

            SharedPreferences wgtOnlyPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                    modelName + "_" + "bnr_installed_wgt_only_app",
                    Context.MODE_PRIVATE);
            String appId = wgtOnlyPref.getString(bPackageName+ "_appId", "empty");
            boolean isWGTInApkApp = false;
            // A missing appId entry counts as a WGT-in-APK app.
            isWGTInApkApp = appId.equals("empty") ? true:false;
            int appInstallType = wgtOnlyPref.getInt(bPackageName + "_preload", -1);
            boolean isNeedToUninstallProvider = false;
            // Only the preload values 3, 5, 6 and 7 qualify; a missing entry reads as -1 and never
            // matches.
            isNeedToUninstallProvider = appInstallType == 6
                    || appInstallType == 3
                    || appInstallType == 5
                    || appInstallType == 7 ? true:false;

            Log.d(TAG, "requestUninstallAppToWearable(), isNeedToUninstallProvider = " + isNeedToUninstallProvider);

            // The host app is removed only when the device is unreachable and the uninstall came
            // from neither 0 nor 1.
            if ((isWGTInApkApp || isNeedToUninstallProvider)
                    && (from != 1)
                    && from != 0){
                //Need to uninstall host app as well.
                if( !hPackageName.equals("empty") ) {
                    Log.d(TAG, "Uninstalling " + hPackageName + " on host device first (by launching uninstall intent).");
                    // Removal goes ahead only if the host package is a consumer of this wearable
                    // package.
                    if(CommonUtils.isConsumerOfCompanion(HMApplication.getAppContext(), bPackageName, hPackageName)) {
                            removeProviderApp(hPackageName);
                    } else{
                        Log.d(TAG, "handleWappsUninstallSuccess : is not consumer of this companion");
                    }
                } else {
                    Log.d(TAG, "requestUninstallAppToWearable(), invalid hPackageName during uninstallation.");
                }
            }
        }
    }

    /**
     * Handles the install result. On success it tells the wearable to launch the installed class.
     */
    private void  handleWappsInstallResultResponseTPKInstall(JSONObject data, String deviceID, String singleId) throws Exception {
        Log.d(TAG, "handleWappsInstallResultResponseTPKInstall()");
        Msg msg = PMMessage.MGR_WAPPS_INSTALL_RES;
        String result = "";

        // Only a returncode of 1 counts as success. A missing returncode makes the Integer
        // unboxing throw, and the exception reaches the caller.
        int returnCode = (Integer) JSONUtil.fromJSON(data, "returncode");
        if (returnCode == 1) {
            // Installation is successful.
            String className = (String) JSONUtil.fromJSON(data, "classname");
            Log.d(TAG, "handleWappsInstallResultResponse(), installedClassName = " + className);

            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPCONTROL_IND, className, singleId );
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
            result = "success";
            Log.d(TAG, "sendResultToIssueTracker, result = " + result);
        }else {
            // Installation failed
            result = "fail";
            Log.d(TAG, "handleWappsInstallResultResponse(), Installation failed.");
        }
        // The result is reported on both outcomes.
        sendResultToIssueTracker(result);
    }

    /**
     * Broadcasts the install result and then clears the stored TPK install state.
     */
    private void sendResultToIssueTracker(String result){
        Intent intent = new Intent("com.samsung.android.samsunggear.result.tpkinstall");
        intent.putExtra("result", result);
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("TPK_INSTALL_ACTION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clears every entry in the TPK_INSTALL_ACTION file, not only those of this install.
        editor.clear();
        editor.apply();
        Log.d(TAG, "onDataAvailable() sendResultToIssueTracker  sendBroadCast to IssueTracker " );
    }

}
