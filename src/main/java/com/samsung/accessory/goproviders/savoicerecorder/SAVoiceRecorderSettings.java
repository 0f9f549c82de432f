/*
 * Reads and writes voice recorder settings in a single private SharedPreferences file through
 * static helpers. Integer settings are stored as strings, so getSettings parses them back with
 * Integer.valueOf. The context is captured once when the class loads. If it was null then, every
 * setter does nothing and every getter returns false or 0.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.accessory.goproviders.GoProviderApplication;

public class SAVoiceRecorderSettings {
    /**
     * Also passed to getSharedPreferences below, so settings written here and read here share this
     * one file.
     */
    public static final String KEY_PREFERENCES = "com.samsung.android.gearoplugin_preferences";
    public static final String KEY_AUTO_TRANSFER = "voicerecorder_auto_transfer";
    public static final String KEY_AUTO_TRANSFER_DIM = "voicerecorder_auto_transfer_dim";
    public static final String KEY_TRANSFER = "data_transfer_key";
    public static final String KEY_TRANSFER_DIM = "data_transfer_key_dim";
    public static final String KEY_TRANSFER_NOW = "voicerecorder_transfer_now";
    public static final String KEY_TRANSFER_NOW_DIM = "voicerecorder_transfer_now_dim";
    public static final String KEY_STT_NETWORK_TYPE = "voicerecorder_stt_network_type";
    public static final String KEY_STT_POLICY = "voicerecorder_stt_policy";
    public static final String KEY_PREFERENCE_AUTO_TRANSFER = "voicerecorder_setting_auto_transfer";
    public static final String KEY_AUTO_TRANSFER_VALUE = "voicerecorder_auto_transfer_value";
    public static final String STT_NET_TYPE_WIFI = "1";
    public static final String STT_NET_TYPE_OFF = "2";
    public static final int AUTO_TRANSFER_ALWAYS = 0;
    public static final int AUTO_TRANSFER_ONLY_CHARGING = 1;
    public static final int AUTO_TRANSFER_OFF = 2;
    /**
     * Static and set only at class load, so a context that becomes available later is never picked
     * up.
     */
    private static Context mContext = GoProviderApplication.getAppContext();

    public static void setSettings(String string, int integer) {

        if (mContext != null) {
            SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = pref.edit();
            // Stored as text so the same key can back a ListPreference, whose values are strings.
            e.putString(string, String.valueOf(integer));
            // commit writes synchronously, so a following getSettings call sees the new value.
            e.commit();
        }
    }

    public static void setSettings(String string, String text) {
        if (mContext != null) {
            SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = pref.edit();
            e.putString(string, text);
            e.commit();
        }
    }

    public static void setSettings(String string, boolean bool) {
        if (mContext != null) {
            SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = pref.edit();
            e.putBoolean(string, bool);
            e.commit();
        }
    }

    public static boolean getBooleanSettings(String key) {
        if (mContext != null) {
            boolean value = false;
            // Both paths give a default of false, so an absent key reads as false for every key.
            if (KEY_STT_POLICY.equals(key)) {
                value = false;
            }
            SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
            return pref.getBoolean(key, value);
        }
        return false;
    }

    public static int getSettings(String string, int initvalue) {
        int result = 0;

        if (mContext != null) {
            SharedPreferences pref = mContext.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
            // A stored string that is not a decimal integer makes Integer.valueOf throw
            // NumberFormatException. When the context is null, the result is 0, not initvalue.
            result = Integer.valueOf(pref.getString(string, String.valueOf(initvalue)));
        }
        return result;
    }
}
