/*
 * Static lookups that resolve a device id to its DeviceManager through the WearableDeviceFactory
 * singleton and return one of its managers. When the factory returns null, the helpers log an
 * error and return null. Most let DeviceNotSupportedException propagate, while getSetupMgr catches
 * it and returns null. getPackageManager skips the factory and asks CommonUtils instead.
 */
package com.samsung.android.hostmanager.manager;

import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

public class ManagerUtils {
    private static final String TAG = ManagerUtils.class.getSimpleName();

    public static INotificationManager getNotificationManager(String deviceId) throws DeviceNotSupportedException {
        INotificationManager InotificationMgr = null;
        DeviceManager deviceMgr = WearableDeviceFactory.getInstance()
                .getDeviceManager(deviceId);
        if (deviceMgr != null) {
            // For a GearDeviceManager this may create a new manager, replace an uninitialized one,
            // or return null for an empty device id.
            InotificationMgr = deviceMgr.getNotificationManager();
        } else {
            Log.e(TAG, "DeviceManager is null");
        }
        return InotificationMgr;
    }

    public static IStatusManager getStatusManager(String deviceId) throws DeviceNotSupportedException {
        IStatusManager IStatusMgr = null;
        DeviceManager deviceMgr = WearableDeviceFactory.getInstance()
                .getDeviceManager(deviceId);
        if (deviceMgr != null) {
            IStatusMgr = deviceMgr.getStatusManager();
        } else {
            Log.e(TAG, "DeviceManager is null");
        }
        return IStatusMgr;
    }

    public static SetupManager getSetupMgr(String deviceID) {
        SetupManager sm = null;
        try {
            DeviceManager dm = WearableDeviceFactory.getInstance().getDeviceManager(deviceID);
            if(dm != null) {
                // Casts the ISetupManager to the concrete SetupManager, so the device manager must
                // supply that type.
                sm = (SetupManager)dm.getSetupManager();
            } else {
                Log.e(TAG, "DeviceManager is null");
            }
        } catch(DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        return sm;
    }

    public static IBackupRestoreManager getBackupRestoreManager(String deviceId) throws DeviceNotSupportedException {
        IBackupRestoreManager IBackupRestoreMgr = null;
        DeviceManager deviceMgr = WearableDeviceFactory.getInstance()
                .getDeviceManager(deviceId);
        if (deviceMgr != null) {
            IBackupRestoreMgr = deviceMgr.getBackupRestoreManager();
        } else {
            Log.e(TAG, "DeviceManager is null");
        }
        return IBackupRestoreMgr;
    }

    public static IPackageManager getPackageManager(String deviceId) throws DeviceNotSupportedException {
        IPackageManager IPackageMgr = null;
        // Resolved through CommonUtils rather than WearableDeviceFactory, so the factory's null
        // check and error log do not apply here.
        IPackageMgr = CommonUtils.getPackageManager(deviceId);

        return IPackageMgr;
    }
}
