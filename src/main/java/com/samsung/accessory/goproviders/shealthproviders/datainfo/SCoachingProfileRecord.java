/*
 * Holds coaching goals for four activities: cycling, hiking, run and walk. Each activity has the
 * same six fields: a calorie goal and a distance goal as double, a time goal, a TimpStamp and a
 * training-effect time goal as long, and a training-effect goal as int. The class has only the
 * default constructor and no setters, so outside code can set its private fields only by
 * reflection or Java deserialization. WearableResponseData holds one instance in its
 * coachingProfileRecords slot.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SCoachingProfileRecord implements Serializable {
    /**
     * The hiking, run and walk groups below repeat these six cycling fields in the same order and
     * with the same types.
     */
    private double mCyclingCaloryGoal;
    private double mCyclingDistanceGoal;
    private long mCyclingTimeGoal;
    /**
     * Field names act as keys, so renaming any field changes what it is matched against. Spellings
     * such as Timp must stay as they are.
     */
    private long mCyclingTimpStamp;
    private int mCyclingTrainingEffectGoal;
    private long mCyclingTrainingEffectTimeGoal;
    private double mHikingCaloryGoal;
    private double mHikingDistanceGoal;
    private long mHikingTimeGoal;
    private long mHikingTimpStamp;
    private int mHikingTrainingEffectGoal;
    private long mHikingTrainingEffectTimeGoal;
    private double mRunCaloryGoal;
    private double mRunDistanceGoal;
    private long mRunTimeGoal;
    private long mRunTimpStamp;
    private int mRunTrainingEffectGoal;
    private long mRunTrainingEffectTimeGoal;
    private double mWalkCaloryGoal;
    private double mWalkDistanceGoal;
    private long mWalkTimeGoal;
    private long mWalkTimpStamp;
    private int mWalkTrainingEffectGoal;
    private long mWalkTrainingEffectTimeGoal;

    /**
     * Each getter returns its primitive field directly. An unset goal reads as 0 or 0.0, which a
     * caller cannot tell apart from a real zero goal.
     */
    public double getmCyclingCaloryGoal() {
        return mCyclingCaloryGoal;
    }

    public double getmCyclingDistanceGoal() {
        return mCyclingDistanceGoal;
    }

    public long getmCyclingTimeGoal() {
        return mCyclingTimeGoal;
    }

    public long getmCyclingTimpStamp() {
        return mCyclingTimpStamp;
    }

    public int getmCyclingTrainingEffectGoal() {
        return mCyclingTrainingEffectGoal;
    }

    public long getmCyclingTrainingEffectTimeGoal() {
        return mCyclingTrainingEffectTimeGoal;
    }

    public double getmHikingCaloryGoal() {
        return mHikingCaloryGoal;
    }

    public double getmHikingDistanceGoal() {
        return mHikingDistanceGoal;
    }

    public long getmHikingTimeGoal() {
        return mHikingTimeGoal;
    }

    public long getmHikingTimpStamp() {
        return mHikingTimpStamp;
    }

    public int getmHikingTrainingEffectGoal() {
        return mHikingTrainingEffectGoal;
    }

    public long getmHikingTrainingEffectTimeGoal() {
        return mHikingTrainingEffectTimeGoal;
    }

    public double getmRunCaloryGoal() {
        return mRunCaloryGoal;
    }

    public double getmRunDistanceGoal() {
        return mRunDistanceGoal;
    }

    public long getmRunTimeGoal() {
        return mRunTimeGoal;
    }

    public long getmRunTimpStamp() {
        return mRunTimpStamp;
    }

    public int getmRunTrainingEffectGoal() {
        return mRunTrainingEffectGoal;
    }

    public long getmRunTrainingEffectTimeGoal() {
        return mRunTrainingEffectTimeGoal;
    }

    public double getmWalkCaloryGoal() {
        return mWalkCaloryGoal;
    }

    public double getmWalkDistanceGoal() {
        return mWalkDistanceGoal;
    }

    public long getmWalkTimeGoal() {
        return mWalkTimeGoal;
    }

    public long getmWalkTimpStamp() {
        return mWalkTimpStamp;
    }

    public int getmWalkTrainingEffectGoal() {
        return mWalkTrainingEffectGoal;
    }

    public long getmWalkTrainingEffectTimeGoal() {
        return mWalkTrainingEffectTimeGoal;
    }
}
