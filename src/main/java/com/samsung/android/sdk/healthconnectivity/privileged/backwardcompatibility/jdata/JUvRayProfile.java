package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * The user's skin profile for UV advice.
 */
public class JUvRayProfile {
    public long time;
    public int skinType;
    public int skinTone;
}
