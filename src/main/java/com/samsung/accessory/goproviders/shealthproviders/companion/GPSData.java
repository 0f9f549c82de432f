/*
 * One location sample: altitude, speed, decline and incline distance, latitude, longitude and a
 * timestamp. There are only getters and no constructor, so the fields are filled from the JSON,
 * and any missing key leaves its field at 0.
 */
package com.samsung.accessory.goproviders.shealthproviders.companion;

/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class GPSData {
    private double mCurrentAltitude;
    private double mCurrentSpeed;
    private double mDeclineDistance;
    private double mInclineDistance;
    private double mLatitude;
    private double mLongitude;
    private long mTimeStamp;

    public double getmCurrentAltitude() {
        return mCurrentAltitude;
    }

    public double getmCurrentSpeed() {
        return mCurrentSpeed;
    }

    public double getmDeclineDistance() {
        return mDeclineDistance;
    }

    public double getmInclineDistance() {
        return mInclineDistance;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
