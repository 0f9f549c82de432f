/*
 * Copies chosen values from the platform system settings into the host manager's own
 * Settings.System store, one key at a time, using the app context from HostManagerApplication.
 * Each public entry point passes fixed key lists to per-type transfer helpers, which read a key
 * from the platform store and write it only when a value is present. updateGearPluginSettingsDB
 * handles string, int and long keys in that order; updateGearPluginSettingsDBUnderMOS handles two
 * int keys.
 */
package com.samsung.android.gearoplugin.provider;

import android.content.ContentResolver;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.provider.Settings;

public class SettingsDBRestoreUtil {

    private static final String TAG = SettingsDBRestoreUtil.class.getSimpleName();

    public static void updateGearPluginSettingsDB() {
        Log.d(TAG, "updateGearPluginSettingsDB();");

        // Keys are looked up exactly as spelled here, so each entry must match the stored key name
        // character for character.
        String[] stringKeyFieldsArray = new String[] {"connected_wearable",
                "connected_wearable_id", "wearable_connect_type", "wmanager_connected",
                "samsung_gear", "install.music", "install.svoice", "connected_wearable_device_name",
                "_is_initialed_watch", "wmanager_find-my-car_installed",
                "cmw_location_share_info", "double_click_app", "connteced_wearable_id",
        };

        String[] intKeyFieldsArray = new String[] {"tshare_login_state",
                "user_agree_to_use_location_service", "send_b_emergency_message", "safety_enable",
                "safety_cam_disable", "send_vocrec", "VIB_NOTIFICATION_MAGNITUDE",
                "RICH_NOTIFICATION_AVAILABLE", "db_motion_support",
                "wmanager_support_more_notification", "master_motion", "motion_engine",
                "wmanager_smart_relay", "UHMVersion", "scs_setting_value"
        };

        String[] longKeyFieldsArray = new String[] {"sms_deliveryReport_lastid"};

        // The three lists share no key, so the order of these calls does not change what ends up
        // stored.
        transferStringDBContents(stringKeyFieldsArray);
        transferIntDBContents(intKeyFieldsArray);
        transferLongDBContents(longKeyFieldsArray);
    }

    /**
     * Copies just these two int keys and does not run the string or long transfers.
     */
    public static void updateGearPluginSettingsDBUnderMOS() {
        Log.d(TAG, "updateGearPluginSettingsDBUnderMOS();");
        String[] intKeyFieldsArray = new String[] {"wmanager_eula_agree",
                "FOTAPROVIDER_UPDATE_AUTO_UPDATE"
        };
        transferIntDBContents(intKeyFieldsArray);
    }

    private static void transferStringDBContents(String[] stringKeyFieldsArray) {
        Log.d(TAG, "transferStringDBContents();");
        // Reads go through the platform ContentResolver, while writes go through the host manager
        // Settings class with a Context.
        ContentResolver cr = HostManagerApplication.getAppContext().getContentResolver();
        // Values that are missing or equal to the empty string are not copied; any other value
        // overwrites the target key.
        String tempKeyValue = "";
        String compareTemp = "";
        for (String key : stringKeyFieldsArray) {
            tempKeyValue =  android.provider.Settings.System.getString(cr, key);
            // A value is copied over an existing target value, so running the transfer again
            // overwrites with the current platform value.
            if (tempKeyValue != null && !compareTemp.equals(tempKeyValue)) {
                Settings.System.putString(HostManagerApplication.getAppContext(), key, tempKeyValue);
            }
        }
    }

    private static void transferIntDBContents(String[] intKeyFieldsArray) {
        Log.d(TAG, "transferIntDBContents();");
        ContentResolver cr = HostManagerApplication.getAppContext().getContentResolver();
        for (String key : intKeyFieldsArray) {
            // -1 is the default returned for a missing or unparsable key, so a stored value of
            // exactly -1 counts as absent and is not copied: 0 or 5 is copied, -1 is skipped.
            if(android.provider.Settings.System.getInt(cr, key, -1) != -1) {
                Settings.System.putInt(HostManagerApplication.getAppContext(), key,
                        android.provider.Settings.System.getInt(cr, key, -1));
            }
        }
    }

    /**
     * Public, unlike the other two helpers, so callers can pass their own list of long-valued
     * keys.
     */
    public static void transferLongDBContents(String[] longKeyFieldsArray) {
        Log.d(TAG, "transferLongDBContents();");
        ContentResolver cr = HostManagerApplication.getAppContext().getContentResolver();
        for (String key : longKeyFieldsArray) {
            // Same rule as the int copy: a missing key or a stored -1 leaves the target untouched.
            if(android.provider.Settings.System.getLong(cr, key, -1) != -1) {
                Settings.System.putLong(HostManagerApplication.getAppContext(), key,
                        android.provider.Settings.System.getLong(cr, key, -1));
            }
        }
    }
}
