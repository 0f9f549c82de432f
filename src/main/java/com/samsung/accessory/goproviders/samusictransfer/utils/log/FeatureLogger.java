/*
 * Sends feature-usage records as a broadcast: each insertLog overload ends in the four-argument
 * form, which packs the app id, the feature, an extra string and an optional value into
 * ContentValues. It then hands an Intent carrying them to BroadcastHelper.sendBroadcast. The extra
 * string is prefixed with a short tag chosen from the last connected device type stored in
 * settings.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils.log;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;

public class FeatureLogger {
        private static final String EXTRA_DATA = "data";
        private static final String LOGGER_PACKAGE = "com.samsung.android.providers.context";
        private static final String ACTION_LOGGING ="com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";

        public static void insertLog(Context context, String category) {
            insertLog(context,category,null,null);
        }

        public static void insertLog(Context context, String category, String event) {
            insertLog(context,category,event,null);
        }

        public static void insertLog(Context context, String category, String event, String value) {
            ContentValues values = new ContentValues();
            String appId = context.getPackageName().toString();
            values.put("app_id", appId);
            values.put("feature", category);
            // An empty default is passed, so a missing setting falls through findGearPrefix to an
            // empty prefix.
            String device_type = Settings.System.getString(context, "last_connnected_device_type", "");
            String gear = findGearPrefix(device_type);
            // Example: device type "Gear Sport" with event "play" gives the extra "Pop/play"; with
            // a null or empty event the extra is just the prefix, which may be "".
            if (!TextUtils.isEmpty(event)) {
                values.put("extra", gear + event);
            } else {
                values.put("extra", gear);
            }
            // When value is null the column is left out entirely rather than stored as null.
            if (value != null) {
                values.put("value", value);
            }
            Intent logIntent = new Intent(ACTION_LOGGING);
            // Restricting the intent to the logger package limits which receivers can get the
            // broadcast.
            logIntent.setPackage(LOGGER_PACKAGE);
            logIntent.putExtra(EXTRA_DATA, values);
            BroadcastHelper.sendBroadcast(context, logIntent);
        }

        /**
         * Returns "S4/", "Pop/", "S3/" or "S2/" for the listed device types and "" for any other
         * string, including null and empty, since equals on a literal is false for null.
         */
        private static String findGearPrefix(String device_type) {
            String gear_prefix = "";
            if (!"Galileo".equals(device_type) && !"Gear S4".equals(device_type) && !"Galaxy Watch".equals(device_type)) {
                if ("Gear POP".equals(device_type) || "Gear Sport".equals(device_type)) {
                    gear_prefix = "Pop/";
                } else if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    gear_prefix = "S3/";
                } else if ("Gear S2".equals(device_type)) {
                    gear_prefix = "S2/";
                }
            } else {
                gear_prefix = "S4/";
            }
            return gear_prefix;
        }
}
