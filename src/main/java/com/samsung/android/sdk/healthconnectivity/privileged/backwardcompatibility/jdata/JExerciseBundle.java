/*
 * Public-field holder nested in JExercise.extraExercise; heartRateRawData is an array of
 * JHeartRateRawData samples and stays null unless assigned.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * Extra figures of an exercise.
 */
public class JExerciseBundle {
    public double averageSpeed;
    public double maxSpeed;
    public double maxHeartRate;
    public float maxAltitude;
    public float minAltitude;
    public JHeartRateRawData[] heartRateRawData;
}
