package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SCoachingRunningExercise implements Serializable {
    private long mEndTime;
    private double mDistance;
    private int mTrainingLoadPeak;
    private long mDuration;

    public SCoachingRunningExercise() {
    }

    public SCoachingRunningExercise(long mEndTime, double mDistance, int mTrainingLoadPeak, long mDuration) {
        this.mEndTime = mEndTime;
        this.mDistance = mDistance;
        this.mTrainingLoadPeak = mTrainingLoadPeak;
        this.mDuration = mDuration;
    }

}
