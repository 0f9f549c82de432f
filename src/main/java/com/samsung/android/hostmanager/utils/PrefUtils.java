/*
 * Static helpers read and write Android SharedPreferences. Most go through the context returned by
 * FileEncryptionUtils.getEncryptionContext. Generic string, boolean and int values share the
 * bnr_hm_shared_preference file. Booleans written by updatePreferenceBoolean are stored there as
 * text and parsed back by the string-based getters. String lookups fall back to
 * bnr_dual_clock_city_pref when the main file yields an empty value, and two keys get special
 * routing. Other helpers target a caller-named file, pref_gear_wear_status, or a per-model
 * apps-for-you file. Every write uses apply, so it is queued rather than committed before the
 * method returns.
 */
package com.samsung.android.hostmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.status.StatusUtils;

public class PrefUtils {

    private static final String TAG = PrefUtils.class.getSimpleName();
    /**
     * Computed once when the class loads and used by most getters and setters to decide whether
     * stored values are written to the log.
     */
    public static final boolean DEBUG = CommonUtils.isEngBuild();

    /**
     * The boolean is stored as the text "true" or "false" through updatePreference. It must
     * therefore be read with a string-based getter such as getPreferenceBoolean; getBoolean on
     * that key would throw ClassCastException, because the stored type is String.
     */
    public static void updatePreferenceBoolean(Context context, String deviceID, String key, boolean value) {
        updatePreference(context, deviceID, key, String.valueOf(value));
    }

    /**
     * Reads the text through getPreference(context, deviceID, key). An empty result counts as
     * absent and gives false. Otherwise Boolean.valueOf returns true only for "true" ignoring
     * case, so "1" or "yes" both give false. A null context also gives false.
     */
    public static boolean getPreferenceBoolean(Context context, String deviceID, String key) {
        boolean rv = false;
        if (context != null) {
            String tmp = getPreference(context, deviceID, key);
            if (tmp.length() != 0) {
                rv = Boolean.valueOf(tmp);
            }
            if (DEBUG) {
                Log.d(TAG, "getPreferenceBoolean:key=" + key + " value=" + rv);
            }
        }
        return rv;
    }
    /**
     * Reads a natively stored boolean from the named file, defaulting to false. Unlike its
     * siblings it does not check context for null before use.
     */
    public static boolean getPreferenceBooleanWithFileName(Context context, String  fileName,String key) {
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context)
                .getSharedPreferences(fileName,
                        Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }
    /**
     * Works like the deviceID overload but reads through getPreference(context, key), so the
     * isFileLoaded and ups_mode_status_pref routing applies. Reading ups_mode_status_pref as a
     * boolean therefore also sends the UPS mode broadcast.
     */
    public static boolean getPreferenceBoolean(Context context, String key) {
        boolean rv = false;
        if (context != null) {
            String tmp = getPreference(context, key);
            if (tmp.length() != 0) {
                rv = Boolean.valueOf(tmp);
            }
            if (DEBUG) {
                Log.d(TAG, "getPreferenceBoolean:key=" + key + " value=" + rv);
            }
        }
        return rv;
    }

