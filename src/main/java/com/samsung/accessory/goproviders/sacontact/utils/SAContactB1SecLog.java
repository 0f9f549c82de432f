package com.samsung.accessory.goproviders.sacontact.utils;

import android.util.Log;

/**
 * Log of the contacts provider. Besides logcat, each line is kept in a buffer; once the buffer
 * holds sendLogCount lines it is "enough" and the provider sends it to the watch as a log file.
 */
public class SAContactB1SecLog {
    private static final String PREFIX = "SAContact/";
    public static final int DEFAULT_SEND_LOG_COUNT = 500;
    public static int sendLogCount = DEFAULT_SEND_LOG_COUNT;

    private static final StringBuilder sBuffer = new StringBuilder();
    private static int sLines;

    private static synchronized void keep(String level, String tag, String msg) {
        sBuffer.append(System.currentTimeMillis()).append(' ').append(level).append('/')
                .append(tag).append(": ").append(msg).append('\n');
        sLines++;
    }

    public static synchronized boolean isEnoughLog() {
        return sendLogCount > 0 && sLines >= sendLogCount;
    }

    /** The kept lines; the buffer starts again empty. */
    public static synchronized String getLogString() {
        String log = sBuffer.toString();
        sBuffer.setLength(0);
        sLines = 0;
        return log;
    }

    public static void v(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
        keep("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
        keep("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
        keep("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
        keep("E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
        keep("E", tag, msg + " " + tr);
    }
}
