package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SADeviceInfoBody extends WearableResponseDataHeader implements Serializable {
    private String gearData;

    public String getGearData() {
        return gearData;
    }

    public void setGearData(String gearData) {
        this.gearData = gearData;
    }

}
