/*
 * Declares the package operations for wearable devices. They cover installed-app checks,
 * installing and uninstalling wearable apps from a path, a Uri or a store with optional signature
 * files, companion app handling, backup files, setup-list lookups and result reporting.
 * GearDeviceManager builds GearPackageManager instances of it, and ManagerUtils.getPackageManager
 * obtains one through CommonUtils. Most methods key on a device id and a package name. Results
 * come back as booleans, int codes, or through the handlers and result callbacks declared here.
 */
package com.samsung.android.hostmanager.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.pm.WatchAppInfo;
import com.samsung.android.hostmanager.pm.appinfopromotion.IRecommendationManager;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.service.HMSamsungAppStoreService;
import com.samsung.android.hostmanager.service.HMSetupHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPackageManager {

    IRecommendationManager getRecAppManager();

    boolean isWgtOnlyApp(String packageName);

    boolean isWgtOnlyAppInstalled(String packageName);

    boolean isappInstalled(String packageName);

    /**
     * Returns an int status rather than a boolean, unlike most of the install methods here.
     */
    int restoreTizenApp(String packageName, String deviceId);

    void removeTTSAppEntry(List<TTSAppsInfo> ttsAppsList);

    boolean uninstallApp(String packageName, String deviceId, int appType, boolean fromUser);

    boolean installProviderApk(String path);

    /**
     * Receives the outcome of an uninstall on the wearable, with both a result code and a reason
     * code per package and device.
     */
    void onWearableAppUninstallResultReceived(String packageName, String deviceId, int result, int reason);

    /**
     * The three installWGT overloads take the package as a Uri, a path, or a path plus package
     * name, and all of them share installType.
     */
    void installWGT(Uri uri, int installType);

    void installWGT(String path, int installType);

    void installWGT(String path, String packageName, int installType);

    boolean installApp(String deviceId, String packageName, String path, int installType);

    /**
     * These overloads pair the package file with a separate signature file and identify the app by
     * package name or by Uri.
     */
    boolean installAppWithSignature(String wgtPath, String signPath, int installType, String packageName);

    boolean installAppWithSignature(String wgtPath, String signPath, int installType, Uri uri);

    boolean installAppWithSignatureFromGearStore(String wgtPath, String signPath, String packageName, int installType, String appName);

    List<String> getAllInstalledGearPackages();

    ArrayList<AppInfoPromotion> getParseInfo(String data);

    /**
     * Works with setWappsSetUpListToNull and the checkWappPackageExistInSetup and
     * checkWappVersionExistInSetup queries, all keyed by the same device id.
     */
    void getWappsSetUpList(String deviceId);

    DeviceInfo getWearableStatus(String deviceId);

    void deletePMBackup(String deviceId);

    String getBackUpFilePath(String deviceId, String packageName, String fileName);

    byte[] getImageByteArray(String deviceId, String imagePath);

    /**
     * Works with setClocksSetupListToNull and checkClockPackageExistInSetup in the same way, keyed
     * by device id.
     */
    void getClocksSetupList(String deviceId);

    String getAppNameFromPcakgeName(String packageName);

    String getAppIcon(String deviceId, String packageName);

    ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String data);

    String getSignatureFilePath(String deviceId, String packageName);

    String getWgtFilePath(String deviceId, String packageName);

    String getTemporaryPath(String deviceId, String packageName, String fileName);

    int executeApp(String packageName);

    void checkGearStorageState();

    /**
     * doVersionSync accepts either one companion application or a list of them.
     */
    void doVersionSync(CompanionApplication application);

    void doVersionSync(ArrayList<CompanionApplication> applications);

    boolean removeWgtFromTizenData(String packageName);

    boolean removeWgtOnlyAppData(String packageName);

    boolean removeSignFromTizenData(String packageName);

    void sendResultForStorage(int result, String packageName);

    void handleCompanionAppInfoResult(String data);

    void setListener(HMSetupHandler handler);

    /**
     * A flag that IsFromAppStore reads back.
     */
    void setFromAppStore(boolean fromAppStore);

    boolean IsFromAppStore();

    /**
     * Reports a result and a reason for a package through the Handler passed in by the caller.
     */
    void sendResultToSamsungApps(Handler handler, String packageName, String appName, String version, int result, int reason);

    void restorePMBackup();

    void setWappsSetUpListToNull(String deviceId);

    void setClocksSetupListToNull(String deviceId);

    void sendPermissionForJSONRequest(String deviceId, String packageName, String permission, boolean granted);

    void setInstalling(boolean installing);

    String getWGTOnlyVersionName(String packageName);

    String getWGTOnlyVersion(String packageName);

    void autoUpdateInstallResponse(String packageName, int result, int reason);

    void saveWGTOnlyInstallPreferences(String packageName, String appName, String version, String versionName, String path, int installType);

    void setCheckGearStateHandler(HMSamsungAppStoreService.HMGearStateHandler handler);

    void setCheckInstallStatusHandler(HMSamsungAppStoreService.HMInstallStateHandler handler);

    String changeWGTVersionFormat(String version);

    void updateEntriesInInstalledWgtOnly();

    void addEntriesInInstalledWgtOnly(boolean isInstalled);

    void setAppnameForWebstore(String appName);

    void clearWebStoreInstalledAppNames();

    void sendDisconnectedResToAppStore(String packageName, int result);

    void downloadGStoreCompanionAPK(String packageName, String appName, String version, String url);

    void unregisterNetworkReceiver();

    void unregisterUnknownSourceReceiver();

    void handleCompanionAppConnectionReset(boolean reset);

    String saveConsumerApp(String deviceId, String packageName, String path);

    String getDownloadPath(Context context);

    void installCompannionAPK(String path, boolean fromStore, String packageName, String appName);

    void clearCompanionApkFile(Context context);

    boolean isEligibleForRestore(String deviceId, String packageName);

    boolean checkUnknownSourceInDevice(Context context);

    void setRetailModeNotification(boolean enabled);

    void removeApkFile(Context context, String packageName);

    void sendGearTransInfo(IWearableApplication application);

    boolean updateWgtFilePath(String deviceId, String packageName, String path);

    void sendCompanionAppInfoToWearable(CompanionApplication application);

    boolean handleIfUninstallFromGearManager(String packageName);

    int checkGMState();

    void addApplicationsToInstallQueue(IWearableAppsCollection applications);

    void installRetailMode(String deviceId, String path);

    /**
     * Two overloads: one filtered by appType and one without a filter, both returning a
     * String-keyed map of WatchAppInfo.
     */
    Map<String, WatchAppInfo> getInstalledAppInfo(int appType);

    Map<String, WatchAppInfo> getInstalledAppInfo();

    boolean checkWappPackageExistInSetup(String deviceId, String packageName);

    String checkWappVersionExistInSetup(String deviceId, String packageName);

    boolean checkClockPackageExistInSetup(String deviceId, String packageName);

    List<String> getInstalledWGTPackageInfo();

    boolean isRemovable(String deviceId, String packageName);

    void startWatchFacesForYou(boolean start);

    void startAppsForYou(boolean start);

    void skipCompanionDeeplinkPopup(String packageName, boolean skip);

    String getDeviceType(String deviceId);

    /**
     * Takes a file count instead of a path, unlike saveConsumerApp.
     */
    String saveCompressedConsumerApp(String deviceId, String packageName, int fileCount);
}
