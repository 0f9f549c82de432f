package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

/**
 * The eUICC of a registered device: the profile it holds and its provisioning state (0 none,
 * 1 provisioned, 2 in progress, 3 to provision, 4 failed).
 */
public class Euicc {
    @SerializedName("iccid")
    private String iccid;

    @SerializedName("state")
    private int state;

    public String getIccid() {
        return iccid;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "Euicc(iccid=" + iccid + ", state=" + state + ")";
    }
}
