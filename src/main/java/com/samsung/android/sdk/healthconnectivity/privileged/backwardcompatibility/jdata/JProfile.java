package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * The user's profile (units as the health app's codes, -1 when unknown).
 */
public class JProfile {
    public long time;
    public String name;
    public String birthday;
    public int age;
    public int gender;
    public double height;
    public int heightUnit;
    public double weight;
    public int weightUnit;
    public int distanceUnit;
}
