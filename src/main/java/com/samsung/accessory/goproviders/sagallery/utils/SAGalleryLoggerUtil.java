/*
 * Sends usage logs by two routes. insertLog packs the app id, a feature code, a device-type prefix
 * and an optional value into ContentValues and broadcasts them to a fixed logger package.
 * insertSALog sends screen and event IDs, optionally with a detail dimension, to SamsungAnalytics.
 * putKeyAndValueSALog stores int status values in a private SharedPreferences file.
 * registerPrefKeySALog registers three keys of that same file with SamsungAnalytics as setting
 * preferences, so both methods share the file name and key constants. getVersionOfContextProviders
 * reports the installed version code of the logger package, or -1.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SAGalleryLoggerUtil {
    private final static String TAG = "SAGalleryLoggerUtil";

    /**
     * Target package and action for the insertLog broadcast; the ContentValues go under the
     * EXTRA_DATA key.
     */
    private static final String LOGGER_PACKAGE = "com.samsung.android.providers.context";
    private static final String ACTION_LOGGING = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    private static final String EXTRA_DATA = "data";

    // For Samsung Analytics Log
    public final static String SA_LOGGING_EVENT_UP_BUTTON = "1000";
    public static final String SA_LOGGING_EVENT_SELECT_IMAGES = "4000";
    public static final String SA_LOGGING_EVENT_AUTO_SYNC = "4001";
    public static final String SA_LOGGING_EVENT_SENDING_CANCEL = "4008";
    public static final String SA_LOGGING_EVENT_ALBUMS_DONE = "4007";

    public static final String SA_LOGGING_SCREEN_MAIN_FRAGMENT = "400";
    public static final String SA_LOGGING_SCREEN_ALBUMS_LIST = "401";
    public static final String SA_LOGGING_SCREEN_SENDING_ACTIVITY = "402";

    /**
     * File name shared by putKeyAndValueSALog and registerPrefKeySALog; the three keys below are
     * the only ones registered for analytics.
     */
    public static final String SAGALLERY_LOGGING_STATUS_PREF = "sagallery_logging_status_pref";
    public static final String SAGALLERY_LOGGING_STATUS_AUTO_SYNC_KEY = "4004";
    public static final String SAGALLERY_LOGGING_STATUS_IMAGE_LIMIT_KEY = "4005";
    public static final String SAGALLERY_LOGGING_STATUS_SYNC_ALBUMS_KEY = "4006";
    /**
     * Insert a Log into logger package with current device info.
     *
     * @param context
     * @param featureCode
     */
    public static void insertLog(Context context, String featureCode) {
        // With null extra and value, the "extra" column holds just the device prefix and "value"
        // is left out.
        insertLog(context, featureCode, null, null);
    }

    /**
     * Insert a Log into logger package with current device info.
     *
     * @param context
     * @param featureCode
     * @param extra       Appended after the device prefix
     * @param value       Some value to store
     */
    public static void insertLog(Context context, String featureCode, String extra, String value) {
        try {

            ContentValues cv = new ContentValues();
            final String appId = context.getPackageName().toString();
            cv.put("app_id", appId);
            cv.put("feature", featureCode);
            String prefix = "";
            final String deviceType;
            // Defaults to "" when the setting is unset, and "" maps to an empty prefix.
            deviceType = Settings.System.getString(context, "last_connnected_device_type", "");
            prefix = findGearPrefix(deviceType);

            // Example: with prefix "S3/" and extra "abc" the column is "S3/abc"; with an empty
            // extra it is "S3/"; with no matching device and extra "abc" it is "abc".
            if (!TextUtils.isEmpty(extra)) {
                cv.put("extra", prefix + extra);
            } else {
                cv.put("extra", prefix);
            }
            // A null value omits the key instead of storing null.
            if (value != null)
                cv.put("value", value);
            Intent intent = new Intent(ACTION_LOGGING);
            intent.setPackage(LOGGER_PACKAGE);
            intent.putExtra(EXTRA_DATA, cv);

            // Any exception from the settings lookup or the broadcast is caught and only logged,
            // so callers never see a failure.
            BroadcastHelper.sendBroadcast(context, intent);

        } catch (Exception e) {
            Log.e(TAG, "Error while using insertLog");
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Exact, case-sensitive comparison against fixed device-type names grouped into four prefixes;
     * any other string, including "", returns "".
     */
    private static String findGearPrefix(String deviceType) {
        String prefix = "";
        if ("Galileo".equals(deviceType)
                || "Gear S4".equals(deviceType)
                || "Galaxy Watch".equals(deviceType)) {
            prefix = "S4/";
        } else if ("Gear C".equals(deviceType)
                || "Gear S3".equals(deviceType)) {
            prefix = "S3/";
        } else if ("Gear S2".equals(deviceType)) {
            prefix = "S2/";
        } else if ("Gear POP".equals(deviceType)
                || "Gear Sport".equals(deviceType)) {
            prefix = "Pop/";
        }
        return prefix;
    }

    /**
     * Returns -1 when the logger package is not installed; the GET_META_DATA flag does not change
     * versionCode.
     */
    public static int getVersionOfContextProviders(Context context) {
        PackageInfo pInfo = null;
        int versionCode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            pInfo = pm.getPackageInfo(LOGGER_PACKAGE, PackageManager.GET_META_DATA);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Could not find ContextProvider");
        }
        return versionCode;
    }

    // Samsung Analytics Logger

    public static void insertSALog(String screenID, String event) {
        Log.d(TAG, "screenID = " + screenID + " / event = " + event);
        // A null screenID drops the event without sending anything; the event name is not checked.
        if (screenID != null) {
            SamsungAnalytics.getInstance().sendLog(
                    new LogBuilders.EventBuilder()
                            .setScreenView(screenID)
                            .setEventName(event)
                            .build());
        }
    }

    public static void insertSALog(String screenID, String event, String detail) {
        Log.d(TAG, "screenID = " + screenID + " / event = " + event + " / detail = " + detail);
        if (screenID != null) {
            HashMap<String, String> customDimen = new HashMap<>();
            // The detail is sent as a custom dimension under the key "det".
            customDimen.put("det", detail);
            SamsungAnalytics.getInstance().sendLog(
                    new LogBuilders.EventBuilder()
                            .setScreenView(screenID)
                            .setEventName(event)
                            .setDimension(customDimen)
                            .build());
        }

    }

    public static void putKeyAndValueSALog(Context context, String keyName, int value) {
        // A null context skips the write; apply() saves the value asynchronously.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SAGALLERY_LOGGING_STATUS_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(keyName, value);
            editor.apply();
        }
    }

    /**
     * Only these three keys of the status file are registered, so values stored under any other
     * key through putKeyAndValueSALog are not picked up.
     */
    public static void registerPrefKeySALog() {
        Set<String> keySet = new HashSet<String>();
        keySet.add(SAGALLERY_LOGGING_STATUS_AUTO_SYNC_KEY);
        keySet.add(SAGALLERY_LOGGING_STATUS_IMAGE_LIMIT_KEY);
        keySet.add(SAGALLERY_LOGGING_STATUS_SYNC_ALBUMS_KEY);

        LogBuilders.SettingPrefBuilder  settingPrefBuilder = new LogBuilders.SettingPrefBuilder();
        settingPrefBuilder.addKeys(SAGALLERY_LOGGING_STATUS_PREF, keySet);
        SamsungAnalytics.getInstance().registerSettingPref(settingPrefBuilder.build());
    }
}
