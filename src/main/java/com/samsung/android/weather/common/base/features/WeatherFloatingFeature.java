package com.samsung.android.weather.common.base.features;

import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;

/**
 * Device features of the weather modules from the vendor's floating feature list.
 */
public class WeatherFloatingFeature {

    private WeatherFloatingFeature() {
    }

    /** True on mass-market models, which open the city list instead of the detail screen. */
    public static boolean getMassFeature() {
        return FloatingFeatureFactory.get().getBoolean("SEC_FLOATING_FEATURE_WEATHER_SUPPORT_MASS_MODEL", false);
    }
}
