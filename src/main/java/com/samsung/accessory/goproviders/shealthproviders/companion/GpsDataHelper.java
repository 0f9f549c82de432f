/*
 * Keeps one map from exercise id to a list of GPS points, shared by every instance through a
 * static field. The first constructor call creates the map. Callers look up a whole list by id or
 * clear every entry.
 */
package com.samsung.accessory.goproviders.shealthproviders.companion;

import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GpsDataHelper {

    private static HashMap<Long, List<GPSData>> GPSExerciseMap;
    private static final String TAG = "SHealth_Provider - " + GpsDataHelper.class.getSimpleName();

    public GpsDataHelper() {
        // The class-level lock keeps two constructors that run at the same time from both creating
        // the map, where one would replace the other.
        synchronized (GpsDataHelper.class) {
            if (null == GPSExerciseMap) {
                GPSExerciseMap = new HashMap<Long, List<GPSData>>();
            }
        }
    }

    /**
     * The scan walks every entry. The == between the Long key and execid unboxes the key, so
     * values are compared rather than references. It returns null when the map is missing, empty
     * or lacks the id.
     */
    public List<GPSData> getGPSAllDataById(long execid) {
        if (null != GPSExerciseMap) {
            if (GPSExerciseMap.size() > 0) {
                Iterator<Map.Entry<Long, List<GPSData>>> iterator = GPSExerciseMap.entrySet()
                        .iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<GPSData>> entry = iterator.next();
                    if (entry.getKey() == execid) {
                        WLOG.i(TAG,"getGPSAllDataById exerciseID Found, will return list");
                        return entry.getValue();
                    }
                }
            }
        }
        return null;
    }

    public synchronized void clearGPSData() {
        WLOG.d(TAG, "clearGPSData");
        if (GPSExerciseMap != null) {
            WLOG.d(TAG, "clearGPSData size of List ::" + GPSExerciseMap.size());
            // Clearing the shared map removes the data seen by every instance.
            GPSExerciseMap.clear();
        }

    }
}
