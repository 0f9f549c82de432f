package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class HeartRecord implements Serializable {
    private ArrayList<SHeartRateResultRecord> heartRateResultRecords;

    public ArrayList<SHeartRateResultRecord> getHeartRateResultRecords() {
        return heartRateResultRecords;
    }
}
