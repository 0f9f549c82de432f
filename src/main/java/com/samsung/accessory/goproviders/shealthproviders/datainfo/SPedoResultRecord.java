/*
 * Holds one pedometer result. It has step counts split by kind (total, walk, run, up, down and
 * healthy), plus active time, calorie, distance, speed, a version code and a creation time. All
 * fields are primitives read through getters with no setters, so unset ones read as 0.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SPedoResultRecord implements Serializable {
    private long devicePKId;
    /**
     * The getter for this field is getMtimeCreated, capitalised unlike the getm prefix of the
     * other getters, so a search for getm misses it.
     */
    private long mtimeCreated;
    private long mActiveTime;
    private int mCRUD;
    private double mCalory;
    private double mDistance;
    private int mDownStep;
    private int mHealthyStep;
    /**
     * Nothing here checks that the walk and run counts add up to the total. Each count is returned
     * as stored.
     */
    private int mRunStepCount;
    private double mSpeed;
    private int mTotalStepCount;
    private int mUpStep;
    private int mVersionCode;
    private int mWalkStepCount;

    public long getDevicePKId() {
        return devicePKId;
    }

    public long getMtimeCreated() {
        return mtimeCreated;
    }

    public long getmActiveTime() {
        return mActiveTime;
    }

    public int getmCRUD() {
        return mCRUD;
    }

    public double getmCalory() {
        return mCalory;
    }

    public double getmDistance() {
        return mDistance;
    }

    public int getmDownStep() {
        return mDownStep;
    }

    public int getmHealthyStep() {
        return mHealthyStep;
    }

    public int getmRunStepCount() {
        return mRunStepCount;
    }

    public double getmSpeed() {
        return mSpeed;
    }

    public int getmTotalStepCount() {
        return mTotalStepCount;
    }

    public int getmUpStep() {
        return mUpStep;
    }

    public int getmVersionCode() {
        return mVersionCode;
    }

    public int getmWalkStepCount() {
        return mWalkStepCount;
    }
}
