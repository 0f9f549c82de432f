package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SStressResultRecord implements Serializable {
    private long devicePKId;
    private int mCRUD;
    private double mStressValue;
    private long mTimeStamp;

    public long getDevicePKId() {
        return devicePKId;
    }

    public int getmCRUD() {
        return mCRUD;
    }

    public double getmStressValue() {
        return mStressValue;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
