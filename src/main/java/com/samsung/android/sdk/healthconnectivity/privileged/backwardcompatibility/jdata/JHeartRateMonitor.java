/*
 * Public-field holder with no behavior, carried as an array in JWearableData.heartMonitor; field
 * names are its keys.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * One heart-rate measurement.
 */
public class JHeartRateMonitor {
    public long time;
    public int heartRate;
    public int tagIcon;
    public int tagIndex;
    public String tagging;
    public int crud;
    public long devicePkId;
}
