package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * Extra figures of a route point.
 */
public class JExtra {
    public double inclineDistance;
    public double declineDistance;
}
