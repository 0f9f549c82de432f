/*
 * Abstract base for backup, restore and reset of one watch. It stores only the device id and
 * leaves every operation abstract, so behaviour, threading and any required call order all come
 * from the subclass.
 */
package com.samsung.android.hostmanager.manager;

import android.os.Handler;
import android.os.RemoteException;

import com.samsung.android.hostmanager.aidl.BackupInfo;
import com.samsung.android.hostmanager.aidl.HistoryInfo;
import com.samsung.android.hostmanager.br.RestoreManager;

import java.util.List;

/**
 * Backup and restore of one watch (mDeviceId): local backups of its settings and data, restoring
 * them, and resetting it. Implemented by br.BackupRestoreManager.
 */
public abstract class IBackupRestoreManager {
    /**
     * Public and not final, so code outside the class can read or replace it after construction.
     * Several methods also take their own deviceID argument, which need not equal this field.
     */
    public String mDeviceId;

    public IBackupRestoreManager(String deviceId) {
        mDeviceId = deviceId;
    }

    public abstract void setDeviceModelNumber(String model);

    public abstract boolean backupWearable(String deviceID, String appPkgName, int backupOption);

    public abstract void readBackupTimePref();

    public abstract boolean isBackupAvailable();

    /**
     * Takes both the source deviceID and a targetDeviceID, so a backup taken from one watch can be
     * named in a restore aimed at another id.
     */
    public abstract boolean restoreWearable(BackupInfo backupInfo, String deviceID, String appPkgName, String targetDeviceID);

    public abstract boolean removeBackupData(String deviceID, BackupInfo backupInfo);

    public abstract void setWearableBackupAppList(String appPkgNameList);

    public abstract List<HistoryInfo> requestDBQuery(String deviceID, int msg);

    public abstract List<BackupInfo> getBackupList(String deviceID) throws RemoteException;

    public abstract void onBackupRequest(int requestFrom);

    public abstract void onSystemBackupRequest(int requestFrom);

    public abstract void appDataBackup(String deviceID, int isDefault);

    public abstract void onReadyRestore(int requestFrom);

    public abstract void setListener(Handler hmsetuphandler);

    public abstract void startReset();

    public abstract String getConnectedDeviceType();

    public abstract boolean validateMacAddress(String macId);

    public abstract void unregisterReceiver();

    public abstract RestoreManager getRestoreManager();

    public abstract void stopSystemRestore();
}
