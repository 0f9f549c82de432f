/*
 * Each method forwards to android.util.Log at its own level with the prefixed tag, so filtering on
 * the prefix catches every call.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils.log;

import android.util.Log;

/** Log of music transfer (and the gallery), tagged "MusicTransfer/<tag>". */
public class iLog {
    /**
     * Prepended unchanged; a null tag becomes the text "null" after the prefix.
     */
    private static final String PREFIX = "MusicTransfer/";

    public static void v(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg) {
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
}
