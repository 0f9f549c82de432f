package com.samsung.android.hostmanager.jsoncontroller;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.br.RestoreManager;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.pushService.PushService;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setting.SettingManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMJSONReceiver extends JSONReceiver2 {

    private static ArrayList<CompanionApplication> companionAppList;
    private static final String TAG = PMJSONReceiver.class.getSimpleName();
    private String mDeviceId;
    private static boolean mSkipDeepLink = false;
    private JSONArray privilegeReturnArray = null;
    private SendPingMassgeHandler mPingHandler = null;
    private PingCoundThread mPingCountThread = null;

    @Override
    public void onDataAvailable(final String deviceId, final String msgId, String msgFrom, final JSONObject data) {

    	if (msgId.equals(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId())) {
    		Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE");
            // Skip reserved installation while a restore is running
            RestoreManager restoreManager = null;
            try {
                IBackupRestoreManager backupRestoreManager = ManagerUtils.getBackupRestoreManager(deviceId);
                if(backupRestoreManager != null) {
                    restoreManager = backupRestoreManager.getRestoreManager();
                }else {
                    Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE backupRestoreManager is null");
                }
                if (restoreManager != null && restoreManager.isRunning()) {
                    Log.d(TAG, "onDataAvailable() Backup and restore is running");
                }else {
                    handleReservedAppInstallation(deviceId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }

            handleReservedAppUninstallation(deviceId);
            handleCompanionAppConnectionReset(deviceId, true);

    	}

        if (msgId.equals(PMMessage.MGR_GEARSTORE_PRIVILEGE_STRING_REQ.getMsgId()))
        {
            Log.d(TAG, "onDataAvailable() MGR_GEARSTORE_PRIVILEGE_STRING_REQ");
            JSONObject json;
            if (handleGearStorePrivilegeReq(data) == true)
            {
                Log.d(TAG, "onDataAvailable() MGR_GEARSTORE_PRIVILEGE_STRING_REQ :: success");
                json = MsgUtil.toJSON(PMMessage.MGR_GEARSTORE_PRIVILEGE_STRING_RES, deviceId, "1", privilegeReturnArray);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
            else
            {
                Log.d(TAG, "onDataAvailable() MGR_GEARSTORE_PRIVILEGE_STRING_REQ :: failed");
                json = MsgUtil.toJSON(PMMessage.MGR_GEARSTORE_PRIVILEGE_STRING_RES, deviceId, "2", privilegeReturnArray);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
            privilegeReturnArray = null;
        }
        if(msgId.equals(PMMessage.MGR_COMPANION_APK_DOWNLOAD_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_COMPANION_APK_DOWNLOAD_REQ");
            IPackageManager pm = this.getPMInstance(deviceId);
            Msg message = PMMessage.MGR_COMPANION_APK_DOWNLOAD_REQ;
            String apk_download_url = (String)MsgUtil.fromJSON(message, data, "download_url");
            String download_package_name = (String)MsgUtil.fromJSON(message, data, "host_package_name");
            String download_app_name = (String)MsgUtil.fromJSON(message, data, "host_app_name");
            String deviceID = (String)MsgUtil.fromJSON(message, data, "deviceid");
            Boolean forced= (Boolean)MsgUtil.fromJSON(message, data, "forcedState");
            if (pm != null) {
                if(forced == true) {
                    Log.d(TAG, "PM:: Download Compaanion app Req: URL for APK is "+apk_download_url+"// is forced : "+forced);
                    pm.downloadGStoreCompanionAPK(deviceID,apk_download_url,download_app_name,download_package_name);
                }
                else
                    if (CommonUtils.isInstalledApplication(HMApplication.getAppContext(), download_package_name)) {
                        Log.d(TAG, "PM:: Download Compaanion app Req: is already installed  "+download_app_name);
                    } else {
                        Log.d(TAG, "PM:: Download Compaanion app Req: URL for APK is "+apk_download_url+"// is forced : "+forced);
                        pm.downloadGStoreCompanionAPK(deviceID,apk_download_url,download_app_name,download_package_name);
                    }
            }
        }

        if (msgId.equals(PMMessage.MGR_WAPPS_INSTALL_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_INSTALL_RES");
            Log.d(TAG,"GearAppsForYouResponse()::A4U : onDataavvailable");
            // Installation finished: tell the ping handler to stop its thread
            if (mPingCountThread != null && mPingHandler != null)
            {
                Log.d(TAG, "Installation is done. Stop thread");
                Message msg = mPingHandler.obtainMessage();
                msg.what = 1;
                mPingHandler.sendMessage(msg);
            }
            try {
                handleWappsInstallResultResponse(data, deviceId);
                /* To handle TPK install */
                SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("TPK_INSTALL_ACTION", Context.MODE_PRIVATE);
                String singleId = sp.getString("SINGLE_ID","");

                if(!singleId.equals("")){
                    handleWappsInstallResultResponseTPKInstall(data, deviceId, singleId);
                }
            } catch (Exception e) {
                Log.d(TAG, "consumer app installation response couldn't be handled.");
                e.printStackTrace();
            }
        }

        if (JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId().equals(msgId)) {
            Log.d(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES");
            String modelNumber = CommonUtils.getGearModelName();
            boolean initialDoneCheck = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(),
                    modelNumber + "_apps_for_you_initial_done");
            Log.d(TAG,"initial done ckeck value :: "+ initialDoneCheck);
            SharedPreferences sharedPreferences = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                    modelNumber + "_Previous_hashValue",
                    Context.MODE_PRIVATE);

            String hash = sharedPreferences.getString(
                    "hash_value",
                    "");
            IPackageManager pm = this.getPMInstance(deviceId);
            Log.d(TAG,"GearAppsForYouResponse()::A4U :: IsInitial : "+initialDoneCheck + " / hash : "+ hash);
            if ((initialDoneCheck == false) || (initialDoneCheck && hash.equals(""))) {
                Log.d(TAG,"GearAppsForYouResponse()::A4U : get into  IsInitial : "+initialDoneCheck + " / hash : "+ hash);
                if (pm != null) {
                	PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(),"afy_start_index",
                		Integer.toString(1));

                	PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(),"afy_end_index",
                		Integer.toString(16));
                	pm.startAppsForYou(false);
                	pm.startWatchFacesForYou(false);
                	PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId,
                		modelNumber + "_apps_for_you_initial_done", true);
                	pm.clearCompanionApkFile(HMApplication.getAppContext());
                }
            } else {

                Log.d(TAG, "GearAppsForYouResponse()::A4U : Check Cache context : "+ HMApplication.getAppContext() + " / deviceid : "+ deviceId);

                if (pm != null) {
                	boolean checkMessage = pm.getRecAppManager().isMessageExists();

                	if (checkMessage == false) {
                		Log.d(TAG,"GearAppsForYouResponse()::A4U : isMessageExist  : "+checkMessage);

                		PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(),"afy_start_index",
                				Integer.toString(1));

                		PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(),"afy_end_index",
                				Integer.toString(16));
                		pm.startAppsForYou(false);
                		pm.startWatchFacesForYou(false);
                		PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId,
                				modelNumber + "_apps_for_you_initial_done", true);

                	} else {
                		Log.d(TAG,"GearAppsForYouResponse()::A4U : isMessageExist  : "+checkMessage);
                		Log.d(TAG,"GearAppsForYouResponse()::A4U : no need to fetch the apps from server Handler will take care");
                	}
                }
            }

            deleteBackupFile(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "PM_backup");
            checkGearManagerUpdated(deviceId);
            checkGearUpdated(deviceId);
            saveGearOSVersion(deviceId);
            AutoUpdateControllerFactory.getInstance().checkUpdateApps();

            sendConnectionInfoToAppstore(HMApplication.getAppContext(), deviceId, "connected" );
            sendConnectionInfoToExternal(HMApplication.getAppContext(), deviceId, "connected" );

            if (!CommonUtils.isSamsungDevice()) {
                Intent webViewIntent = new Intent("com.samsung.android.gearOPlugin.WebViewUIControl.getGMState");
                webViewIntent.putExtra("GMState", "0");//GM Opened State is always "0" at this initial point.
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(),webViewIntent);
            }

            if (!isGMForegroundApp(HMApplication.getAppContext())) {
                SettingManager.getInstance().sendSettingDataToGear("all", "fullsync_background", null, null, null, null);
            }

        }

        if (msgId.equals(PMMessage.MGR_VALIDATE_HOST_PACKAGE_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_VALIDATE_HOST_PACKAGE_REQ ");
            Msg message = PMMessage.MGR_VALIDATE_HOST_PACKAGE_REQ;
            final String hPackageName = (String)MsgUtil.fromJSON(message,data,"packagename");
            boolean isInstalledApp = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
            int versionCode = -1;

            if (isInstalledApp) {
                PackageInfo mInfo = null;
                try {
                    mInfo = HMApplication.getAppContext().getPackageManager()
                            .getPackageInfo(hPackageName, 0);
                    versionCode = mInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    isInstalledApp = false;
                    Log.d(TAG, "MGR_VALIDATE_HOST_PACKAGE_REQ : " + e);
                } catch (Exception e) {
                    isInstalledApp = false;
                    Log.d(TAG, "MGR_VALIDATE_HOST_PACKAGE_REQ : " + e);
                }
            }

            Log.d(TAG,"MGR_VALIDATE_HOST_PACKAGE_REQ : result for package "+hPackageName+" : "+versionCode);

            JSONObject json = MsgUtil.toJSON(PMMessage.MGR_VALIDATE_HOST_PACKAGE_RES, deviceId, isInstalledApp, versionCode, hPackageName);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }

        if (msgId.equals(PMMessage.MGR_WAPPS_INSTALL_DATA_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_INSTALL_DATA_REQ");
            try {
                sendFileForAppInstall(data, deviceId);
            } catch (Exception e) {
                Log.d(TAG, "app installation data request couldn't be handled.");
                e.printStackTrace();
            }
        }


        if (msgId.equals(PMMessage.MGR_WAPPS_UNINSTALL_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_UNINSTALL_RES");
            try {
                HandleWappsUninstallResultResponse(data, deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app uninstall response couldn't be handled.");
                e.printStackTrace();
            }
        }

        if (msgId.equals(PMMessage.MGR_INSTALL_HOST_APP_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_INSTALL_HOST_APP_REQ");

            if (!CommonUtils.isSamsungDevice()) {
                saveGearOSVersion(deviceId);
            }

            handleInstallHostAppRequest(data, deviceId);
        }

        if (msgId.equals(PMMessage.MGR_WAPPS_UNINSTALL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WAPPS_UNINSTALL_REQ");
            handleUninstallHostAppRequest(data, deviceId);
            try {
                HandleWappsUninstallResultResponse(data, deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app uninstall response couldn't be handled.");
                e.printStackTrace();
            }

            JSONObject jsonRequestAppOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, deviceId);
            JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppOrder.toString());
        }


        if (msgId.equals(PMMessage.MGR_MASTER_APP_DEEPLINK_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_MASTER_APP_DEEPLINK_REQ");
            if(RestoreInstallManager.mRestoreInstallProgress == false) {
                Log.d(TAG, "Restore in process"+RestoreInstallManager.mRestoreInstallProgress);
                handleDeepLinkAppRequest(data, deviceId);
            }
        }

        if (msgId.equals(PMMessage.MGR_SAP_LOG_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SAP_LOG_RES");
            Msg message = PMMessage.MGR_SAP_LOG_RES;
            String logdata = (String)MsgUtil.fromJSON(message, data, "logdata");
            Log.d(TAG, "handleWappsInstallResultResponse(), logdata exist :" + logdata);
            if(logdata == null || (logdata != null && logdata.equals("null")))
                Log.d(TAG, "onDataAvailable() MGR_SAP_LOG_RES : logdata is null. ");
            else
                createLogFileFromJson(logdata);
        }
        if (msgId.equals(PMMessage.MGR_GEAR_PACKAGE_UPDATE_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_GEAR_PACKAGE_UPDATE_RES");
            if (this.getPMInstance(deviceId) != null) {
                if(StatusUtils.isSupportFeatureWearable(deviceId, "support.companionapplist.syncall")){
                    Log.d(TAG,"initial companion app sync is done and clearing the commpanion app intial app list");
                    PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId,
                        "companion_app_initial_sync", true);
                    companionAppList = null;
                }else {
                    boolean initialCompnionAppSync = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(), "companion_app_initial_sync");

                    Log.d(TAG, "initial companion app sync ckeck value :: " + initialCompnionAppSync);
                    if (initialCompnionAppSync == false) {
                        if (companionAppList != null) {
                            synchronized (companionAppList) {
                                if (companionAppList.size() != 0) {
                                    companionAppList.remove(0);
                                    doVersionSyncForInitComapnionAppLst(deviceId);
                                }
                                if (companionAppList.size() == 0) {
                                    Log.d(TAG, "initial companion app sync is done and clearing the commpanion app intial app list");
                                    PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId,
                                            "companion_app_initial_sync", true);
                                    companionAppList = null;
                                }
                            }
                        } else {
                            Log.d(TAG, "companionAppList is null.");
                            PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId,
                                    "companion_app_initial_sync", true);
                        }
                    } else {
                        handleCompanionAppInfoResult(data, deviceId);
                    }
                }
            }
        }
        
        if (msgId.equals(PMMessage.PRIVILEGE_INFO_LIST_RES.getMsgId())) {
        	Log.i(TAG, "onDataAvailable() PRIVILEGE_INFO_LIST_RES");
        	handlePermissionForWebstore(data, deviceId);
        }
        if (msgId.equals(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId())) {

            final String f_deviceId = deviceId;
            final JSONObject f_data = data;
            Thread InitPMThread = new Thread(new Runnable(){
                @Override
                public void run() {
                    initPM(f_deviceId, f_data);
                }
            });
            InitPMThread.start();

        }
    }

    private synchronized void initPM(String deviceId, JSONObject data) {
        Log.d(TAG, "initPM thread id :" + Thread.currentThread().getId());
        restorePMPrefsDuringSetup(deviceId);
        getCompanionInitList();
        doVersionSyncForInitComapnionAppLst(deviceId);
        IUHostManager.getInstance().onAppSyncInfo(true);
        PushJSONReceiver.getInstance().setDeviceIdToPushCallback(deviceId);
        PushService.RegisterAtThePushServiceIfRequired(false);

        ClockSettingsJSONReceiver.getInstance().handleClockOrderSyncInitRes(data, deviceId);
    }

    /**
     *  If Gear Manager was updated, refresh the BnR list and the installed widget entries.
     */
    private void checkGearManagerUpdated(String deviceId){
        IPackageManager pm = this.getPMInstance(deviceId);
        if (pm != null && isGearManagerUpdated()) {
            Log.d(TAG, "call updateBnrList!!");
            // Keep the login condition when an access token is already stored
            String accessTokenValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                    this.mDeviceId, "scs_pref_HM", "access_token");
            if (accessTokenValue != null) {
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                        this.mDeviceId, "scs_pref_HM", "login_condition", true);
            }
            updateBnrList();
            pm.addEntriesInInstalledWgtOnly(false);
        }
    }

    private void checkGearUpdated(String deviceId){
        if (isWearableUpgradedByFOTA(deviceId)) {
            Log.d(TAG, "setup:: Restore PM Preferences, FOTA Upgrade case");
            FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                    "updateAppList_tempfile",
                    Context.MODE_PRIVATE).edit().clear().apply();

            // Clear the update application count
            SharedPreferences updateListSizePref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                    "bnr_hm_shared_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor sizeEdit = updateListSizePref.edit();
            sizeEdit.putString("app_update_tip_app_count_show", "0");
            sizeEdit.apply();

            Message msg = HMSetupHandler.getInstance().obtainMessage(9001);
            Bundle bundle = new Bundle();
            bundle.putString("isInstalled", "true");
            msg.setData(bundle);
            msg.sendToTarget();

            msg = HMSetupHandler.getInstance().obtainMessage(9002);
            bundle.putString("isInstalled", "true");
            msg.setData(bundle);
            msg.sendToTarget();


            IPackageManager pm = this.getPMInstance(deviceId);
            if (pm != null) {
                pm.addEntriesInInstalledWgtOnly(false);
            } else {
                Log.d(TAG, "PackageManager instance is null.");
            }
        }
    }

    private void setmSkipDeepLink(String bPackageName) {
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences( modelName+"_bnr_installed_wgt_only_app",
                Context.MODE_PRIVATE);
        mSkipDeepLink = prefs.getBoolean(bPackageName+"_skipDeepLink", false);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(bPackageName+"_skipDeepLink");
        ed.apply();
    }

    @Override
    public void onWearableConnected(String deviceId) {}
}
