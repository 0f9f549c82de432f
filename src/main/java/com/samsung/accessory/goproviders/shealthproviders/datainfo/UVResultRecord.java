package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class UVResultRecord implements Serializable {
    private long devicePKId;
    private int mCRUD;
    private double mIndex;
    private long mTimeStamp;

    public long getDevicePKId() {
        return devicePKId;
    }

    public int getmCRUD() {
        return mCRUD;
    }

    public double getmIndex() {
        return mIndex;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
