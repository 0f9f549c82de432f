package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * An exercise's energy figures as the coach counts them.
 */
public class JCoachingEnergy {
    public long time;
    public long duration;
    public double calories;
    public int eteTrainingLoadPeak;
}
