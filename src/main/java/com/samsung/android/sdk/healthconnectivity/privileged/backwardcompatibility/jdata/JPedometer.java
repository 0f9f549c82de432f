/*
 * Public-field holder with no behavior, carried as an array in JWearableData.pedometer; the step
 * counts are separate ints, and nothing here keeps them consistent with totalStep.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * One pedometer record.
 */
public class JPedometer {
    public long time;
    public int totalStep;
    public int walkStep;
    public int runStep;
    public int upStep;
    public int downStep;
    public int healthyStep;
    public double distance;
    public double calories;
    public double speed;
    public long activeTime;
    public long walkTime;
    public long runTime;
    public int versionCode;
    public int crud;
    public long devicePkId;
}
