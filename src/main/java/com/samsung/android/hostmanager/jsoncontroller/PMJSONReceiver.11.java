package com.samsung.android.hostmanager.jsoncontroller;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Handles install and uninstall bookkeeping for wearable package work. Pending installs are kept
 * in the "dummy_apk_installed" preferences under the request ids in the "requestId" set, with
 * per-request keys built as requestId plus a suffix such as "_filepath" or "_from". A missing
 * string value is read back as the "empty" marker.
 */
public class PMJSONReceiver extends JSONReceiver2 {
    private static final String TAG = PMJSONReceiver.class.getSimpleName();
    
    /**
     * Target for app store result messages. When it is null, every notice below is only logged and
     * nothing is sent.
     */
    private Handler mInstallHandler = null;

    /**
     * Selects which disconnect notice is sent for a pending install. It starts false.
     */
    private boolean sInstallFileTransferFlag = false;

    /**
     * Replays each stored install request to the wearable. A request that can't produce a consumer
     * file is dropped from the stored set along with all its keys. Every edit goes through one
     * editor and is applied once at the end.
     */
    private void handleReservedAppInstallation(String deviceID) throws RemoteException {
        Log.d(TAG, "handleReservedAppInstallation()");

        SharedPreferences prefsInstallChecker;

        prefsInstallChecker = HMApplication.getAppContext().getSharedPreferences(
                 "dummy_apk_installed",
                Context.MODE_PRIVATE);

        // Android does not allow the set returned by getStringSet to be modified. The loop below
        // removes entries from the copy while iterating the original, which also avoids a
        // ConcurrentModificationException.
        Set<String> set_origin = prefsInstallChecker.getStringSet("requestId", new HashSet<String>());
        Set<String> set_update = new HashSet<String>();

        for(String name : set_origin) {
            Log.d(TAG, "name: " + name +" in [set_origin] update to [set_update]");

            set_update.add(name);
        }

        IPackageManager pm = getPMInstance(deviceID);

        int countInstalled = set_update.size();
        Log.d(TAG, "handleReservedAppInstallation(), dummy count = " + countInstalled);

        // With no stored requests, the preferences are left untouched.
        if( countInstalled > 0) {

            Editor ed = prefsInstallChecker.edit();

            String prevFilePath;
            String consumerPath;
            String signatureFilePath;
            String realConsumerPath;
            String realSignatureFilePath;

            for (String requestId : set_origin) {

                // A path still stored here belongs to an earlier attempt. That file is deleted
                // before a new consumer file is made for the same request.
                prevFilePath = prefsInstallChecker.getString(requestId + "_filepath", "empty");
                if (!prevFilePath.equals("empty")) {
                    Log.d(TAG, "Consumer file was not deleted as processDisconnected() was called before saving app data.");
                    File f = new File(prevFilePath);
                    if(f.exists() && !f.delete()) {
                        Log.d(TAG, "handleReservedAppInstallation(), Unable to delete previously used consumer file.");
                    }
                }

                // hpackageName + backupFilePath + signatureFilePath
                String hPackageName = prefsInstallChecker.getString(requestId, "empty");
                String backupFilePath = prefsInstallChecker.getString(requestId + "_backup_filepath","empty");
                signatureFilePath = null;
                realSignatureFilePath = null;
                consumerPath = null;
                realConsumerPath = null;

                // With a null pm, consumerPath stays null, so the request falls into the cleanup
                // branch below.
                if (pm != null) {
                    String deviceType = pm.getDeviceType(deviceID);

                    consumerPath = pm.saveConsumerApp(deviceID, hPackageName, null);

                    signatureFilePath = pm.getSignatureFilePath(hPackageName, deviceType);
                    realSignatureFilePath = pm.getTemporaryPath(deviceType, signatureFilePath, "signature.zip");
                }

                else {
                    Log.d(TAG, "handleReservedAppInstallation(), PackageManager instance is null.");
                }

                Log.d(TAG, "Signature file path for " + hPackageName + ": " + realSignatureFilePath);

                // A signature path means the consumer file is repacked together with the
                // signature. Without one, the saved consumer file is sent as is.
                if ((pm != null) && (consumerPath != null)) {
                    if (realSignatureFilePath != null) {
                        realConsumerPath = pm.saveCompressedConsumerApp(consumerPath, realSignatureFilePath, 3);
                    }
                    else {
                        Log.d(TAG, "Other than wgtInApk Installation case: " + hPackageName);
                        realConsumerPath = consumerPath;
                    }
                    Log.d(TAG, "Consumer file path for " + hPackageName + ": " + realConsumerPath);

                    if (realConsumerPath != null) {

                        // The new "_from" value and file path are staged so that a later
                        // disconnect can find and delete this file.
                        ed.remove(requestId + "_from");
                        ed.putInt(requestId + "_from", 2);
                        ed.remove(requestId + "_filepath");
                        ed.putString(requestId + "_filepath", realConsumerPath);

                        requestInstallApkToWearable(requestId, deviceID, realConsumerPath, null, 2);

                    }
                    else {
                        Log.d(TAG, "handleReservedAppInstallation(), Consumer path is null for requestId: " + requestId);
                    }
                }
                else {
                    Log.d(TAG, "dummy apk uninstalled before install watch-side installation, do nothing.");

                    set_update.remove(requestId);

                    ed.remove(hPackageName);
                    ed.remove(requestId);
                    ed.remove(requestId + "_from");
                    ed.remove(requestId + "_filepath");
                    ed.remove(requestId + "_isNew");
                    ed.remove(requestId + "_master_app_name");
                    ed.remove(requestId + "_master_app_packagename");
                    ed.remove(requestId + "_master_app_deeplink");
                    ed.remove(requestId + "_backup_filepath");

                    // signatureFilePath is null whenever pm was null, so this key is then left in
                    // place.
                    if (signatureFilePath != null && !signatureFilePath.equals("empty")) {
                        ed.remove(requestId + "_signature_filepath");
                    }
                    if (!backupFilePath.equals("empty")) {
                        Log.d(TAG, "handleReservedAppInstallation() backupFilePath :" + backupFilePath);
                        ed.remove(requestId + "_backup_filepath");
                    }

                    // Passing false removes the signature data rather than the wgt data.
                    removeWgtData(deviceID, hPackageName, false);

                    if (realSignatureFilePath != null) {
                        File f = new File(realSignatureFilePath);
                        if(f.exists() && !f.delete()) {
                            Log.d(TAG, "handleReservedAppInstallation(), Unable to delete temporary signature file.");
                        }
                    }
                    else {
                        Log.d(TAG, "handleReservedAppInstallation(), No need to delete temporary signature file.");
                    }
                }
            }

            // Replaces the stored set with the copy, minus any requests dropped above.
            ed.putStringSet("requestId", set_update);
            ed.apply();

        }

    }

