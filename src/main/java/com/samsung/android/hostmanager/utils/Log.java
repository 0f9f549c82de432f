package com.samsung.android.hostmanager.utils;

/**
 * The host manager's log under the utils package name: every level goes to
 * com.samsung.android.hostmanager.log.Log, which masks Bluetooth addresses and keeps the file log.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        com.samsung.android.hostmanager.log.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        com.samsung.android.hostmanager.log.Log.d(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        com.samsung.android.hostmanager.log.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        com.samsung.android.hostmanager.log.Log.e(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static void i(String tag, String msg) {
        com.samsung.android.hostmanager.log.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        com.samsung.android.hostmanager.log.Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        com.samsung.android.hostmanager.log.Log.w(tag, msg);
    }
}
