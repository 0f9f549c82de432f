/*
 * Public-field holder with no behavior, carried as an array in JWearableData.coachingProfile; its
 * field names serve as the exchanged keys.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * One exercise type's coaching goals.
 */
public class JCoachingProfile {
    public int type;
    public long timeStamp;
    public boolean noGoal;
    public double distanceGoal;
    public long timeGoal;
    public double caloryGoal;
    public int trainingEffectIntensityGoal;
    public long trainingEffectTimeGoal;
}
