/*
 * Stateless static checks: package names against Constants, system properties via
 * SystemPropertyFactory, and system services for network, SIM, location, locale and battery state.
 * The content-provider checks re-read the CP type on every call, so setFakeCP or a config change
 * takes effect at once. isCMA and isWCN split the same "CMA" type by the force-WCN flag, so at
 * most one of them is true.
 */
package com.samsung.android.weather.common.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.weather.common.Constants;
import com.samsung.android.weather.common.WeatherSDKCommon;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;

/**
 * Device, region and content-provider (CP) checks of the weather modules. The CP checks read
 * WeatherCscFeature.getConfigCpType(); WCN is the CMA region when the config forces WCN.
 */
public class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * A null context gives false instead of throwing, here and in isGearG.
     */
    public static boolean isGearFit(Context context) {
        return context != null && Constants.GEAR_FIT_PACKAGE_NAME.equals(context.getPackageName());
    }

    public static boolean isGearG(Context context) {
        return context != null && Constants.GEAR_G_PACKAGE_NAME.equals(context.getPackageName());
    }

    public static boolean isSamsungDevice(Context context) {
        // Case-insensitive, so any capitalisation of the manufacturer string matches.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isTablet() {
        String characteristics = SystemPropertyFactory.getAndroidSystemProperty().get("ro.build.characteristics");
        // An unset property gives false; the match is a substring, so a value listing several
        // characteristics with "tablet" among them still counts.
        return characteristics != null && characteristics.contains("tablet");
    }

    public static boolean isUSVender() {
        String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        // Exact, case-sensitive match against six sales codes; an unset property gives false.
        return "ATT".equals(salesCode) || "TMB".equals(salesCode) || "SPR".equals(salesCode)
                || "VZW".equals(salesCode) || "USC".equals(salesCode) || "XAA".equals(salesCode);
    }

    private static boolean isForceWCN() {
        // Before WeatherSDKCommon.INITIALIZE the config is null, which counts as not forced, so a
        // CMA device then reports isCMA true and isWCN false.
        return WeatherSDKCommon.getConfig() != null && WeatherSDKCommon.getConfig().isForceWCN();
    }

    public static boolean isTWC() {
        return "TWC".equals(WeatherCscFeature.getConfigCpType());
    }

    public static boolean isACC() {
        return "ACC".equals(WeatherCscFeature.getConfigCpType());
    }

    public static boolean isCMA() {
        return "CMA".equals(WeatherCscFeature.getConfigCpType()) && !isForceWCN();
    }

    public static boolean isWCN() {
        return "CMA".equals(WeatherCscFeature.getConfigCpType()) && isForceWCN();
    }

    public static boolean isKOR() {
        return "KOR".equals(WeatherCscFeature.getConfigCpType());
    }

    public static boolean isJPN() {
        return "JPN".equals(WeatherCscFeature.getConfigCpType());
    }

    @SuppressWarnings("deprecation")
    public static boolean checkNetworkConnected(Context context) {
        // No connectivity service or no active network both give false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSimEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown SIM states give false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * One of the Constants location codes: LOCATION_PERMISSION_DENIED, DISABLE_LOCATION_SERVICES
     * (no provider on), NETWORK_UNAVAILABLE, LOCATION_SERVICE_GPS_ONLY or LOCATION_READY.
     */
    public static int getLocationCheck(Context context) {
        // Either location permission is enough; only when both are denied does the check stop
        // here.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Constants.LOCATION_PERMISSION_DENIED;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            return Constants.DISABLE_LOCATION_SERVICES;
        }
        // The checks run in a fixed order and the first failing one wins, e.g. permission granted,
        // GPS on, network provider off and no data connection gives NETWORK_UNAVAILABLE rather
        // than LOCATION_SERVICE_GPS_ONLY.
        if (!checkNetworkConnected(context)) {
            return Constants.NETWORK_UNAVAILABLE;
        }
        // Reached only with a connection and at least one provider on, so a disabled network
        // provider here means GPS alone is enabled.
        if (!network) {
            return Constants.LOCATION_SERVICE_GPS_ONLY;
        }
        return Constants.LOCATION_READY;
    }

    public static java.util.Locale getLocale(Context context) {
        // Takes the first locale of the configuration's list, the one the platform ranks highest.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** True when the language of the current locale is one of the given ones. */
    public static boolean checkLanguage(Context context, String... languages) {
        String current = getLocale(context).getLanguage();
        for (String language : languages) {
            // Compares the bare language code exactly, so "en" matches any English region while
            // "en_US" or "EN" never matches.
            if (language.equals(current)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIgnoreBatteryOptimization(Context context, String packageName) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service gives false.
        return pm != null && pm.isIgnoringBatteryOptimizations(packageName);
    }
}
