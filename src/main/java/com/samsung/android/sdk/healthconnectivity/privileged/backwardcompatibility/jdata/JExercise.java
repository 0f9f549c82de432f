/*
 * Public-field holder with no behavior, sent as an array in JWearableData.exerciseResult; it nests
 * JExerciseGoal and JLocation arrays and one JExerciseBundle, each null until assigned.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * One exercise with its goals, route and extra data.
 */
public class JExercise {
    public long time;
    public int type;
    public long duration;
    public double calorie;
    public double heartRate;
    public double distance;
    public int fitnessLevel;
    public long fatBurnTime;
    public long recoveryTime;
    public double trainingEffect;
    public JExerciseGoal[] exerciseGoal;
    public JLocation[] location;
    public JExerciseBundle extraExercise;
    public int crud;
    public long devicePkId;
}
