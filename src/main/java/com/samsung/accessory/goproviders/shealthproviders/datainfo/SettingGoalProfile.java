package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SettingGoalProfile implements Serializable {
    private int mGoal;
    private long mTimeStamp;

    public int getmGoal() {
        return mGoal;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
