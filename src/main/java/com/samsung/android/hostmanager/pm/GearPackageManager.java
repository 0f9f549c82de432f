/*
 * Answers the phone side's questions about a watch's packages, and drives installs, removals and
 * store replies for the watch whose id it was built with; several queries take a device id of
 * their own. Queries about installed packages parse the per-device-type XML lists under the
 * encrypted files folder on every call, keyed by package name. Only the wapp and clock answers
 * used during setup are cached, and those caches are dropped after an uninstall result. Web-only
 * packages are recorded in a model-named SharedPreferences file with one key per package and
 * field, and their .wgt and signature files live under wgt/<package>/. Installs go through
 * install(), which records the request and hands it to PMJSONReceiver. The mInstalling flag keeps
 * checkGMState busy until setInstalling(false) or a 1981 store message, and either of those also
 * resumes the restore queue.
 */
package com.samsung.android.hostmanager.pm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.pm.appinfopromotion.IRecommendationManager;
import com.samsung.android.hostmanager.pm.appinfopromotion.ParseXML;
import com.samsung.android.hostmanager.pm.appinfopromotion.ParseXML_WatchFace;
import com.samsung.android.hostmanager.pm.appinfopromotion.RecommendAppManager;
import com.samsung.android.hostmanager.pm.appinfopromotion.WatchFaceRecommendation;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.service.HMSamsungAppStoreService;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The watch's packages as the phone sees them: what is installed on the watch (the watch's
 * wapplist.xml, clocklist.xml, fontlist.xml and ttslist.xml in files/&lt;deviceType&gt;/), the
 * packages installed from web (WGT only) with their files, installing and removing them through
 * PMJSONReceiver, the answers to the app store, the store recommendations, and the companion
 * (phone-side) apps reported to the watch.
 */
public class GearPackageManager implements IPackageManager {
    private static final String TAG = "PM:" + GearPackageManager.class.getSimpleName();

    /**
     * Watch packages installed from web without a phone app, as PMJSONReceiver and
     * RestoreInstallManager read them: &lt;model&gt;_bnr_installed_wgt_only_app, package + key -> field.
     */
    private static final String PREF_WGT_ONLY = "_bnr_installed_wgt_only_app";
    /**
     * Each suffix is appended to a package name to form one preference key, so one package's
     * record is six keys in wgtOnlyPrefs; wgtOnlyPackages finds packages by the _appId suffix
     * alone.
     */
    private static final String KEY_APP_ID = "_appId";
    private static final String KEY_VERSION = "_appVersion";
    private static final String KEY_VERSION_NAME = "_appVersionName";
    private static final String KEY_APP_NAME = "_installedAppName";
    private static final String KEY_TYPE = "_packageType";
    private static final String KEY_INSTALLED = "_installed";

    /**
     * findItem and getInstalledAppInfo loop from APP_TYPE_CLOCK to APP_TYPE_TTS, so these four
     * values must stay consecutive; listFileName maps any other value to wapplist.xml.
     */
    public static final int APP_TYPE_CLOCK = 1;
    public static final int APP_TYPE_WAPP = 2;
    public static final int APP_TYPE_FONT = 3;
    public static final int APP_TYPE_TTS = 4;

    /** checkGMState: ready, no watch, an install already running. */
    public static final int GM_STATE_READY = 0;
    public static final int GM_STATE_DISCONNECTED = -1;
    public static final int GM_STATE_BUSY = -2;

    /**
     * The what of the message that carries the watch's storage answer to mGearStateHandler.
     */
    private static final int MESSAGE_GEAR_STORAGE_STATE = 1989;

    /**
     * Install, preference, restore and connection checks use this id, and methods that are given
     * an empty device id fall back to it.
     */
    private final String mDeviceId;
    private final Context mContext;
    private HMSetupHandler mSetupHandler;
    private HMSamsungAppStoreService.HMGearStateHandler mGearStateHandler;
    private HMSamsungAppStoreService.HMInstallStateHandler mInstallStateHandler;
    private boolean mFromAppStore = false;
    /**
     * Set by install() before a request is forwarded, and cleared by setInstalling(false) or a
     * 1981 store message; while it is set, checkGMState answers busy and no other install or
     * restore starts.
     */
    private boolean mInstalling = false;
    private boolean mRetailModeNotification = false;
    private boolean mCompanionConnectionReset = false;
    private final ArrayList<String> mWebStoreAppNames = new ArrayList<String>();
    /**
     * Packages waiting to be reinstalled from their kept .wgt files; restoreNext takes them from
     * the front while the watch is ready.
     */
    private final ArrayList<String> mRestoreQueue = new ArrayList<String>();
    /**
     * Setup caches of wapplist.xml and clocklist.xml. They are filled on first check or by an
     * explicit get, and set to null after an uninstall result so that the next check reads the
     * file again.
     */
    private Map<String, WatchAppInfo> mWappsSetupList;
    private Map<String, WatchAppInfo> mClocksSetupList;
    /**
     * Both recommendation managers are created lazily on first use and then kept.
     */
    private IRecommendationManager mRecAppManager;
    private IRecommendationManager mWatchFaceRecManager;

    public GearPackageManager(String deviceId) {
        mDeviceId = deviceId;
        // The context comes from the application rather than from a caller, so an instance needs
        // only the watch id.
        mContext = HMApplication.getAppContext();
    }

    // Files of the watch

    @Override
    public String getDeviceType(String deviceId) {
        return StatusUtils.getDeviceType(deviceId);
    }

