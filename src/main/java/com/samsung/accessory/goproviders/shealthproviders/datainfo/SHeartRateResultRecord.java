/*
 * Holds one heart-rate reading with its timestamp, device key and tag fields (index, icon and a
 * tagging string). There are no setters, so values arrive only by reflection or deserialization.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SHeartRateResultRecord implements Serializable {
    private long devicePKId;
    private int mCRUD;
    private int mHeartRateResultRecord;
    private int mTagIcon;
    private int mTagIndex;
    /**
     * This is the only reference-typed field, so it is null when unset, while the int and long
     * fields default to 0.
     */
    private String mTagging;
    private long mTimeStamp;

    public long getDevicePKId() {
        return devicePKId;
    }

    public int getmCRUD() {
        return mCRUD;
    }

    public int getmHeartRateResultRecord() {
        return mHeartRateResultRecord;
    }

    public int getmTagIcon() {
        return mTagIcon;
    }

    public int getmTagIndex() {
        return mTagIndex;
    }

    public String getmTagging() {
        return mTagging;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
