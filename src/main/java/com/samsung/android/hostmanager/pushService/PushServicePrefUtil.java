/*
 * Offers typed reads and writes on one SharedPreferences file, pushservice_pref_data, which each
 * call opens through FileEncryptionUtils.getEncryptionContext. The generic getter and setter
 * choose the SharedPreferences method from the runtime type of the default or the value, and
 * support String, Boolean and Long. The KEY_ constants name the stored entries.
 */
package com.samsung.android.hostmanager.pushService;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.log.Log;

public class PushServicePrefUtil {

    static public String TAG = "[PUSH]" + PushServicePrefUtil.class.getSimpleName();

    private static String mPrefName = "pushservice_pref_data";

    public static String KEY_REG_ID = "reg_id";
    public static String KEY_COUNTRY_CODE = "country_code";
    public static String KEY_SPPGPG_URL = "spp_gpg_server";
    public static String KEY_SPPC_TOKEN = "gearSPPCDeviceToken";
    public static String KEY_DISCONN_TIME = "disconnect_time";
    public static String KEY_REQUEST_INSTALL_SPP = "request_install_spp";
    public static String KEY_IS_SEND_REG_ID = "is_send_reg_id";

    public static void clearPushServicePreference(Context ctx) {
        SharedPreferences sharedPreferences = FileEncryptionUtils.getEncryptionContext(ctx).getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key at once, including the registration id and the country code, so on
        // non-Samsung devices the next PushService check detects the country again. apply writes
        // asynchronously.
        editor.clear().apply();
    }

    public static <T> T getPrefGenericValue(Context ctx, String key, T defaultValue) {
        SharedPreferences sharedPreferences = FileEncryptionUtils.getEncryptionContext(ctx).getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);

        try {
            // The type is taken from defaultValue. An Integer default such as 0 matches no branch
            // and comes back unchanged, and so does a null default.
            if (defaultValue instanceof String) {
                defaultValue = (T) sharedPreferences.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                defaultValue = (T) (Boolean) sharedPreferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Long) {
                defaultValue = (T) (Long) sharedPreferences.getLong(key, (Long) defaultValue);
            } else {
                Log.d(TAG, "setPrefStringValue() can't find out value type");
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static <T> void setPrefGenericValue(Context ctx, String key, T value) {
        // Null cannot be written, so this method cannot delete a key; clearPushServicePreference
        // is the only way to remove entries.
        if (value == null) {
            Log.d(TAG, "setPrefStringValue() value to write is null");
            return;
        }

        SharedPreferences sharedPreferences = FileEncryptionUtils.getEncryptionContext(ctx).getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        // Each write is applied asynchronously. Unsupported types such as Integer are logged and
        // nothing is stored.
        if (value instanceof String) {
            sharedPreferences.edit().putString(key, (String) value).apply();
        } else if (value instanceof Boolean) {
            sharedPreferences.edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Long) {
            sharedPreferences.edit().putLong(key, (Long) value).apply();
        } else {
            Log.d(TAG, "setPrefStringValue() can't find out value type");
        }
    }

}
