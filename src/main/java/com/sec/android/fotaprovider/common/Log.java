package com.sec.android.fotaprovider.common;

/**
 * Log of the software-update provider: one tag, the calling class and method put before each
 * message. H is for messages that may hold private values; they are written at debug level only.
 */
public class Log {
    private static final String TAG = "FotaProvider";

    private static String where(String msg) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 2) {
            StackTraceElement caller = stack[2];
            String className = caller.getClassName();
            className = className.substring(className.lastIndexOf('.') + 1);
            return "[" + className + "." + caller.getMethodName() + "] " + msg;
        }
        return msg;
    }

    public static void I(String msg) {
        android.util.Log.i(TAG, where(msg));
    }

    public static void D(String msg) {
        android.util.Log.d(TAG, where(msg));
    }

    public static void W(String msg) {
        android.util.Log.w(TAG, where(msg));
    }

    public static void E(String msg) {
        android.util.Log.e(TAG, where(msg));
    }

    public static void H(String msg) {
        android.util.Log.d(TAG, where(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, where(msg));
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, where(msg));
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, where(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, where(msg));
    }
}
