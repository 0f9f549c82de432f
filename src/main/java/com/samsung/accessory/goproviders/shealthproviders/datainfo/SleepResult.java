/*
 * Holds one sleep session: start and end time, efficiency, rating, tag fields, a JSON version
 * number and a nested SleepResultRecord that carries the list of sleep stages. SleepResults keeps
 * a list of these.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SleepResult implements Serializable {
    private long devicePKId;
    /**
     * This is null when the nested object is absent. Reaching the stages through
     * getSleepResultRecord().getSSleepInfo() therefore needs a null check at both steps.
     */
    private SleepResultRecord sleepResultRecord;
    private int mCRUD;
    private double mEfficiency;
    private long mEndTime;
    private int mJsonVersion;
    private int mRating;
    private long mStartTime;
    private int mTagIcon;
    private int mTagIndex;
    private String mTagging;

    public long getDevicePKId() {
        return devicePKId;
    }

    public SleepResultRecord getSleepResultRecord() {
        return sleepResultRecord;
    }

    public int getmCRUD() {
        return mCRUD;
    }

    public double getmEfficiency() {
        return mEfficiency;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    public int getmJsonVersion() {
        return mJsonVersion;
    }

    public int getmRating() {
        return mRating;
    }

    public long getmStartTime() {
        return mStartTime;
    }

    public int getmTagIcon() {
        return mTagIcon;
    }

    public int getmTagIndex() {
        return mTagIndex;
    }

    public String getmTagging() {
        return mTagging;
    }
}
