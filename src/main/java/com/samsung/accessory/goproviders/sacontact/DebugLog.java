package com.samsung.accessory.goproviders.sacontact;

import android.util.Log;

import java.util.HashMap;

/**
 * Debug log of the contact sync check. time(label) called twice with the same label logs the time
 * between the two calls.
 */
public class DebugLog {
    private static final String TAG = "SAContactDebug";
    public static boolean isActivateDebugLog = Log.isLoggable(TAG, Log.DEBUG);
    private static final HashMap<String, Long> sTimes = new HashMap<>();

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static synchronized void time(String label) {
        Long start = sTimes.remove(label);
        if (start == null) {
            sTimes.put(label, System.currentTimeMillis());
        } else {
            Log.d(TAG, label + " : " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
