package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

/**
 * A step goal and when it was set.
 */
public class JGoal {
    public long time;
    public int goal;
}
