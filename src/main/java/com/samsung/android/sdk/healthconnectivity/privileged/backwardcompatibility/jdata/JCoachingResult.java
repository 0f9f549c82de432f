/*
 * Public-field holder with no behavior, carried as an array in JWearableData.coachingResult; its
 * field names are its keys.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * The coach's result of one exercise.
 */
public class JCoachingResult {
    public long endTime;
    public double distance;
    public int eteTrainingLoadPeak;
    public long eteMaxMET;
    public int eteResourceRecovery;
    public long devicePkId;
}
