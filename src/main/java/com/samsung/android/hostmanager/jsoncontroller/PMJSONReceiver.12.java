package com.samsung.android.hostmanager.jsoncontroller;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.util.ArrayList;
import org.json.JSONObject;

public class PMJSONReceiver extends JSONReceiver2 {
    private static final String TAG = PMJSONReceiver.class.getSimpleName();
    long nExeTime;

    private void handleInstallHostAppRequest(JSONObject data, String deviceID) {
        String[] tempStringspmDeeplinkURL;
        Log.d(TAG, "handleInstallHostAppRequest()");

        Msg msg = PMMessage.MGR_INSTALL_HOST_APP_REQ;
        String mPkagName = (String) JSONUtil.fromJSON(data, "pkg_name");
        String mDeeplinkURL = (String) JSONUtil.fromJSON(data, "deeplink_url");
        String mApptype = (String) JSONUtil.fromJSON(data, "download_type");

        String appID = null;

        if (mDeeplinkURL.startsWith("samsungapps://")){
            tempStringspmDeeplinkURL = mDeeplinkURL.split("/");
            appID = tempStringspmDeeplinkURL[tempStringspmDeeplinkURL.length - 1];
            Log.d(TAG, "deeplinkappidparse:" + appID);

            if (CommonUtils.isSamsungDevice()) {
                if (CommonUtils.isDisabledSamsungApps(HMApplication.getAppContext()) == 0) {
                    Intent disablesamsungAppsIntent = new Intent("com.samsung.android.gearOplugin.samsungApps_disabled");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , disablesamsungAppsIntent);
                    return;
                }
                mDeeplinkURL += "?source=gmfromgear";
            }
        } else if (mDeeplinkURL.startsWith("GearApps://")) {
            Log.d(TAG, "handleInstallHostAppRequest(), GearApps case.");
            openGalaxyAppStoreFromGearStore(mDeeplinkURL, deviceID);
            return;
        }

        Log.d(TAG, "handleInstallHostAppRequest() Response from WMS : mPkagName = " + mPkagName
                + ", mDeeplinkURL = " + mDeeplinkURL + ", mApptype = " + mApptype);

        // block the double execution
        if(System.currentTimeMillis() - nExeTime < 700){
            Log.d(TAG, "handleInstallHostAppRequest blocked doulbe execution:");
            Log.d(TAG, "System.currentTimeMillis() - nExeTime = " +
                    (System.currentTimeMillis() - nExeTime) );
            nExeTime = System.currentTimeMillis();
            JSONObject json = MsgUtil.toJSON(PMMessage.MGR_INSTALL_HOST_APP_RES,
                    deviceID,
                    "true");
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
            return;
        }

        nExeTime = System.currentTimeMillis();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("isGear", true);

