/*
 * Sends usage and status events to an external logging provider by broadcast. Each event is a
 * ContentValues holding the app id, a feature code, an optional extra and an optional value. The
 * extra is prefixed with a short model tag taken from the "last_connnected_device_type" setting.
 * The general and status paths are identical except for the broadcast action, and the shorter
 * overloads pass null for the omitted arguments.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.provider.Settings;

public class SAContactLogger {

    /**
     * setPackage restricts each log broadcast to this receiving package.
     */
    private static final String LOGGER_PACKAGE = "com.samsung.android.providers.context";
    private static final String ACTION_GENERAL_LOGGING = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    private static final String ACTION_STATUS_LOGGING = "com.samsung.android.providers.context.log.action.REPORT_APP_STATUS_SURVEY";
    private static final String EXTRA_DATA = "data";
    private static final String TAG = "SAContactLogger" ;



    public static void insertGeneralLog(Context context, String feature) {
        insertGeneralLog(context, feature, null, null);
    }

    public static void insertGeneralLog(Context context, String feature, String extra) {
        insertGeneralLog(context, feature, extra, null);
    }

    /**
     * A null context is only logged, and no broadcast is sent. Any exception while building or
     * sending the event is caught and logged, so callers never see a failure.
     */
    public static void insertGeneralLog(Context context, String feature, String extra, String value) {
        if(context == null){
            SAContactB1SecLog.e(TAG, "insertGeneralLog : Context is null");
        }else{
            try {
                ContentValues cv = new ContentValues();
                String appId = context.getPackageName().toString();
                cv.put("app_id", appId);
                cv.put("feature", feature);
                if (extra != null) {
                    // The device type defaults to "". Example: "Gear Sport" with extra "tap" gives
                    // "Pop/tap". An unrecognised type such as "" stores "tap" unchanged.
                    String device_type = Settings.System.getString(context, "last_connnected_device_type", "");
                    if ("Galileo".equals(device_type) || "Gear S4".equals(device_type)) {
                        cv.put("extra" , "S4/" + extra);
                    } else if ("Gear POP".equals(device_type) || "Gear Sport".equals(device_type)) {
                        cv.put("extra" , "Pop/" + extra);
                    } else if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                        cv.put("extra" , "S3/" + extra);
                    }else if("Gear S2".equals(device_type)){
                        cv.put("extra" , "S2/" + extra);
                    }else{
                        cv.put("extra", extra);
                    }
                } else{
                    // With a null extra, a recognised device stores only the bare prefix, such as
                    // "S3/". An unrecognised device leaves the "extra" key out entirely.
                    String device_type = Settings.System.getString(context, "last_connnected_device_type", "");
                    if ("Galileo".equals(device_type) || "Gear S4".equals(device_type)) {
                        cv.put("extra" , "S4/");
                    } else if ("Gear POP".equals(device_type) || "Gear Sport".equals(device_type)) {
                        cv.put("extra" , "Pop/");
                    } else if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                        cv.put("extra" , "S3/");
                    }else if("Gear S2".equals(device_type)){
                        cv.put("extra" , "S2/");
                    }
                }
                // The "value" key is written only when a value is given.
                if (value != null) {
                    cv.put("value", value);
                }
                Intent logIntent = new Intent(ACTION_GENERAL_LOGGING);
                logIntent.setPackage(LOGGER_PACKAGE);
                // ContentValues is Parcelable, so the whole record travels as the single extra
                // "data".
                logIntent.putExtra("data", cv);
                BroadcastHelper.sendBroadcast(context, logIntent);
            } catch (Exception e){
                SAContactB1SecLog.e(TAG,"Error while using insertLog");
                SAContactB1SecLog.e(TAG,e.toString());
            }
        }
    }

    public static void insertStatusLog(Context context, String feature) {
        insertStatusLog(context, feature, null, null);
    }

    public static void insertStatusLog(Context context, String feature, String extra) {
        insertStatusLog(context, feature, extra, null);
    }

    /**
     * This mirrors insertGeneralLog except for ACTION_STATUS_LOGGING. Any change to the
     * device-prefix table has to be made in both methods to keep them consistent.
     */
    public static void insertStatusLog(Context context, String feature, String extra, String value) {
        if(context == null){
            SAContactB1SecLog.e(TAG, "insertStatusLog : Context is null");
        }else{
            try {
                ContentValues cv = new ContentValues();
                String appId = context.getPackageName().toString();
                cv.put("app_id", appId);
                cv.put("feature", feature);
                if (extra != null) {
                    String device_type = Settings.System.getString(context, "last_connnected_device_type", "");
                    if ("Galileo".equals(device_type) || "Gear S4".equals(device_type)) {
                        cv.put("extra" , "S4/" + extra);
                    } else if ("Gear POP".equals(device_type) || "Gear Sport".equals(device_type)) {
                        cv.put("extra" , "Pop/" + extra);
                    } else if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                        cv.put("extra" , "S3/" + extra);
                    }else if("Gear S2".equals(device_type)){
                        cv.put("extra" , "S2/" + extra);
                    }else{
                        cv.put("extra", extra);
                    }
                } else{
                    String device_type = Settings.System.getString(context, "last_connnected_device_type", "");
                    if ("Galileo".equals(device_type) || "Gear S4".equals(device_type)) {
                        cv.put("extra" , "S4/");
                    } else if ("Gear POP".equals(device_type) || "Gear Sport".equals(device_type)) {
                        cv.put("extra" , "Pop/");
                    } else if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                        cv.put("extra" , "S3/");
                    }else if("Gear S2".equals(device_type)){
                        cv.put("extra" , "S2/");
                    }
                }
                if (value != null) {
                    cv.put("value", value);
                }
                Intent logIntent = new Intent(ACTION_STATUS_LOGGING);
                logIntent.setPackage(LOGGER_PACKAGE);
                logIntent.putExtra("data", cv);
                BroadcastHelper.sendBroadcast(context, logIntent);
            } catch (Exception e){
                SAContactB1SecLog.e(TAG,"Error while using insertLog");
                SAContactB1SecLog.e(TAG,e.toString());
            }
        }
    }


    /**
     * Codes to pass as the feature argument of the logging methods.
     */
    public static class Feature {

        /*
        Setting feature table :
             CD01 - changeStorageDefault
             CD02 - changeStorageLocation
             CD03 - addMore
         */
        public static final String SETTING_DEFAULT_STORAGE_LOCATION = "CD01";
        public static final String SETTING_CHANGE_STORAGE_LOCATION = "CD02";
        public static final String SETTING_ADD_ACCOUNT_CONTACT = "CD03";

    }

}
