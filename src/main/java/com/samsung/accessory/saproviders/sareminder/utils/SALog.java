/*
 * Routes logging through android.util.Log. The two- and three-argument overloads log under the
 * fixed tag SAReminder and prefix the message with the caller's tag in brackets, so
 * d("SAJsonUtils", "x") logs "[SAJsonUtils]x". The varargs overloads instead log under the
 * caller's tag itself and format the message first.
 */
package com.samsung.accessory.saproviders.sareminder.utils;

import android.util.Log;

public class SALog {
    private static final String TAG = "SAReminder";

    public static int v(String tag, String msg) {
        return Log.v(TAG, "[" + tag + "]" + msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return Log.v(TAG, "[" + tag + "]" + msg, tr);
    }

    public static int d(String tag, String msg) {
        return Log.d(TAG, "[" + tag + "]" + msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return Log.d(TAG, "[" + tag + "]" + msg, tr);
    }

    public static int i(String tag, String msg) {
        return Log.i(TAG, "[" + tag + "]" + msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return Log.i(TAG, "[" + tag + "]" + msg, tr);
    }

    public static int w(String tag, String msg) {
        return Log.w(TAG, "[" + tag + "]" + msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(TAG, "[" + tag + "]" + msg, tr);
    }

    /**
     * Logs only the throwable under the shared tag; the tag argument is not used.
     */
    public static int w(String tag, Throwable tr) {
        return Log.w(TAG, tr);
    }

    public static int e(String tag, String msg) {
        return Log.e(TAG, "[" + tag + "]" + msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(TAG, "[" + tag + "]" + msg, tr);
    }

    /**
     * A call with only a tag and a message binds to the two-argument d above, because Java prefers
     * a non-varargs match. This form is reached only when extra arguments or an explicit array are
     * passed.
     */
    public static void d(String tag, String format, Object... args) {
        Log.d(tag, getLogMsg(format, args));
    }

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, getLogMsg(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, getLogMsg(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, getLogMsg(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, getLogMsg(format, args));
    }

    public static void wtf(String tag, String format, Object... args) {
        Log.wtf(tag, getLogMsg(format, args));
    }

    /**
     * With no args the format is returned as is, so a '%' in it is not read as a specifier.
     * Otherwise String.format applies, and a specifier that does not fit its argument throws
     * IllegalFormatException.
     */
    private static String getLogMsg(String format, Object... args) {
        return args.length > 0 ? String.format(format, args) : format;
    }
}