    /**
     * Always reads the key from bnr_hm_shared_preference first, then decides by key name, compared
     * ignoring case, whether to replace or supplement that value. Returns "" when context is null
     * or no file holds a non-empty value.
     */
    public static String getPreference(Context context, String key) {
        String value = "";

        if (context == null) {
            Log.e(TAG, "getPreference :: context is NULL");
        } else {
            value = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE)
                .getString(key, "");
            // For isFileLoaded the value read from the main file is discarded, and the result
            // comes only from FileLoadedStatus, with no further fallback.
            if(key.equalsIgnoreCase("isFileLoaded")){
                    Log.d(TAG, "inside"+"key.equalsIgnoreCase(isFileLoaded)");
                    value = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("FileLoadedStatus", Context.MODE_PRIVATE)
                            .getString(key, "");
                    Log.d(TAG, "getPreference:key=" + key + " value=" + value);
            }else if(key.equalsIgnoreCase("ups_mode_status_pref")){
                Log.d(TAG, "inside"+"key.equalsIgnoreCase(ups_mode_status_pref)");
                Log.d(TAG, "getPreference:key=" + key + " value=" + value);
                // Reading the UPS mode status also notifies the wearable plugin of the current mode
                if(value.equalsIgnoreCase("2")) {
                    Intent wearable_upsmode = new Intent("com.samsung.android.gearoplugin.wearable.upsmode");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), wearable_upsmode);
                    Log.d(TAG, "handleUPSModeStatusRequest broadcast upsmode;");
                } else {
                    Intent wearable_upsmode = new Intent("com.samsung.android.gearoplugin.wearable.upsmode_off");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), wearable_upsmode);
                    Log.d(TAG, "handleUPSModeStatusRequest broadcast upsmode off");
                }

            }else{
                // For all other keys the dual clock city file is consulted only when the main file
                // returned empty. A key stored there as "" therefore also falls through to the
                // second file.
                if(value.isEmpty()) {
                    value = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_dual_clock_city_pref", Context.MODE_PRIVATE)
                            .getString(key, "");
                }
            }
            if (DEBUG) {
                Log.d(TAG, "getPreference:key=" + key + " value=" + value);
            }
        }
        return value;
    }



    /**
     * When deviceID equals "HOSTMANAGER_GLOBAL_PREFERENCE", the value is first written to the file
     * of that name. It is then always written to bnr_hm_shared_preference as well, so such values
     * end up in two files. No other deviceID changes where the value goes.
     */
    public static void updatePreference(Context context, String deviceID, String key, String value) {
        if("HOSTMANAGER_GLOBAL_PREFERENCE".equals(deviceID)) {
            Log.d(TAG, "updatePreference:deviceID=" + deviceID + ", key=" + key + " value=" + value);
            SharedPreferences.Editor editor = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("HOSTMANAGER_GLOBAL_PREFERENCE", Context.MODE_PRIVATE)
                    .edit();
            editor.putString(key, value);
            editor.apply();
        }
        Log.d(TAG, "updatePreference:deviceID=" + deviceID + ", key=" + key + " value=" + value);
        SharedPreferences.Editor editor = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE)
            .edit();
        editor.putString(key, value);
        editor.apply();

    }

    /**
     * Does the same two-file lookup as getPreference(context, key), but without the isFileLoaded
     * or UPS mode special cases. The deviceID does not change which file is read.
     */
    public static String getPreference(Context context, String deviceID, String key) {
        String value = "";
        if (context == null) {
            Log.e(TAG, "getPreference :: context is NULL");
        } else {
            if("HOSTMANAGER_GLOBAL_PREFERENCE".equals(deviceID)) {

            }
            value = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE)
                    .getString(key, "");
            if(value.isEmpty()) {
                value = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_dual_clock_city_pref", Context.MODE_PRIVATE)
                        .getString(key, "");
            }
            if (DEBUG) {
                Log.d(TAG, "getPreference:key=" + key + " value=" + value);
            }
        }

        return value;
    }

    /**
     * Stores a native int in the main file. Read it back with getPreferenceInt; a string getter on
     * this key would throw ClassCastException.
     */
    public static void updatePreferenceInt(Context context, String key, int value) {
        Log.d(TAG, "updatePreference:key=" + key + " value=" + value);
        SharedPreferences.Editor editor = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE)
                .edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns -1 both for a null context and for an absent key, so callers cannot tell a stored -1
     * apart from a missing entry.
     */
    public static int getPreferenceInt(Context context, String key) {
        int value = -1;

        if (context == null) {
            Log.e(TAG, "getPreference :: context is NULL");
        } else {
            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
            value = pref.getInt(key, -1);
            if (DEBUG) {
                Log.d(TAG, "getPreference:key=" + key + " value=" + value);
            }
        }
        return value;
    }

    /**
     * Same int lookup and -1 default, but against a caller-named file.
     */
    public static int getPreferenceInt(Context context, String file, String key) {
        int value = -1;

        if (context == null) {
            Log.e(TAG, "getPreference :: context is NULL");
        } else {
            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(file, Context.MODE_PRIVATE);
            value = pref.getInt(key, -1);
            if (DEBUG) {
                Log.d(TAG, "getPreference:file=" + file + "key=" + key + " value=" + value);
            }
        }
        return value;
    }

    /**
     * Returns null rather than "" when context is null, the key is absent, or the stored value is
     * not a string. In the last case the ClassCastException is caught and printed.
     */
    public static String getPreferenceWithFilename(Context context, String deviceID, String prefFileName, String key) {
        String value = null;

        if (context == null) {
            Log.e(TAG, "getPreferenceWithFilename() - context is null.");
        }
        else {
            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
            if (pref != null) {
                try {
                    value = pref.getString(key, null);
                }
                catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

            if (DEBUG) {
                Log.d(TAG, "getPreferenceWithFilename prefFileName = " + prefFileName + ", key = " + key +" value=" + value);
            }
        }
        return value;
    }

    /**
     * Reads a native boolean from the named file, defaulting to false, and logs the result on
     * every call, not just when DEBUG is set.
     */
    public static boolean getPreBooleanWithFilename(Context context, String deviceID, String prefFileName, String key) {
        boolean rv = false;
        if (context != null) {
            Boolean value = null;
            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
            if (pref != null) {
                value = pref.getBoolean(key, false);
            }

            if (DEBUG) {
                Log.d(TAG, "getPreferenceWithFilename prefFileName = " + prefFileName + ", key = " + key +" value=" + value);
            }
            android.util.Log.d(TAG,"getPreferenceWithFilename deviceID" + deviceID + "prefFileName" + prefFileName + "key" + key + "value=" + value);
            rv = value;
        }
        return rv;
    }
    /**
     * Reads a native boolean from the main file using the caller's default. It does not parse
     * text, so it is not the reader for keys written by updatePreferenceBoolean. With a null
     * context it returns false whatever defValue is.
     */
    public static boolean getHMPrefBoolean(Context context, String deviceID, String key,boolean defValue) {
        boolean rv = false;
        if (context != null) {
            Boolean value = null;
            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
            if (pref != null) {
                value = pref.getBoolean(key, defValue);
            }

            if (DEBUG) {
                Log.d(TAG, "getPreferenceWithFilename prefFileName = " + "bnr_hm_shared_preference" + ", key = " + key +" value=" + value);
            }
            android.util.Log.d(TAG,"getPreferenceWithFilename deviceID" + deviceID + "prefFileName" + "bnr_hm_shared_preference" + "key" + key + "value=" + value);
            rv = value;
        }
        return rv;
    }

    /**
     * Writes a string into the caller-named file. Nothing happens when context is null.
     */
    public static void setPreferenceWithFilename(Context context, String deviceID, String prefFileName, String key, String value) {
        if (context != null) {

            if (DEBUG) {
                Log.d(TAG, "setPreferenceWithFilename prefFileName = " + prefFileName + ", key = " + key +" value=" + value);
            }
            SharedPreferences prefs =
                    FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.apply();
        }
    }

    /**
     * Writes a native boolean into the caller-named file. Read it back with
     * getPreBooleanWithFilename or getPreferenceBooleanWithFileName, not the string getters.
     */
    public static void setPreferenceWithFilename(Context context, String deviceID, String prefFileName, String key, boolean value) {
        if (context != null) {

            if (DEBUG) {
                Log.d(TAG, "setPreferenceWithFilename prefFileName = " + prefFileName + ", key = " + key +" value=" + value);
            }
            SharedPreferences prefs =
                    FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            edit.apply();
        }
    }

    /**
     * Parses value according to valueType and writes it into prefFileName, returning true once the
     * write is queued. Returns false without writing when context, deviceID or prefFileName is
     * null, or when StatusUtils.getDeviceType gives null or an empty string for deviceID.
     */
    public static boolean setPreference(Context context, String deviceID, String prefFileName, String key, String value, String valueType) {
        boolean returnVal = false;
        Log.i(TAG, "setPreference() deviceID = " + deviceID +
                ", prefFileName = " + prefFileName +
                ", key = " + key +
                " value=" + value + "valueType=" + valueType);

        if (context == null) {
            Log.e(TAG, "setPreference() context is Null.!!!");
        }
        else if (deviceID == null) {
            Log.e(TAG, "setPreference() deviceID is Null.!!!");
        }
        else if (prefFileName == null) {
            Log.e(TAG, "setPreference() prefFileName is Null.!!!");
        }
        else {

            String deviceType = StatusUtils.getDeviceType(deviceID);

            Log.i(TAG, "setPreference() deviceType = " + deviceType);

            if (deviceType != null && deviceType.length() >= 1 ) {
                SharedPreferences prefs =
                        FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();

                // Type names are matched ignoring case, so "INT" works. A null or unrecognized
                // valueType stores the value as plain text.
                if (valueType == null) {
                    Log.e(TAG, "setPreference() valueType is Null");
                    edit.putString(key, value);
                    edit.apply();
                } else if (valueType.equalsIgnoreCase("boolean")) {
                    // Boolean.valueOf never throws; "abc" is stored as false.
                    edit.putBoolean(key, Boolean.valueOf(value));
                    edit.apply();
                } else if (valueType.equalsIgnoreCase("int")) {
                    // Integer.parseInt throws NumberFormatException on text such as "" or "1.5".
                    // The exception propagates out of setPreference, and nothing is written.
                    // Float.parseFloat and Long.parseLong below behave the same way.
                    edit.putInt(key, Integer.parseInt(value));
                    edit.apply();
                } else if (valueType.equalsIgnoreCase("float")) {
                    edit.putFloat(key, Float.parseFloat(value));
                    edit.apply();
                } else if (valueType.equalsIgnoreCase("long")) {
                    edit.putLong(key, Long.parseLong(value));
                    edit.apply();
                } else {
                    edit.putString(key, value);
                    edit.apply();
                }

                // Set after apply, so true means the write was queued, not that it reached disk.
                returnVal = true;
            }
            else {
                Log.e(TAG, "setPreference() prefFileName is Null.!!!");
            }
        }

        return returnVal;
    }
    /**
     * The file name is CommonUtils.getGearModelName plus a fixed suffix, so each model name has
     * its own file. Reads only see values written while the same model name was returned.
     */
    public static void updateLastAppForYouPreference(Context context, String key, String value) {
        Log.d(TAG, "updateLastAppForYouPreference key:: " + key + " value:: " + value);
        SharedPreferences.Editor editor = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(CommonUtils.getGearModelName() + "_last_apps_for_you_pref", Context.MODE_PRIVATE)
            .edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A null context or a missing key yields "0".
     */
    public static String getLastAppForYouPreference(Context context, String key) {
        String value = "0";

        if (context == null) {
            Log.e(TAG, "getPreference :: context is NULL");
        } else {
            value = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(CommonUtils.getGearModelName() + "_last_apps_for_you_pref", Context.MODE_PRIVATE).getString(key, "0");
        }

        return value;
    }

    /**
     * Writes empty strings to twelve keys rather than removing them. Afterwards
     * getLastAppForYouPreference returns "" for those keys instead of its "0" default. The two
     * price keys get Double.toString(0), which is "0.0". Only the file for the current model name
     * is touched, and the application context is used.
     */
    public static void clearAppsForYouSHaredPreference() {
        Log.d(TAG, "Clearing shared preference apps for you");
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_product_id", "");
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_product_name", "");
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_happ_id", "");
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_wapp_id", "");
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_screenshot_img", "");
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_product_icon", "");
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_currency_unit", "");
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_price", Double.toString(0));
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_discount_price", Double.toString(0));
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_discount_flag", "");
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_average_rating", "");
        updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_seller_name", "");
    }

    /**
     * Reads only bnr_hm_shared_preference, with none of getPreference's key routing or dual clock
     * fallback. Returns "" on a null context or a missing key.
     */
    public static String getWebStoreDomianPref(Context context, String key) {
        String val = "";
        if (context == null) {
            Log.d(TAG, "getWebStoreDomianPref :: Context is NULL");
        } else {
            val =FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference",
                Context.MODE_PRIVATE).getString(key, "");
        }
        return val;
    }

    /**
     * Writes into the main file after logging. A null context only logs and writes nothing.
     */
    public static void updateWebStoreDomainPref(Context context, String key, String value){
        Log.d(TAG, "updateWebStoreDomainPref:key=" + key + " value=" + value);
        if (context == null) {
            Log.d(TAG, "updateWebStoreDomainPref Context is null");
        }else {
            SharedPreferences.Editor editor = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference",
                    Context.MODE_PRIVATE)
                    .edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Reads an int from pref_gear_wear_status, defaulting to 0, unlike getPreferenceInt's -1. A
     * null context also returns 0.
     */
    public static int getGearWearOnOffPref(Context context, String key) {
        int val = 0;
        if (context == null) {
            Log.d(TAG, "getGearWearOnOffPref :: Context is NULL");
        } else{
            SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("pref_gear_wear_status",
                    Context.MODE_PRIVATE);
            val = pref.getInt(key, 0);
        }
        return val;
    }

    /**
     * Stores a native int in pref_gear_wear_status, the file read by getGearWearOnOffPref. There
     * is no null check on context.
     */
    public static void updateGearWearOnOffPref(Context context, String key, int value){
        Log.d(TAG, "updateGearWearOnOffPref:key=" + key + " value=" + value);
        SharedPreferences.Editor editor = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("pref_gear_wear_status",
                Context.MODE_PRIVATE)
                .edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Inverts the usual default. A null context, a missing key or an empty value gives true. Only
     * stored text not equal to "true" ignoring case, such as "false" or "no", gives false. The
     * value is read as text from the main file with no fallback.
     */
    public static boolean getPreferenceDefaultTrue(Context context, String key) {
        boolean rv = true;

        if (context == null) {
            rv = true;
        } else {
            String tmp =  FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE).getString(key, "");
            if(tmp== null || tmp.length() == 0) {
                Log.d(TAG, "getPreferenceDefaultTrue: value is null");
                rv = true;
            } else {
                Log.d(TAG, "getPreferenceDefaultTrue: value is not null");
                rv = Boolean.valueOf(tmp);
            }
            // Tests the same CommonUtils.isEngBuild condition that DEBUG holds, by calling it
            // again.
            if (CommonUtils.isEngBuild()) {
                Log.d(TAG, "getPreferenceDefaultTrue : key = " + key + " value=" + rv);
            }
        }

        return rv;
    }

    /**
     * Removes every key in the named file through the encryption context, queued with apply. There
     * is no null check on context.
     */
    public static void clearPreference(Context context, String prefName) {
        Log.d(TAG, "clearPreference() - prefName : " + prefName);
        SharedPreferences updateListPref = FileEncryptionUtils.getEncryptionContext(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (updateListPref != null) {
            updateListPref.edit().clear().apply();
        } else {
            Log.d(TAG, "clearPreference() - " + prefName + " is null");
        }
    }

    // The *Ce methods use the given context directly instead of the encryption context.
    public static void clearPreferenceFromCe(Context context, String prefName) {
        // Removes every key in the named file obtained from the caller's own context, queued with
        // apply.
        SharedPreferences updateListPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (updateListPref != null) {
            updateListPref.edit().clear().apply();
            Log.d(TAG, "clearPreferenceFromCe() completed");
        } else {
            Log.d(TAG, "clearPreferenceFromCe :" + prefName + "is null");
        }
    }

    /**
     * Returns false for a null context, a missing key, or a stored value that is not a boolean. In
     * the last case the ClassCastException is caught and printed.
     */
    public static boolean getPreferenceBooleanFromCe(Context context, String prefName, String key) {
        boolean rv = false;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            if (pref != null) {
                try {
                    rv = pref.getBoolean(key, false);
                }
                catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            if (DEBUG) {
                Log.d(TAG, "getPreferenceBooleanFromCe:key=" + key + " value=" + rv);
            }
        }
        return rv;
    }

    /**
     * Returns null for a null context, a missing key, or a non-string stored value. Unlike
     * getPreferenceWithFilename it takes the file straight from the caller's context.
     */
    public static String getPreferenceStringFromCe(Context context, String prefName, String key) {
        String value = null;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            if (pref != null) {
                try {
                    value = pref.getString(key, null);
                }
                catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            if (DEBUG) {
                Log.d(TAG, "getPreferenceStringFromCe:key=" + key + " value=" + value);
            }
        }
        return value;
    }

    /**
     * Writes a native boolean through the caller's own context. Nothing happens when context is
     * null.
     */
    public static void setPreferenceToCe(Context context, String prefName, String key, boolean value) {
        if (context != null) {
            if (DEBUG) {
                Log.d(TAG, "setPreferenceToCe prefFileName = " + prefName + ", key = " + key + " value=" + value);
            }
            SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            edit.apply();
        }
    }

    /**
     * Writes a string through the caller's own context. Nothing happens when context is null.
     */
    public static void setPreferenceToCe(Context context, String prefName, String key, String value) {
        if (context != null) {
            if (DEBUG) {
                Log.d(TAG, "setPreferenceToCe prefFileName = " + prefName + ", key = " + key + " value=" + value);
            }
            SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.apply();
        }
    }
}
