/*
 * Builds the intents the weather app uses to open its own search, city-list and detail screens,
 * the location settings screen and the battery-optimization exemption request, and starts
 * activities while turning failures into integer result codes. makeAppDetailIntent(Context,
 * String, boolean) reads the stored cities through DBRetriever and picks one of three screens; two
 * of those builders attach a "needForceRefresh" extra computed by checkDataConsistency.
 * startActivitySafe and startActivityForResultSafe both call checkProfileSafeIntent first and only
 * launch when it returns START_ACTIVITY_OK. The class holds no state; every method is static.
 */
package com.samsung.android.weather.resource.broadcast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.samsung.accessory.saweather.R;
import com.samsung.android.weather.common.base.features.WeatherFloatingFeature;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.preferences.WeatherCommonPreferences;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.resource.util.ToastUtil;

import java.util.List;

public class IntentUtil {
    /**
     * Request code passed to startActivityForResult by startLocationSettingActivity, so the
     * calling Activity can match the reply in onActivityResult.
     */
    public static final int LOCATION_SETTING_REQUEST_CODE = 1203;

    /**
     * Result codes returned by the start helpers: zero on success, a distinct negative value for
     * each failure kind.
     */
    public static final int START_ACTIVITY_OK = 0;
    public static final int START_ACTIVITY_ERROR_PARAMS = -1;
    public static final int START_ACTIVITY_ERROR_PROFILE = -2;
    public static final int START_ACTIVITY_ERROR_NO_TARGET = -3;
    public static final int START_ACTIVITY_ERROR_UNKNOWN = -4;

    /**
     * Private constructor so the class cannot be instantiated.
     */
    private IntentUtil() {}

