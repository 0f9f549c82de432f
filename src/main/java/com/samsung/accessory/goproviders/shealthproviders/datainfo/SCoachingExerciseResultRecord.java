/*
 * The result of one coaching exercise: end time, distance, three training-effect values and the id
 * of the device record. The empty constructor serves deserialization; the full constructor sets
 * all six fields.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SCoachingExerciseResultRecord implements Serializable {

    public SCoachingExerciseResultRecord() {
    }

    /**
     * The argument order does not follow the field order. The training load peak comes before the
     * maximal MET value, and that comes before resource recovery. The int and long arguments can
     * be swapped without a compile error.
     */
    public SCoachingExerciseResultRecord(long mEndTime, double mDistance, int mETEtrainingLoadPeak, long mETEmaximalMET, int mETEresourceRecovery, long devicePKId) {
        this.mEndTime = mEndTime;
        this.mDistance = mDistance;
        this.mETEtrainingLoadPeak = mETEtrainingLoadPeak;
        this.mETEmaximalMET = mETEmaximalMET;
        this.mETEresourceRecovery = mETEresourceRecovery;
        this.devicePKId = devicePKId;
    }
    /**
     * This is the only field without the m prefix, so its getter is getDevicePKId rather than a
     * getm... name.
     */
    private long devicePKId;
    private double mDistance;
    private long mETEmaximalMET;
    private int mETEresourceRecovery;
    private int mETEtrainingLoadPeak;
    private long mEndTime;

    public long getDevicePKId() {
        return devicePKId;
    }

    public double getmDistance() {
        return mDistance;
    }

    public long getmETEmaximalMET() {
        return mETEmaximalMET;
    }

    public int getmETEresourceRecovery() {
        return mETEresourceRecovery;
    }

    public int getmETEtrainingLoadPeak() {
        return mETEtrainingLoadPeak;
    }

    public long getmEndTime() {
        return mEndTime;
    }
}
