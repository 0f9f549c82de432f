/*
 * Public-field holder, carried as an array in JWearableData.uvRay.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * One UV index measurement.
 */
public class JUvRay {
    public long time;
    public double index;
    public int crud;
    public long devicePkId;
}
