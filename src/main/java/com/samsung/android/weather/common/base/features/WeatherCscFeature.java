package com.samsung.android.weather.common.base.features;

import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.CscFeatureFactory;

/**
 * The weather content provider (CP) the device is configured for: "TWC", "ACC", "CMA", "KOR" or
 * "JPN". It comes from the operator feature CscFeature_Weather_ConfigCpType ("TWC" where unset)
 * unless setFakeCP has replaced it.
 */
public class WeatherCscFeature {

    private static final String TAG_CP_TYPE = "CscFeature_Weather_ConfigCpType";
    private static final String DEFAULT_CP = "TWC";
    private static final String[] AVAILABLE_CP = {"TWC", "ACC", "CMA", "KOR", "JPN"};

    private static String sFakeCP = null;

    private WeatherCscFeature() {
    }

    public static String getConfigCpType() {
        if (sFakeCP != null) {
            return sFakeCP;
        }
        String cp = CscFeatureFactory.get().getString(TAG_CP_TYPE);
        return TextUtils.isEmpty(cp) ? DEFAULT_CP : cp;
    }

    public static boolean isAvailableCP(String cpType) {
        for (String cp : AVAILABLE_CP) {
            if (cp.equals(cpType)) {
                return true;
            }
        }
        return false;
    }

    public static void setFakeCP(String cpType) {
        sFakeCP = cpType;
    }
}