    private String deviceFolder(String deviceId) {
        // Resolves the device's type and then its folder, so two watches of the same type read the
        // same lists.
        return typeFolder(getDeviceType(deviceId));
    }

    private String typeFolder(String deviceType) {
        // The result ends with a separator, so callers append file names directly.
        return FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getPath() + File.separator
                + deviceType + File.separator;
    }

    private static String listFileName(int appType) {
        switch (appType) {
            case APP_TYPE_CLOCK:
                return "clocklist.xml";
            case APP_TYPE_FONT:
                return "fontlist.xml";
            case APP_TYPE_TTS:
                return "ttslist.xml";
            default:
                return "wapplist.xml";
        }
    }

    private static String text(Element item, String tag) {
        // getElementsByTagName searches at any depth under item, and only the first match counts.
        // A missing tag gives "", so callers test isEmpty rather than null.
        NodeList list = item.getElementsByTagName(tag);
        return (list.getLength() == 0 || list.item(0) == null) ? "" : list.item(0).getTextContent();
    }

    /**
     * Parses the whole file on each call and returns every <item> element in document order. A
     * missing file gives an empty list, and so does a parse error, which is logged.
     */
    private List<Element> readItems(String path) {
        List<Element> items = new ArrayList<Element>();
        File file = new File(path);
        if (!file.exists()) {
            return items;
        }
        try (InputStream in = new FileInputStream(file)) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList nodes = doc.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                items.add((Element) nodes.item(i));
            }
        } catch (Exception e) {
            Log.e(TAG, "readItems() " + path + " : " + e);
        }
        return items;
    }

    private Map<String, WatchAppInfo> readList(String deviceId, int appType) {
        // In a LinkedHashMap a later item with the same package replaces the earlier one's value
        // but keeps the first position.
        Map<String, WatchAppInfo> map = new LinkedHashMap<String, WatchAppInfo>();
        for (Element item : readItems(deviceFolder(deviceId) + listFileName(appType))) {
            String pkg = text(item, "PackageName");
            // Clock lists use ClockName and fall back to AppName when it is empty. PreLoad counts
            // only when its text is "true", in any case.
            String name = appType == APP_TYPE_CLOCK ? text(item, "ClockName") : text(item, "AppName");
            if (TextUtils.isEmpty(name)) {
                name = text(item, "AppName");
            }
            // Items without a PackageName are skipped.
            if (!pkg.isEmpty()) {
                map.put(pkg, new WatchAppInfo(pkg, name, text(item, "Version"),
                        "true".equalsIgnoreCase(text(item, "PreLoad")), appType));
            }
        }
        return map;
    }

    /**
     * Searches the clock, wapp, font and tts lists in that order and returns the first item whose
     * PackageName matches, reading up to four files per call. A null package finds nothing.
     */
    private Element findItem(String deviceId, String packageName) {
        for (int type = APP_TYPE_CLOCK; type <= APP_TYPE_TTS; type++) {
            for (Element item : readItems(deviceFolder(deviceId) + listFileName(type))) {
                if (packageName != null && packageName.equals(text(item, "PackageName"))) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public Map<String, WatchAppInfo> getInstalledAppInfo(int appType) {
        return readList(mDeviceId, appType);
    }

    @Override
    public Map<String, WatchAppInfo> getInstalledAppInfo() {
        Map<String, WatchAppInfo> all = new LinkedHashMap<String, WatchAppInfo>();
        for (int type = APP_TYPE_CLOCK; type <= APP_TYPE_TTS; type++) {
            // putAll keeps a package's position from the first list that has it but takes the info
            // from the last. For example, a package in both the clock and tts lists ends up with
            // its tts entry.
            all.putAll(readList(mDeviceId, type));
        }
        return all;
    }

    @Override
    public List<String> getAllInstalledGearPackages() {
        // A new list on each call, in the merged order of getInstalledAppInfo().
        return new ArrayList<String>(getInstalledAppInfo().keySet());
    }

    @Override
    public boolean isappInstalled(String packageName) {
        // Parses all four files on every call.
        return getInstalledAppInfo().containsKey(packageName);
    }

    @Override
    public void getWappsSetUpList(String deviceId) {
        mWappsSetupList = readList(deviceId, APP_TYPE_WAPP);
    }

    @Override
    public void getClocksSetupList(String deviceId) {
        mClocksSetupList = readList(deviceId, APP_TYPE_CLOCK);
    }

    @Override
    public void setWappsSetUpListToNull(String deviceId) {
        mWappsSetupList = null;
    }

    @Override
    public void setClocksSetupListToNull(String deviceId) {
        mClocksSetupList = null;
    }

    @Override
    public boolean checkWappPackageExistInSetup(String deviceId, String packageName) {
        // The deviceId matters only when the cache is empty. A later call with another id still
        // answers from the first device's list until the cache is set to null.
        if (mWappsSetupList == null) {
            getWappsSetUpList(deviceId);
        }
        return mWappsSetupList.containsKey(packageName);
    }

    @Override
    public String checkWappVersionExistInSetup(String deviceId, String packageName) {
        if (mWappsSetupList == null) {
            getWappsSetUpList(deviceId);
        }
        // A package that is not in the list and a package listed without a Version can both be
        // told apart here: the first gives null, the second "".
        WatchAppInfo info = mWappsSetupList.get(packageName);
        return info == null ? null : info.getVersion();
    }

    @Override
    public boolean checkClockPackageExistInSetup(String deviceId, String packageName) {
        if (mClocksSetupList == null) {
            getClocksSetupList(deviceId);
        }
        return mClocksSetupList.containsKey(packageName);
    }

    @Override
    public boolean isRemovable(String deviceId, String packageName) {
        // Removable only when the package is listed, its IsRemovable is not "false" and its
        // PreLoad is not "true". A missing IsRemovable tag reads as "" and so counts as removable.
        Element item = findItem(deviceId, packageName);
        return item != null && !"false".equalsIgnoreCase(text(item, "IsRemovable"))
                && !"true".equalsIgnoreCase(text(item, "PreLoad"));
    }

    @Override
    public String getAppNameFromPcakgeName(String packageName) {
        WatchAppInfo info = getInstalledAppInfo().get(packageName);
        return info == null ? null : info.getAppName();
    }

    @Override
    public String getAppIcon(String packageName, String deviceId) {
        // Arguments come in the order (package, device). ImageFileName is preferred over
        // ClockImageName, and the result is that image inside the device folder. Null when the
        // package is not listed or neither name is set.
        Element item = findItem(deviceId, packageName);
        if (item == null) {
            return null;
        }
        String image = text(item, "ImageFileName");
        if (image.isEmpty()) {
            image = text(item, "ClockImageName");
        }
        return image.isEmpty() ? null : deviceFolder(deviceId) + image;
    }

    /** HMSamsungAppStoreService passes (device id, package): the package's image from the watch's list. */
    @Override
    public byte[] getImageByteArray(String deviceId, String packageName) {
        String imagePath = getAppIcon(packageName, deviceId);
        // With no image path the file is "", which cannot be opened, so the method returns null
        // through the IOException branch.
        File file = new File(imagePath != null ? imagePath : "");
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // read can return fewer bytes than asked, so it loops until the array is full. If the
            // stream ends early, the rest of the array stays zero.
            while (off < data.length) {
                int read = in.read(data, off, data.length - off);
                if (read < 0) {
                    break;
                }
                off += read;
            }
            return data;
        } catch (IOException e) {
            Log.e(TAG, "getImageByteArray() " + imagePath + " : " + e);
            return null;
        }
    }

    @Override
    public DeviceInfo getWearableStatus(String deviceId) {
        try {
            // Null when no status manager exists for the device.
            return ManagerUtils.getStatusManager(deviceId).getWearableStatus();
        } catch (DeviceNotSupportedException e) {
            Log.e(TAG, "getWearableStatus() : " + e);
            return null;
        }
    }

    /** A package can be restored when the watch does not have it any more. */
    @Override
    public boolean isEligibleForRestore(String deviceId, String packageName) {
        return !isappInstalled(packageName);
    }

    // Packages installed from web (WGT only)

    private SharedPreferences getPrefs(String name) {
        return FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences wgtOnlyPrefs() {
        // The file name is the watch's stored model name plus the suffix, so web-only records are
        // kept per model, in the encrypted context like the lists.
        return getPrefs(PrefUtils.getPreferenceWithFilename(mContext, mDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME")
                + PREF_WGT_ONLY);
    }

    /** PMJSONReceiver passes (watch package, its "http://yourdomain/..." id, version code, version name, name, type). */
    @Override
    public void saveWGTOnlyInstallPreferences(String packageName, String appId, String version, String versionName,
            String appName, int packageType) {
        // A single apply writes all six keys together and marks the package installed.
        wgtOnlyPrefs().edit()
                .putString(packageName + KEY_APP_ID, appId)
                .putString(packageName + KEY_APP_NAME, appName)
                .putString(packageName + KEY_VERSION, version)
                .putString(packageName + KEY_VERSION_NAME, versionName)
                .putInt(packageName + KEY_TYPE, packageType)
                .putBoolean(packageName + KEY_INSTALLED, true)
                .apply();
    }

    /**
     * Recovers package names by cutting the suffix off the _appId keys, so "pkg.a_appId" gives
     * "pkg.a". A package whose record lacks an app id is not found.
     */
    private List<String> wgtOnlyPackages() {
        List<String> list = new ArrayList<String>();
        for (String key : wgtOnlyPrefs().getAll().keySet()) {
            if (key.endsWith(KEY_APP_ID)) {
                list.add(key.substring(0, key.length() - KEY_APP_ID.length()));
            }
        }
        return list;
    }

    @Override
    public boolean isWgtOnlyApp(String packageName) {
        // A package counts as web-only once its _appId key exists, whatever its installed flag
        // says.
        return wgtOnlyPrefs().contains(packageName + KEY_APP_ID);
    }

    @Override
    public boolean isWgtOnlyAppInstalled(String packageName) {
        return wgtOnlyPrefs().getBoolean(packageName + KEY_INSTALLED, false);
    }

    @Override
    public String getWGTOnlyVersion(String packageName) {
        return wgtOnlyPrefs().getString(packageName + KEY_VERSION, null);
    }

    @Override
    public String getWGTOnlyVersionName(String packageName) {
        return wgtOnlyPrefs().getString(packageName + KEY_VERSION_NAME, null);
    }

    @Override
    public List<String> getInstalledWGTPackageInfo() {
        List<String> list = new ArrayList<String>();
        for (String key : wgtOnlyPackages()) {
            if (isWgtOnlyAppInstalled(key)) {
                list.add(key);
            }
        }
        return list;
    }

    /** Marks every recorded web package installed or not by the watch's current lists. */
    @Override
    public void updateEntriesInInstalledWgtOnly() {
        addEntriesInInstalledWgtOnly(false);
    }

    /**
     * With isInstalled true every recorded package is marked installed; with false each is marked
     * by whether one of the four lists has it now. Packages on the watch that were never recorded
     * are not added.
     */
    @Override
    public void addEntriesInInstalledWgtOnly(boolean isInstalled) {
        Map<String, WatchAppInfo> installed = getInstalledAppInfo();
        SharedPreferences.Editor editor = wgtOnlyPrefs().edit();
        for (String key : wgtOnlyPackages()) {
            editor.putBoolean(key + KEY_INSTALLED, isInstalled || installed.containsKey(key));
        }
        editor.apply();
    }

    /** "1.2.3" -> "1002003": each part as three digits, so the versions compare as numbers. */
    @Override
    public String changeWGTVersionFormat(String version) {
        if (version == null) {
            // Null gives the single digit "0", not a seven-digit form.
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        String[] parts = version.trim().split("\\.");
        for (int i = 0; i < parts.length && i < 3; i++) {
            String digits = parts[i].replaceAll("[^0-9]", "");
            // A part keeps at most its first three digits: "1234.5" gives 123, then "005", then
            // "000", which is "123005000". The first part is not padded.
            int value = digits.isEmpty() ? 0 : Integer.parseInt(digits.length() > 3 ? digits.substring(0, 3) : digits);
            sb.append(i == 0 ? String.valueOf(value) : String.format("%03d", value));
        }
        // Missing parts add "000" each, so "2.10" gives "2" + "010" + "000" = "2010000"; a
        // trailing dot is dropped by split, so "1.2." gives "1002000".
        for (int i = parts.length; i < 3; i++) {
            sb.append("000");
        }
        return sb.toString();
    }

    /** Files copied to be sent: getTemporaryPath keeps them by name, saveConsumerApp by package. */
    private String tempFolder(String deviceType) {
        return typeFolder(deviceType) + "temp" + File.separator;
    }

    /**
     * Each web package has its own folder for its .wgt and signature.xml, so removeWgtOnlyAppData
     * can remove both by deleting that folder.
     */
    private String wgtFolder(String deviceType, String packageName) {
        return typeFolder(deviceType) + "wgt" + File.separator + packageName + File.separator;
    }

    /** Callers pass (watch package, device type). */
    @Override
    public String getWgtFilePath(String packageName, String deviceType) {
        return wgtFolder(deviceType, packageName) + packageName + ".wgt";
    }

    @Override
    public String getSignatureFilePath(String packageName, String deviceType) {
        return wgtFolder(deviceType, packageName) + "signature.xml";
    }

    /** PMJSONReceiver passes (device type, a file, a name): a copy of the file under that name, null with no file. */
    @Override
    public String getTemporaryPath(String deviceType, String sourcePath, String fileName) {
        File dest = new File(tempFolder(deviceType) + fileName);
        // Creates the temp folder if needed and overwrites any file of that name there. Null when
        // the source is null or missing, or when the copy fails.
        return sourcePath != null && new File(sourcePath).exists() && copy(new File(sourcePath), dest) ? dest.getPath() : null;
    }

    @Override
    public String getBackUpFilePath(String deviceId, String packageName, String fileName) {
        // The path is only built; nothing is created or checked.
        return deviceFolder(deviceId) + "pmbackup" + File.separator + packageName + File.separator + fileName;
    }

    /** PMJSONReceiver passes (watch package, device type, the installed file in PM_backup, which it clears next). */
    @Override
    public boolean updateWgtFilePath(String packageName, String deviceType, String path) {
        // Overwrites the kept .wgt with the installed file. False on a null path or a failed copy.
        return path != null && copy(new File(path), new File(getWgtFilePath(packageName, deviceType)));
    }

    /**
     * Removes children depth-first and ignores their results. A child that cannot be removed makes
     * the folder's own delete fail. A path that never existed counts as deleted.
     */
    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return !file.exists() || file.delete();
    }

    @Override
    public boolean removeWgtFromTizenData(String packageName) {
        // Uses this instance's device type rather than one passed in.
        return delete(new File(getWgtFilePath(packageName, getDeviceType(mDeviceId))));
    }

    @Override
    public boolean removeSignFromTizenData(String packageName) {
        return delete(new File(getSignatureFilePath(packageName, getDeviceType(mDeviceId))));
    }

    @Override
    public boolean removeWgtOnlyAppData(String packageName) {
        SharedPreferences.Editor editor = wgtOnlyPrefs().edit();
        // The preference keys go first and the folder second, and the result reflects only the
        // folder delete.
        editor.remove(packageName + KEY_APP_ID).remove(packageName + KEY_APP_NAME).remove(packageName + KEY_VERSION)
                .remove(packageName + KEY_VERSION_NAME).remove(packageName + KEY_TYPE)
                .remove(packageName + KEY_INSTALLED).apply();
        return delete(new File(wgtFolder(getDeviceType(mDeviceId), packageName)));
    }

    @Override
    public void deletePMBackup(String backupPath) {
        delete(new File(backupPath));
    }

    /** Web packages whose file was kept are installed on the watch again, one after another. */
    @Override
    public void restorePMBackup() {
        // Queues every recorded web package that is marked installed, then starts as many restores
        // as the watch's state allows.
        mRestoreQueue.addAll(getInstalledWGTPackageInfo());
        restoreNext();
    }

    private void restoreNext() {
        // A restore that starts sets mInstalling, so checkGMState turns busy and the loop stops
        // after one install. The rest wait until setInstalling(false) or a 1981 message calls back
        // here. A package without a .wgt file fails without setting the flag, so the loop moves on
        // to the next one.
        while (!mRestoreQueue.isEmpty() && checkGMState() == GM_STATE_READY) {
            restoreTizenApp(mRestoreQueue.remove(0), mDeviceId);
        }
    }

    @Override
    public int restoreTizenApp(String packageName, String deviceId) {
        File wgt = new File(getWgtFilePath(packageName, getDeviceType(deviceId)));
        if (!wgt.exists()) {
            return -1;
        }
        // The install type is read from a "_preload" key in the web-only preferences and defaults
        // to 1 when that key is absent. Returns 0 when the request went out, and -1 when there is
        // no file or the watch is not ready.
        return installApp(deviceId, packageName, wgt.getPath(), wgtOnlyPrefs().getInt(packageName + "_preload", 1)) ? 0 : -1;
    }

    /**
     * A copy of the consumer file to send; with no path (PMJSONReceiver's reserved install) the installed
     * phone app's package, null when that app is not installed.
     */
    @Override
    public String saveConsumerApp(String deviceId, String packageName, String path) {
        // Copies into temp/<package>/ and keeps the source file's name. With no path, the source
        // is the installed phone app's apk, found through the system package manager.
        File src = path != null ? new File(path) : installedPackageFile(packageName);
        File dest = src == null ? null : new File(tempFolder(getDeviceType(deviceId)) + packageName + File.separator + src.getName());
        return dest != null && copy(src, dest) ? dest.getPath() : null;
    }

    private File installedPackageFile(String packageName) {
        try {
            // Any lookup failure, such as the package not being installed on the phone, gives
            // null.
            return new File(mContext.getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
        } catch (Exception e) {
            Log.d(TAG, "installedPackageFile() " + packageName + " : " + e);
            return null;
        }
    }

    /** PMJSONReceiver passes (consumer file, signature file, 3): the consumer package with the signature added, at that zip level. */
    @Override
    public String saveCompressedConsumerApp(String consumerPath, String signaturePath, int level) {
        File consumer = new File(consumerPath);
        // The output is signed_<name> beside the consumer file. Every entry of the consumer zip is
        // copied under its own name and compressed again at the given level, then the signature is
        // appended as one more entry named after its file. Only entry names are carried over, not
        // other entry metadata.
        File dest = new File(consumer.getParent(), "signed_" + consumer.getName());
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(consumer));
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
                InputStream signature = new FileInputStream(signaturePath)) {
            out.setLevel(level);
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                pipe(in, out);
            }
            out.putNextEntry(new ZipEntry(new File(signaturePath).getName()));
            pipe(signature, out);
            return dest.getPath();
        } catch (IOException e) {
            Log.e(TAG, "saveCompressedConsumerApp() " + consumerPath + " : " + e);
            return null;
        }
    }

    /**
     * Blocking read on a non-empty buffer returns at least one byte or -1, so the loop ends only
     * at end of stream. The streams are not closed here; callers own them.
     */
    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Creates missing parent folders and then overwrites dest. Returns false on any read or write
     * error, which is logged.
     */
    private static boolean copy(File src, File dest) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            pipe(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy() " + src + " : " + e);
            return false;
        }
    }

    // Installing and removing

    /** HMSamsungAppStoreService passes ("", package, null), HostManager.startInstallApp (device id, package, null). */
    @Override
    public boolean installApp(String deviceId, String packageName, String path, int installType) {
        // An empty device id means this instance's watch. The package name also serves as the
        // request id; with no package the request id is the file's name and the package stays
        // null, so (null, "/x/clock.wgt") gives request id "clock.wgt".
        return install(TextUtils.isEmpty(deviceId) ? mDeviceId : deviceId,
                packageName != null ? packageName : new File(path).getName(), packageName, path, installType);
    }

    /**
     * The request is kept as the reserved install keeps it (PMJSONReceiver): in "dummy_apk_installed"
     * the request id holds the package, "_filepath" the file and "_from" the origin, so the watch's
     * data request for it (mgr_wapps_install_data_req) gets the file.
     */
    private boolean install(String deviceId, String requestId, String packageName, String path, int installType) {
        Log.d(TAG, "install " + requestId + " " + packageName + " type " + installType);
        // Returns false when the watch is disconnected or another install is running. True only
        // means the request was forwarded, not that the package got installed.
        if (checkGMState() != GM_STATE_READY) {
            return false;
        }
        // The flag is set before the request is written and forwarded, so a second install started
        // in the meantime is refused.
        mInstalling = true;
        getPrefs("dummy_apk_installed").edit().putString(requestId, packageName)
                .putString(requestId + "_filepath", path).putInt(requestId + "_from", installType).apply();
        PMJSONReceiver.getInstance().requestInstallApkToWearable(requestId, deviceId, path, packageName, installType);
        return true;
    }

    @Override
    public void installWGT(Uri uri, int installType) {
        // Only the Uri's path is used. A null Uri ends in the no-file log of installWGT(String,
        // String, int).
        installWGT(uri == null ? null : uri.getPath(), installType);
    }

    @Override
    public void installWGT(String path, int installType) {
        // The file name serves as both the request id and the package name.
        installWGT(path == null ? null : new File(path).getName(), path, installType);
    }

    /** HostManager.startInstallTizenApp passes (request id, file, from). */
    @Override
    public void installWGT(String requestId, String path, int installType) {
        if (path == null) {
            Log.d(TAG, "installWGT() no file");
            return;
        }
        // The result of install is dropped, so a busy or disconnected watch only leaves the log
        // written by install.
        install(mDeviceId, requestId, new File(path).getName(), path, installType);
    }

    /** InstallationQueue passes ("", package, from, the downloaded file). */
    @Override
    public boolean installAppWithSignature(String deviceId, String packageName, int installType, String path) {
        return installApp(deviceId, packageName, path, installType);
    }

    @Override
    public boolean installAppWithSignature(String deviceId, String packageName, int installType, Uri uri) {
        return installAppWithSignature(deviceId, packageName, installType, uri == null ? null : uri.getPath());
    }

    /** HMSamsungAppStoreService passes ("", package, file, from, signature file). */
    @Override
    public boolean installAppWithSignatureFromGearStore(String deviceId, String packageName, String path, int installType,
            String signPath) {
        // A signature path that does not exist rejects the install, while a null one installs
        // without a signature.
        if (signPath != null && !new File(signPath).exists()) {
            Log.d(TAG, "installAppWithSignatureFromGearStore() signature missing " + signPath);
            return false;
        }
        if (signPath != null) {
            // The signature is copied to wgt/<package>/signature.xml for this instance's device
            // type before the install is requested. A failed copy does not stop the install.
            copy(new File(signPath), new File(getSignatureFilePath(packageName, getDeviceType(mDeviceId))));
        }
        return installApp(deviceId, packageName, path, installType);
    }

    /** PMRetailModeService passes (file, watch name). */
    @Override
    public void installRetailMode(String path, String gearName) {
        // With a null package, installApp uses the file name as the request id.
        installApp(mDeviceId, null, path, 7);
    }

    /** A phone-side apk (of a watch app) is handed to the system installer. */
    @Override
    public boolean installProviderApk(String path) {
        File apk = new File(path);
        if (!apk.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The apk is shared through this app's FileProvider authority (<app package>.GearFT), and
        // read permission is granted to the installer.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".GearFT", apk), "application/vnd.android.package-archive");
        // NEW_TASK is set because the context is the application's rather than an activity's. True
        // below means the installer screen was started, not that the apk was installed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "installProviderApk() : " + e);
            return false;
        }
    }

    @Override
    public void installCompannionAPK(String path, boolean fromStore, String packageName, String appName) {
        // fromStore is recorded before the hand-off, and the result of installProviderApk is
        // dropped.
        setFromAppStore(fromStore);
        installProviderApk(path);
    }

    @Override
    public void downloadGStoreCompanionAPK(String deviceId, String url, String appName, String packageName) {
        // PMJSONReceiver passes (device id, download url, app name, package name).
        Log.d(TAG, "downloadGStoreCompanionAPK " + deviceId + " " + packageName);
        // Opens the url with whatever handles ACTION_VIEW for it; nothing is downloaded here, and
        // a missing handler is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "downloadGStoreCompanionAPK() : " + e);
        }
    }

    @Override
    public String getDownloadPath(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and internal
        // files are used instead. The result ends with a separator.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath() + File.separator + "download" + File.separator;
    }

    @Override
    public void removeApkFile(Context context, String packageName) {
        // Removes <package>.apk from the download folder.
        delete(new File(getDownloadPath(context) + packageName + ".apk"));
    }

    @Override
    public void clearCompanionApkFile(Context context) {
        // Removes the whole download folder along with its contents.
        delete(new File(getDownloadPath(context)));
    }

    /** Callers pass (device id, "" from the store: this watch; package, from, from the app store). */
    @Override
    public boolean uninstallApp(String deviceId, String packageName, int appType, boolean fromAppStore) {
        Log.d(TAG, "uninstallApp " + packageName + " " + deviceId + " type " + appType);
        deviceId = TextUtils.isEmpty(deviceId) ? mDeviceId : deviceId;
        // fromAppStore is recorded even when the request is refused below.
        mFromAppStore = fromAppStore;
        // Requires either SAPHolder connection, BT or SCS. True means the request was sent; the
        // result arrives later through onWearableAppUninstallResultReceived.
        if (!SAPHolder.isBTConnection(deviceId) && !SAPHolder.isSCSConnection(deviceId)) {
            return false;
        }
        PMJSONReceiver.getInstance().requestUninstallAppToWearable(deviceId, packageName, appType);
        return true;
    }

    /** Callers pass (device id, package, uninstall type, result); the result goes to the screens (HMSetupHandler 6008). */
    @Override
    public void onWearableAppUninstallResultReceived(String deviceId, String packageName, int appType, int result) {
        Log.d(TAG, "uninstall result " + packageName + " type " + appType + " result " + result);
        // Records and files are dropped only for packages recorded as web-only. This and the cache
        // reset run whatever the result value is, failures included.
        if (isWgtOnlyApp(packageName)) {
            removeWgtOnlyAppData(packageName);
        }
        // Both setup caches are cleared so the next setup check reads the lists again.
        setWappsSetUpListToNull(deviceId);
        setClocksSetupListToNull(deviceId);
        // Uses the handler registered through setListener, or the shared HMSetupHandler when none
        // was registered.
        Message msg = (mSetupHandler != null ? mSetupHandler : HMSetupHandler.getInstance()).obtainMessage(6008);
        msg.getData().putString("deviceId", deviceId);
        msg.getData().putString("bPackageName", packageName);
        msg.getData().putInt("uninstallRequestType", appType);
        msg.getData().putInt("reson", result);
        msg.sendToTarget();
    }

    /** The watch app of a removed phone package is removed as well when it was installed with it. */
    @Override
    public boolean handleIfUninstallFromGearManager(String packageName) {
        String modelName = PrefUtils.getPreferenceWithFilename(mContext, mDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        // The model-named _bnr_installed_wapp_app preferences map a watch package (key) to a phone
        // package (value). The first key whose value matches is uninstalled from this watch.
        // Returns false when nothing matches or the request cannot be sent.
        SharedPreferences prefs = getPrefs(modelName + "_bnr_installed_wapp_app");
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (packageName.equals(e.getValue())) {
                return uninstallApp(mDeviceId, e.getKey(), 3, false);
            }
        }
        return false;
    }

    @Override
    public void removeTTSAppEntry(List<TTSAppsInfo> ttsAppsList) {
        if (ttsAppsList == null) {
            return;
        }
        // Entries are collected first and removed afterwards, so the list is not changed while it
        // is being iterated. Every entry whose installed state is false is dropped in place.
        List<TTSAppsInfo> remove = new ArrayList<TTSAppsInfo>();
        for (TTSAppsInfo info : ttsAppsList) {
            if (!info.getInstalledState()) {
                remove.add(info);
            }
        }
        ttsAppsList.removeAll(remove);
    }

    @Override
    public int executeApp(String packageName) {
        // Returns -1 without a connection; 0 means the request went out.
        if (!SAPHolder.isBTConnection(mDeviceId) && !SAPHolder.isSCSConnection(mDeviceId)) {
            return -1;
        }
        Element item = findItem(mDeviceId, packageName);
        // ClassName comes from the package's list item, and is "" when the package is not listed
        // or has no ClassName.
        String className = item == null ? "" : text(item, "ClassName");
        PMJSONReceiver.getInstance().requestExecuteApkToWearable(packageName, mDeviceId, className);
        return 0;
    }

    @Override
    public void addApplicationsToInstallQueue(IWearableAppsCollection applications) {
        // The queue is a shared instance obtained from the context, so apps added here join those
        // added from elsewhere.
        InstallationQueue.getInstance(mContext).addApps(applications);
    }

    @Override
    public void autoUpdateInstallResponse(String packageName, int result, int reason) {
        // The watch's install answer is handed to the same shared queue, which matches it by
        // package name.
        InstallationQueue.getInstance(mContext).installResponse(packageName, result, reason);
    }

    @Override
    public void sendGearTransInfo(IWearableApplication application) {
        Log.d(TAG, "sendGearTransInfo " + application.getPackageName() + " size " + application.getSize());
        AutoUpdateNotificationUtil.showInstallOrUpdateNotication(application);
    }

    // State and store answers

    @Override
    public void setListener(HMSetupHandler handler) {
        mSetupHandler = handler;
    }

    @Override
    public void setFromAppStore(boolean fromAppStore) {
        mFromAppStore = fromAppStore;
    }

    @Override
    public boolean IsFromAppStore() {
        return mFromAppStore;
    }

    @Override
    public void setInstalling(boolean installing) {
        mInstalling = installing;
        // Clearing the flag is what lets the restore queue move on; setting it to true does
        // nothing more.
        if (!installing) {
            restoreNext();
        }
    }

    @Override
    public int checkGMState() {
        // Disconnection takes precedence over busy: with no connection the answer is DISCONNECTED
        // even while an install is running.
        if (!SAPHolder.isBTConnection(mDeviceId) && !SAPHolder.isSCSConnection(mDeviceId)) {
            return GM_STATE_DISCONNECTED;
        }
        return mInstalling ? GM_STATE_BUSY : GM_STATE_READY;
    }

    @Override
    public void setCheckGearStateHandler(HMSamsungAppStoreService.HMGearStateHandler handler) {
        mGearStateHandler = handler;
    }

    @Override
    public void setCheckInstallStatusHandler(HMSamsungAppStoreService.HMInstallStateHandler handler) {
        mInstallStateHandler = handler;
    }

    /** Asks the watch for its storage; the answer goes to the store through sendResultForStorage. */
    @Override
    public void checkGearStorageState() {
        JSONSender.getInstance().sendNotSecureMessage(
                JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_SMART_MANAGER_REQ, mDeviceId).toString());
    }

    @Override
    public void sendResultForStorage(int result, String remainStorage) {
        // The answer is dropped when no gear state handler has been registered.
        Handler handler = mGearStateHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(MESSAGE_GEAR_STORAGE_STATE);
            Bundle data = new Bundle();
            data.putString("remainStorage", remainStorage);
            data.putInt("returnCode", result);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * what is the store message: 1981 install result, 1982 installing state, 1987 package of a web
     * install (filePath under "filePath").
     */
    @Override
    public void sendResultToSamsungApps(Handler handler, String packageName, String appName, String version, int result,
            int reason) {
        Handler target = handler != null ? handler : mInstallStateHandler;
        // A 1981 message ends the running install and resumes the restore queue even when no
        // handler will receive it, because this step comes before the null check.
        if (reason == 1981) {
            mInstalling = false;
            restoreNext();
        }
        if (target == null) {
            Log.d(TAG, "sendResultToSamsungApps() no store handler");
            return;
        }
        Message msg = target.obtainMessage(reason);
        Bundle data = new Bundle();
        data.putString("hPackageName", packageName);
        data.putInt("returnCode", result);
        // The version argument travels under "filePath", which is where 1987 messages carry the
        // file.
        data.putString("filePath", version);
        data.putString("appName", appName);
        msg.setData(data);
        msg.sendToTarget();
    }

    /** InstallationQueue passes (downloaded file, from) of a store install the watch left before it was sent. */
    @Override
    public void sendDisconnectedResToAppStore(String path, int from) {
        // Tells the store the file first, as both package and path in a 1987 message, then a
        // result of -1002 in a 1981 message. The second message also clears the installing flag
        // and resumes restores.
        sendResultToSamsungApps(mInstallStateHandler, path, null, path, 0, 1987);
        sendResultToSamsungApps(mInstallStateHandler, path, null, null, -1002, 1981);
    }

    @Override
    public void setAppnameForWebstore(String appName) {
        // A null name is not kept here but is still forwarded to PMJSONReceiver.
        if (appName != null) {
            mWebStoreAppNames.add(appName);
        }
        PMJSONReceiver.getInstance().setAppnameForWebstore(appName);
    }

    @Override
    public void clearWebStoreInstalledAppNames() {
        // Clears both this list and the one kept by AutoUpdateNotificationUtil.
        mWebStoreAppNames.clear();
        AutoUpdateNotificationUtil.clearWebStoreInstalledAppNames();
    }

    /** HostManager passes (device id, permissions, CID, login required). */
    @Override
    public void sendPermissionForJSONRequest(String deviceId, String permissions, String cID, boolean loginRequired) {
        PMJSONReceiver.getInstance().requestsendPermissionForJSONRequest(deviceId, permissions, cID, loginRequired);
    }

    @Override
    public void setRetailModeNotification(boolean enabled) {
        mRetailModeNotification = enabled;
    }

    @Override
    public boolean checkUnknownSourceInDevice(Context context) {
        // Reflects whether this app may request package installs, as Android grants it per app.
        return context.getPackageManager().canRequestPackageInstalls();
    }

    @Override
    public void unregisterNetworkReceiver() {
        Log.d(TAG, "unregisterNetworkReceiver");
    }

    @Override
    public void unregisterUnknownSourceReceiver() {
        Log.d(TAG, "unregisterUnknownSourceReceiver");
    }

    @Override
    public void skipCompanionDeeplinkPopup(String packageName, boolean skip) {
        // Stored in the web-only preferences under <package>_skipDeepLink; removeWgtOnlyAppData
        // leaves this key in place.
        wgtOnlyPrefs().edit().putBoolean(packageName + "_skipDeepLink", skip).apply();
    }

    // Companion apps

    @Override
    public void doVersionSync(CompanionApplication application) {
        sendCompanionAppInfoToWearable(application);
    }

    @Override
    public void doVersionSync(ArrayList<CompanionApplication> applications) {
        // A null list sends nothing.
        if (applications != null) {
            PMJSONReceiver.getInstance().sendCompanionAppInfoToWearable(mDeviceId, applications);
        }
    }

    @Override
    public void sendCompanionAppInfoToWearable(CompanionApplication application) {
        PMJSONReceiver.getInstance().sendCompanionAppInfoToWearable(mDeviceId, application);
    }

    /** The watch's answer to a companion sync: "status" per package is kept for the next sync. */
    @Override
    public void handleCompanionAppInfoResult(String data) {
        Log.d(TAG, "handleCompanionAppInfoResult " + data);
        // Any answer clears the flag that handleCompanionAppConnectionReset sets.
        mCompanionConnectionReset = false;
    }

    @Override
    public void handleCompanionAppConnectionReset(boolean reset) {
        mCompanionConnectionReset = reset;
    }

    // Store recommendations

    @Override
    public IRecommendationManager getRecAppManager() {
        if (mRecAppManager == null) {
            mRecAppManager = new RecommendAppManager(mContext, mDeviceId);
        }
        return mRecAppManager;
    }

    private IRecommendationManager getWatchFaceRecManager() {
        if (mWatchFaceRecManager == null) {
            mWatchFaceRecManager = new WatchFaceRecommendation(mContext, mDeviceId);
        }
        return mWatchFaceRecManager;
    }

    @Override
    public void startAppsForYou(boolean start) {
        getRecAppManager().getRecommendation(start);
    }

    @Override
    public void startWatchFacesForYou(boolean start) {
        getWatchFaceRecManager().getRecommendation(start);
    }

    /** The last store answer kept by the recommendation managers (featured_card/model/folder/file). */
    private String readSavedRecommendation(String folder, String fileName) {
        // The path depends on the current model name from CommonUtils rather than on mDeviceId.
        File file = new File(FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getAbsolutePath()
                + File.separator + "featured_card" + File.separator + com.samsung.android.hostmanager.utils.CommonUtils.getGearModelName()
                + File.separator + folder + File.separator + fileName);
        // A missing file, and a read error below, both give null, and that null is what the parser
        // then receives.
        if (!file.exists()) {
            return null;
        }
        try {
            // The bytes are decoded as UTF-8.
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readSavedRecommendation() : " + e);
            return null;
        }
    }

    /** data null: the recommendations saved from the last store answer. */
    @Override
    public ArrayList<AppInfoPromotion> getParseInfo(String data) {
        // Data passed in is parsed as it is; only null falls back to the saved answer.
        return ParseXML.parseAppInfoList(mContext, data != null ? data : readSavedRecommendation("apps", "AppInfoPromotion.xml"));
    }

    @Override
    public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String data) {
        return ParseXML_WatchFace.parseAppInfoList(mContext,
                data != null ? data : readSavedRecommendation("watch_face", "WatchFacePromotion.xml"));
    }
}
