package com.samsung.android.weather.common.preferences;

import android.content.Context;

/**
 * Shared preferences common to the weather modules.
 */
public class WeatherCommonPreferences {

    private static final String PREF_NAME = "weather_common_preferences";
    private static final String KEY_FORCE_REFRESH = "force_refresh";

    private WeatherCommonPreferences() {
    }

    /** True when the next launch must refresh the weather data whatever is stored. */
    public static boolean isForceRefreshPreference(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FORCE_REFRESH, false);
    }
}
