package com.samsung.android.hostmanager.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.BackupInfo;
import com.samsung.android.hostmanager.aidl.HistoryInfo;
import com.samsung.android.hostmanager.utils.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-data backups of the watches kept on the phone: for each watch a folder
 * files/appDataBackup/&lt;device id&gt;/ holding, per watch app, PACKAGE.dat (the data the app
 * handed over) and, when the app named one, PACKAGE.intent (the intent filter that takes the data
 * back on restore).
 */
public class IRepository {

    private static final String TAG = IRepository.class.getSimpleName();
    private static final String ROOT = "appDataBackup";
    private static final String DATA_SUFFIX = ".dat";
    private static final String INTENT_SUFFIX = ".intent";
    /** History entry kind: a backup of the app is on the phone. */
    public static final int HISTORY_BACKUP = 1;

    private File deviceFolder(String deviceId) {
        Context context = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
        String name = deviceId == null ? "unknown" : deviceId.replace(':', '_');
        return new File(new File(context.getFilesDir(), ROOT), name);
    }

    public List<BackupInfo> getBackupList(String deviceId) {
        List<BackupInfo> list = new ArrayList<>();
        File[] files = deviceFolder(deviceId).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(DATA_SUFFIX)) {
                    list.add(new BackupInfo(name.substring(0, name.length() - DATA_SUFFIX.length()),
                            file.getPath(), file.lastModified()));
                }
            }
        }
        return list;
    }

    /** The path of the app's backup file, or null when there is none. */
    public String restoreAppData(String deviceId, String pkgName) {
        File file = new File(deviceFolder(deviceId), pkgName + DATA_SUFFIX);
        return file.exists() ? file.getPath() : null;
    }

    /** The intent filter the app registered for its restore, or null. */
    public String getIntentFilter(String deviceId, String pkgName) {
        File file = new File(deviceFolder(deviceId), pkgName + INTENT_SUFFIX);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            Log.e(TAG, "getIntentFilter() " + e);
            return null;
        }
    }

    public void removeBackupData(String deviceId, BackupInfo backupInfo) {
        if (backupInfo != null) {
            removeBackupAppListData(backupInfo.getPkgName(), deviceId);
        }
    }

    public void removeBackupAppListData(String pkgName, String deviceId) {
        File folder = deviceFolder(deviceId);
        new File(folder, pkgName + DATA_SUFFIX).delete();
        new File(folder, pkgName + INTENT_SUFFIX).delete();
    }

    /** The backup history of the watch: one HISTORY_BACKUP entry per backed-up app (msg is that kind). */
    public List<HistoryInfo> requestDBQuery(String deviceId, int msg) {
        List<HistoryInfo> list = new ArrayList<>();
        if (msg != HISTORY_BACKUP) {
            return list;
        }
        for (BackupInfo info : getBackupList(deviceId)) {
            list.add(new HistoryInfo(deviceId, msg, info.getPkgName(), info.getTime()));
        }
        return list;
    }

    public boolean validateMacAddress(String macAddress) {
        return macAddress != null && BluetoothAdapter.checkBluetoothAddress(macAddress);
    }
}