    /**
     * Removes the stored wgt data when isWgtOnly is true, otherwise the signature data. A null pm
     * counts as a failure and is only logged.
     */
    public void removeWgtData(String deviceId, String packageName, boolean isWgtOnly) {
        Log.d(TAG, "removeWgtData(" + packageName + ", " + isWgtOnly + ")");
        IPackageManager pm = getPMInstance(deviceId);

        boolean result = false;

        if (pm != null) {
            if (isWgtOnly) {
                result = pm.removeWgtFromTizenData(packageName);
            } else {
                result = pm.removeSignFromTizenData(packageName);
            }
        } else {
            Log.d(TAG, "PackageManager instance is null.");
        }

        if (result) {
            Log.d(TAG, "Tizen file deleted for " + packageName);
        } else {
            Log.d(TAG, "Fialed to delete tizen file for " + packageName);
        }
    }

    /**
     * Sends an uninstall request again for every package still listed as unfinished. The target is
     * the connected device of type "Gear", not the deviceid argument.
     */
    private void handleReservedAppUninstallation(String deviceid) {
        Log.d(TAG, "handleReservedAppUninstallation()");

        SharedPreferences prefsUninstallChecker;

        prefsUninstallChecker = HMApplication.getAppContext().getSharedPreferences(
                "bside_uninstall_finish_checker",
                Context.MODE_PRIVATE);

        Set<String> uninstallset = prefsUninstallChecker.getStringSet("packageName", new HashSet<String>());
        int count = uninstallset.size();
        Log.d(TAG, "check reserved uninstallation count = " + count);

        if(count > 0){
            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            for (String packageName : uninstallset) {
                Log.d(TAG,"sap connected again, try to uninstall " + packageName + " from B-device.");
                requestUninstallAppToWearable(deviceID,packageName,0);
            }
        }

    }

