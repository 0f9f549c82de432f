package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SADeviceInfo implements Serializable {
    private ArrayList<SADeviceInfoBody> device_info;

    public ArrayList<SADeviceInfoBody> getDevice_info() {
        return device_info;
    }
}
