package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * One heart-rate sample of an exercise.
 */
public class JHeartRateRawData {
    public long samplingTime;
    public double heartRate;
}
