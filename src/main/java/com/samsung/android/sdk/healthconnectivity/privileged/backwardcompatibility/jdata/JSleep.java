/*
 * Public-field holder carried as an array in JWearableData.sleep; time, status and rowDataEndTime
 * are separate arrays, and nothing here enforces that their lengths match.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * One sleep record with its per-interval status.
 */
public class JSleep {
    public long startTime;
    public long endTime;
    public double efficiency;
    public int rating;
    public long[] time;
    public int[] status;
    public long[] rowDataEndTime;
    public int jsonVersion;
    public int tagIcon;
    public int tagIndex;
    public String tagging;
    public int crud;
    public long devicePkId;
}
