package com.samsung.android.gearoplugin.esim.android;

import android.util.Log;

/**
 * Log of the eSIM screens and the host side of eSIM: each line goes under one tag with the
 * caller's tag in front.
 */
public class EsimLog {
    private static final String TAG = "EsimManager";

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
