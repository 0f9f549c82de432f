package com.samsung.accessory.saweather.common;

import android.content.Context;

/**
 * Shared preferences of the weather provider.
 */
public class SAWeatherSharedPreferences {

    private static final String PREF_NAME = "saweather_preferences";
    private static final String KEY_INIT_CP_TYPE = "init_cp_type";

    private SAWeatherSharedPreferences() {
    }

    /** The CP type chosen at first start, null when none was stored. */
    public static String getInitCpType(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_INIT_CP_TYPE, null);
    }
}
