/*
 * Keeps a data-sync-allowed flag and a device type string in the app's default SharedPreferences.
 * The preferences are loaded once by the static initializer from the application context. Every
 * access synchronizes on that shared object, and writes use commit, which writes to disk before
 * returning.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

public class SHealthProvidersPreferenceManager {
    private static SharedPreferences prefs = null;
    private static String DATA_SYNC_ALLOWED = "DATA_SYNC_ALLOWED";
    private static String DEVICE_TYPE = "DEVICE_TYPE";
    private static final String TAG = "SHealth_Provider - "
            + SHealthProvidersPreferenceManager.class.getSimpleName();

    private static void initialize(Context context) {
        WLOG.d(TAG, "initialize is started prefs: " + prefs);
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            WLOG.d(TAG, " prefs is already initialized");
        }
        WLOG.d(TAG, "initialize ends prefs: " + prefs);
    }

    public static void setDataSyncAllowed(boolean tDataSyncAllowed) {
        synchronized (prefs) {
            WLOG.d(TAG, " prefs ..." + tDataSyncAllowed);
            prefs.edit().putBoolean(DATA_SYNC_ALLOWED, tDataSyncAllowed).commit();
        }
    }

    static {
        // Runs when the class is first used, so the application context must already be available
        // by then.
        Context context = ShealthProvidersApplication.getAppContext();
        WLOG.d(TAG, "SharedPreferencesHelper static");
        initialize(context);
    }

    public static boolean getDataSyncAllowed() {
        synchronized (prefs) {
            WLOG.d(TAG, " prefs ...get " + prefs.getBoolean(DATA_SYNC_ALLOWED, true));
            // Reads true when the flag was never stored.
            return prefs.getBoolean(DATA_SYNC_ALLOWED, true);
        }
    }

    public static void setDeviceType(String tModelType) {
        // A null model type is stored as an empty string.
        if (tModelType == null) {
            tModelType = "";
        }
        synchronized (prefs) {
            WLOG.d(TAG, " prefs ...device Type " + tModelType);
            prefs.edit().putString(DEVICE_TYPE, tModelType).commit();
        }
    }

}
