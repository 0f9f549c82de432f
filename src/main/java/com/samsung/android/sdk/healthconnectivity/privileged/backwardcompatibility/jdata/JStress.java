/*
 * Public-field holder, carried as an array in JWearableData.stress.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * One stress measurement.
 */
public class JStress {
    public long time;
    public double stressValue;
    public int crud;
    public long devicePkId;
}
