/*
 * One coaching goal set for an exercise type: a no-goal flag, goals for time, distance and
 * calories, and a training-effect goal with its time, plus the timestamp of the record. The empty
 * constructor leaves every field at its default for deserialization; the full constructor sets all
 * eight fields.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class JCoachingProfileRecord implements Serializable {
    private boolean mNoGoal;

    public JCoachingProfileRecord() {
    }

    /**
     * The order of the arguments differs from the order of the fields. Distance comes before
     * calories, and the training-effect goal comes before its time. Swapping the two doubles or
     * the int and the long here compiles without error.
     */
    public JCoachingProfileRecord(int mExerciseType, long mTimeStamp, boolean mNoGoal, long mTimeGoal, double mDistanceGoal, double mCaloryGoal, int mTrainingEffectGoal, long mTrainingEffectTimeGoal) {
        this.mExerciseType = mExerciseType;
        this.mTimeStamp = mTimeStamp;
        this.mNoGoal = mNoGoal;
        this.mTimeGoal = mTimeGoal;
        this.mDistanceGoal = mDistanceGoal;
        this.mCaloryGoal = mCaloryGoal;
        this.mTrainingEffectGoal = mTrainingEffectGoal;
        this.mTrainingEffectTimeGoal = mTrainingEffectTimeGoal;
    }
    /**
     * Declaring the fields after the constructor has no effect, because they have no initializers
     * to run.
     */
    private double mCaloryGoal;
    private double mDistanceGoal;
    private int mExerciseType;
    private long mTimeGoal;
    private long mTimeStamp;
    private int mTrainingEffectGoal;
    private long mTrainingEffectTimeGoal;

    public double getmCaloryGoal() {
        return mCaloryGoal;
    }

    public double getmDistanceGoal() {
        return mDistanceGoal;
    }

    public int getmExerciseType() {
        return mExerciseType;
    }

    public long getmTimeGoal() {
        return mTimeGoal;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public int getmTrainingEffectGoal() {
        return mTrainingEffectGoal;
    }

    public long getmTrainingEffectTimeGoal() {
        return mTrainingEffectTimeGoal;
    }
}
