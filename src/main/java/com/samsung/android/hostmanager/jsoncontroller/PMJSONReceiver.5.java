package com.samsung.android.hostmanager.jsoncontroller;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.pm.applicationtip.ApplicationTipSettings;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pushService.PushService;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles install result messages from the watch and keeps the host's list files, prefs and UI in
 * step with them.
 */
public class PMJSONReceiver extends JSONReceiver2 {

    private static final String TAG = PMJSONReceiver.class.getSimpleName();

    static private boolean mSkipDeepLink = false;

    private FontInstallResultReceiver mFontInstallResultReceiver = null;
    private TTSInstallResultReceiver mTTSInstallResultReceiver;
    private ClockInstallResultReceiver mClockInstallResultReceiver;
    private WappsInstallResultReceiver mWappsInstallResultReceiver;
    private Handler mInstallHandler = null;

    private boolean sInstallFileTransferFlag = false;  // true - during transferring file

    /**
     * Processes one install result. Success updates the image, setting and list files and the
     * installed-app prefs, then notifies listeners. Failure retries once or hands off to the
     * failure handler.
     */
    private void handleWappsInstallResultResponse(JSONObject data, String deviceID) throws Exception {
        Log.d(TAG, "handleWappsInstallResultResponse()");
        CommonUtils.showToast("wapps installed");
        // The flag is cleared first, on success and failure alike, before any field read that
        // could throw.
        sInstallFileTransferFlag = false;
        Log.d(TAG, "handleWappsInstallResultResponse(), reset-->sInstallFileTransferFlag = " + sInstallFileTransferFlag);
        // pm and modelName come from the currently connected Gear device, not from the deviceID
        // argument. Both ids are used below.
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        IPackageManager pm = getPMInstance(deviceId);
        if (pm != null) {
            pm.setInstalling(false); // status-bar FALSE
            pm.setRetailModeNotification(true);
            pm.setClocksSetupListToNull(deviceID);
            pm.setWappsSetUpListToNull(deviceID);
        }
        Msg msg = PMMessage.MGR_WAPPS_INSTALL_RES;

        // returncode must be present, because unboxing a null Integer throws out of this method.
        // isclock and from_where are read the same way once a request id is present. isremovable
        // and errorcode are optional and fall back to true and 0.
        int returnCode = (Integer) JSONUtil.fromJSON(data, "returncode");
        String bPackageName = (String) JSONUtil.fromJSON(data, "packagename");
        String requestId = (String) JSONUtil.fromJSON(data, "reqId");
        boolean isRemovable = true;
        try {
            isRemovable = (boolean) JSONUtil.fromJSON(data, "isremovable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "handleWappsInstallResultResponse() isRemovable : " + isRemovable);

        int errorCode = 0;
        try {
            errorCode = (Integer) JSONUtil.fromJSON(data, "errorcode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "handleWappsInstallResultResponse() errorCode : " + errorCode );

        // An empty or missing reqId skips all install bookkeeping. The app order request at the
        // end is still sent.
        if (requestId == null || requestId.isEmpty()) {
            Log.d(TAG, "handleWappsInstallResultResponse() Skipping the one isntall response for Auto Update 2 install reaponses case");
        } else {
            checkAppsForYouSharedPref(bPackageName);

            int packageType = 0;
            boolean isClock = (boolean) JSONUtil.fromJSON(data, "isclock");
            if (isClock) {
                packageType = 1;
            }
            String appCategory = null;
            if (data.has("appcategory")) {
                appCategory = (String) JSONUtil.fromJSON(data, "appcategory");
                // appcategory, when present, overrides isclock. For example, isclock true with
                // appcategory "FONT" gives 3. Without appcategory, isclock alone picks 1 (clock)
                // or 2 (watch app). packageType stays 0 only when appcategory holds an unlisted
                // value and isclock is false. Such an install falls into every default branch
                // below, so it gets no list entry and no installed-app pref.
                if ("IME".equals(appCategory)) packageType = 5;
                else if ("FONT".equals(appCategory)) packageType = 3;
                else if ("TTS".equals(appCategory)) packageType = 4;
                else if ("WATCH_APP".equals(appCategory)) packageType = 2;
                else if ("WATCH_CLOCK".equals(appCategory)) packageType = 1;
            } else {
                if (!isClock) packageType = 2;
            }
            int where = (int) JSONUtil.fromJSON(data, "from_where");
            Log.d(TAG, "handleWappsInstallResultResponse(), returnCode = " + returnCode + ", packageName = " + bPackageName + ", requestId = " + requestId + ", packageType = " + packageType + ", where = " + where);

            String familyName = null;
            if (data.has("familyname")) {
                familyName = data.getString("familyname");
            }
            String voiceType = null;
            if (data.has("voicetype")) {
                voiceType = data.getString("voicetype");
            }

            if (returnCode == 1) {  // 1 - In case of install success
                boolean isMultiFavorite = (boolean) JSONUtil.fromJSON(data, "ismultifavorite");
                Log.d(TAG, "handleWappsInstallResultResponse(), isMultiFavorite = " + isMultiFavorite);
                String installedAppName = (String) JSONUtil.fromJSON(data, "appname");
                Log.d(TAG, "handleWappsInstallResultResponse(), installedAppName = " + installedAppName);

                String installedClassName = (String) JSONUtil.fromJSON(data, "classname");
                Log.d(TAG, "handleWappsInstallResultResponse(), installedClassName = " + installedClassName);
                String installedSettingFileName = (String) JSONUtil.fromJSON(data, "settingfilename");
                Log.d(TAG, "handleWappsInstallResultResponse(), installedSettingFileName = " + installedSettingFileName);
                String installedAppType = (String) JSONUtil.fromJSON(data, "apptype");
                Log.d(TAG, "handleWappsInstallResultResponse(), installedAppType = " + installedAppType);
                String installedAppVersion = (String) JSONUtil.fromJSON(data, "version");
                Log.d(TAG, "handleWappsInstallResultResponse(), installedAppVersion = " + installedAppVersion);
                String installedAppCategory = appCategory;
                Log.d(TAG, "handleWappsInstallResultResponse(), installedAppCategory = " + installedAppCategory);
                String installedAppFamily = familyName;
                Log.d(TAG, "handleWappsInstallResultResponse(), installedAppFamily = " + installedAppFamily);
                String installedVoiceType = voiceType;
                Log.d(TAG, "handleWappsInstallResultResponse(), installedVoiceType = " + installedVoiceType);

                String pushPrivilege = (String) JSONUtil.fromJSON(data, "pushprivilege");
                Log.d(TAG, "handleWappsInstallResultResponse(), pushPrivilege = " + pushPrivilege);

                String notiPrivilege = (String)  JSONUtil.fromJSON(data, "notiprivilege");
                Log.d(TAG, "handleWappsInstallResultResponse(), notiPrivilege = " + notiPrivilege);

                String noDisplay = "false";
                Log.d(TAG, "handleWappsInstallResultResponse(), noDisplay = " + noDisplay);
                String isHidden = "false";
                Log.d(TAG, "handleWappsInstallResultResponse(), isHidden = " + isHidden);
                boolean bPushPrivilege = false;
                boolean isAODSupported = false;

                try {
                    isAODSupported = (boolean) JSONUtil.fromJSON(data, "supportAOD");
                    Log.d(TAG, "handleWappsInstallResultResponse(), isAODSupported = " + isAODSupported);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bPushPrivilege = "true".equalsIgnoreCase(pushPrivilege);
                try {
                    noDisplay = (String) JSONUtil.fromJSON(data, "nodisplay");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ("true".equalsIgnoreCase(pushPrivilege) && (packageType == 2)) {
                    Log.d("[PUSH]" + TAG, "try to register pushservice (SPP, GCM) after gear push app installed");
                    PushJSONReceiver.getInstance().setDeviceIdToPushCallback(deviceID);
                    PushService.RegisterAtThePushServiceIfRequired(true, true);
                }

                SharedPreferences pref_getFrom_dum = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("dummy_apk_installed", 0);
                SharedPreferences.Editor ed_putTo_dum = pref_getFrom_dum.edit();
                // getStringSet's returned set must not be modified, so its entries are copied into
                // a new set before requestId is removed. The set is rewritten only when requestId
                // was in it.
                Set<String> set_origin = pref_getFrom_dum.getStringSet("requestId", new HashSet<String>()); // Set of requestId used for dummy
                Set<String> set_update = new HashSet<String>();
                for (String name : set_origin) {
                    Log.d(TAG, "handleWappsInstallResultResponse()-->name: " + name + " in [set_origin] updating to [set_update]");
                    set_update.add(name);
                }
                Log.d(TAG, "handleWappsInstallResultResponse()-->Installation success and dummy count = " + set_update.size());
                if (set_update.contains(requestId)) {
                    set_update.remove(requestId);
                    ed_putTo_dum.putStringSet("requestId", set_update);
                }

                // These reads run before apply() below, so they still see the stored values even
                // though removals for the same keys are already queued on the editor. Every
                // missing key reads as the literal "empty", and later checks compare against that
                // string, not null.
                String hPackageName = pref_getFrom_dum.getString(requestId, "empty"); // hPackageName
                String masterAppName = pref_getFrom_dum.getString(requestId + "_master_app_name", "empty");
                String masterAppPackageName = pref_getFrom_dum.getString(requestId + "_master_app_packagename", "empty");
                String masterAppDeeplink = pref_getFrom_dum.getString(requestId + "_master_app_deeplink", "empty");
                String filePath = pref_getFrom_dum.getString(requestId + "_filepath", "empty");   // Get file path for deleting it in case of install success.
                String signaturePath = pref_getFrom_dum.getString(requestId + "_signature_filepath", "empty");
                String backupFilePath = pref_getFrom_dum.getString(requestId + "_backup_filepath", "empty");
                // The entry keyed by the host package name is removed as well as the request's own
                // keys.
                ed_putTo_dum.remove(requestId); // Remove the saved entry from preference.
                ed_putTo_dum.remove(hPackageName); // Remove the saved entry from preference.
                ed_putTo_dum.remove(requestId + "_from"); // Clean up the source command
                ed_putTo_dum.remove(requestId + "_isNew"); // Clean up the new install flag
                ed_putTo_dum.remove(requestId + "_master_app_name");
                ed_putTo_dum.remove(requestId + "_master_app_packagename");
                ed_putTo_dum.remove(requestId + "_master_app_deeplink");
                ed_putTo_dum.remove(requestId + "_filepath");
                // Signature and backup keys are removed only when they were recorded.
                if (!signaturePath.equals("empty")) {
                    ed_putTo_dum.remove(requestId + "_signature_filepath");
                }

                if (!backupFilePath.equals("empty")) {
                    ed_putTo_dum.remove(requestId + "_backup_filepath");
                }
                ed_putTo_dum.apply();

                // This fixed request id gets a host package name built from the current time with
                // the same prefix that isWGTOnlyInstalled tests for. Such an install always takes
                // the WGT-only path, and a second result gets a fresh name.
                if (requestId.equals("requestId_0000000")) {
                    long timeInMillis = System.currentTimeMillis();
                    String time = String.valueOf(timeInMillis);
                    hPackageName = "http://yourdomain/" + "FromGear_" + time;
                    Log.d(TAG, "handleWappsInstallResultResponse() time : " + time);
                }
                Log.d(TAG, "handleWappsInstallResultResponse() hPackageName : " + hPackageName);
                Log.d(TAG, "handleWappsInstallResultResponse() masterAppName : " + masterAppName);
                Log.d(TAG, "handleWappsInstallResultResponse() masterAppPackageName : " + masterAppPackageName);
                Log.d(TAG, "handleWappsInstallResultResponse() masterAppDeeplink : " + masterAppDeeplink);

                // [s] Remove bPackageName from updateAppList_tempfile Pref if present
                SharedPreferences updateListPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("updateAppList_tempfile", 0);
                SharedPreferences.Editor edit = updateListPref.edit();

                SharedPreferences updateListSizePref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference", 0);
                SharedPreferences.Editor sizeEdit = updateListSizePref.edit();

                // The update tip counter is stored as a string and is lowered only while above 0,
                // so it never goes negative. It changes only when this package was in the pending
                // update list.
                if (updateListPref.contains(bPackageName)) {
                    edit.remove(bPackageName); // Remove the saved entry from preference.
                    edit.apply();
                    String value = updateListSizePref.getString("app_update_tip_app_count_show", String.valueOf(0));
                    if (null != value) {
                        int tmpvalue = Integer.parseInt(value);
                        if (tmpvalue > 0) {
                            tmpvalue--;
                            sizeEdit.putString("app_update_tip_app_count_show", String.valueOf(tmpvalue));
                            sizeEdit.apply();
                        }
                    }

                    Message msg1 = HMSetupHandler.getInstance().obtainMessage(9001);
                    Bundle bundle = new Bundle();
                    bundle.putString("isInstalled", "true");
                    msg1.setData(bundle);
                    msg1.sendToTarget();

                    Message msg11 = HMSetupHandler.getInstance().obtainMessage(9002);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("isInstalled", "true");
                    msg11.setData(bundle);
                    msg11.sendToTarget();
                }

                if (where == 1) {
                    CommonUtils.increaseAppRatingCount(deviceId, 1, true);
                }

                // WGT-only is decided only by the prefix of hPackageName. A recorded host package
                // name without that prefix, or the "empty" default, counts as not WGT-only.
                boolean isWGTOnlyInstalled = hPackageName.startsWith("http://yourdomain/");
                boolean isProviderAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);

                if (isWGTOnlyInstalled) {
                    Log.d(TAG, "handleWappsInstallResultResponse() isWGTinsatlled");

                    if (pm != null) {
                        Log.d(TAG, "saveWGTOnlyInstallPreferences:: getin to isWGTonlyInstalled ");
                        pm.saveWGTOnlyInstallPreferences(bPackageName, hPackageName, pm.changeWGTVersionFormat(installedAppVersion), installedAppVersion, installedAppName, packageType);

                        String type = pm.getDeviceType(deviceID);
                        pm.updateWgtFilePath(bPackageName, type, backupFilePath);
                    }

                    // Message 1987 is sent only for from_where 1. The handler gets the watch
                    // package name under the key "hPackageName".
                    if (mInstallHandler != null && where == 1) {
                        Log.d(TAG, "handleWappsInstallResultResponse() mInstallHandler, SamsungApps");
                        Message msg1 = mInstallHandler.obtainMessage(1987);
                        Bundle bundle = new Bundle();
                        bundle.putString("hPackageName", bPackageName);
                        bundle.putString("filePath", filePath);
                        msg1.setData(bundle);
                        msg1.sendToTarget();
                    } else {
                        Log.d(TAG, "MESSAGE_SET_PACKAGE_NAME_WGT_ONLY-->mInstallHandler is null.");
                    }
                } else {
                    Log.d(TAG, "Other than wgtOnly case: hPackageName = " + hPackageName + ", bPackageName = " + bPackageName);
                }
                String apkBackUpFilePath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "PM_backup";
                // The backup folder is cleared on every successful install, not just WGT-only
                // ones.
                deleteBackupFile(apkBackUpFilePath);

                SharedPreferences pref_get_update_fail_count = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("update_fail_count", 0);
                SharedPreferences.Editor ed_put_update_fail_count = pref_get_update_fail_count.edit();
                if(pref_get_update_fail_count.contains(bPackageName)){
                    ed_put_update_fail_count.remove(bPackageName);
                    ed_put_update_fail_count.apply();
                }
                // The transferred file is deleted only when its path was recorded and the host
                // package is installed on this phone. Otherwise it is left in place.
                if (!filePath.equals("empty")) {
                    if (isProviderAppInstalled) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            boolean isDeleted = file.delete();
                            if (isDeleted) {
                                Log.i(TAG, "file is deleted at: " + file.getAbsolutePath());
                            } else {
                                Log.e(TAG, "failed to delete file at: " + file.getAbsolutePath());
                            }
                        } else {
                            Log.e(TAG, "file does not exist at: " + file.getAbsolutePath());
                        }
                    }
                }

                Log.d(TAG, "masterAppName = " + masterAppName + ", installedAppName = " + installedAppName);
                // [s] slave app install
                if (!masterAppName.equals("empty")) {
                    PackageManager pManager = HMApplication.getAppContext().getPackageManager();
                    // The install dialog is offered only when the master package is missing from
                    // this phone.
                    try { // if master is installed, then nothing to do
                        pManager.getPackageInfo(masterAppPackageName, 0);
                        Log.d(TAG, "Master app is already installed on host side.");
                    } catch (PackageManager.NameNotFoundException e3) { // master apk is absent
                        Log.d(TAG, "SlaveApp (Provider) and MiniApp (Consumer) installed, but master app is absent on host side.");
                        if (masterAppDeeplink != null && !masterAppDeeplink.equals("empty")) { // master app deeplink is known
                            Log.d(TAG, "MasterApp deeplink: " + masterAppDeeplink);
                            // The default of 2 makes a missing store client count as disabled. 2
                            // and 3 are the platform's disabled and disabled-by-user
                            // enabled-setting values.
                            int isDisabled = 2; // 2-disabled 3-disabled by user
                            try {
                                pManager.getPackageInfo("com.sec.android.app.samsungapps", 0);
                                isDisabled = pManager.getApplicationEnabledSetting("com.sec.android.app.samsungapps");
                            } catch (PackageManager.NameNotFoundException e) {
                                Log.d(TAG, "SamsungAppStore client is absent on host device.");
                            }
                            Log.d(TAG, "SamsungApps, isDisabled-->" + isDisabled);
                            if (!masterAppDeeplink.contains("samsungapps") || isDisabled == 2 || isDisabled == 3) {
                                // without a usable Samsung Apps link, a google deeplink is rebuilt from the package name
                                if (masterAppDeeplink.contains("google")) {
                                    String googleDeeplink = "market://details?id=" + masterAppPackageName;
                                    Log.d(TAG, "master app's new googleDeeplink = " + googleDeeplink);
                                    showMasterAppInstallDialog(masterAppName, installedAppName, googleDeeplink);
                                } else
                                showMasterAppInstallDialog(masterAppName, installedAppName, masterAppDeeplink);
                            } else {
                                String samsungDeeplink = "samsungapps://ProductDetail/" + masterAppPackageName;
                                Log.d(TAG, "master app's new samsungDeeplink = " + samsungDeeplink);
                                showMasterAppInstallDialog(masterAppName, installedAppName, samsungDeeplink);
                            }
                        } else { // master app deeplink is absent
                            Log.d(TAG, "master app depp link empty");
                            showMasterAppInstallDialog(masterAppName, installedAppName, "empty");
                        }
                    }
                }
                // [e] slave app install

                // [ _setting.xml file Update-s]
                if (!(installedSettingFileName == null || installedSettingFileName.equals("null"))) {
                    String installedSettingFileNameFinal = getInternalPathForDeviceType(HMApplication.getAppContext(), deviceID) + installedSettingFileName;
                    String installedSettingFileData = (String) JSONUtil.fromJSON(data, "settingfiledata"); // Setting-file content which needed to be written in _setting.xml file
                    Log.d(TAG, "Setting-file content: " + installedSettingFileData);

                    // Only a bare file name is written, so a name carrying a directory part, "."
                    // or ".." is rejected. For example, "../a.xml" fails because its getName() is
                    // "a.xml".
                    if (installedSettingFileNameFinal != null && !isPlainFileName(installedSettingFileName)) {
                        Log.e(TAG, "Setting-file name is not a plain file name: " + installedSettingFileName);
                    } else if (installedSettingFileNameFinal != null) {
                        File settingFile = new File(installedSettingFileNameFinal);
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(settingFile);
                            // getBytes() uses the platform default charset, which is UTF-8 on
                            // Android.
                            fileOutputStream.write(installedSettingFileData.getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // [ _setting.xml file Update-e]

                // [_png file Update-s] One image file normally; a multi-favorite install writes one file per image name.
                if (isMultiFavorite) {
                    // Names and image data are paired by index, and the count comes from the name
                    // array alone. With no name array, nothing is written.
                    String[] imageNameList = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(data, "imagenamearray"));
                    String[] imageDataList = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(data, "imagedataarray"));
                    int multiWidgetCount = 0;
                    if (imageNameList != null) multiWidgetCount = imageNameList.length;

                    for (int i = 0; i < multiWidgetCount; i++) {
                        FileOutputStream fileOutputStream = null;
                        if (imageDataList != null) {
                            byte[] bytes = Base64.decode(imageDataList[i], Base64.DEFAULT);
                            try {
                                fileOutputStream = HMApplication.getAppContext().openFileOutput(imageNameList[i], Context.MODE_PRIVATE);
                                fileOutputStream.write(bytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    String imageData = (String) JSONUtil.fromJSON(data, "imagedata");
                    // The image is stored as className + ".png". The list entry's ImageFileName
                    // below uses the same name.
                    if (isPlainFileName(installedClassName + ".png")) {
                        String installedImageFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), installedClassName + ".png", deviceID);
                        File imageFile = new File(installedImageFileName);
                        FileOutputStream fileOutputStream = null;
                        byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
                        try {
                            fileOutputStream = new FileOutputStream(imageFile);
                            fileOutputStream.write(bytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Log.e(TAG, "Image file name is not a plain file name: " + installedClassName);
                    }

                    // The notification-app broadcast is sent only for a single-image install whose
                    // notiprivilege is exactly "true".
                    if ("true".equals(notiPrivilege)) {
                        Intent intent = new Intent("android.intent.action.GEAR_APP_ADDED");
                        intent.putExtra("gearapp", true);
                        NotificationApp app = new NotificationApp(bPackageName, installedAppName, Integer.MAX_VALUE, true, installedClassName + ".png");
                        intent.putExtra("notiapp", app);
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                    }
                }
                // [_png file Update-e]

                String path = null;
                boolean isInsertionNeeded = false;                // To decide whether insertion into the _xx_list.xml file is needed.
                String isPreListedTTSapp = "false";               // To record whether the app was already in the list file.
                boolean isUpdating = false;                       // Check for whether updating the app
                // [XML file Update-s]
                switch (packageType) {
                    case 2:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->Wapp was installed.");
                        path = "wapplist.xml";
                        break;
                    case 1:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->Clock was installed.");
                        handleWatchfaceInstallResultRes(deviceId, installedAppName, bPackageName, installedClassName, installedSettingFileName, installedAppVersion, appCategory, bPushPrivilege, isAODSupported);
                        break;
                    case 3:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->Font was installed.");
                        path = "fontlist.xml";
                        break;
                    case 4:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->TTS was installed.");
                        path = "ttslist.xml";
                        break;
                    case 5:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->IME was installed.");
                        path = "imelist.xml";
                        break;
                    default:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->Application with unknown group was installed.");
                        break;
                }


                if (packageType != 1) { // No need to write app info to xml file in case of watchface

                    InputStream inputStream = null;
                    // Any exception in this block is logged and swallowed, so a list file that
                    // fails to update never stops the pref updates, setup refresh and
                    // notifications that follow.
                    try {
                        File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), path, deviceID));
                        FileOutputStream fileOutputStream = null;
                        // A missing list file is created with only its empty root element.
                        // isInsertionNeeded becomes true only if a root was written or the file
                        // already existed, so an unknown type never gets parsed.
                        if (!file.exists()) {
                            try {
                                fileOutputStream = HMApplication.getAppContext().openFileOutput(path, Context.MODE_APPEND);
                                String data1 = null;
                                switch (packageType) {
                                    case 2:
                                        data1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Wapp></Wapp>";
                                        break;
                                    case 3:
                                        data1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Font></Font>";
                                        break;
                                    case 4:
                                        data1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Tts></Tts>";
                                        break;
                                    case 5:
                                        data1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Ime></Ime>";
                                        break;
                                    default:
                                        Log.d(TAG, "handleWappsInstallResultResponse()-->Application with unknown group can not be updated to xml file.");
                                        break;
                                }
                                if (data1 != null) {
                                    isInsertionNeeded = true;
                                    fileOutputStream.write(data1.getBytes());
                                }
                            } catch (IOException e) {
                                Log.d(TAG, "handleWappsInstallResultResponse() Exception : " + e.toString());
                                e.printStackTrace();
                            } finally {
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            isInsertionNeeded = true;
                        }

                        if (isInsertionNeeded) {
                            inputStream = new BufferedInputStream(new FileInputStream(file));
                            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

                            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

                            Document doc = docBuilder.parse(inputStream);

                            // NodeList of <item>-nodes from _xx_list.xml
                            NodeList nodelist = doc.getElementsByTagName("item");
                            int nodelistsize = nodelist.getLength();
                            Log.d(TAG, "handleWappsInstallResultResponse()-->NodeList size = " + nodelistsize);
                            boolean isNewAppEntry = true; // Flag for deciding whether new app entry needs to be made

                            for (int i = 0; i < nodelistsize; i++) {
                                Element appinfo = (Element) nodelist.item(i);
                                if (appinfo != null) {
                                    // Every <item> must hold a PackageName child. One item without
                                    // it throws, and the whole list update is abandoned by the
                                    // catches below.
                                    String packageName = appinfo.getElementsByTagName("PackageName").item(0).getTextContent(); // Retrieve every Package name tag from the node of _xx_list.xml
                                    if (bPackageName.equals(packageName)) { // Matching Package name from JSON response and _xx_list.xml
                                        isNewAppEntry = false; // If application is already present then no need to create new entry
                                        isUpdating = true; // Updating case
                                        isPreListedTTSapp = "true"; // App is present in list
                                        // Only TTS entries carry IsInstalled. An existing TTS
                                        // entry gets it set or added.
                                        if (packageType == 4) { // Updating IsInstalled node-text (require only for TTS)
                                            Element isInstalledNode = (Element) appinfo.getElementsByTagName("IsInstalled").item(0);
                                            if (isInstalledNode != null) { // Updating IsInstalled value
                                                isInstalledNode.setTextContent("true");
                                                Log.d(TAG, "handleWappsInstallResultResponse()-->IsInstalled tag was updated for app: " + bPackageName);
                                            } else {
                                                Element tagTTSInstalled = doc.createElement("IsInstalled");
                                                tagTTSInstalled.setTextContent("true");
                                                appinfo.appendChild(tagTTSInstalled);
                                                Log.d(TAG, "handleWappsInstallResultResponse()-->IsInstalled tag was added for app: " + bPackageName);
                                            }
                                        }

                                        Element VersionNode = null;
                                        if (appinfo.getElementsByTagName("Version") != null) {
                                            VersionNode = (Element) appinfo.getElementsByTagName("Version").item(0);
                                            Log.d(TAG, "VersionNode is existed.");
                                        } else {
                                            Log.d(TAG, "VersionNode is not existed.");
                                        }

                                        if (null == VersionNode) {
                                            VersionNode = doc.createElement("Version");
                                            VersionNode.setTextContent(installedAppVersion);
                                            appinfo.appendChild(VersionNode);
                                            Log.d(TAG, "create Version Node and set Text Conetent :" + installedAppVersion);
                                        } else {
                                            // The versions are compared as integers after
                                            // changeWGTVersionFormat, so the stored Version only
                                            // ever moves up. Text that does not parse throws here.
                                            // The catch below then skips the rewrite and leaves
                                            // the list file as it was.
                                            int tempuninstaingVersion = Integer.parseInt(pm.changeWGTVersionFormat(installedAppVersion));
                                            int presettedString = Integer.parseInt(pm.changeWGTVersionFormat(VersionNode.getTextContent()));
                                            if (tempuninstaingVersion > presettedString) {
                                                Log.d(TAG, "change the version :" + installedAppVersion + ":: prevoius version :" + VersionNode.getTextContent());
                                                VersionNode.setTextContent(installedAppVersion);
                                            }
                                        }
                                    }
                                }
                            }

                            // A new <item> is added only when no entry already has this package
                            // name, so a reinstall keeps a single entry.
                            if (isNewAppEntry) {
                                // i.e. a new application is being added to _xx_list.xml
                                Log.d(TAG, "isNewAppEntry value:" + isNewAppEntry);
                                Element root = null;
                                switch (packageType) {
                                    case 2:
                                        root = (Element) doc.getElementsByTagName("Wapp").item(0);
                                        break;

                                    case 3:
                                        root = (Element) doc.getElementsByTagName("Font").item(0);
                                        break;

                                    case 4:
                                        root = (Element) doc.getElementsByTagName("Tts").item(0);
                                        break;
                                    case 5:
                                        root = (Element) doc.getElementsByTagName("Ime").item(0);
                                        break;

                                    default:
                                        Log.d(TAG, "handleWappsInstallResultResponse()-->Application with unknown group can not be updated to xml file.");
                                        break;
                                }

                                if (root != null) {
                                    Element newapp = doc.createElement("item");
                                    root.appendChild(newapp);

                                    // Create new entry
                                    Element tagAppName = doc.createElement("AppName");
                                    tagAppName.setTextContent(installedAppName);
                                    newapp.appendChild(tagAppName);

                                    Element tagPackageName = doc.createElement("PackageName");
                                    tagPackageName.setTextContent(bPackageName);
                                    newapp.appendChild(tagPackageName);

                                    Element tagClassName = doc.createElement("ClassName");
                                    tagClassName.setTextContent(installedClassName);
                                    newapp.appendChild(tagClassName);

                                    Element tagAppVersion = doc.createElement("Version");
                                    tagAppVersion.setTextContent(installedAppVersion);
                                    newapp.appendChild(tagAppVersion);

                                    Element tagImageFileName = doc.createElement("ImageFileName");
                                    tagImageFileName.setTextContent(installedClassName + ".png");
                                    newapp.appendChild(tagImageFileName);

                                    Element tagSettingFileName = doc.createElement("SettingFileName");
                                    tagSettingFileName.setTextContent(installedSettingFileName);
                                    newapp.appendChild(tagSettingFileName);

                                    Element tagPushPrivilege = doc.createElement("PushPrivilege");
                                    tagPushPrivilege.setTextContent(pushPrivilege);
                                    newapp.appendChild(tagPushPrivilege);

                                    Log.d(TAG, "[wapps] set notipri for " + installedClassName + " -> " + notiPrivilege);
                                    Element tagNotiPrivilege = doc.createElement("NotiPrivilege");
                                    tagNotiPrivilege.setTextContent(notiPrivilege);
                                    newapp.appendChild(tagNotiPrivilege);

                                    // Fonts start hidden with IsShown false. Watch apps record
                                    // apptype as IsAppWidget.
                                    if (packageType == 3) {
                                        Element tagIsShown = doc.createElement("IsShown");
                                        tagIsShown.setTextContent("false");
                                        newapp.appendChild(tagIsShown);
                                    } else if (packageType == 2) {
                                        Element tagIsAppWidget = doc.createElement("IsAppWidget");
                                        tagIsAppWidget.setTextContent(installedAppType);
                                        newapp.appendChild(tagIsAppWidget);
                                    }

                                    if (packageType == 2) {
                                        Element tagPreCheckSettingsCondition = doc.createElement("PreCheckSettingsCondition");
                                        tagPreCheckSettingsCondition.setTextContent("false");
                                        newapp.appendChild(tagPreCheckSettingsCondition);
                                    }

                                    Element tagPreload = doc.createElement("PreLoad");
                                    tagPreload.setTextContent("false");
                                    newapp.appendChild(tagPreload);

                                    if (packageType == 2) {
                                        Element tagIsRemovable = doc.createElement("IsRemovable");
                                        tagIsRemovable.setTextContent(String.valueOf(isRemovable));
                                        newapp.appendChild(tagIsRemovable);

                                        Element tagNoDisplay = doc.createElement("NoDisplay");
                                        tagNoDisplay.setTextContent(noDisplay);
                                        newapp.appendChild(tagNoDisplay);

                                        Element tagIsHidden = doc.createElement("IsHidden");
                                        tagIsHidden.setTextContent(isHidden);
                                        newapp.appendChild(tagIsHidden);

                                    }

                                    switch (packageType) {
                                        case 2:
                                            // A missing category is stored as "unused", but TTS
                                            // uses "none" and a missing TTS voice type defaults to
                                            // "male".
                                            if (installedAppCategory == null) installedAppCategory = "unused";
                                            Element tagWatchAppCategory = doc.createElement("AppCategory");
                                            tagWatchAppCategory.setTextContent(installedAppCategory);
                                            newapp.appendChild(tagWatchAppCategory);
                                            break;

                                        case 3:
                                            if (installedAppCategory == null) installedAppCategory = "unused";
                                            Element tagFontCategory = doc.createElement("AppCategory");
                                            tagFontCategory.setTextContent(installedAppCategory);
                                            newapp.appendChild(tagFontCategory);
                                            if (installedAppFamily == null) installedAppFamily = "unused";
                                            Element tagFamilyName = doc.createElement("FamilyName");
                                            tagFamilyName.setTextContent(installedAppFamily);
                                            newapp.appendChild(tagFamilyName);
                                            break;

                                        case 4:
                                            if (installedAppCategory == null) installedAppCategory = "none";
                                            Element tagTTSCategory = doc.createElement("AppCategory");
                                            tagTTSCategory.setTextContent(installedAppCategory);
                                            newapp.appendChild(tagTTSCategory);

                                            Element tagTTSInstalled = doc.createElement("IsInstalled");
                                            tagTTSInstalled.setTextContent("true");
                                            newapp.appendChild(tagTTSInstalled);

                                            if (installedVoiceType == null) installedVoiceType = "male";
                                            Element tagTTSVoiceType = doc.createElement("VoiceType");
                                            tagTTSVoiceType.setTextContent(installedVoiceType);
                                            newapp.appendChild(tagTTSVoiceType);
                                            break;

                                        case 5:
                                            if (installedAppCategory == null) installedAppCategory = "unused";
                                            Element tagTTSAppCategory = doc.createElement("AppCategory");
                                            tagTTSAppCategory.setTextContent(installedAppCategory);
                                            newapp.appendChild(tagTTSAppCategory);

                                            break;
                                        default:
                                            Log.d(TAG, "handleWappsInstallResultResponse()-->Application-Category with unknown category can not be updated to xml file.");
                                            break;
                                    }

                                } else {
                                    Log.d(TAG, "Unable to acquire root while inserting newly installed app-->" + bPackageName);
                                }

                                if (packageType == 2) { // Make a new MyAppsSetup object
                                    String requestId1 = installedSettingFileName;     // making use of a variable available here
                                    new MyAppsSetup(installedAppName, bPackageName, installedClassName, installedClassName + ".png", requestId1, Boolean.parseBoolean(installedAppType), false, false, installedAppVersion, installedAppCategory, isRemovable, Boolean.parseBoolean(pushPrivilege), Boolean.parseBoolean(notiPrivilege), Boolean.parseBoolean(noDisplay), Boolean.parseBoolean(isHidden));
                                }
                            }

                            // Update _xx_list.xml file content-data with newly created doc
                            Transformer tansformer = TransformerFactory.newInstance().newTransformer();
                            DOMSource source = new DOMSource(doc);
                            StreamResult result = new StreamResult(file);
                            tansformer.transform(source, result);
                            BufferedInputStream bufferedInputStream = (BufferedInputStream) inputStream;
                        }
                    } catch (ParserConfigurationException e) {
                        Log.e(TAG, "ParserConfigurationException e = " + e);
                    } catch (DOMException e) {
                        Log.e(TAG, "DOMException e = " + e);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception e = " + e);
                    } finally {
                        if (null != inputStream) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // [XML file Update-e]

                // [ Package-name => hPackageName File Update-s]
                SharedPreferences pref_put_to_installed_app = null;
                switch (packageType) {
                    case 1:
                        pref_put_to_installed_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_clock_app", 0);
                        break;
                    case 2:
                        pref_put_to_installed_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0);
                        break;
                    case 3:
                        pref_put_to_installed_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_font_app", 0);
                        break;
                    case 4:
                        pref_put_to_installed_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_tts_app", 0);
                        break;
                   case 5:
                        pref_put_to_installed_app = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_ime_app", 0);
                        break;
                    default:
                        Log.d(TAG, "handleWappsInstallResultResponse()-->No need to save unknown group-app.");
                        break;
                }
                if (pref_put_to_installed_app != null) {
                    String previousHPackageName;
                    boolean isPreviouslyProviderInstalled = false;
                    previousHPackageName = pref_put_to_installed_app.getString(bPackageName, "empty");
                    if (!"empty".equals(previousHPackageName)) {
                        isPreviouslyProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), previousHPackageName);
                    } else {
                        Log.d(TAG, "handleWappsInstallResultResponse(), New entry in installed_xxxx_app pref.");
                    }
                    boolean isCurrentlyProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
                    SharedPreferences.Editor ed_put_to_installed_app = pref_put_to_installed_app.edit();
                    // When the host package from an earlier install is still on the phone but the
                    // current one is not, only the old host name is re-pointed at this package.
                    // The reverse entry keeps the old host name.
                    if (isPreviouslyProviderInstalled && !isCurrentlyProviderInstalled) {
                        Log.d(TAG, "handleWappsInstallResultResponse(), Update existing entry in installed_xxxx_app pref");
                        ed_put_to_installed_app.putString(previousHPackageName, bPackageName);
                        Log.d(TAG, "handleWappsInstallResultResponse(), wgtInApk to wgtOnly transition case");
                        if (isWGTOnlyInstalled) {
                            SharedPreferences AutoInstallRetryCountPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", 0);
                            SharedPreferences.Editor ed = AutoInstallRetryCountPref.edit();
                            // This value is written only on the transition into a WGT-only
                            // install.
                            ed.putInt(bPackageName + "_preload", 7);
                            ed.apply();
                        }
                    } else {
                        ed_put_to_installed_app.putString(hPackageName, bPackageName); // Make an entry for hPackageName
                        ed_put_to_installed_app.putString(bPackageName, hPackageName); // Make an entry for bPackageName with hPackageName as value
                    }
                    if (!masterAppPackageName.equals("empty")) {                   // Put these to the preference like the above way we got them
                        ed_put_to_installed_app.putString(bPackageName + "_master_app_name",masterAppName);
                        ed_put_to_installed_app.putString(bPackageName + "_slave_app_name",installedAppName);
                        ed_put_to_installed_app.putString(bPackageName + "_master_app_packagename",masterAppPackageName);
                        ed_put_to_installed_app.putString(bPackageName + "_master_app_deeplink",masterAppDeeplink);
                        ed_put_to_installed_app.putString(masterAppPackageName + "_consumer_packagename",bPackageName);
                    }
                    if (packageType == 4) { // Update TTS pre-listed flag ("false" or "true")
                        // The flag records whether the TTS app was already in the list file before
                        // this install.
                        ed_put_to_installed_app.putString(bPackageName + "_pre_list_flag", isPreListedTTSapp);
                    }
                    ed_put_to_installed_app.apply();
                    Log.d(TAG, "handleWappsInstallResultResponse()-->edited pref for packageType = " + packageType);
                } else {
                    Log.d(TAG, "handleWappsInstallResultResponse()-->can't edit pref for AppName = " + installedAppName);
                }
                // [ Package-name => hPackageName File Update-e]

                if (packageType == 1) {
                    manageSetup(6, deviceID);
                } else {
                    manageSetup(packageType, deviceId);
                }

                // During a restore, the receivers get placeholder info objects in which only the
                // package name is real. IME installs have no receiver.
                if (where == 4 || RestoreInstallManager.mRestoreInstallProgress) { // to check if install request is for restore total install
                    Log.d(TAG, "Package (" + bPackageName + ") was successfully restored.");
                    switch (packageType) {
                        case 1:
                            if (mClockInstallResultReceiver != null) {
                                ClocksSetup restoredClockInfo = new ClocksSetup("unused", bPackageName, "unused", "unused", "unused", false, "unused", false, "unused", "unused", false, false);
                                mClockInstallResultReceiver.onClockInstallResultReceived(true, restoredClockInfo);
                            }
                            break;

                        case 2:
                            if (mWappsInstallResultReceiver != null) {
                                WatchAppsInfo restoredWappInfo = new WatchAppsInfo("unused", bPackageName, "unused", "unused", "unused", false, false, false, "unused", "unused", false);
                                mWappsInstallResultReceiver.onWappsInstallResultReceived(true, restoredWappInfo);
                            }
                            break;

                        case 3:
                            if (mFontInstallResultReceiver != null) {
                                FontsInfo restoredWappInfo = new FontsInfo("unused", bPackageName, "unused", "unused", "unused", false, "unused", false, "unused");
                                mFontInstallResultReceiver.onFontInstallResultReceived(true, restoredWappInfo);
                            }
                            break;

                        case 4:
                            if (mTTSInstallResultReceiver != null) {
                                TTSAppsInfo restoredWappInfo = new TTSAppsInfo("unused", bPackageName, "unused", "unused", "unused", "unused", false, false, "unused");
                                mTTSInstallResultReceiver.onTTSInstallResultReceived(true, restoredWappInfo);
                            }
                            break;
                       case 5:
                            break;

                        default:
                            Log.d(TAG, "Unknown application group (PackageName-->" + bPackageName + ")");
                            break;
                    }
                }

                long delayTime = 0;
                if (pm != null && pm.getAppNameFromPcakgeName(bPackageName) == null) {
                    // A package missing from the list file delays the install result message. The
                    // delay is 1500 ms.
                    delayTime = 1500; // Package name is missing from the list file
                    Log.d(TAG, "handleWappsInstallResultResponse(), Package is not existed in .xml file. delayTime: "+delayTime);
                } else {
                    Log.d(TAG, "handleWappsInstallResultResponse(), Package is existed in .xml file. delayTime: "+delayTime);
                }

                // The result message goes to the install handler only for from_where 1. Installs
                // from elsewhere send nothing here.
                if (where == 1 && mInstallHandler != null) {
                    Log.d(TAG, "handleWappsInstallResultResponse(), Installation from samsung apps");
                    sendInstallResultMessage(isProviderAppInstalled, bPackageName, hPackageName, deviceId, returnCode, packageType, delayTime);
                } else if (mInstallHandler == null) {
                    Log.d(TAG, "handleWappsInstallResultResponse(), mInstallHandler is null.");
                }

                Log.d(TAG, "handleWappsInstallResultResponse is Updating:" + isUpdating);
                if (isUpdating) {
                    // Cancel Notification and Save Updates Available
                    AutoUpdateNotificationUtil.cancelUpdateBadgeNotification();
                    updateUpdateBadgePref();
                }
                handleAppsforyouFetch();
                handleWatchFaceFetch();
                UIUpdatecheck(packageType, bPackageName);
                ApplicationTipSettings.setShow(HMApplication.getAppContext(), false);

                // A WGT-only install has no real host package, so the watch package name is
                // reported in its place.
                if (pm != null) {
                    if (isWGTOnlyInstalled) {
                        hPackageName = bPackageName;
                    }
                    pm.autoUpdateInstallResponse(hPackageName, 1, 1);
                } else {
                    Log.e(TAG, "handleWappsInstallResultResponse, pm instance is null");
                }

                // from_where 6 sets the shared static skip flag directly. Every other source
                // derives it from the package name.
                if (where == 6) {
                    mSkipDeepLink = true;
                } else {
                    setmSkipDeepLink(bPackageName);
                }

                if ( where == 1 ) {
                    Log.d(TAG, "Refresh apps");
                    if (bPackageName != null) {
                        IUHostManager.getInstance().onGearAppsInstall(bPackageName);
                    }
                }

                Log.d(TAG, "handleWappsInstallResultResponse(), Installation success case over.");

            } else {
                Log.d(TAG, "handleWappsInstallResultResponse(), Installation failed.");
                SharedPreferences pref_getFrom_dum = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("dummy_apk_installed", 0);
                SharedPreferences.Editor ed_putTo_dum = pref_getFrom_dum.edit();
                // Any returnCode other than 1 is handled as a failure here.
                boolean isNew = pref_getFrom_dum.getBoolean(requestId + "_isNew", true); // Get the flag used

                SharedPreferences pref_get_update_fail_count = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("update_fail_count", 0);
                SharedPreferences.Editor ed_put_update_fail_count = pref_get_update_fail_count.edit();
                int retryCount = pref_get_update_fail_count.getInt(bPackageName, 0); // Zero when no retry has been counted yet

                // Only returnCode 2 carries log data. When it is absent, that is only logged.
                if (returnCode == 2) {
                    try {
                        String logdata = (String) JSONUtil.fromJSON(data, "logdata"); // Get the String based log data from file
                        Log.d(TAG, "handleWappsInstallResultResponse(), logdata exist :" + logdata);
                        createLogFileFromJson(logdata); // Make log file for failed case
                    } catch (NullPointerException e4) {
                        Log.d(TAG, "handleWappsInstallResultResponse(), Logdata = null + return is" + returnCode + " : " + errorCode);
                    }
                }
                // Only a request recorded as not new gets a retry, and only once per package. For
                // example, the first failure moves the count from 0 to 1 and resends. The next
                // failure finds 1 and goes to handleWappsInstallFailure. A request with no _isNew
                // record reads as new and never retries. A success clears the count.
                if (!isNew && (retryCount < 1)) { // One retry allowed for a request that is not a new install
                    retryCount++; // Increment already checked value
                    ed_put_update_fail_count.putInt(bPackageName, retryCount);

                    String filePath = pref_getFrom_dum.getString(requestId + "_filepath", "empty");
                    ed_putTo_dum.remove(requestId + "_from"); // Remove older value 'from'
                    // The resend is tagged with source value 2 in place of the original _from
                    // value.
                    ed_putTo_dum.putInt(requestId + "_from", 2); // Change source command value


                    // During a restore the failure is reported to the restore receiver instead of
                    // resending.
                    if(where!=4 && !RestoreInstallManager.mRestoreInstallProgress)  {
                        requestInstallApkToWearable(requestId, deviceID, filePath, bPackageName, 2);
                    } else if(mWappsInstallResultReceiver != null)
                        mWappsInstallResultReceiver.onWappsInstallFailed(bPackageName,deviceID);

                } else {
                    handleWappsInstallFailure(requestId, bPackageName, deviceID, returnCode, where, errorCode);
                }
                ed_putTo_dum.apply();
                ed_put_update_fail_count.apply();
                Log.d(TAG, "handleWappsInstallResultResponse(), Installation fail case over.");
            }
        }
        // Request the app order from the watch
        JSONObject jsonRequestAppOrder = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, deviceId);
        JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppOrder.toString());
        Log.d(TAG, "JSONSender.getInstance().sendNotSecureMessage(json.toString()) = " + jsonRequestAppOrder);
    }

    /**
     * True only for a non-empty name with no directory part that is not "." or "..".
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

}
