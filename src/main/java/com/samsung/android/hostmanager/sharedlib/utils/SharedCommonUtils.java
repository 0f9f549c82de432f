package com.samsung.android.hostmanager.sharedlib.utils;

import android.os.Build;

/**
 * Helpers shared between the host manager and the screens.
 */
public class SharedCommonUtils {

    private SharedCommonUtils() {
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
