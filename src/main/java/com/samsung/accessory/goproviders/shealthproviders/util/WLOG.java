/*
 * Forwards to android.util.Log at the matching level and puts the provider's prefix on every tag;
 * d and debug both log at debug level.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import android.util.Log;

/** Log of the health provider ("SHealthProviders/<tag>"). */
public class WLOG {
    private static final String PREFIX = "SHealthProviders/";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void logThrowable(String tag, Throwable tr) {
        // The throwable's toString becomes the message and its stack trace is appended; a null
        // throwable logs the text "null".
        Log.e(PREFIX + tag, String.valueOf(tr), tr);
    }
}
