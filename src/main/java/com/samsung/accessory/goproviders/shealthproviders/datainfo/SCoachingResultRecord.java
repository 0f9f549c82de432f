/*
 * Holds one coaching result. It has summary numbers such as distance, duration, calorie, speeds,
 * altitudes and heart rates, plus three lists of nested records for goals, heart-rate monitors and
 * locations. There are only getters, so values arrive by reflection or deserialization.
 * SCoachingResultRecords keeps a list of these.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SCoachingResultRecord implements Serializable {
    private long devicePKId;
    /**
     * The three list fields stay null when nothing fills them. Their getters hand out the stored
     * list itself, not a copy, so a caller that adds to or clears a list changes this record.
     */
    private ArrayList<JexerciseGoal> goals;
    private ArrayList<CoachHeartRateMonitors> heartRateMonitors;
    private int id;
    private ArrayList<CoachLocation> locations;
    private double mAverageSpeed;
    private int mCRUD;
    private double mCalorie;
    private double mDistance;
    private long mDuration;
    private long mFatBurnTime;
    private int mFitnessLevel;
    /**
     * Heart rate, max heart rate and the two altitudes are float, while speeds, calorie and
     * distance are double. Arithmetic that mixes them widens the floats to double.
     */
    private float mHeartRate;
    private float mMaxAltitude;
    private float mMaxHeartRate;
    private double mMaxSpeed;
    private float mMinAltitude;
    private long mRecoveryTime;
    private double mTE;
    private long mTimeStamp;
    private int mType;

    public long getDevicePKId() {
        return devicePKId;
    }

    public ArrayList<JexerciseGoal> getGoals() {
        return goals;
    }

    public ArrayList<CoachHeartRateMonitors> getHeartRateMonitors() {
        return heartRateMonitors;
    }

    public int getId() {
        return id;
    }

    public ArrayList<CoachLocation> getLocations() {
        return locations;
    }

    public double getmAverageSpeed() {
        return mAverageSpeed;
    }

    public int getmCRUD() {
        return mCRUD;
    }

    public double getmCalorie() {
        return mCalorie;
    }

    public double getmDistance() {
        return mDistance;
    }

    public long getmDuration() {
        return mDuration;
    }

    public long getmFatBurnTime() {
        return mFatBurnTime;
    }

    public int getmFitnessLevel() {
        return mFitnessLevel;
    }

    public float getmHeartRate() {
        return mHeartRate;
    }

    public float getmMaxAltitude() {
        return mMaxAltitude;
    }

    public float getmMaxHeartRate() {
        return mMaxHeartRate;
    }

    public double getmMaxSpeed() {
        return mMaxSpeed;
    }

    public float getmMinAltitude() {
        return mMinAltitude;
    }

    public long getmRecoveryTime() {
        return mRecoveryTime;
    }

    public double getmTE() {
        return mTE;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public int getmType() {
        return mType;
    }
}
