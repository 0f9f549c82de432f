/*
 * Holds one shared instance that reads and writes app settings in the default SharedPreferences:
 * the auto-transfer period index, text colour, date display, two flags and per-data-type
 * capability strings. getSharedHelper and getInstance return the same instance, and the
 * preferences object is fetched lazily on the first getPrefs call. Writes use apply, so the new
 * value is visible in memory at once and is written to disk later.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

public class SharedPreferencesHelper {

    public static final String G3_AUTO_TRANSFER_CHECK = "g3_autoTransfer_check";

    public static final String AUTO_TRANSFER = "auto_transger";

    public static final String TEXT_COLOUR = "text_colour";

    public static final String SHOW_DATE = "show_date";

    /**
     * Prefix only; the full key is this prefix followed by the data type name.
     */
    public static final String MOBILE_SAMSUNG_HEALTH_CAPABILITY = "shp_mobile_samsung_health_capability_";

    public static final String FIRSTBEAT_ASCR_ACTIVATED = "firstbeat_ascr_activated";

    public static final String DEFAULT_STRING = "";

    public static final int DEFAULT_INT = Integer.MIN_VALUE;

    public static final long DEFAULT_LONG = Long.MIN_VALUE;

    public static final boolean DEFAULT_BOOLEAN = false;

    private static SharedPreferencesHelper mSharedHelper;

    private SharedPreferences prefs;

    private SharedPreferencesHelper() {
    }

    /**
     * Resolved on first use from the application context and reused afterwards.
     */
    public SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ShealthProvidersApplication.getAppContext());
        }

        return prefs;
    }

    @Deprecated
    public static SharedPreferencesHelper getSharedHelper() {
        if (mSharedHelper == null) {
            mSharedHelper = new SharedPreferencesHelper();
        }

        return mSharedHelper;
    }

    public static SharedPreferencesHelper getInstance() {
        if (mSharedHelper == null) {
            mSharedHelper = new SharedPreferencesHelper();
        }

        return mSharedHelper;
    }

    public int getAutoPeriod() {
        // Returns -1 when unset, which PedometerUtil.setAlarm treats as 24 hours.
        return getPrefs().getInt(AUTO_TRANSFER, -1);
    }

    public void SetAutoPeriod(int period) {
        // Writes only when the value changes; SetTextColour and SetShowDate follow the same rule.
        if (getAutoPeriod() != period) {
            getPrefs().edit().putInt(AUTO_TRANSFER, period).apply();
        }
    }

    public boolean getG3AutoTransferCheck() {
        // Reads true when never stored.
        return getPrefs().getBoolean(G3_AUTO_TRANSFER_CHECK, true);
    }

    public void SetG3AutoTransferCheck(boolean checked) {
        getPrefs().edit().putBoolean(G3_AUTO_TRANSFER_CHECK, checked).apply();
    }

    public int getTextColour() {
        // Reads 1 when never stored.
        return getPrefs().getInt(TEXT_COLOUR, 1);
    }

    public void SetTextColour(int colour) {
        if (getTextColour() != colour) {
            getPrefs().edit().putInt(TEXT_COLOUR, colour).apply();
        }
    }

    public boolean getShowDate() {
        return getPrefs().getBoolean(SHOW_DATE, true);
    }

    public void SetShowDate(boolean on_off) {
        if (getShowDate() != on_off) {
            getPrefs().edit().putBoolean(SHOW_DATE, on_off).apply();
        }
    }

    public boolean getFirstbeatAscrActivated() {
        // Reads false when never stored.
        return getPrefs().getBoolean(FIRSTBEAT_ASCR_ACTIVATED, false);
    }

    public void setFirstbeatAscrActivated(boolean activated) {
        getPrefs().edit().putBoolean(FIRSTBEAT_ASCR_ACTIVATED, activated).apply();
    }

    public String getMobileSamsungHealthCapability(String dataTypeName) {
        // Returns an empty string when nothing was stored for this data type.
        return getPrefs().getString(MOBILE_SAMSUNG_HEALTH_CAPABILITY
                + dataTypeName, DEFAULT_STRING);
    }

    public void setMobileSamsungHealthCapability(String dataTypeName, String value) {
        getPrefs().edit()
                .putString(MOBILE_SAMSUNG_HEALTH_CAPABILITY + dataTypeName, value).apply();
    }
}
