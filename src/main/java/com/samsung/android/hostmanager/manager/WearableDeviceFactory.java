/*
 * Keeps one process-wide registry that maps a device ID to the DeviceManager serving it, and
 * creates managers on demand. getInstance lazily builds the single factory. getDeviceManager looks
 * a device up and, when it is missing, hands off to addDevice. addDevice resolves a model name,
 * refuses while a device of the tracked type is connected, picks the manager class by name, and
 * through checkDeviceManagerType evicts entries of the same manager type before storing the new
 * one. The type-based lookups and isValidCondition scan the same map, and getDeviceManagerList
 * exposes that live map.
 */
package com.samsung.android.hostmanager.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WearableDeviceFactory{
    /**
     * Device ID to manager; concurrent so lookups and the type scans can run while other threads
     * add entries. It is created once in the constructor and never replaced.
     */
    private volatile Map<String, DeviceManager> mDeviceManagerList;
    /**
     * Volatile so the unlocked null test in getInstance sees a fully built factory once another
     * thread has published it.
     */
    private static volatile WearableDeviceFactory mWearableDeviceFactory;
    private static final String TAG = WearableDeviceFactory.class.getSimpleName();
    /**
     * Shared lock that guards first creation of the factory and the remove-while-iterating pass in
     * checkDeviceManagerType.
     */
    private static Object mMutex = new Object();

    private WearableDeviceFactory() {
        Log.d(TAG, "WearableDeviceFactory()");
        // At construction the instance field is still null, so this always creates the map; the
        // inner check and lock mirror getInstance.
        if (mDeviceManagerList == null) {
            synchronized (mMutex) {
                if (mDeviceManagerList == null) {
                    mDeviceManagerList = new ConcurrentHashMap<String, DeviceManager>();
                }
            }
        }
    }

    public static WearableDeviceFactory getInstance() {
        // Double-checked locking: the unlocked test skips the lock after the first call, and the
        // locked retest stops two racing threads from each building a factory.
        if (mWearableDeviceFactory == null) {
            synchronized (mMutex) {
                if (mWearableDeviceFactory == null) {
                    mWearableDeviceFactory = new WearableDeviceFactory();
                }
            }
        }
        return mWearableDeviceFactory;
    }
    /*
     * Returns 0 if the device is added or already in the list, -1 otherwise
     */

    public int addDevice(String deviceID,String deviceName)
            throws DeviceNotSupportedException {
        // Checks run in order: a missing map or a rejected condition gives -1, and a known ID
        // gives 0 without resolving any name. Only a name that matches none of the listed model
        // substrings throws DeviceNotSupportedException instead of returning.
        DeviceManager devicemanager = null;
        Log.d(TAG, "CM::addDevice() deviceID = " + deviceID + ", mDeviceManagerList = " + mDeviceManagerList + ", deviceName = " + deviceName);
        if (mDeviceManagerList == null) {
            Log.e(TAG, "mDeviceManagerList is null or deviceID already exists in list");
            return -1;
        }
        if (mDeviceManagerList.containsKey(deviceID)) {
            Log.e(TAG, "deviceID already exists in list");
            return 0;
        }

        // Refuses new devices while the device found for the tracked type is still connected, as
        // decided by isValidCondition.
        boolean isValidCondition = isValidCondition();

        if (!isValidCondition) {
            Log.e(TAG, "CM::addDevice()::Current device is connected state. Do not add new device.");
            return -1;
        }
        // Name fallback chain: CommonUtils.getBTName, then the caller's deviceName, then the
        // MODEL_NAME preference from the encryption-context preferences file, defaulting to the
        // empty string.
        String deviceBtName = CommonUtils.getBTName(deviceID);
        if (deviceBtName == null) {
            Log.e(TAG, "deviceBtName is null. set to deviceName("+deviceName+").");
            deviceBtName = deviceName;
            if (deviceBtName == null) {
                SharedPreferences SharedPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
                        .getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                deviceBtName = SharedPref.getString("MODEL_NAME", "");
                Log.d(TAG, "deviceBtName from Pref = " + deviceBtName);
            }
            // An empty result here means every fallback failed; this emptiness test runs only when
            // getBTName returned null.
            if ("".equals(deviceBtName)) {
                Log.e(TAG, "deviceBtName is not exist.");
                return -1;
            }
        }

        // Case-insensitive substring match against a fixed list of model names, so any name whose
        // lowercase form contains a listed term, whatever its original letter case, selects
        // GearDeviceManager. Every branch builds the same class, so the order of the terms does
        // not matter.
        if (deviceBtName.toLowerCase().contains("Gear O".toLowerCase())
                || deviceBtName.toLowerCase().contains("Gear A".toLowerCase())
                || deviceBtName.toLowerCase().contains("Gear S2".toLowerCase())
                || deviceBtName.toLowerCase().contains("Gear S3".toLowerCase())
                || deviceBtName.toLowerCase().contains("Gear C".toLowerCase())
                || deviceBtName.toLowerCase().contains("Gear POP".toLowerCase())
                || deviceBtName.toLowerCase().contains("Gear Sport".toLowerCase())
                || deviceBtName.toLowerCase().contains("Galileo".toLowerCase())
                || deviceBtName.toLowerCase().contains("Gear S4".toLowerCase())
                || deviceBtName.toLowerCase().contains("Galaxy Watch".toLowerCase())
                || deviceBtName.toLowerCase().contains("Galaxy Pulse".toLowerCase())
                || deviceBtName.toLowerCase().contains("Galaxy Watch Active".toLowerCase())) {
            devicemanager = new GearDeviceManager(deviceID);
        }

        // Must run before put: the new manager is not yet in the map, so only older entries of the
        // same type are evicted. Putting first would make the scan remove the new entry as well.
        checkDeviceManagerType(devicemanager);

        if (devicemanager != null) {
            mDeviceManagerList.put(deviceID, devicemanager);
            Log.d(TAG, "addDevice() added successfully");
            return 0;
        } else {
            Log.e(TAG, "addDevice invalid device!!!!");
            // Reached when no listed name matched, so devicemanager is still null.
            throw new DeviceNotSupportedException(
                    "Device Not Supported !!!!, DeviceId:" + deviceID);
        }
    }

    /**
     * Returns null for a null or empty ID, and a known ID is served from the map. An unknown ID
     * triggers addDevice with its name from CommonUtils.getBTName, and the manager is returned
     * only when addDevice reports 0. DeviceNotSupportedException from addDevice reaches the
     * caller.
     */
    public DeviceManager getDeviceManager(String deviceID) throws DeviceNotSupportedException {
        DeviceManager deviceManger = null;
        Log.d(TAG, "getDeviceManager() deviceID = " + deviceID + " mDeviceManagerList = " + mDeviceManagerList);
        if (deviceID != null && !deviceID.isEmpty()) {
            if (mDeviceManagerList.get(deviceID) == null) {
                String deviceName = CommonUtils.getBTName(deviceID);
                if (addDevice(deviceID, deviceName) == 0)
                    deviceManger = mDeviceManagerList.get(deviceID);
            } else {
                deviceManger = mDeviceManagerList.get(deviceID);
            }
        }
        return deviceManger;
    }
    /**
     * Linear scan in map iteration order that stops at the first manager whose type equals
     * deviceType. If none matches, the last manager visited is returned, and null only when the
     * map is empty. deviceType must be non-null because equals is called on it.
     */
    public DeviceManager getDeviceManagerByType(String deviceType) {
        DeviceManager returnDeviceManager = null;
        Log.d(TAG, "getDeviceManagerByType()::deviceType = " + deviceType + ", size = " + mDeviceManagerList.size());
        Iterator<String> iterator = mDeviceManagerList.keySet().iterator();
        String address = null;
        while(iterator.hasNext()) {
            address = iterator.next();
            returnDeviceManager = mDeviceManagerList.get(address);
            Log.d(TAG, "getDeviceManagerByType()::deviceType = " + returnDeviceManager.getDeviceManagerType() + ", address = " + address);
            if (deviceType.equals(returnDeviceManager.getDeviceManagerType())) {
                break;
            }
        }
        return returnDeviceManager;
    }


    /**
     * Like getDeviceManagerByType but returns an address, and it stops only at a matching entry
     * that IUHostManager reports as connected. A RemoteException from that check is printed and
     * the scan continues. With no such entry, the last key visited is returned whatever its type,
     * or null for an empty map.
     */
    public String getConnectedDeviceIdByType(String deviceType) {
        DeviceManager returnDeviceManager = null;
        String address = null;
        Log.d(TAG, "getConnectedDeviceIdByType()::deviceType = " + deviceType + ", size = " + mDeviceManagerList.size());
        Iterator<String> iterator = mDeviceManagerList.keySet().iterator();
        while(iterator.hasNext()) {
            address = iterator.next();
            returnDeviceManager = mDeviceManagerList.get(address);
            Log.d(TAG, "getDeviceManagerByType()::deviceType = " + returnDeviceManager.getDeviceManagerType() + ", address = " + address);
            if (deviceType.equals(returnDeviceManager.getDeviceManagerType())) {
                try {
                    if (IUHostManager.getInstance().isConnected(address)) {
                        Log.d(TAG, "getDeviceManagerByType()::address = " + address + ", isConnected = true");
                        break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return address;
    }

    /**
     * Returns the live map, not a copy: callers see later changes, and their writes change the
     * registry.
     */
    public Map<String, DeviceManager> getDeviceManagerList() {
        return mDeviceManagerList;
    }

    /**
     * Keeps addDevice from holding two managers of one type. Every existing entry whose non-null
     * type equals the new manager's is removed, after the old and new IDs and names are logged. A
     * null manager or a null type leaves the map untouched.
     */
    private void checkDeviceManagerType(DeviceManager addDeviceManager) {
        DeviceManager deviceManager = null;
        Log.d(TAG, "checkDeviceManagerType()::devicemanager = " + addDeviceManager);
        if (mDeviceManagerList == null) {
            Log.d(TAG, "checkDeviceManagerType()::mDeviceManagerList is null");
            return;
        }
        Log.d(TAG, "checkDeviceManagerType()::mDeviceManagerList.size() = " + mDeviceManagerList.size());
        if (addDeviceManager == null || addDeviceManager.getDeviceManagerType() == null) {
            Log.d(TAG, "checkDeviceManagerType()::addDeviceManager is null");
            return;
        }
        // Iterator.remove drops entries during the scan; the lock serializes this pass with other
        // holders of the same mutex, such as factory creation.
        synchronized (mMutex) {
            Iterator<Map.Entry<String, DeviceManager>> it = mDeviceManagerList.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<String, DeviceManager> temp = it.next();
                deviceManager = temp.getValue();
                if (deviceManager == null) {
                    Log.d(TAG, "checkDeviceManagerType()::deviceManager is null");
                } else if (deviceManager.getDeviceManagerType() == null) {
                    Log.d(TAG, "checkDeviceManagerType()::deviceManager.getDeviceManagerType() is null");
                } else if (deviceManager.getDeviceManagerType().equals(addDeviceManager.getDeviceManagerType())) {
                    try {
                        IStatusManager statusManager = deviceManager.getStatusManager();
                        if (statusManager == null) {
                            Log.d(TAG, "checkDeviceManagerType()::deviceManager.getStatusManager() is null");
                        } else {
                            DeviceInfo deviceinfo = statusManager.getWearableStatus();
                            if (deviceinfo != null) {
                                Log.d(TAG, "checkDeviceManagerType()::cm::remove old deviceManager for new device");
                                Log.d(TAG, "checkDeviceManagerType()::cm::old deviceID = "
                                        + deviceinfo.getDeviceID());
                                Log.d(TAG, "checkDeviceManagerType()::cm::old getDeviceName = "
                                        + deviceinfo.getDeviceName());
                            } else {
                                Log.d(TAG, "checkDeviceManagerType()::deviceManager.getStatusManager().getWearableStatus() is null");
                            }
                        }
                        IStatusManager addStatusManager = addDeviceManager.getStatusManager();
                        if (addStatusManager == null) {
                            Log.d(TAG, "checkDeviceManagerType()::addDeviceManager.getStatusManager() is null");
                        } else {
                            DeviceInfo deviceinfo = addStatusManager.getWearableStatus();
                            if (deviceinfo != null) {
                                Log.d(TAG, "checkDeviceManagerType()::cm::new deviceID = "
                                        + deviceinfo.getDeviceID());
                                Log.d(TAG, "checkDeviceManagerType()::cm::new getDeviceName = "
                                        + deviceinfo.getDeviceName());
                            } else {
                                Log.d(TAG, "checkDeviceManagerType()::addDeviceManager.getStatusManager().getWearableStatus() is null");
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Removal depends only on the type match, so it happens even when the status
                    // managers or their device info were null.
                    it.remove();
                }
            }
        }
    }

    /**
     * True when the scan finds no address, or when the address found is not connected per
     * isConnectedWithCM. Because getConnectedDeviceIdByType may return an unconnected or
     * non-matching last address, this second check decides the result.
     */
    public boolean isValidCondition() {
        String currentDeviceID = getConnectedDeviceIdByType("Gear");
        return (currentDeviceID == null || !IUHostManager.getInstance().isConnectedWithCM(currentDeviceID));
    }

    /**
     * Debug dump that first calls getDeviceManager, which can register deviceID as a side effect
     * or print an unsupported-device exception. It then logs each entry's key and component
     * managers; an exception from one entry is printed and the loop moves on.
     */
    public void print(String deviceID) {
        Log.d(TAG, "CM::================== print status of WearableDeviceFactory  =========================");
        try {
            WearableDeviceFactory.getInstance().getDeviceManager(deviceID);
        } catch (DeviceNotSupportedException e1) {
            e1.printStackTrace();
        }
        Map<String, DeviceManager> managerList = WearableDeviceFactory.getInstance()
                .getDeviceManagerList();
        if (managerList != null) {
            Log.d(TAG, "CM:: !!!!managerList.size() = " + managerList.size());
            if (managerList != null) {
                for (Map.Entry<String, DeviceManager> manager : managerList.entrySet()) {
                    try {
                        Log.d(TAG, "CM:: manager.getKey() = " + manager.getKey());
                        Log.d(TAG, "CM:: manager.getValue().getDeviceManagerType() = "
                                + manager.getValue().getDeviceManagerType());
                        Log.d(TAG, "CM:: manager.getValue().getNotificationManager() = "
                                + manager.getValue().getNotificationManager());
                        Log.d(TAG, "CM:: manager.getValue().getPackageManager() = "
                                + manager.getValue().getPackageManager());
                        Log.d(TAG, "CM:: manager.getValue().getSetupManager() = "
                                + manager.getValue().getSetupManager());
                        Log.d(TAG, "CM:: manager.getValue().getStatusManager() = "
                                + manager.getValue().getStatusManager());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.d(TAG, "CM::================== print status of WearableDeviceFactory ENDS =========================");

    }
}
