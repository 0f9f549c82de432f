/*
 * Stores the phone-side settings for the connected accessory in one private SharedPreferences
 * file: feature flags, an integer notification-sync value, the last connected device address and a
 * sync time per device address. Each setter writes a single key and commits before returning. Each
 * reader catches any exception, logs the outcome and falls back to a default, so callers never see
 * a failure. Setters open the file through the given context while most readers go through the
 * application context; both name the same file, so a value committed by a setter is what the next
 * reader sees.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SAAccessoryPreference {
    public static final String TAG = "GM/AccessoryPreference";
    /**
     * Name of the one preferences file that every method here reads and writes; changing it leaves
     * all previously stored values behind in the old file.
     */
    public static final String ACCESSORY_PREFERENCES = "AccessoryPreferences";
    public static final String PREF_NEW_NOTISYMC_CONCEPT = "pref_new_notisync_concept";
    public static final String PREF_ENABLE_SINGLE_CHAT = "pref_enable_single_chat_send";
    /**
     * Suffix, not a whole key: it is appended to a device address to form a per-device key.
     */
    public static final String PREF_MSG_SYNC_TIME = "_msg_sync_time";
    public static final String PREF_LAST_CONNECTED_DEVICE = "pref_last_connected_device";
    public static final String PREF_SUPPORT_GROUPMMS = "pref_support_groupmms";
    public static final String PREF_SUPPORT_RESET_MSG = "pref_support_reset_msg";
    public static final String PREF_SUPPORT_READ_DELETE_ACK = "pref_support_read_delete_ack";
    public static final String PREF_SUPPORT_DELETE_SYNC = "pref_support_delete_sync";

    /**
     * Set the new noti sync concept value
     */
    public static void setNewNotiSyncConcept(Context context, int value) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app's user ID can open the file.
        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES, 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt(PREF_NEW_NOTISYMC_CONCEPT, value);
        // commit writes to disk synchronously before returning, so the stored value outlasts a
        // process kill right after this call.
        editor.commit();
    }

    /**
     * Get the new noti sync concept value, -1 if not set
     */
    public static int initNewNotiSyncConcept(Context context) {
        // -1 is returned both when the key was never written and when opening the preferences
        // throws, so callers cannot tell those two cases apart.
        int value = -1;
        try {
            SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES, 0);
            value = sPref.getInt(PREF_NEW_NOTISYMC_CONCEPT, value);
        } catch (Exception e) {
            Log.e(TAG, "initNewNotiSyncConcept e : " + e.getMessage());
        }

        Log.d(TAG, "initNewNotiSyncConcept : " + value);
        return value;
    }

    /**
     * Set preference that is sending single SMS chat message to accessory
     * support or not
     */
    public static void setEnableSingleChatSend(Context context, boolean value) {
        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES, 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(PREF_ENABLE_SINGLE_CHAT, value);
        editor.commit();
    }

    /**
     * Get preference that is sending single SMS chat message to accessory
     * support or not
     */
    public static boolean initEnableSingleChatSend(Context context) {
        // The two defaults differ: a missing key yields true from the getBoolean default, while an
        // exception leaves this false. On a fresh install the feature reads as enabled; if the
        // preferences cannot be opened it reads as disabled.
        boolean value = false;
        try {
            SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES, 0);
            value = sPref.getBoolean(PREF_ENABLE_SINGLE_CHAT, true);
        } catch (Exception e) {
            Log.e(TAG, "initEnableSingleChatSend e : " + e.getMessage());
        }

        Log.d(TAG, "initEnableSingleChatSend : " + value);
        return value;
    }

    /**
     * Set preference that is sending Group MMS chat message to accessory
     * support or not
     */
    public static void setEnableSupportGroupMMS(Context context, boolean value) {
        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES, 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(PREF_SUPPORT_GROUPMMS, value);
        editor.commit();
    }

    /**
     * Get preference that is sending Group MMS chat message to accessory
     * support or not
     */
    public static boolean initSupportGroupMMS(Context context) {
        // A missing key and a failure both give false, so Group MMS stays off until
        // setEnableSupportGroupMMS stores true.
        boolean value = false;
        try {
            SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(
                    ACCESSORY_PREFERENCES,
                    0);
            value = sPref.getBoolean(PREF_SUPPORT_GROUPMMS, false);
        } catch (Exception e) {
            Log.e(TAG, "initSupportGroupMMS e : " + e.getMessage());
        }

        Log.d(TAG, "initSupportGroupMMS : " + value);
        return value;
    }

    /**
     * Set preference that is sending delete sync to accessory
     * support or not
     */
    public static void setSupportDeleteSync(Context context, boolean value) {
        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES, 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(PREF_SUPPORT_DELETE_SYNC, value);
        editor.commit();
    }

    /**
     * Get preference that is sending delete sync to accessory
     * support or not
     */
    public static boolean initSupportDeleteSync(Context context) {
        // Off by default: false unless setSupportDeleteSync has committed true.
        boolean value = false;
        try {
            SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(
                    ACCESSORY_PREFERENCES,
                    0);
            value = sPref.getBoolean(PREF_SUPPORT_DELETE_SYNC, false);
        } catch (Exception e) {
            Log.e(TAG, "initSupportDeleteSync e : " + e.getMessage());
        }

        Log.d(TAG, "initSupportDeleteSync : " + value);
        return value;
    }

    /**
     * reset message to gear
     * support or not
     */
    public static void setSupportResetMsg(Context context, boolean value) {
        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES, 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(PREF_SUPPORT_RESET_MSG, value);
        editor.commit();
    }

    /**
     * Get preference reset message to gear
     */
    public static boolean initSupportResetMsg(Context context) {
        // Off unless setSupportResetMsg has committed true; a read failure also gives false.
        boolean value = false;
        try {
            SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(
                    ACCESSORY_PREFERENCES,
                    0);
            value = sPref.getBoolean(PREF_SUPPORT_RESET_MSG, false);
        } catch (Exception e) {
            Log.e(TAG, "initSupportDeleteSync e : " + e.getMessage());
        }

        Log.d(TAG, "initSupportDeleteSync : " + value);
        return value;
    }


    /**
     * Set the last connected device
     */
    public static void setLastConnectDevice(Context context, String mAddress) {
        Log.d(TAG, "setLastConnectDevice : " + mAddress);

        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES, 0);
        SharedPreferences.Editor editor = sPref.edit();
        // Passing a null address removes the key, so the next getLastConnectDevice returns the
        // empty string.
        editor.putString(PREF_LAST_CONNECTED_DEVICE, mAddress);
        editor.commit();
    }

    /**
     * Get the last connected device, empty if not set
     */
    public static String getLastConnectDevice(Context context) {
        // The empty string covers both an unset key and a read failure, so an empty result means
        // no usable address.
        String mAddress = "";
        try {
            SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(
                    ACCESSORY_PREFERENCES,
                    0);
            mAddress = sPref.getString(PREF_LAST_CONNECTED_DEVICE, "");
        } catch (Exception e) {
            Log.e(TAG, "getLastConnectDevice e : " + e.getMessage());
        }
        Log.d(TAG, "getLastConnectDevice : " + mAddress);
        return mAddress;
    }

    /**
     * Set message sync time for the given device
     */
    public static void setMessageSyncTime(Context context, String mAddress, long time) {
        Log.d(TAG, "setMessageSyncTime : " + mAddress);

        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES, 0);
        SharedPreferences.Editor editor = sPref.edit();
        // The key is the address followed by the suffix: address "AA" gives "AA_msg_sync_time", so
        // each device keeps its own time. A null address becomes "null_msg_sync_time" through
        // string concatenation.
        editor.putLong(mAddress + PREF_MSG_SYNC_TIME, time);
        editor.commit();
    }

    /**
     * Get message sync time for the given device, -1 if not set
     */
    public static long getMessageSyncTime(Context context, String mAddress) {
        // This starting value survives only if reading throws, so a failure yields the current
        // time. A device with no stored time yields -1 from the default below, and callers see the
        // two cases as different values.
        long time = System.currentTimeMillis();
        try {
            SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(
                    ACCESSORY_PREFERENCES,
                    0);
            time = sPref.getLong(mAddress + PREF_MSG_SYNC_TIME, -1L);
        } catch (Exception e) {
            Log.e(TAG, "getMessageSyncTime e : " + e.getMessage());
        }

        Log.d(TAG, "getMessageSyncTime : " + time);
        return time;
    }

    /**
     * Set Read, Delete ACK
     */
    public static void setSupportReadDeleteACK(Context context, boolean value) {
        SharedPreferences sPref = context.getSharedPreferences(ACCESSORY_PREFERENCES, 0);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(PREF_SUPPORT_READ_DELETE_ACK, value);
        editor.commit();
    }

    /**
     * Get Read, Delete ACK
     */
    public static boolean initSupportReadDeleteACK(Context context) {
        // A missing key and a failure both give false, so read/delete acknowledgements stay off
        // until setSupportReadDeleteACK stores true.
        boolean value = false;
        try {
            SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(
                    ACCESSORY_PREFERENCES,
                    0);
            value = sPref.getBoolean(PREF_SUPPORT_READ_DELETE_ACK, false);
        } catch (Exception e) {
            Log.e(TAG, "initSupportReadDeleteACK e : " + e.getMessage());
        }

        Log.d(TAG, "initSupportReadDeleteACK : " + value);
        return value;
    }
}
