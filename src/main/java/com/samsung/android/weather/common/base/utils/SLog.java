package com.samsung.android.weather.common.base.utils;

import android.util.Log;

import com.samsung.android.weather.common.WeatherSDKCommon;

/**
 * Log helper of the weather modules. Every line is tagged with the debug tag prefix of the
 * WeatherSDKCommon config ("Weather" before INITIALIZE) and the given sub-tag.
 */
public class SLog {

    private SLog() {
    }

    private static String tag(String subTag) {
        String prefix = WeatherSDKCommon.getConfig() == null ? "Weather"
                : WeatherSDKCommon.getConfig().getDebugTagPrefix();
        return (subTag == null || subTag.isEmpty()) ? prefix : prefix + "." + subTag;
    }

    public static void d(String subTag, String msg) {
        Log.d(tag(subTag), msg);
    }

    public static void i(String subTag, String msg) {
        Log.i(tag(subTag), msg);
    }

    public static void e(String subTag, String msg) {
        Log.e(tag(subTag), msg);
    }

    public static void e(String subTag, String msg, Throwable tr) {
        Log.e(tag(subTag), msg, tr);
    }

    /** Engineering-only detail: written at verbose level. */
    public static void eng(String subTag, String msg) {
        Log.v(tag(subTag), msg);
    }
}
