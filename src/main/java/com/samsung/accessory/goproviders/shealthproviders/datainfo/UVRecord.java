package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class UVRecord implements Serializable {
    private ArrayList<UVResultRecord> uVResultRecords;

    public ArrayList<UVResultRecord> getUVResultRecords() {
        return uVResultRecords;
    }
}
