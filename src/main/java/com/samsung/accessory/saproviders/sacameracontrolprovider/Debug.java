package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.util.Log;

/**
 * Logging for the camera controller provider: the Exception passed in only marks the call site,
 * whose class, method and line prefix the message.
 */
public class Debug {
    private static final String TAG = "SACameraControl";

    private static String where(Exception e, String msg) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace == null || trace.length == 0) {
            return msg;
        }
        StackTraceElement el = trace[0];
        String cls = el.getClassName();
        cls = cls.substring(cls.lastIndexOf('.') + 1);
        return "[" + cls + "." + el.getMethodName() + ":" + el.getLineNumber() + "] " + msg;
    }

    public static void logd(Exception e, String msg) {
        Log.d(TAG, where(e, msg));
    }

    public static void logi(Exception e, String msg) {
        Log.i(TAG, where(e, msg));
    }

    public static void logw(Exception e, String msg) {
        Log.w(TAG, where(e, msg));
    }

    public static void loge(Exception e, String msg) {
        Log.e(TAG, where(e, msg));
    }
}