    /**
     * Settles every pending install and uninstall when the link to deviceId drops, then reports
     * the disconnect. The reporting calls at the end run even when nothing was pending.
     */
    public void processDisconnected(String deviceId) {
        Log.d(TAG, "processDisconnected(" + deviceId + ")");

        SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(
                "dummy_apk_installed",
                Context.MODE_PRIVATE);

        // These preferences come from the encryption context, while handleReservedAppInstallation
        // reads "dummy_apk_installed" through the plain app context.
        Set<String> set = prefs.getStringSet("requestId", new HashSet<String>());
        String requestId;
        String hPackageName;
        String filePath;
        String signaturePath;
        String backupFilePath;

        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        IPackageManager pm = getPMInstance(deviceId);

        boolean isWGTOnlyInstalled = false;
        boolean isProviderAppInstalled = false;
        boolean isNew;

        int installedDummyCount = set.size();
        Log.d(TAG, "processDisconnected(), Install dummy count = " + installedDummyCount);

        if( installedDummyCount > 0) {
            // Copy of the stored set, because the set from getStringSet must not be modified.
            Set<String> set_update = new HashSet<String>();

            for(String name : set) {
                Log.d(TAG, "processDisconnected()-->name: " + name +" in [set_origin] updating to [set_update]");
                set_update.add(name);
            }


            Editor edInstalled = prefs.edit();

            for (Iterator<String> iter = set.iterator(); iter.hasNext();) {

                requestId = iter.next();
                // A request with no stored origin is treated as origin 2, the value
                // handleReservedAppInstallation writes.
                int from = prefs.getInt(requestId + "_from", 2);

                hPackageName = prefs.getString(requestId, "empty");

                //consumer path
                filePath = prefs.getString(requestId + "_filepath","empty");
                signaturePath = prefs.getString(requestId + "_signature_filepath", "empty");
                backupFilePath = prefs.getString(requestId + "_backup_filepath","empty");

                // Wgt-only requests are recognised only by this URL prefix on the stored package
                // name. The provider-app branch below applies only when that package is installed
                // on the phone.
                isWGTOnlyInstalled = hPackageName.startsWith("http://yourdomain/");

                isProviderAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName);

                Log.d(TAG, "processDisconnected()-->sInstallFileTransferFlag = "+ sInstallFileTransferFlag);

                Log.d(TAG, "processDisconnected()-->isWGTOnlyInstalled = "+ isWGTOnlyInstalled + "isProviderAppInstalled="+ isProviderAppInstalled);

                if (isWGTOnlyInstalled && ((isProviderAppInstalled ==false))) {
                    Log.d(TAG, "wgt-only case while SAP/BT disconnected and installation request: from = " + from);

                    // The flag picks the notice: three results when the consumer file was already
                    // sent, or one failure message when it was not. Both need mInstallHandler.
                    if (sInstallFileTransferFlag) {
                        Log.d(TAG, "wgt-only case while SAP/BT disconnected after consumer was sent to B side");

                        if (mInstallHandler != null) {
                            Log.d(TAG, "wgt-only - Informing app store  where consumer file was sent.");

                            if (pm != null){
                                pm.sendResultToSamsungApps(mInstallHandler, requestId, null, filePath, 0, 1987);
                                pm.sendResultToSamsungApps(mInstallHandler, requestId, null, null, 1, 1982);
                                pm.sendResultToSamsungApps(mInstallHandler, requestId, null, null, 1, 1981);
                            }
                        }
                        else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding connection lost and file has been sent.");
                        }

                    }
                    else {
                        Log.d(TAG, "wgt-only case while SAP/BT disconnected before consumer was sent to B side");

                        if (mInstallHandler != null) {
                            Log.d(TAG, "wgt-only - Informing app store where consumer file was not sent yet.");

                            mInstallHandler.obtainMessage(1983, -1002, -1).sendToTarget();
                        }
                        else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding file could not be sent due to connection lost.");
                        }
                    }

                    // A wgt-only request is dropped completely and applied right away, together
                    // with its "_skipDeepLink" entry in the per-model wgt-only preferences.
                    edInstalled.remove(requestId);
                    edInstalled.remove(hPackageName);
                    edInstalled.remove(requestId + "_from");
                    edInstalled.remove(requestId + "_isNew");
                    edInstalled.remove(requestId + "_master_app_name");
                    edInstalled.remove(requestId + "_master_app_packagename");
                    edInstalled.remove(requestId + "_master_app_deeplink");

                    edInstalled.remove(requestId + "_filepath");
                    if (!signaturePath.equals("empty")) {
                        edInstalled.remove(requestId + "_signature_filepath");
                    }
                    if (!backupFilePath.equals("empty")) {
                        edInstalled.remove(requestId + "_backup_filepath");
                    }

                    edInstalled.apply();

                    SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wgt_only_app",
                            Context.MODE_PRIVATE);

