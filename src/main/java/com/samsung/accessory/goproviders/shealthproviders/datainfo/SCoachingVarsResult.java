package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SCoachingVarsResult implements Serializable {
    private SCoachingVars sCoachVars;

    public SCoachingVars getsCoachVars() {
        return sCoachVars;
    }

    public void setsCoachVars(SCoachingVars sCoachVars) {
        this.sCoachVars = sCoachVars;
    }
}
