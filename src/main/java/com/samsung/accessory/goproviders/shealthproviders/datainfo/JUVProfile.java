package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class JUVProfile implements Serializable {

    public JUVProfile() {
    }

    public JUVProfile(long mTimeStamp, int mSkinTone, int mSkinType) {
        this.mTimeStamp = mTimeStamp;
        this.mSkinTone = mSkinTone;
        this.mSkinType = mSkinType;
    }
    private int mSkinTone;
    private int mSkinType;
    private long mTimeStamp;

    public int getmSkinTone() {
        return mSkinTone;
    }

    public int getmSkinType() {
        return mSkinType;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
