/*
 * Caches device registry records read through RegistryDbManagerWithProvider: one full list loaded
 * on first demand, plus per-package-name and per-device-id lists filtered from it and kept in two
 * maps. Both filtered lookups call getCachedAllDeviceData first, so the full list is loaded before
 * any scan. The three reset methods are independent: refreshing the full list leaves the two maps
 * untouched, so callers clear them separately when stale filtered lists must go.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data cache manager class
 */

public class DataCacheManager {
    private static String TAG = DataCacheManager.class.getSimpleName();


    /**
     * Null until first loaded; resetCachedAllDeviceData sets it back to null when a query yields
     * nothing, so the next getCachedAllDeviceData queries again.
     */
    private ArrayList<DeviceRegistryData> mCacheAllDeviceData = null;

    private HashMap<String, ArrayList<DeviceRegistryData>> mDeviceByPackageName;
    private HashMap<String, ArrayList<DeviceRegistryData>> mDeviceByDeviceId;


    public DataCacheManager() {
        mDeviceByPackageName = new HashMap<String, ArrayList<DeviceRegistryData>>();
        mDeviceByDeviceId = new HashMap<String, ArrayList<DeviceRegistryData>>();
    }


    public ArrayList<DeviceRegistryData> getCachedAllDeviceData(Context context) {
        Log.d(TAG, "getCachedAllDeviceData() starts");

        // Only a null field triggers the query; an empty list already stored is returned as is.
        // The returned list is the cached object itself, so changes a caller makes to it change
        // the cache.
        if (mCacheAllDeviceData == null) {
            Log.d(TAG, "getCachedAllDeviceData() mCacheAllDeviceData is null, try to get data from uhmDB query");

            RegistryDbManagerWithProvider mgr = new RegistryDbManagerWithProvider();
            mCacheAllDeviceData = (ArrayList<DeviceRegistryData>) mgr.queryAllDeviceRegistryData(context);
        } else {
            Log.d(TAG, "getCachedAllDeviceData() no need to query from uhmDB");
        }
        return mCacheAllDeviceData;
    }


    public ArrayList<DeviceRegistryData> getCachedDeviceRegistryDataByPackageName(Context context, String packageName) {
        Log.d(TAG, "getCachedDeviceRegistryDataByPackageName() starts, packageName [" + packageName + "]");

        ArrayList<DeviceRegistryData> list = mDeviceByPackageName.get(packageName);
        // An empty stored list counts as a miss, so a package with no records is rescanned on
        // every call. Example: records with package names "a", "b", "a" give a two-element list
        // for "a", which is stored and returned directly next time.
        if (list == null || list.size() == 0) {
            getCachedAllDeviceData(context);
            list = new ArrayList<DeviceRegistryData>();
            Log.d(TAG, "getCachedDeviceRegistryDataByPackageName, don't have this packageName in Cache, let's request from Provider");

            for (DeviceRegistryData data : mCacheAllDeviceData) {
                // A null or empty packageName argument matches no record, giving an empty list.
                if (!TextUtils.isEmpty(data.packagename) && TextUtils.equals(data.packagename, packageName)) {
                    list.add(data);
                }
            }
            mDeviceByPackageName.put(packageName, list);
        }

        Log.d(TAG, "getCachedDeviceRegistryDataByPackageName(), size = " + (list == null ? -1 : list.size()));
        return list;
    }


    public ArrayList<DeviceRegistryData> getCachedDeviceRegistryDataByDeviceId(Context context, String deviceId) {
        Log.d(TAG, "getCachedDeviceRegistryDataByDeviceId() starts, deviceId [" + deviceId + "]");

        ArrayList<DeviceRegistryData> list = mDeviceByDeviceId.get(deviceId);

        if (list == null || list.isEmpty()) {
            getCachedAllDeviceData(context);
            list = new ArrayList<DeviceRegistryData>();

            // An empty full list skips the scan and returns an empty list that is not stored. The
            // loop stops at the first match, so the stored list holds at most one record even when
            // several share the id, and a list is stored only when a match is found.
            if (!mCacheAllDeviceData.isEmpty()) {
                Log.d(TAG, "getCachedDeviceRegistryDataByDeviceId() use query");
                for (DeviceRegistryData data : mCacheAllDeviceData) {
                    if (!TextUtils.isEmpty(data.deviceBtID) && TextUtils.equals(data.deviceBtID, deviceId)) {
                        list.add(data);
                        mDeviceByDeviceId.put(deviceId, list);
                        break;
                    }
                }
            }
        }

        Log.d(TAG, "getCachedDeviceRegistryDataByDeviceId() size = " + (list == null ? -1 : list.size()));
        return list;
    }


    public void resetCachedDeviceDataByPackageName() {
        Log.d(TAG, "resetCachedDeviceDataByPackageName() starts");
        mDeviceByPackageName.clear();
    }


    public void resetCachedDeviceDataByDeviceId() {
        Log.d(TAG, "resetCachedDeviceDataByDeviceId() starts");
        mDeviceByDeviceId.clear();
    }


    public void resetCachedAllDeviceData(Context context) {
        Log.d(TAG, "resetCachedAllDeviceData() starts");
        // Clearing the old list also empties any list a caller got earlier from
        // getCachedAllDeviceData, since it is the same object.
        if (mCacheAllDeviceData != null) {
            mCacheAllDeviceData.clear();
        }
        RegistryDbManagerWithProvider mgr = new RegistryDbManagerWithProvider();
        mCacheAllDeviceData = (ArrayList<DeviceRegistryData>) mgr.queryAllDeviceRegistryData(context);
        if (mCacheAllDeviceData.isEmpty()) {
            mCacheAllDeviceData = null;
            Log.d(TAG, "resetCachedAllDeviceData() query failed or result is empty. mCacheAllDeviceData sets to null");
        }
    }
}
