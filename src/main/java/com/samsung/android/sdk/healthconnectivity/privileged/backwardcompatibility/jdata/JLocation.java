package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * One point of an exercise route.
 */
public class JLocation {
    public long time;
    public double latitude;
    public double longitude;
    public double altitude;
    public double speed;
    public JExtra extra;
}
