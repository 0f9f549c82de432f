package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class PedometerResult implements Serializable {
    private ArrayList<SPedoResultRecord> sPedoResult;

    public ArrayList<SPedoResultRecord> getSPedoResult() {
        return sPedoResult;
    }
}
