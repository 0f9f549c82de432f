/*
 * Sends every message to android.util.Log under the one MAIN_TAG, with the caller's tag and a
 * space put in front of the text, so all plugin entries can be filtered by one tag. Each level
 * method passes the text through mask first, and the Throwable overloads hand the throwable on
 * unchanged.
 */
package com.samsung.android.gearoplugin.util;

import java.util.regex.Pattern;

/**
 * Log front of the plugin screens: every entry goes to android.util.Log under the caller's tag,
 * with the first four octets of a Bluetooth address masked as in the host manager's log.
 */
public final class Log {
    private static final String MAIN_TAG = "GearOPlugin";
    /**
     * Matches four hex pairs, each followed by ':' or '-', and the two separators may be mixed; in
     * "AA:BB:CC:DD:EE:FF" it matches "AA:BB:CC:DD:", so mask gives "##:##:##:##:EE:FF".
     */
    private static final Pattern btAddressPattern = Pattern.compile("([0-9A-Fa-f]{2}[:-]){4}");

    private Log() {
    }

    private static String mask(String msg) {
        // A null message becomes the text "null" instead of reaching the matcher, and every match
        // in the string is replaced, not just the first.
        return msg == null ? "null" : btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(MAIN_TAG, tag + " " + mask(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(MAIN_TAG, tag + " " + mask(msg), tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(MAIN_TAG, tag + " " + mask(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(MAIN_TAG, tag + " " + mask(msg), tr);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(MAIN_TAG, tag + " " + mask(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(MAIN_TAG, tag + " " + mask(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(MAIN_TAG, tag + " " + mask(msg), tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(MAIN_TAG, tag + " " + mask(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(MAIN_TAG, tag + " " + mask(msg), tr);
    }

    public static void wtf(String tag, String msg) {
        android.util.Log.wtf(MAIN_TAG, tag + " " + mask(msg));
    }
}
