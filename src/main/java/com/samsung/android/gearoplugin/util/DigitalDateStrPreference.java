/*
 * Stores string and boolean values by key in one private SharedPreferences file, and writes are
 * committed asynchronously with apply. Reads return the given default when the key is absent or
 * reading throws, for example when the key holds a value of another type.
 */
package com.samsung.android.gearoplugin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DigitalDateStrPreference {

    private static String PREF_NAME = "com.samsung.android.gearoplugin.digitaldatestring";
    Context mContext;
    private String TAG = "DigitalDateStrPreference";

    public DigitalDateStrPreference(Context context) {
        mContext = context;
    }

    // put(String)
    public void put(String key, String value) {
        Log.i(TAG, "put value - " + value);
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // apply returns before the write reaches disk, but getValue sees the new value at once
        // through the in-memory preferences.
        editor.apply();
    }

    public String getValue(String key, String dftValue) {
        Log.i(TAG, "getValue");
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return pref.getString(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    // put(boolean)
    public void put(String key, boolean value) {
        Log.i(TAG, "put value - " + value);
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getValue(String key, boolean dftValue) {
        Log.i(TAG, "getValue() dftValue: " + dftValue);
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return pref.getBoolean(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

}
