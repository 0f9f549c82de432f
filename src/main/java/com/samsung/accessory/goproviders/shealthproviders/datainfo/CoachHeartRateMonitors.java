package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class CoachHeartRateMonitors implements Serializable {
    private double hr;
    private long ti;

    public double getHr() {
        return hr;
    }

    public long getTi() {
        return ti;
    }
}
