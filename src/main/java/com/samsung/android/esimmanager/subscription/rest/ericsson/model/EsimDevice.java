package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

/**
 * A device with an eSIM under a service: its EID, its mode (0 own number, 1 shared number) and
 * its eUICC.
 */
public class EsimDevice {
    @SerializedName("eid")
    private String eid;

    @SerializedName("mode")
    private int mode;

    @SerializedName("euicc")
    private Euicc euicc;

    public String getEid() {
        return eid;
    }

    public int getMode() {
        return mode;
    }

    public Euicc getEuicc() {
        return euicc;
    }

    @Override
    public String toString() {
        return "EsimDevice(eid=" + eid + ", mode=" + mode + ", euicc=" + euicc + ")";
    }
}
