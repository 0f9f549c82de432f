package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;

/** The step goal set in the health app, with the time it was set. */
public class SPedometerProfile implements Serializable {
    private int mGoal;
    private long mTimeStamp;

    public int getmGoal() {
        return mGoal;
    }

    public void setmGoal(int goal) {
        mGoal = goal;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "SPedometerProfile{goal=" + mGoal + ", time=" + mTimeStamp + "}";
    }
}
