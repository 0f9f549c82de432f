package com.samsung.android.esimmanager.subscription.util;

import android.util.Log;

/**
 * Log of the entitlement engine. s() is for values that identify the user (IMSI, tokens); they
 * are written only when the debug level is loggable for the tag.
 */
public class SubsLog {
    private static final String TAG = "EsimSubscription";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void s(String msg) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, msg);
        }
    }
}
