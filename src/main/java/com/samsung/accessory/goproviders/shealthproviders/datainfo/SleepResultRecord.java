package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** The stages of one night's sleep, as measured by the watch. */
public class SleepResultRecord implements Serializable {
    private ArrayList<SSleepInfo> sSleepInfo;

    public ArrayList<SSleepInfo> getSSleepInfo() {
        return sSleepInfo;
    }
}
