package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SCoachingResultRecords implements Serializable {
    private ArrayList<SCoachingResultRecord> sCoachingResultRecords;

    public ArrayList<SCoachingResultRecord> getsCoachingResultRecords() {
        return sCoachingResultRecords;
    }
}
