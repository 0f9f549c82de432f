package com.samsung.accessory.goproviders.shealthproviders.companion;

/** The one GPS track store of the provider (the tracks recorded for exercises, by exercise id). */
public class GpsDataManager extends GpsDataHelper {
    private static GpsDataManager sInstance;

    public static synchronized GpsDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new GpsDataManager();
        }
        return sInstance;
    }
}