                    Editor ed = pref.edit();

                    ed.remove(requestId + "_skipDeepLink");

                    ed.apply();
                }
                else if (isProviderAppInstalled) {

                    Log.d(TAG, "wgt-in-apk case while SAP/BT disconnected and installation request: from = " + from);
                    boolean isNeedToNotifyUser = true;

                    // For origin 1, telling the app store stands in for the user notification. The
                    // broadcast below is sent only when there was no handler for that notice and
                    // the transfer flag is false.
                    if (from == 1) {
                        if (mInstallHandler != null) {
                            Log.d(TAG, "wgt-in-apk - Informing app store where SAP/BT disconnected after consumer file was sent.");

                            mInstallHandler.obtainMessage(1983, -1002, -1).sendToTarget();
                            isNeedToNotifyUser = false;
                        }
                        else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding file could not be sent due to connection lost.");
                        }
                    }

                    Log.d(TAG, "processDisconnected()-->isNeedToNotifyUser = "+ isNeedToNotifyUser);
                    if (!sInstallFileTransferFlag && isNeedToNotifyUser) {

                        // If "_isNew" was never stored, the install-failed text is used instead of
                        // the update-failed text.
                        isNew = prefs.getBoolean(requestId + "_isNew", true);

                        String noti = HMApplication.getAppContext().getString((isNew) ? R.string.install_fail_dueto_connection_lost : R.string.update_fail_dueto_connection_lost);

                        Log.d(TAG, "Show disconnect notification: " + noti);

                        Bundle bun = new Bundle();
                        bun.putString("notiMessage", noti);

                        Intent popupIntent = new Intent("com.samsung.android.gear2plugin.ACTION_INSTALL_FAIL_CONNECTION_LOST");
                        popupIntent.putExtras(bun);
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), popupIntent);
                    }

                    //fail case, delete this file.
                    filePath = prefs.getString(requestId + "_filepath", "empty");
                    Log.d(TAG, "Installation failed due to sap disconnected, filePath = " + filePath);
                    File file = new File(filePath);

                    if (file.exists()) {
                        if (file.delete()) {
                            Log.d(TAG, filePath + " deleted.");
                        } else {
                            Log.d(TAG, filePath + " could not be deleted.");
                        }
                    }
                }
                else {
                    Log.d(TAG, "processDisconnected(), Invalid app type installation.");
                }
                // The path key is staged for removal for every request, including ones that
                // matched no branch.
                edInstalled.remove(requestId + "_filepath");

            }
            edInstalled.putStringSet("packageName", set_update);

            edInstalled.apply();

        }

        // Called whenever pm exists, even if nothing was pending.
        if (pm != null) {
            pm.autoUpdateInstallResponse("", 0, 2);
        }

        /* check bside_uninstall_finish_checker */
        SharedPreferences prefsUninstallChecker;

        prefsUninstallChecker = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bside_uninstall_finish_checker",
                Context.MODE_PRIVATE);

        Set<String> uninstallset = prefsUninstallChecker.getStringSet("packageName", new HashSet<String>());
        int notUninstalledCount = uninstallset.size();

        Log.d(TAG, "processDisconnected(), bside_uninstall_finish_checker count = " + notUninstalledCount);

        // Pending uninstalls trigger a single app store message, then each listed package is
        // looked at for a phone-side provider app.
        if(notUninstalledCount > 0) {

            if (mInstallHandler != null) {
                mInstallHandler.obtainMessage(2502, -1002, -1).sendToTarget();
            } else {
                Log.d(TAG, "Unable to inform SamsungApps client regarding Uninstall request not be sent due to connection lost.");
            }

            /* add sleep for 500 ms */
            try {
                // Blocks the calling thread for 500 ms before any uninstall screen is launched. An
                // interrupt only ends the wait early.
                Thread.sleep(500L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            SharedPreferences prefsUninstallFrom = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("uninstall_from_where",
                    Context.MODE_PRIVATE);

            for (String bPackageName : uninstallset) {

                // The origin value picks the per-model preference file that maps the wearable
                // package to its phone package. For example, 4 reads
                // "<model>_bnr_installed_font_app". A missing entry reads as 0, which leaves
                // hPackageName as "empty", so nothing is uninstalled.
                int fromwhere = prefsUninstallFrom.getInt(bPackageName, 0);

                hPackageName = "empty";
                switch (fromwhere)
                {
                case 2: // clocks
                    SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_clock_app",
                            Context.MODE_PRIVATE);

                    hPackageName = prefsInstalledClock.getString(bPackageName, "empty");
                    Log.d(TAG, "processDisconnected(), check pref installed_clock_app "+ hPackageName);
                     break;
                case 3:
                    SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wapp_app",
                            Context.MODE_PRIVATE);

                    hPackageName = prefsInstalledWapp.getString(bPackageName, "empty");
                    Log.d(TAG, "processDisconnected(), check pref installed_wapp_app "+ hPackageName);
                     break;
                case 4:
                    SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_font_app",
                            Context.MODE_PRIVATE);

                    hPackageName = prefsInstalledFont.getString(bPackageName, "empty");
                    Log.d(TAG, "processDisconnected(), check pref installed_font_app "+ hPackageName);
                     break;
                case 5:
                    SharedPreferences prefsInstalledTTSapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_tts_app",
                            Context.MODE_PRIVATE);

                    hPackageName = prefsInstalledTTSapp.getString(bPackageName, "empty");
                    Log.d(TAG, "processDisconnected(), check pref installed_tts_app "+ hPackageName);
                     break;
                case 6:
                    SharedPreferences prefsInstalledIMEapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_ime_app",
                            Context.MODE_PRIVATE);

                    hPackageName = prefsInstalledIMEapp.getString(bPackageName, "empty");
                    Log.d(TAG, "processDisconnected(), check pref installed_ime_app "+ hPackageName);
                     break;
                default:
                    Log.d(TAG, "No need to find provider packageName for app " + bPackageName);
                     break;
                }

                SharedPreferences wgtOnlyPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(modelName + "_bnr_installed_wgt_only_app",
                        Context.MODE_PRIVATE);

                String dummyPackageName = wgtOnlyPref.getString(bPackageName + "_appId", "empty");
                if(!dummyPackageName.equals("empty")) {
                    isWGTOnlyInstalled = true;
                }
                else {
                    isWGTOnlyInstalled = false;
                }

                // A missing "_preload" reads as -1, which never asks for the provider to be
                // removed.
                int appInstallType = wgtOnlyPref.getInt(bPackageName + "_preload", -1);

                boolean isNeedToUninstallProvider = false;

                if(appInstallType == 6 || appInstallType == 3 || appInstallType == 5 ||
                        appInstallType == 7) {
                    isNeedToUninstallProvider = true;
                }

                Log.d(TAG, "processDisconnected(), isNeedToUninstallProvider = "+ isNeedToUninstallProvider);

                // Wgt-only packages keep their phone app unless their preload type is 3, 5, 6 or
                // 7.
                if(isWGTOnlyInstalled && !isNeedToUninstallProvider) {
                    continue;
                }


                if (!hPackageName.equals("empty")) {
                    Log.d(TAG, "processDisconnected(), uninstalling provider app: "+hPackageName + " (by launching uninstall intent)");

                    Uri packageURI = Uri.parse("package:"+hPackageName);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    // Needed because the activity is started from the application context rather
                    // than from an activity.
                    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // If no activity can handle the intent, the error is caught so the remaining
                    // packages are still processed.
                    try {
                        HMApplication.getAppContext().startActivity(uninstallIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.d(TAG, "processDisconnected(), invalid hPackageName during uninstallation.");
                }
            }
        }

        sendConnectionInfoToAppstore(HMApplication.getAppContext(), deviceId, "disconnected");
        sendConnectionInfoToExternal(HMApplication.getAppContext(), deviceId, "disconnected");
    }

    /**
     * Starts a wearable status sync, then refreshes the setup data for one package type. The types
     * are not passed through unchanged: 3, 4 and 5 become 8, 9 and 10, while 1, 2 and 6 keep their
     * value. Any other type only logs.
     */
    private void manageSetup(int packageType, String deviceId) {
        Log.d(TAG,"manageSetup("+packageType+", " + deviceId + ")");

        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        String deviceType = StatusUtils.getDeviceType(deviceId);

        // Sent before the null checks, so the sync is requested even when no refresh follows.
        ConnectionExchangeJSONReceiver.getInstance().requestGetWearableStatus("sync", deviceId);

        if (setupManager != null && deviceType != null) {
            switch (packageType) {
            case 1:
                Log.d(TAG,"Refreshing Clocks...");
                setupManager.manageSetupInfo(1);
                break;
            case 2:
                Log.d(TAG, "Refreshing MyApps...");
                setupManager.manageSetupInfo(2);
                break;
            case 3:
                Log.d(TAG, "Refreshing Fonts...");
                setupManager.manageSetupInfo(8);
                break;
            case 4:
                Log.d(TAG, "Refreshing TTS...");
                setupManager.manageSetupInfo(9);
                break;
            case 5:
                Log.d(TAG, "Refreshing IME...");
                setupManager.manageSetupInfo(10);
                break;
            case 6:
                Log.d(TAG,"Refreshing Clocks without idle clock sync...");
                setupManager.manageSetupInfo(6);
                break;
            default:
                Log.d(TAG, "No need to sync data and refresh apps...");
                break;
            }
        }
        else {
            Log.e(TAG, "SetupManager instance is null or, deviceType is invalid.");
        }
    }

}
