package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class JexerciseGoal implements Serializable {
    private int mBadge;
    private int mGoalType;
    private double mGoalValue;

    public int getmBadge() {
        return mBadge;
    }

    public int getmGoalType() {
        return mGoalType;
    }

    public double getmGoalValue() {
        return mGoalValue;
    }
}
