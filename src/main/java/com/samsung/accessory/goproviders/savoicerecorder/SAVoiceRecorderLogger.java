/*
 * Reports voice recorder usage in two ways: as broadcasts carrying a ContentValues bundle to a
 * fixed logging package, and as screen-view or event logs through SamsungAnalytics. The broadcast
 * path has a feature variant and a status variant, which differ only in the intent action. Their
 * shorter overloads pass null for extra and value. Both variants read the last connected device
 * type from the host settings, turn it into a short prefix through findGearPrefix and put that
 * prefix in front of the extra field. The analytics overloads use a screen-view builder for a bare
 * screen ID and an event builder otherwise.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.HashMap;
import java.util.Map;

public class SAVoiceRecorderLogger {
    private static final String TAG = "SAVoiceRecorderLogger";
    private static final String LOGGER_PACKAGE = "com.samsung.android.providers.context";
    private static final String ACTION_FEATURE_LOGGING = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    private static final String ACTION_STATUS_LOGGING = "com.samsung.android.providers.context.log.action.REPORT_APP_STATUS_SURVEY";
    private static final String EXTRA_DATA = "data";
    
    /**
     * Feature codes that callers pass as the feature argument of the broadcast log methods.
     */
    public static class Feature {
        public static final String SETTING_TRANSFER_NOW = "VR01";
        public static final String SETTING_AUTO_TRANSFER_ALWAYS_WHEN_CHARGING = "VR02";
        public static final String SETTING_AUTO_TRANSFER_ALWAYS_VALUE_CHANGE = "VR03";
        public static final String SETTING_AUTO_TRANSFER_ALWAYS_VALUE = "VR04";
        public static final String SETTING_AUTO_TRANSFER_ALWAYS = "VR05";
        public static final String SETTING_AUTO_TRANSFER_ALWAYS_STATUS = "VR06";
    }
    
    /**
     * Maps a device type string to a path-like prefix such as "S4/" or "Pop/", with each prefix
     * shared by two names except "S2/". Any value that matches nothing, including null or the
     * empty default, gives "". The comparisons call equals on the literal, so null cannot throw
     * here, and extra then goes out with no prefix.
     */
    private static String findGearPrefix(String device_type)
    {
        String prefix = "";
        if ("Galileo".equals(device_type) || "Gear S4".equals(device_type))
            prefix = "S4/";
        else if ("Gear POP".equals(device_type) || "Gear Sport".equals(device_type))
            prefix = "Pop/";
        else if ("Gear C".equals(device_type) || "Gear S3".equals(device_type))
            prefix = "S3/";
        else if ("Gear S2".equals(device_type))
            prefix = "S2/";
        return prefix;
    }
    
    /**
     * Shortest overload: it delegates with null extra and null value, so the stored extra is just
     * the device prefix and no value key is written.
     */
    public static void insertFeatureLog(Context context, String feature) {
        insertFeatureLog(context, feature, null, null);
    }
    
    public static void insertFeatureLog(Context context, String feature, String extra) {
        insertFeatureLog(context, feature, extra, null);
    }
    
    /**
     * Builds the payload and then broadcasts it. Any exception, from the settings read or from the
     * broadcast, is caught and logged as text only, so callers never see a failure and that log
     * entry is dropped.
     */
    public static void insertFeatureLog(Context context, String feature, String extra, String value) {
        try {
            ContentValues data = new ContentValues();

            String app_id = context.getPackageName().toString();
            data.put("app_id", app_id);
            data.put("feature", feature);
            // The empty default goes to findGearPrefix, which returns an empty prefix for it.
            String host_android_type = Settings.System.getString(context, "last_connnected_device_type", ""); //Get Gear device_type
            String prefix = findGearPrefix(host_android_type);
            // The extra key is always written. For a device mapped to "S3/", extra "abc" gives
            // "S3/abc", while null or "" gives just "S3/".
            if (!TextUtils.isEmpty(extra))
                data.put("extra",  prefix + extra);
            else
                data.put("extra",  prefix);
            // Unlike extra, value is left out entirely when null rather than stored empty.
            if (value != null) {
                data.put("value", value);
            }
            
            Intent context_log_intent = new Intent(ACTION_FEATURE_LOGGING);
            // setPackage makes this an explicit broadcast that reaches only receivers in the
            // logging package.
            context_log_intent.setPackage(LOGGER_PACKAGE);
            context_log_intent.putExtra(EXTRA_DATA, data);
            context.sendBroadcast(context_log_intent);
        } catch (Exception e) {
            Log.e(TAG, "Error while using insertLog");
            Log.e(TAG, e.toString());
        }
    }
    
    public static void insertStatusLog(Context context, String feature) {
        insertStatusLog(context, feature, null, null);
    }
    
    public static void insertStatusLog(Context context, String feature, String extra) {
        insertStatusLog(context, feature, extra, null);
    }
    
    /**
     * Same steps as the four-argument insertFeatureLog, including the prefixing and the swallowed
     * exceptions; only the action on the broadcast intent differs.
     */
    public static void insertStatusLog(Context context, String feature, String extra, String value) {
        try {
            ContentValues data = new ContentValues();

            String app_id = context.getPackageName().toString();
            data.put("app_id", app_id);
            data.put("feature", feature);
            String host_android_type = Settings.System.getString(context, "last_connnected_device_type", ""); //Get Gear device_type
            String prefix = findGearPrefix(host_android_type);
            if (!TextUtils.isEmpty(extra))
                data.put("extra",  prefix + extra);
            else
                data.put("extra",  prefix);
            if (value != null) {
                data.put("value", value);
            }
            
            Intent context_log_intent = new Intent(ACTION_STATUS_LOGGING);
            context_log_intent.setPackage(LOGGER_PACKAGE);
            context_log_intent.putExtra(EXTRA_DATA, data);
            context.sendBroadcast(context_log_intent);
        } catch (Exception e) {
            Log.e(TAG, "Error while using insertLog");
            Log.e(TAG, e.toString());
        }
    }



    /////////////////////////////////////////////////
    // For Samsung Analytics
    public static final String KEY_SA_VOICE_MEMO_SETTINGS_SCREEN_ID = "206"; // 206 : KEY_SA_VOICE_MEMO_SETTINGS_SCREEN_ID
    public static final String KEY_SA_AUTO_TRANSFER_SETTINGS_SCREEN_ID = "207"; // 207 : KEY_SA_AUTO_TRANSFER_SETTINGS_SCREEN_ID
    public static final String EVENT_SA_UP_BUTTON = "1000"; // 1000 : Back press event code
    public static final String EVENT_SA_AUTO_TRANSFER = "2076";  // 2076 : KEY_SA_AUTO_TRANSFER
    public static final String EVENT_SA_TRANSFER_NOW = "2077"; // 2077 : KEY_SA_TRANSFER_NOW
    public static final String EVENT_SA_AUTO_TRANSFER_SET = "2078"; // 2078 : KEY_SA_AUTO_TRANSFER_SET
    public static final String EVENT_SA_AUTO_TRANSFER_ALWAYS = "2079"; // 2079 : KEY_SA_AUTO_TRANSFER_ALWAYS
    public static final String EVENT_SA_AUTO_TRANSFER_CHARGING = "2080"; // 2080 : KEY_SA_AUTO_TRANSFER_CHARGING

    public static final String AUTO_TRANSFER_SET_ON = "Off->On"; // Off->On
    public static final String AUTO_TRANSFER_SET_OFF = "On->Off"; // On->Off

    // SA(Samsung Analytics) logs
    public static void insertSALog(String screenView) {
        Log.d(TAG, "set SALog ScreenID = " + screenView);
        // A screen ID alone produces a screen-view log, not an event.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders
                        .ScreenViewBuilder()
                        .setScreenView(screenView)
                        .build());
    }

    /**
     * Every event overload sets the screen and the event name; the wider overloads add a numeric
     * value, a detail string, or both.
     */
    public static void insertSALog(String screenView, String eventName) {
        Log.d(TAG, "set SALog ScreenID = " + screenView + " , event = " + eventName);
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders
                        .EventBuilder()
                        .setScreenView(screenView)
                        .setEventName(eventName)
                        .build());
    }

    public static void insertSALog(String screenView, String eventName, long value) {
        Log.d(TAG, "set SALog ScreenID = " + screenView + " , event = " + eventName + " , value = " + value);
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders
                        .EventBuilder()
                        .setScreenView(screenView)
                        .setEventName(eventName)
                        .setEventValue(value)
                        .build());
    }

    public static void insertSALog(String screenView, String eventName, String detail) {
        Log.d(TAG, "set SALog ScreenID = " + screenView + " , event = " + eventName + " , detail = " + detail);
        // The detail string is sent as a one-entry custom dimension under the key "det". A fresh
        // map is built on each call, so no state carries over between calls.
        Map<String, String> dimen = new HashMap<String, String>();
        dimen.put("det", detail);
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders
                        .EventBuilder()
                        .setScreenView(screenView)
                        .setEventName(eventName)
                        .setDimension(dimen)
                        .build());
    }

    /**
     * Puts the detail dimension and the numeric value into a single event.
     */
    public static void insertSALog(String screenView, String eventName, String detail, long value) {
        Log.d(TAG, "set SALog ScreenID = " + screenView + " , event = " + eventName + " , detail = " + detail + " , value = " + value);
        Map<String, String> dimen = new HashMap<String, String>();
        dimen.put("det", detail);
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders
                        .EventBuilder()
                        .setScreenView(screenView)
                        .setEventName(eventName)
                        .setDimension(dimen)
                        .setEventValue(value)
                        .build());
    }
    /////////////////////////////////////////////////
}