        if ("phone".equalsIgnoreCase(mApptype)) { // Phone type
            intent.setData(Uri.parse(mDeeplinkURL));

            if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 4000_00000)) {
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);            }

            try {
                registerWakeUpReceiver();
                CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                HMApplication.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, "menu_samsungapps ActivityNotFoundException");
                Intent nomarketAppExistIntent = new Intent(
                        "com.samsung.android.gearOplugin.nomarketapp_exists");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , nomarketAppExistIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "menu_samsungapps Exception");
            }
        } else {
            if (!CommonUtils.isSamsungDevice()) {
                Log.d(TAG, "Non-Samusng device launching the webstore");

                Intent launchWebStore = new Intent("com.samsung.android.gearOplugin.Launch_WEBSTORE");
                launchWebStore.putExtra("deviceId", deviceID);

                if (appID != null) {
                    launchWebStore.putExtra("appID", appID);
                    Log.d(TAG, "deeplinkappidparse_intentcheck:" + appID);
                }

                if(mDeeplinkURL.contains("categorylist")){
                    tempStringspmDeeplinkURL = mDeeplinkURL.split("/");
                    String categoryID = tempStringspmDeeplinkURL[tempStringspmDeeplinkURL.length - 1];
                    launchWebStore.putExtra("categoryID", categoryID);
                    Log.d(TAG, "deeplinkappidparse_intentcheck:" + categoryID);
                }

                registerWakeUpReceiver();
                CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , launchWebStore);
            } else {
                String gearPlatformVersion = StatusUtils.getGearOSVersion(deviceID);        // gear platform ver
                Log.d(TAG, "Device Platform Version: " + gearPlatformVersion);

                String fakeModel = StatusUtils.getGearFakeModel(deviceID);                // gear model FakeModel
                Log.d(TAG, "Fake model name: " + fakeModel);

                if ("".equals(fakeModel) || "".equals(gearPlatformVersion)) {
                    Log.d(TAG, "do not send the modelName to server.Don't start Samsung Apps Store.");
                    Log.d(TAG, "Essential Information is missing. Don't start Samsung Apps Store.");
                } else {
                    intent.setData(Uri.parse(mDeeplinkURL));
                    intent.putExtra("fakeModel", fakeModel);
                    intent.putExtra("GOSVERSION", gearPlatformVersion);
                    intent.putExtra("type", "watchface");

                    if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(),
                            4000_00000)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }

                    try {
                        registerWakeUpReceiver();
                        CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                        HMApplication.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Log.d(TAG, "menu_samsungapps ActivityNotFoundException");
                        Intent nomarketAppExistIntent = new Intent(
                                "com.samsung.android.gearOplugin.nomarketapp_exists");
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , nomarketAppExistIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "menu_samsungapps Exception");
                    }
                }
            }
        }

        JSONObject json = MsgUtil.toJSON(PMMessage.MGR_INSTALL_HOST_APP_RES,
                deviceID,
                "true");
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    private void openGalaxyAppStoreFromGearStore(String deepLink, String deviceID) {
        Log.d(TAG, "openGalaxyAppStoreFromGearStore()");

        String type = null;
        if (deepLink != null) {
            String[] tempStringspmDeeplinkURL = deepLink.split("/");
            type = tempStringspmDeeplinkURL[tempStringspmDeeplinkURL.length - 1];
            Log.d(TAG, "openGalaxyAppStoreFromGearStore() type : " + type);
        }

        if (CommonUtils.isSamsungDevice()) {
            if (CommonUtils.isDisabledSamsungApps(HMApplication.getAppContext()) == 0) {
                Intent disablesamsungAppsIntent = new Intent(
                        "com.samsung.android.gearOplugin.samsungApps_disabled");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , disablesamsungAppsIntent);
            } else if (type != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                String gearPlatformVersion = StatusUtils.getGearOSVersion(deviceID);        // gear platform ver
                Log.d(TAG, "Device Platform Version: " + gearPlatformVersion);

                String fakeModel = StatusUtils.getGearFakeModel(deviceID);                // gear model FakeModel
                intent.putExtra("fakeModel", fakeModel);
                intent.putExtra("GOSVERSION", gearPlatformVersion);
                Log.d(TAG, "openGalaxyAppStoreFromGearStore() Fake model name: " + fakeModel);

                if ("Watch".equalsIgnoreCase(type)) {
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() Watch ");
                    intent.putExtra("type", "watchface");
                    if(CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext() , 4200_00000)){
                        intent.setData(Uri.parse("samsungapps://GearMain/6?source=gmfromgear"));
                        Log.d(TAG, "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://GearMain/6?source=gmfromgear");
                    } else{
                        intent.setData(Uri.parse("samsungapps://categorylist/0000004252/?source=gmfromgear"));
                        Log.d(TAG, "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://categorylist/0000004252/?source=gmfromgear");
                    }
                } else {
                    intent.setData(Uri.parse("samsungapps://GearMain/0?source=gmfromgear"));
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://GearMain/0?source=gmfromgear");
                }

                if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(),
                        4000_00000)) {
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                try {
                    registerWakeUpReceiver();
                    CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                    HMApplication.getAppContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() ActivityNotFoundException");
                    Intent nomarketAppExistIntent = new Intent(
                            "com.samsung.android.gearOplugin.nomarketapp_exists");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , nomarketAppExistIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() Exception");
                }
            } else {
                Log.d(TAG, "openGalaxyAppStoreFromGearStore() type is null.");
            }

        } else {
            Log.d(TAG, "openGalaxyAppStoreFromGearStore() nonsamsung case.");
            Intent launchWebStore = new Intent("com.samsung.android.gearOplugin.Launch_WEBSTORE");

            launchWebStore.putExtra("deviceId", deviceID);

            if ("Watch".equalsIgnoreCase(type)) {
                launchWebStore.putExtra("categoryID", "0000004252");
            }
            registerWakeUpReceiver();
            CommonUtils.wakeUpScreen(HMApplication.getAppContext());
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext() , launchWebStore);
        }
    }

    private void registerWakeUpReceiver() {
        Log.d(TAG, "registerWakeUpReceiver");
        IntentFilter wakeUpFilter = new IntentFilter();
        wakeUpFilter.addAction(Intent.ACTION_SCREEN_ON);
        HMApplication.getAppContext().registerReceiver(wUpReceiver, wakeUpFilter);
    }

    public void handleUninstallHostAppRequest(JSONObject data, String deviceId) {
        Msg message = PMMessage.MGR_WAPPS_UNINSTALL_REQ;
        Log.i(TAG, "handleUninstallHostAppRequest message " + message);
        String bPackageName = (String) JSONUtil.fromJSON(data, "packageName");
        String companion_packageName = (String) JSONUtil.fromJSON(data, "companion_packageName");
        String modelName =  PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        removeWidget(deviceId, bPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest bPackageName :" + bPackageName);

        boolean UnInstall_Intiated_from_Gear = true;
        SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(modelName + "_" + "bnr_installed_clock_app", 0);

        SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(modelName + "_" + "bnr_installed_wapp_app", 0);

        SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(modelName + "_" + "bnr_installed_font_app", 0);

        SharedPreferences prefsInstalledTTSapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(modelName + "_" + "bnr_installed_tts_app", 0);

        SharedPreferences prefsInstalledIMEapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                .getSharedPreferences(modelName + "_" + "bnr_installed_ime_app", 0);

        String clockHpackageName = prefsInstalledClock.getString(bPackageName, "empty");
        String wappHPackageName = prefsInstalledWapp.getString(bPackageName, "empty");
        String fontHPackageName = prefsInstalledFont.getString(bPackageName, "empty");
        String ttsHPackageName = prefsInstalledTTSapp.getString(bPackageName, "empty");
        String imeHPackageName = prefsInstalledIMEapp.getString(bPackageName, "empty");
        Log.d(TAG, "handleUninstallHostAppRequest clockHpackageName= " + clockHpackageName);
        Log.d(TAG, "handleUninstallHostAppRequest wappHPackageName= " + wappHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest fontHPackageName= " + fontHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest ttsHPackageName= " + ttsHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest imeHPackageName= " + imeHPackageName);

        if (clockHpackageName != "empty") {
            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
            ed.putInt(bPackageName, 2);
            ed.apply();
        } else if (wappHPackageName != "empty") {
            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
            ed.putInt(bPackageName, 3);
            ed.apply();
        } else if (fontHPackageName != "empty") {
            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
            ed.putInt(bPackageName, 4);
            ed.apply();
        } else if (ttsHPackageName != "empty") {
            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
            ed.putInt(bPackageName, 5);
            ed.apply();
        } else if (imeHPackageName != "empty") {
            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                    .getSharedPreferences("uninstall_from_where", 0);
            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
            ed.putInt(bPackageName, 6);
            ed.apply();
        } else {
            Log.d(TAG, "handleUninstallHostAppRequest, not have the fromwhere. search from setupManager.");
            boolean isPackageexisted = false;
            SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
            ArrayList<MyAppsSetup> myAppsSetupList = setupManager.getMyAppsSetupList();
            if (myAppsSetupList != null && myAppsSetupList.size() != 0) {
                for (int i = 0; i < myAppsSetupList.size(); i++) {
                    Log.d(TAG, myAppsSetupList.get(i).getPackageName() + " "
                            + bPackageName + " ");
                    if (myAppsSetupList.get(i).getPackageName().equals(bPackageName)) {
                        SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                                .getSharedPreferences("uninstall_from_where", 0);
                        SharedPreferences.Editor ed = prefsUninstallFrom.edit();
                        ed.putInt(bPackageName, 3);
                        ed.apply();
                        Log.d(TAG, "handleUninstallHostAppRequest," + bPackageName + " in wappList.");
                        isPackageexisted = true;
                        break;
                    }
                }
            }

            if (!isPackageexisted) {
                ArrayList<ClocksSetup> clocksSetupArrayList = setupManager.getClockSetupList();
                if (clocksSetupArrayList != null && clocksSetupArrayList.size() != 0) {
                    for (int i = 0; i < clocksSetupArrayList.size(); i++) {
                        if (clocksSetupArrayList.get(i).getPackageName().equals(bPackageName)) {
                            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                                    .getSharedPreferences("uninstall_from_where", 0);
                            SharedPreferences.Editor ed = prefsUninstallFrom.edit();
                            ed.putInt(bPackageName, 2);
                            ed.apply();
                            Log.d(TAG, "handleUninstallHostAppRequest," + bPackageName + " in clockList.");
                            break;
                        }
                    }
                }
            }
        }

        if (bPackageName != null) {
            try {
                handleWappsUninstallSuccess(bPackageName, deviceId, UnInstall_Intiated_from_Gear, companion_packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
