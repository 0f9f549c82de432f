package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;

/** One sleep stage: its level and when it started (and, in newer data, ended). */
public class SSleepInfo implements Serializable {
    private int mLevel;
    private long mTimeStamp;
    private long mStartTimeStamp;
    private long mEndTimeStamp;

    public int getmLevel() {
        return mLevel;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public long getmStartTimeStamp() {
        return mStartTimeStamp;
    }

    public long getmEndTimeStamp() {
        return mEndTimeStamp;
    }
}