    // Returns true when a forced refresh is set or any city lacks enough hourly/daily data
    private static boolean checkDataConsistency(Context context, List<WeatherInfo> entryList) {
        // Starts at true, so a set force-refresh preference returns true without scanning the
        // cities.
        boolean result = true;

        if (true != WeatherCommonPreferences.isForceRefreshPreference(context)) {
            result = false;
            for (WeatherInfo eachInfo : entryList) {
                // A city with 24 hourly and 5 daily entries fails the daily check (5 < 6), making
                // the result true; an empty list leaves the result false.
                if (eachInfo.getHourlyInfoList().size() < 6 ||
                    eachInfo.getDailyInfoList().size() < 6) {
                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    public static Intent makeAppDetailIntent(Context context, final String locationHint) {
        return makeAppDetailIntent(context, locationHint, false);
    }

    public static Intent makeAppDetailIntent(Context context, final String locationHint, boolean isAppCityList) {

        Intent intent = null;

        // The do/while(false) lets each failed precondition break straight to the return, leaving
        // intent null for a null context or a null retriever.
        do {
            if (null == context) {
                SLog.e("", "null context!");
                break;
            }

            DBRetriever dbRetriver = DBRetriever.getInstance(context);
            if (null == dbRetriver) {
                SLog.e("", "contentProvider is null");
                break;
            }

            List<WeatherInfo> entryList = dbRetriver.getCities(true);
            // No stored cities sends the user to search instead of a list or detail screen.
            if (null == entryList || 0 == entryList.size()) {
                SLog.d("", "makeAppLaunchIntent :: MENU_ADD");
                intent = makeAppSearchIntent(context);
            } else if (WeatherFloatingFeature.getMassFeature() && !DeviceUtil.isTablet() || isAppCityList) {
                SLog.d("", "makeAppLaunchIntent :: CITYLIST");
                intent = makeAppCityListIntent(context, entryList, locationHint);
            } else {
                SLog.d("", "makeAppLaunchIntent :: MENU_DETAIL_GL");
                intent = makeAppDetailIntent(locationHint);
                // Only this branch sets the refresh extra here; the city-list branch gets it
                // inside makeAppCityListIntent.
                intent.putExtra("needForceRefresh", checkDataConsistency(context, entryList));
            }

        } while (false);

        return intent;
    }

    public static Intent makeAppSearchIntent(Context context) {
        Intent intent = new Intent();

        intent.setAction("com.samsung.android.weather.intent.action.SEARCH");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("flags", 1999);

        return intent;
    }

    public static Intent makeAppCityListIntent(Context context, List<WeatherInfo> entryList, final String locationHint) {
        SLog.d("", "makeAppLaunchIntent :: CITYLIST");

        Intent intent = new Intent();

        // SINGLE_TOP plus CLEAR_TOP reuses an existing instance of the target screen and removes
        // any activities stacked above it.
        intent.setAction("com.samsung.android.weather.intent.action.CITYLIST");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("flags", -30000);
        intent.putExtra("needForceRefresh", checkDataConsistency(context, entryList));
        intent.putExtra("searchlocation", locationHint);
        return intent;
    }

    public static Intent makeAppDetailIntent(final String locationHint) {
        Intent intent = new Intent();

        intent.setAction("com.samsung.android.weather.intent.action.DETAIL");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("flags", -30000);
        intent.putExtra("searchlocation", locationHint);

        return intent;
    }

    public static void startLocationSettingActivity(Context context, boolean isWaitActResult) {
        final Intent locationConsetIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Below API level 14 the network location provider is switched on directly before the
        // settings screen is shown.
        if (Build.VERSION.SDK_INT < 14) {
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.NETWORK_PROVIDER,
                    true);
        }

        // A result is awaited only when the context really is an Activity; otherwise the screen
        // opens as a new task, which Android requires when starting from a non-Activity context.
        if (isWaitActResult && context instanceof Activity) {
            ((Activity)context).startActivityForResult(locationConsetIntent, LOCATION_SETTING_REQUEST_CODE);
        } else {
            locationConsetIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(locationConsetIntent);
        }
    }

    /**
     * Returns START_ACTIVITY_OK, START_ACTIVITY_ERROR_PARAMS for a null argument, or
     * START_ACTIVITY_ERROR_PROFILE with a toast when no activity in the current profile resolves
     * the intent.
     */
    public static int checkProfileSafeIntent(Context context, Intent intent) {
        int result = START_ACTIVITY_OK;

        do {
            if (null == context || null == intent) {
                SLog.d("", "null parameter!");
                result = START_ACTIVITY_ERROR_PARAMS;
                break;
            }

            if (intent.resolveActivity(context.getPackageManager()) == null) {
                SLog.d("", "No handler to process the intent, " + intent.getAction() + ", in this profile!");
                ToastUtil.makeText(context, R.string.deleting_weather_apps_tpop_chn);
                result = START_ACTIVITY_ERROR_PROFILE;
                break;
            }
        } while (false);

        return result;
    }

    public static int startActivitySafe(Context context, Intent intent) {
        int result = checkProfileSafeIntent(context, intent);
        if (result == START_ACTIVITY_OK) {
            try {
                // resolveActivity already passed, but the start can still throw, so both failure
                // paths map to their own codes.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                SLog.e("", "" + e.getLocalizedMessage());
                result = START_ACTIVITY_ERROR_NO_TARGET;
            } catch (Exception e) {
                SLog.e("", "" + e.getLocalizedMessage());
                result = START_ACTIVITY_ERROR_UNKNOWN;
            }
        }

        return result;
    }

    public static int startActivityForResultSafe(Activity activity, Intent intent, int requestCode) {
        int result = checkProfileSafeIntent(activity, intent);
        if (result == START_ACTIVITY_OK) {
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                SLog.e("", "" + e.getLocalizedMessage());
                result = START_ACTIVITY_ERROR_NO_TARGET;
            } catch (Exception e) {
                SLog.e("", "" + e.getLocalizedMessage());
                result = START_ACTIVITY_ERROR_UNKNOWN;
            }
        }

        return result;
    }

    /**
     * The battery-optimization request action exists from API level 23, so this builder targets
     * that level.
     */
    @TargetApi(23)
    private static Intent makeRequestIgnoreBatteryOptIntent(final String pkgName) {
        Intent batteryOptIntent = new Intent();
        batteryOptIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The data URI names the app to exempt, e.g. pkgName "a.b" gives "package:a.b".
        batteryOptIntent.setData(Uri.parse("package:" + pkgName));
        batteryOptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return batteryOptIntent;
    }

    /**
     * Returns true when the package is already exempt from battery optimization; otherwise opens
     * the system request screen and returns false, regardless of the user's later answer.
     */
    public static boolean requestIgnoreLowPowerMode(Context context, final String pkgName) {
        boolean result = true;
        if (!DeviceUtil.isIgnoreBatteryOptimization(context, pkgName)) {
            startActivitySafe(context, makeRequestIgnoreBatteryOptIntent(pkgName));
            result = false;
        }
        return result;
    }
}
