/*
 * Defines the contract for a per-device manager factory. A subclass builds, or supplies on
 * request, the setup, status, notification, backup/restore and package managers for one device id,
 * keeps them in these protected fields, and reports a type string.
 */
package com.samsung.android.hostmanager.manager;

/**
 * Abstract class for device specific manager factory class.
 */
public abstract class DeviceManager {

    protected INotificationManager mINotificationManager;
    protected ISetupManager mISetupManager;
    protected IBackupRestoreManager mIBackupRestoreManager;
    protected IStatusManager mIStatusManager;
    protected IPackageManager mIPackageManager;

    public abstract void initManagers(String deviceId);

    public abstract ISetupManager getSetupManager();

    public abstract IStatusManager getStatusManager();

    public abstract INotificationManager getNotificationManager();

    public abstract INotificationManager restoreNotificationManager();

    public abstract IBackupRestoreManager getBackupRestoreManager();

    public abstract String getDeviceManagerType();

    public abstract IPackageManager getPackageManager();
}
