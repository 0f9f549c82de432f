/*
 * Supplies the Gear implementation of each per-device manager for one device id. The constructor
 * builds the status, setup and package managers at once, while the backup/restore and notification
 * managers are created on first request. The notification manager is also replaced whenever it
 * reports that it is not initialized. restoreNotificationManager discards the current one, obtains
 * a fresh instance through getNotificationManager, and calls restore on it.
 */
package com.samsung.android.hostmanager.manager;

import com.samsung.android.hostmanager.br.GearBnRManager;
import com.samsung.android.hostmanager.notification.GearNotificationManager;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.setup.GearSetupManager;
import com.samsung.android.hostmanager.status.GearStatusManager;
import com.samsung.android.hostmanager.utils.Log;

public class GearDeviceManager extends DeviceManager {

    private static final String TAG = GearDeviceManager.class.getSimpleName();

    private String mDeviceID = null;

    public GearDeviceManager(String device) {
        // Stored before initManagers runs, so the lazy getters later build their managers for the
        // same id.
        mDeviceID = device;
        initManagers(device);
    }

    @Override
    public void initManagers(String device) {
        Log.d(TAG, "initManagers");
        mIStatusManager = new GearStatusManager(device);
        mISetupManager = new GearSetupManager(device);
        mIPackageManager = new GearPackageManager(device);
    }

    @Override
    public ISetupManager getSetupManager() {
        return mISetupManager;
    }

    @Override
    public IStatusManager getStatusManager() {
        return mIStatusManager;
    }

    @Override
    public IBackupRestoreManager getBackupRestoreManager() {
        Log.d(TAG, "getBackupRestoreManager");
        // The first call creates the manager, and later calls return that same instance.
        if(mIBackupRestoreManager == null) {
            mIBackupRestoreManager = new GearBnRManager(mDeviceID);
        }
        return mIBackupRestoreManager;
    }

    @Override
    public IPackageManager getPackageManager() {
        Log.d(TAG, "getPackageManager");
        // Normally already set by the constructor; this recreates it only if the field is null.
        if (mIPackageManager == null) {
            mIPackageManager = new GearPackageManager(mDeviceID);
        }
        return mIPackageManager;
    }

    @Override
    public INotificationManager getNotificationManager() {
        Log.d(TAG, "getNotificationManager");
        synchronized (this)
        {
            // A null or empty id gives null, and restoreNotificationManager then skips restore.
            if(mDeviceID == null || mDeviceID.isEmpty()) {
                Log.d(TAG, "getNotificationManager - mDevice is not valid : " + mDeviceID);
                return null;
            }

            if(mINotificationManager == null)
            {
                Log.d(TAG, "try to create new object");
                mINotificationManager = new GearNotificationManager(mDeviceID);
            }
            else if(!mINotificationManager.isInitialized())
            {
                // An instance that reports it is not initialized is destroyed before a new one
                // replaces it.
                Log.d(TAG, "is not initialized. try to create new object");
                mINotificationManager.destroy();
                mINotificationManager = null;
                mINotificationManager = new GearNotificationManager(mDeviceID);
            }
            return mINotificationManager;
        }
    }

    @Override
    public synchronized INotificationManager restoreNotificationManager() {
        Log.d(TAG, "restoreNotificationManager");
        if(mINotificationManager != null)
        {
            mINotificationManager.destroy();
            mINotificationManager = null;
        }

        // Re-enters getNotificationManager on the same lock, so it does not block itself. Because
        // the field was just cleared, that call builds a fresh manager, and restore runs only on
        // the new instance.
        if(getNotificationManager() != null)
        {
            mINotificationManager.restore();
        }
        return mINotificationManager;
    }

    @Override
    public String getDeviceManagerType() {
        return "Gear";
    }
}
