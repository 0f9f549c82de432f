/*
 * Static getters and setters over one private SharedPreferences file, "sacalendar_prefs", which
 * every method opens by name. Java picks the overload from the type of the default or value
 * argument. A read returns the default when the key is absent. A write commits with apply, so the
 * value can be read back at once while the disk write happens later.
 */
package com.samsung.accessory.saproviders.sacalendar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The calendar provider's own preferences (sync window, sequence, watch limits).
 */
public class SAPrefsUtils {
    private static final String PREF_NAME = "sacalendar_prefs";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user id; each call looks the
        // file up again by name.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The overload follows the literal type: passing 0 reads an int, while 0L reads a long.
     * Reading a key that was stored with another type throws ClassCastException.
     */
    public static int getSharedPreference(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getSharedPreference(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static boolean getSharedPreference(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getSharedPreference(Context context, String key, String defValue) {
        // Returns defValue, which may be null, when the key has never been written.
        return prefs(context).getString(key, defValue);
    }

    public static void setSharedPreference(Context context, String key, int value) {
        // apply returns before the data reaches disk, and a read right afterwards already sees the
        // new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setSharedPreference(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void setSharedPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setSharedPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
