package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * A running exercise as the coach counts it.
 */
public class JCoachingRunningExercise {
    public long endTime;
    public double distance;
    public long durationMilliSecond;
    public int eteTraingLoadPeak;
}
