/*
 * Reads messaging preference values from a content provider at a fixed URI, one key per query.
 * Each public getter passes getValue a key, a type name and a default. getValue returns either the
 * converted first column of the first row, or that default when there is no row or the query
 * throws. The SIM2 and Info getters repeat the base getters with their own keys. getGroupMMSStatus
 * picks its key and default from SAAccessoryConfig.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;

public class SAMessagePreference {

    private static final String TAG = "GM/MessagePreference";

    /**
     * Queried with the type name as the selection and the key as the single selection argument;
     * getValue reads the returned row by column position.
     */
    private static Uri MSG_PREFERENCE = Uri.parse("content://com.android.mms.csc.PreferenceProvider/key");

    /**
     * Key strings must match the provider's stored names exactly, since a mismatch yields no row
     * and each getter then quietly falls back to its default.
     */
    private static String KEY_AUTO_RETREIVE = "pref_key_mms_auto_retrieval";
    private static String KEY_NOTIFICATION_STATUS = "pref_key_enable_notifications";
    private static String KEY_NOTIFICATION_STATUS_SIM2 = "pref_key_enable_notifications_sim2";
    private static String KEY_INFO_NOTIFICATION_STATUS = "pref_key_enable_info_notifications";
    private static String KEY_VIBRATE_STATUS = "pref_key_vibrateWhen_checkbox";
    private static String KEY_VIBRATE_STATUS_SIM2 = "pref_key_vibrateWhen_checkbox_sim2";
    private static String KEY_INFO_VIBRATE_STATUS = "pref_key_info_vibrateWhen_checkbox";
    private static String KEY_RINGTONE = "pref_key_ringtone";
    private static String KEY_RINGTONE_SIM2 = "pref_key_ringtone_sim2";
    private static String KEY_INFO_RINGTONE = "pref_key_info_ringtone";
    private static String KEY_ALLOW_REPLY_ALL = "pref_key_mms_allow_reply_all";
    private static String KEY_GROUP_MMS_MODE = "pref_key_mms_group_mms";

    /**
     * Get the value of Auto Retreive.
     *
     * @param context
     * @return The default value is true.
     */
    public static boolean getAutoRetreive(Context context) {
        boolean autoRetreive = false;
        Object result = getValue(context, KEY_AUTO_RETREIVE, "BOOLEAN", true);
        if (result == null) {
            Log.v(TAG, "getAutoRetreive(): result == null, return true");
            autoRetreive = true;
        } else {
            autoRetreive = (Boolean) result;
        }

        return autoRetreive;
    }

    /**
     * Get total notification status
     *
     * @param context
     * @return The default value is true.
     */
    public static boolean getNotificationStatus(Context context) {
        boolean enable = false;
        Object result = getValue(context, KEY_NOTIFICATION_STATUS, "BOOLEAN", true);
        if (result == null) {
            Log.v(TAG, "getNotificationStatus(): result == null, return true");
            enable = true;
        } else {
            enable = (Boolean) result;
        }

        return enable;
    }

    /**
     * Get vibrate status for new message
     *
     * @param context
     * @return The default value is true.
     */
    public static boolean getVibrateStatus(Context context) {
        boolean enable = false;
        Object result = getValue(context, KEY_VIBRATE_STATUS, "BOOLEAN", true);
        if (result == null) {
            Log.v(TAG, "getVibrateStatus(): result == null, return true");
            enable = true;
        } else {
            enable = (Boolean) result;
        }

        return enable;
    }

    /**
     * Get ring Tone whether Sound/vibration/etc.
     *
     * @param context
     * @return The default value is null.
     */
    public static String getRingtoneValue(Context context) {
        String ringtone = null;
        Object result = getValue(context, KEY_RINGTONE, "STRING", null);
        if (result == null) {
            Log.v(TAG, "getRingtoneValue(): result == null, return null");
            ringtone = null;
        } else {
            ringtone = (String) result;
        }

        return ringtone;
    }

    /**
     * Get total notification status of Second SIM Card.
     *
     * @param context
     * @return The default value is true.
     */
    public static boolean getNotificationStatusSim2(Context context) {
        boolean enable = false;
        Object result = getValue(context, KEY_NOTIFICATION_STATUS_SIM2, "BOOLEAN", true);
        if (result == null) {
            Log.v(TAG, "getNotificationStatus(): result == null, return true");
            enable = true;
        } else {
            enable = (Boolean) result;
        }

        return enable;
    }

    /**
     * Get vibrate status for new message of Second SIM Card.
     *
     * @param context
     * @return The default value is true.
     */
    public static boolean getVibrateStatusSim2(Context context) {
        boolean enable = false;
        Object result = getValue(context, KEY_VIBRATE_STATUS_SIM2, "BOOLEAN", true);
        if (result == null) {
            Log.v(TAG, "getVibrateStatus(): result == null, return true");
            enable = true;
        } else {
            enable = (Boolean) result;
        }

        return enable;
    }

    /**
     * Get ring Tone whether Sound/vibration/etc. of Second SIM Card.
     *
     * @param context
     * @return The default value is null.
     */
    public static String getRingtoneValueSim2(Context context) {
        String ringtone = null;
        Object result = getValue(context, KEY_RINGTONE_SIM2, "STRING", null);
        if (result == null) {
            Log.v(TAG, "getRingtoneValue(): result == null, return null");
            ringtone = null;
        } else {
            ringtone = (String) result;
        }

        return ringtone;
    }

    /**
     * Get Info Message total notification status
     *
     * @param context
     * @return The default value is true.
     */
    public static boolean getInfoNotificationStatus(Context context) {
        boolean enable = false;
        Object result = getValue(context, KEY_INFO_NOTIFICATION_STATUS, "BOOLEAN", true);
        if (result == null) {
            Log.v(TAG, "getNotificationStatus(): result == null, return true");
            enable = true;
        } else {
            enable = (Boolean) result;
        }

        return enable;
    }

    /**
     * Get Info Message vibrate status for new message
     *
     * @param context
     * @return The default value is true.
     */
    public static boolean getInfoVibrateStatus(Context context) {
        boolean enable = false;
        Object result = getValue(context, KEY_INFO_VIBRATE_STATUS, "BOOLEAN", true);
        if (result == null) {
            Log.v(TAG, "getVibrateStatus(): result == null, return true");
            enable = true;
        } else {
            enable = (Boolean) result;
        }

        return enable;
    }

    /**
     * Get Info Message ring Tone whether Sound/vibration/etc.
     *
     * @param context
     * @return The default value is null.
     */
    public static String getInfoRingtoneValue(Context context) {
        String ringtone = null;
        Object result = getValue(context, KEY_INFO_RINGTONE, "STRING", null);
        if (result == null) {
            Log.v(TAG, "getRingtoneValue(): result == null, return null");
            ringtone = null;
        } else {
            ringtone = (String) result;
        }

        return ringtone;
    }

    /**
     * Get GROUP MMS Mode
     *
     * @param context
     * @return The default value is true when NGM group message is enabled, otherwise false.
     */
    public static boolean getGroupMMSStatus(Context context) {
        boolean GroupMMSEnable = false;

        if (SAAccessoryConfig.getEnableNGMGroupMessage()) {
            Object result = getValue(context, KEY_ALLOW_REPLY_ALL, "BOOLEAN", true);

            if (result == null) {
                Log.v(TAG, "getGroupMMSStatus(): ALLOW_REPLY_ALL result == null, return true");
                GroupMMSEnable = true;
            } else {
                GroupMMSEnable = (Boolean) result;
            }
        } else {
            Object result = getValue(context, KEY_GROUP_MMS_MODE, "BOOLEAN", false);

            if (result == null) {
                Log.v(TAG, "getGroupMMSStatus(): GROUP_MMS_MODE result == null, return false");
                GroupMMSEnable = false;
            } else {
                GroupMMSEnable = (Boolean) result;
            }
        }
        return GroupMMSEnable;
    }

    /**
     * Returns the converted value for key, or defaultValue when the cursor is null or empty, the
     * type name is not recognized, or the query throws.
     */
    public static Object getValue(Context context, String key, String arg, Object defaultValue) {
        ContentResolver cr = context.getContentResolver();
        Object obj = defaultValue;
        String key_back = null;

        Cursor c = null;
        try {
            // The type name doubles as the selection, so the provider decides per type how to look
            // the key up, while the key itself goes in selectionArgs.
            c = cr.query(MSG_PREFERENCE, null, arg, new String[] {key}, null);

            if (c != null && c.moveToFirst()) {
                // Type names match case-insensitively; an unrecognized name such as "FLOAT" leaves
                // obj at the default even though a row was found.
                if ("STRING".equalsIgnoreCase(arg)) {
                    obj = c.getString(0);
                } else if ("INT".equalsIgnoreCase(arg)) {
                    obj = c.getInt(0);
                } else if ("BOOLEAN".equalsIgnoreCase(arg)) {
                    int value = c.getInt(0);
                    // Only exactly 1 maps to true; 0, 2 or -1 all map to false.
                    if (1 == value) {
                        obj = true;
                    } else {
                        obj = false;
                    }
                } else if ("LONG".equalsIgnoreCase(arg)) {
                    obj = c.getLong(0);
                }

                // Column 1 feeds only the log line below, while the returned value always comes
                // from column 0.
                key_back = c.getString(1);
            }
        } catch (Exception e) {
            Log.v(TAG, "It doesn't support PreferenceProvider");
            obj = defaultValue;
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (c != null) {
                c.close();
            }
        }

        Log.v(TAG, key_back + " = " + obj);

        return obj;
    }
}
