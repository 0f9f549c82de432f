package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SettingEnergyExercise implements Serializable {
    private long mTimeStamp;
    private int mTrainingLoadPeak;
    private double mCalories;
    private long mDuration;

    public SettingEnergyExercise() {
    }

    public SettingEnergyExercise(long mTimeStamp, int mTrainingLoadPeak, double mCalories, long mDuration) {
        this.mTimeStamp = mTimeStamp;
        this.mTrainingLoadPeak = mTrainingLoadPeak;
        this.mCalories = mCalories;
        this.mDuration = mDuration;
    }

}
