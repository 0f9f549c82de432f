package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.json.JSONObject;

/**
 * Handles package-manager JSON replies for one watch, keeping the clock lists, install preferences
 * and install-result callbacks in step with what the watch reports.
 */
public class PMJSONReceiver extends JSONReceiver2 {
    private static final String TAG = PMJSONReceiver.class.getSimpleName();
    private Handler mInstallHandler;
    private WappsInstallResultReceiver mWappsInstallResultReceiver;

    /**
     * Records an installed watchface in the clock list and the clock order list, then saves both;
     * a repeat install only refreshes the stored version.
     */
    private void handleWatchfaceInstallResultRes(String deviceId, String appName, String packageName, String className, String fileName, String version, String type, boolean isProviderSupport, boolean isAODSupport) {
        Log.i(TAG, "handleWatchfaceInstallResultRes() - deviceId : " + deviceId + " / appName : " + appName + " / packageName : " + packageName + " / className : " + className + " / settingFileName : " + fileName + " / version : " + version + " / appCategory : " + type + " / pushPrivilege : " + isProviderSupport + "/ isAODSupported" + isAODSupport);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        if (setupMgr != null) {
            ArrayList<ClocksSetup> clockSetupList = setupMgr.getClockSetupList();
            CommonUtils.getPackageManager(deviceId);
            ArrayList<ClocksOrderSetup> clocksOrderSetupList = setupMgr.getClockOrderSetupList();
            ClocksSetup clocksSetup = new ClocksSetup(appName, packageName, className, className + ".png", fileName, false, version, false, type, "3rd", isProviderSupport, isAODSupport);
            boolean isEqulPkgName = false;
            if (clockSetupList != null) {
                Iterator<ClocksSetup> it = clockSetupList.iterator();
                while (it.hasNext()) {
                    ClocksSetup c = it.next();
                    // A clock entry matches on package and class together, so one package can hold
                    // several watchface classes; the order list below matches on package alone.
                    if (c.getPackageName().equals(clocksSetup.getPackageName()) && c.getClassName().equals(clocksSetup.getClassName())) {
                        isEqulPkgName = true;
                        c.setVersion(version);
                        Log.d(TAG, "handleWatchfaceInstallResultRes() - 3rd party watchface package does already exist. update app version.");
                        break;
                    }
                }
            }
            // clockSetupList is used here even when the null check above skipped the loop.
            if (!isEqulPkgName) {
                clockSetupList.add(clocksSetup);
            }
            // Write failures are only logged, so the image copy and order-list update still run.
            try {
                ClockUtils.writeClocksListXML(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId), clockSetupList);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e2) {
                e2.printStackTrace();
            }
            // The preview image is named after the class name, e.g. class "Foo" copies "Foo.png"
            // from the device folder into the clock cache.
            ClockUtils.copyToTargetPath(ClockUtils.getGMDeviceFolderFullPath(HMApplication.getAppContext(), deviceId) + className + ".png", ClockUtils.getClockRscCacheFolderFullPath(HMApplication.getAppContext(), deviceId) + className + ".png");
            boolean isEqulPkgName2 = false;
            // The clock order list is only kept for devices where isWC1 is false.
            if (!ClockUtils.isWC1(deviceId)) {
                if (!(clocksOrderSetupList == null || clocksOrderSetupList.isEmpty())) {
                    Iterator<ClocksOrderSetup> it2 = clocksOrderSetupList.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        ClocksOrderSetup clocksOrderSetup = it2.next();
                        if (clocksOrderSetup.getPackageName().equals(clocksSetup.getPackageName())) {
                            isEqulPkgName2 = true;
                            Log.d(TAG, "handleWatchfaceInstallResultRes() - 3rd party watchface package does already exist in ClockOrderList.");
                            break;
                        }
                    }
                }
                if (!isEqulPkgName2) {
                    // A package is added to the order list once, however many of its classes are
                    // installed.
                    setupMgr.addClocksOrderSetup(packageName);
                    try {
                        setupMgr.saveClocksOrderXML();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.e(TAG, "setupManager is null!!!");
        }
    }

    /**
     * Removes an uninstalled watchface's cached image, its clock-list entry and its order-list
     * entry for the given device.
     */
    private void handleWatchfaceUninstallSuccess(String packageName, String deviceId) {
        Log.i(TAG, "handleWatchfaceUninstallSuccess() - packageName : " + packageName);
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        if (setupMgr != null) {
            String clockXMLPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId);
            String cacheImagePPath = ClockUtils.getClockRscCacheFolderFullPath(HMApplication.getAppContext(), deviceId) + packageName + ".png";
            File file = new File(cacheImagePPath);
            // A failed image delete is only logged; the list cleanup still runs.
            if (!file.delete()) {
                Log.e(TAG, "Cache deleted fail : " + cacheImagePPath);
            }
            try {
                ArrayList<ClocksSetup> clocksSetupList = ClockUtils.readClockListXML(clockXMLPath);
                if (clocksSetupList == null) {
                    Log.e(TAG, "clocksSetupList is null!!!");
                    return;
                }
                Iterator<ClocksSetup> iterator = clocksSetupList.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        ClocksSetup clocksSetup = iterator.next();
                        // Only the first entry with this package is removed; breaking straight
                        // after remove() keeps the iterator from being advanced over a modified
                        // list.
                        if (clocksSetup.getPackageName().equals(packageName)) {
                            android.util.Log.d(TAG, "setNextWatchface() - Remove watchface [" + clocksSetup.getPackageName() + "] from clocksSetupList.");
                            clocksSetupList.remove(clocksSetup);
                            ClockUtils.writeClocksListXML(clockXMLPath, clocksSetupList);
                            setupMgr.removeClocksOrderSetup(packageName);
                            setupMgr.saveClocksOrderXML();
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "setupManager is null!!!");
        }
    }

    /**
     * Decodes a Base64 log archive and writes it under external storage; the timestamp in the name
     * gives each dump its own file.
     */
    private void createLogFileFromJson(String logData) {
        try {
            String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "log" + File.separator + "GearLog" + File.separator + "ErrorLog_" + Long.toString(System.currentTimeMillis()) + ".tar.gz";
            File LogFile = new File(logFilePath);
            FileOutputStream fos = null;
            byte[] data = Base64.decode(logData, 0);
            try {
                fos = new FileOutputStream(LogFile);
                fos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Flush and close run even when write() failed, as long as the stream was opened.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged
            throw rethrow$(thrown);
        }
    }

    /**
     * Lowers the stored update counter by one; "0" is left at 0, e.g. "3" becomes "2".
     */
    private void updateUpdateBadgePref() {
        Log.d(TAG, "updateUpdateBadgePref: Updating update badge pref in case any update happend");
        Context context = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
        SharedPreferences updateCountPref = context.getSharedPreferences("apps_auto_update", 0);
        String update_count = updateCountPref.getString("update_count", "0");
        Log.d(TAG, "updateUpdateBadgePref()-->Count = " + update_count);
        int updated_count = 0;
        if (!update_count.equals("0")) {
            // A stored value that is not a number makes valueOf throw NumberFormatException.
            updated_count = Integer.valueOf(update_count).intValue() - 1;
        }
        SharedPreferences.Editor update_count_editor = updateCountPref.edit();
        update_count_editor.putString("update_count", String.valueOf(updated_count));
        update_count_editor.apply();
    }

    /**
     * Posts the two result messages after afterMillis; new Handler() binds to the calling thread,
     * which must have a Looper.
     */
    private void sendInstallResultMessage(final boolean isProviderAppInstalled, final String bPackageName, final String hPackageName, final String deviceId, final int result, final int action, long afterMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IPackageManager packageMgr = PMJSONReceiver.this.getPMInstance(deviceId);
                if (packageMgr != null) {
                    // The provider package name is reported when that app is installed, otherwise
                    // the watch-side package name.
                    if (!isProviderAppInstalled) {
                        packageMgr.sendResultToSamsungApps(PMJSONReceiver.this.mInstallHandler, bPackageName, null, null, result, 1982);
                        packageMgr.sendResultToSamsungApps(PMJSONReceiver.this.mInstallHandler, bPackageName, null, null, result, 1981);
                        return;
                    }
                    packageMgr.sendResultToSamsungApps(PMJSONReceiver.this.mInstallHandler, hPackageName, null, null, result, 1982);
                    packageMgr.sendResultToSamsungApps(PMJSONReceiver.this.mInstallHandler, hPackageName, null, null, result, 1981);
                }
            }
        }, afterMillis);
    }

    /**
     * Clears all stored state for a failed install request, undoes partial wgt-only or
     * provider-app setup, reports the failure to the requester, and resets the auto-update and
     * installing flags.
     */
    private void handleWappsInstallFailure(String requestId, String bPackageName, String deviceId, int result, int from, int returnReason) {
        Log.d(TAG, "handleWappsInstallFailure(" + requestId + ", " + bPackageName + ", " + deviceId + ", " + result + ", " + from + "," + returnReason + ")");
        String deviceName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Context context = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
        SharedPreferences requestPrefs = context.getSharedPreferences("dummy_apk_installed", 0);
        SharedPreferences.Editor editor = requestPrefs.edit();
        // A request with no stored _isNew flag is treated as a first install.
        boolean isNew = requestPrefs.getBoolean(requestId + "_isNew", true);
        SharedPreferences update_fail_prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("update_fail_count", 0);
        SharedPreferences.Editor update_fail_prefs_edit = update_fail_prefs.edit();
        IPackageManager packageMgr = getPMInstance(deviceId);
        // The set returned by getStringSet must not be modified in place, so it is copied before
        // requestId is removed.
        Set<String> existSet = requestPrefs.getStringSet("requestId", new HashSet<>());
        Set<String> updatedSet = new HashSet<>();
        for (String name : existSet) {
            Log.d(TAG, "handleWappsInstallFailure()-->name: " + name + " in [set_origin] updating to [set_update]");
            updatedSet.add(name);
        }
        Log.d(TAG, "handleWappsInstallFailure()-->Installation failed and dummy count = " + updatedSet.size());
        if (updatedSet.contains(requestId)) {
            updatedSet.remove(requestId);
            editor.putStringSet("requestId", updatedSet);
        }
        // "empty" is the marker for a missing value in every lookup below.
        String hPackageName = requestPrefs.getString(requestId, "empty");
        String apkPath = requestPrefs.getString(requestId + "_filepath", "empty");
        String signaturePath = requestPrefs.getString(requestId + "_signature_filepath", "empty");
        String backupPath = requestPrefs.getString(requestId + "_backup_filepath", "empty");
        deleteBackupFile(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath() + File.separator + "PM_backup");
        editor.remove(requestId);
        editor.remove(hPackageName);
        editor.remove(requestId + "_from");
        editor.remove(requestId + "_isNew");
        editor.remove(requestId + "_master_app_name");
        editor.remove(requestId + "_master_app_packagename");
        editor.remove(requestId + "_master_app_deeplink");
        editor.remove(requestId + "_filepath");
        if (!signaturePath.equals("empty")) {
            editor.remove(requestId + "_signature_filepath");
        }
        if (!backupPath.equals("empty")) {
            editor.remove(requestId + "_backup_filepath");
        }
        editor.apply();
        SharedPreferences wgtOnlyPrefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(deviceName + "_bnr_installed_wgt_only_app", 0);
        String appId = wgtOnlyPrefs.getString(bPackageName + "_appId", "empty");
        boolean isWGTOnlyInstalled = false;
        // A wgt-only install is assumed when an appId is stored for the package or when the
        // provider name starts with the prefix tested here.
        if (!appId.equals("empty") || hPackageName.startsWith("http://yourdomain/")) {
            isWGTOnlyInstalled = true;
        }
        boolean isProviderAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);
        if (isWGTOnlyInstalled) {
            Log.d(TAG, "wgtOnly case, install failed: hPackageName = " + hPackageName + ", bPackageName = " + bPackageName);
            boolean isNewWGTApp = true;
            SharedPreferences.Editor wgtOnlyEditor = wgtOnlyPrefs.edit();
            // A ClassCastException here means the key was stored with another type; the value then
            // stays true.
            try {
                isNewWGTApp = wgtOnlyPrefs.getBoolean(bPackageName + "_isNew", true);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            // New apps and restores are cleaned up; wgt data and keys are dropped only when the
            // app was new and no provider app is installed.
            if (isNewWGTApp || from == 4 || RestoreInstallManager.mRestoreAfterReset) {
                if (!isProviderAppInstalled && isNewWGTApp) {
                    removeWgtData(deviceId, bPackageName, true);
                    wgtOnlyEditor.remove(bPackageName + "_appId");
                    wgtOnlyEditor.remove(bPackageName + "_isNew");
                    wgtOnlyEditor.remove(bPackageName + "_appVersion");
                    wgtOnlyEditor.remove(bPackageName + "_appVersionName");
                    wgtOnlyEditor.remove(bPackageName + "_installedAppName");
                    wgtOnlyEditor.remove(bPackageName + "_preload");
                    wgtOnlyEditor.remove(bPackageName + "_skipDeepLink");
                    wgtOnlyEditor.remove(bPackageName + "_packageType");
                }
            } else {
                // On a failed update the pending update versions are dropped and the earlier
                // preload state is put back, -1 when none was saved.
                String updateVersion = wgtOnlyPrefs.getString(bPackageName + "_appUpdateVersion", "empty");
                if (!updateVersion.equals("empty")) {
                    wgtOnlyEditor.remove(bPackageName + "_appUpdateVersion");
                }
                String updateVersionName = wgtOnlyPrefs.getString(bPackageName + "_appUpdateVersionName", "empty");
                if (!updateVersionName.equals("empty")) {
                    wgtOnlyEditor.remove(bPackageName + "_appUpdateVersionName");
                }
                int preload_state = wgtOnlyPrefs.getInt(bPackageName + "_previous_preload", -1);
                wgtOnlyEditor.putInt(bPackageName + "_preload", preload_state);
                wgtOnlyEditor.remove(bPackageName + "_previous_preload");
            }
            wgtOnlyEditor.apply();
            // For return reason 9006 a data recovery request is made, then this thread sleeps 3
            // seconds before the result is sent.
            if (returnReason != 0 && returnReason == 9006) {
                Log.d(TAG, "handleWappsInstallFailure, 9006 case. we try to request wppalist.xml.");
                dataRecoveryAtError(deviceId, bPackageName);
                try {
                    Log.d(TAG, "handleWappsInstallFailure, thread sleep for sync.");
                    Thread.sleep(3000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            // The wgt-only result message is sent only for requests with from == 1.
            if (packageMgr == null || this.mInstallHandler == null || from != 1) {
                Log.d(TAG, "MESSAGE_SET_PACKAGE_NAME_WGT_ONLY-->mInstallHandler is null.");
            } else {
                packageMgr.sendResultToSamsungApps(this.mInstallHandler, bPackageName, null, apkPath, 0, 1987);
            }
            Log.d(TAG, "wgtOnly case: consumerPackageName = " + bPackageName + ", appId = " + appId);
        }
        if (isProviderAppInstalled) {
            Log.d(TAG, "Other than wgtOnly case, install failed: hPackageName = " + hPackageName + ", bPackageName = " + bPackageName);
            if (!apkPath.equals("empty")) {
                File file = new File(apkPath);
                if (file.exists()) {
                    if (file.delete()) {
                        Log.i(TAG, "file is deleted at: " + file.getAbsolutePath());
                    } else {
                        Log.e(TAG, "failed to delete file at: " + file.getAbsolutePath());
                    }
                } else {
                    Log.e(TAG, "file does not exist at: " + file.getAbsolutePath());
                }
            }
            // For a first install the provider app is removed as well; its wgt data is removed
            // only when a signature path was stored.
            if (isNew) {
                if (!signaturePath.equals("empty")) {
                    removeWgtData(deviceId, hPackageName, false);
                }
                removeProviderApp(hPackageName);
            }
        }
        if (from == 1 && this.mInstallHandler != null) {
            Log.d(TAG, "Install fail : INSTALL_FROM_SAMSUNGAPPS" + result + " // " + returnReason);
            int error_reason = result;
            // A non-zero return reason takes the place of result codes 0 and 2, e.g. result 2 with
            // reason 4000 reports 4000.
            if (returnReason != 0 && (result == 0 || result == 2)) {
                error_reason = returnReason;
            }
            // These result codes, or a return reason from 7000 to 9999 inclusive, also request the
            // watch log and map the code through returnErrorForSamsungMem, preferring the return
            // reason when it is non-zero.
            if (result == -1000 || result == -1002 || result == -1006 || result == -1005 || (returnReason != 0 && 7000 <= returnReason && returnReason <= 9999)) {
                Log.d(TAG, "Install fail : success " + result + " // " + returnReason);
                JSONObject json = MsgUtil.toJSON(PMMessage.MGR_SAP_LOG_REQ);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
                if (returnReason != 0) {
                    error_reason = returnErrorForSamsungMem(returnReason);
                } else {
                    error_reason = returnErrorForSamsungMem(result);
                }
            }
            Log.d(TAG, "Install fail : result " + result + " // " + returnReason + " // " + error_reason);
            // The 1982 message is always sent before 1981, for the same package choice as in
            // sendInstallResultMessage.
            if (packageMgr != null) {
                if (!isProviderAppInstalled) {
                    packageMgr.sendResultToSamsungApps(this.mInstallHandler, bPackageName, null, null, error_reason, 1982);
                    packageMgr.sendResultToSamsungApps(this.mInstallHandler, bPackageName, null, null, error_reason, 1981);
                } else {
                    packageMgr.sendResultToSamsungApps(this.mInstallHandler, hPackageName, null, null, error_reason, 1982);
                    packageMgr.sendResultToSamsungApps(this.mInstallHandler, hPackageName, null, null, error_reason, 1981);
                }
            }
        } else if (from == 4 || RestoreInstallManager.mRestoreInstallProgress) {
            Log.d(TAG, "INSTALL_FROM_RESTORE Package (" + bPackageName + ") failed to restore itself.");
            if (this.mWappsInstallResultReceiver != null) {
                this.mWappsInstallResultReceiver.onWappsInstallFailed(bPackageName, deviceId);
            }
        } else {
            // Failures from from == 6 are only logged; other sources get a broadcast whose message
            // depends on whether this was a first install or an update.
            if (from == 6) {
                Log.d(TAG, "Install From Auto Update falied");
            } else {
                String msg = null;
                if (isNew) {
                    msg = HMApplication.getAppContext().getResources().getString(R.string.watch_app_install_fail);
                } else {
                    msg = HMApplication.getAppContext().getResources().getString(R.string.watch_app_upate_fail);
                    update_fail_prefs_edit.remove(bPackageName);
                }
                Log.d(TAG, "Installation fail message notification: " + msg);
                Bundle extra_bundle = new Bundle();
                extra_bundle.putString("notiMessage", msg);
                Intent intent = new Intent("com.samsung.android.gearoplugin.ACTION_INSTALL_FAIL_B_SIDE");
                intent.putExtras(extra_bundle);
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            }
        }
        // Update retry entries exist only for updates, so first installs leave update_fail_count
        // untouched.
        if (isNew) {
            Log.d(TAG, "No need to remove update retry entry for first installation of app.");
        } else {
            update_fail_prefs_edit.remove(bPackageName);
        }
        update_fail_prefs_edit.apply();
        // Without a package manager the auto-update response and the installing and notification
        // flags are skipped.
        if (packageMgr == null) {
            return;
        }
        // Result codes -1002, -402 and -401 report status 0, every other code reports 1; wgt-only
        // installs report the watch-side package name.
        if (result == -1002 || result == -402 || result == -401) {
            String pkgName = hPackageName;
            if (isWGTOnlyInstalled) {
                pkgName = bPackageName;
            }
            packageMgr.autoUpdateInstallResponse(pkgName, 0, 2);
        } else {
            String pkgName2 = hPackageName;
            if (isWGTOnlyInstalled) {
                pkgName2 = bPackageName;
            }
            packageMgr.autoUpdateInstallResponse(pkgName2, 1, 2);
        }
        packageMgr.setInstalling(false);
        packageMgr.setRetailModeNotification(true);
    }
}
