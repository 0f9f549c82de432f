/*
 * Holds a lazily created singleton whose fixed table maps wearable exercise ids to health service
 * exercise ids. getInstance builds the instance on first use, the constructor fills the table
 * once, and getHealthServiceExerciseId answers lookups from it.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import java.util.HashMap;

// mapping wearable exercise id to health service exercise id
public class GearIDConversionHelper {
    private static GearIDConversionHelper sInstance;
    private HashMap<Integer, Integer> mGearToHealthServiceIdMap;
    
    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized GearIDConversionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GearIDConversionHelper();
        }
        return sInstance;
    }

    private GearIDConversionHelper() {
        synchronized (GearIDConversionHelper.class) {
            if (mGearToHealthServiceIdMap == null) {
                mGearToHealthServiceIdMap = new HashMap<Integer, Integer>();
                initIdHashMaps();
            }
        }
    }
    
    /**
     * Sixteen fixed pairs; the value under key 0 also serves as the fallback for unknown ids.
     */
    private void initIdHashMaps() {
        mGearToHealthServiceIdMap.put(0, 18002);
        mGearToHealthServiceIdMap.put(1, 18003);
        mGearToHealthServiceIdMap.put(2, 18004);
        mGearToHealthServiceIdMap.put(3, 18005);
        mGearToHealthServiceIdMap.put(101, 12010);
        mGearToHealthServiceIdMap.put(102, 12040);
        mGearToHealthServiceIdMap.put(108, 16031);
        mGearToHealthServiceIdMap.put(109, 12029);
        mGearToHealthServiceIdMap.put(115, 12035);
        mGearToHealthServiceIdMap.put(119, 12037);
        mGearToHealthServiceIdMap.put(120, 12009);
        mGearToHealthServiceIdMap.put(123, 15006);
        mGearToHealthServiceIdMap.put(125, 12005);
        mGearToHealthServiceIdMap.put(126, 15001);
        mGearToHealthServiceIdMap.put(127, 15011);
        mGearToHealthServiceIdMap.put(128, 12054);
    }
    
    // return the mapped exercise_id; if not found, return the one mapped to gear id 0
    public int getHealthServiceExerciseId(int gearID) {
        // Example: 101 yields 12010, while an unmapped id such as 999 yields 18002, the value
        // stored for key 0.
        return mGearToHealthServiceIdMap.containsKey(gearID)? mGearToHealthServiceIdMap.get(gearID) : mGearToHealthServiceIdMap.get(0);
    }
}
