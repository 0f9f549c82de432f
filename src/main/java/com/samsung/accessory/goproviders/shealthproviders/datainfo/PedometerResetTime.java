package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class PedometerResetTime implements Serializable {
    private long mTimeStamp;

    public long getmTimeStamp() {
        return mTimeStamp;
    }
}
