package com.samsung.android.sdk.shealth;

/**
 * Entry point of the health SDK: its own version, which the health app must match or exceed.
 */
public class Shealth {
    private static final int VERSION_CODE = 1001000;

    public int getVersionCode() {
        return VERSION_CODE;
    }
}
