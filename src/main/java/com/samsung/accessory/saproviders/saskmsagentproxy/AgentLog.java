package com.samsung.accessory.saproviders.saskmsagentproxy;

import android.util.Log;

/**
 * Logging for the SKMS agent proxy, all under one tag.
 */
public class AgentLog {
    private static final String TAG = "SKMSAgentProxy";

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
}
