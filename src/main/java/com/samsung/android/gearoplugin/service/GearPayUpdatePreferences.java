/*
 * Stores update-related settings in the private "download_cache" SharedPreferences file: the last
 * store version with the time it changed, the auto-update type, the interval and a test flag.
 * getInstance creates one shared instance from the first Context it receives and reuses it after
 * that. Most setters write only when the value differs from the stored one, and apply() saves the
 * change asynchronously.
 */
package com.samsung.android.gearoplugin.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Calendar;

public class GearPayUpdatePreferences {
    private static final String DOWNLOAD_PREF = "download_cache";
    private static final String LAST_VERSION = "LastVersion";
    private static final String DOWNLOAD_SERVICE_RUNNING = "download_service_running";
    private static final String DOWNLOAD_SERVICE_STATUS_UPDATE_TIME = "download_service_update_time";
    private static final String IS_TEST_UPDATE_BY_PARAM = "is_test_update_by_param";
    private static final String LAST_VERSION_SET_TIME = "LastVersionSetTime";
    private static final String AUTO_UPDATE_TYPE      = "AutoUpdateType";
    private static final String AUTO_UPDATE_INTERVAL  = "AutoUpdateInterval";

    private static GearPayUpdatePreferences mInstance = null;
    private SharedPreferences mSharedPrefs = null;

    public GearPayUpdatePreferences(Context context) {
        mSharedPrefs = context.getSharedPreferences(DOWNLOAD_PREF, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context builds the instance, and later contexts are ignored.
     */
    public static GearPayUpdatePreferences getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new GearPayUpdatePreferences(context);
        }
        return mInstance;
    }

    /**
     * The timestamp is written only when the version string actually changes, so
     * getLastVersionSetTime gives the time of the last change, not the last call.
     */
    public void setLastVersion(String lastVersion) {
        if (TextUtils.equals(lastVersion, getLastVersion()) == false) {
            SharedPreferences.Editor mEdit = mSharedPrefs.edit();
            mEdit.putString(LAST_VERSION, lastVersion);
            mEdit.putLong(LAST_VERSION_SET_TIME, Calendar.getInstance().getTimeInMillis());
            mEdit.apply();
        }
    }

    public String getLastVersion() {
        return mSharedPrefs.getString(LAST_VERSION, "");
    }

    /**
     * Returns 0 when no version has ever been stored.
     */
    public long getLastVersionSetTime() {
        return mSharedPrefs.getLong(LAST_VERSION_SET_TIME, 0L);
    }

    public void setAutoUpdateType(int type) {
        if (type != getAutoUpdateType()) {
            SharedPreferences.Editor mEdit = mSharedPrefs.edit();
            mEdit.putInt(AUTO_UPDATE_TYPE, type);
            mEdit.apply();
        }
    }

    public int getAutoUpdateType() {
        // Defaults to 1 when unset, which GearPayUpdateUtils logs as the WiFi-only type.
        return mSharedPrefs.getInt(AUTO_UPDATE_TYPE, 1);
    }

    public void setAutoUpdateInterval(long interval) {
        if (interval != getAutoUpdateInterval()) {
            SharedPreferences.Editor mEdit = mSharedPrefs.edit();
            mEdit.putLong(AUTO_UPDATE_INTERVAL, interval);
            mEdit.apply();
        }
    }

    public long getAutoUpdateInterval() {
        // Defaults to 0 when no interval has been stored.
        return mSharedPrefs.getLong(AUTO_UPDATE_INTERVAL, 0L);
    }


    /**
     * Unlike the other setters, this one writes every time, even when the value is unchanged.
     */
    public void setIsTestUpdateByAndromeda(boolean testUpdateByParam) {
        SharedPreferences.Editor mEdit = mSharedPrefs.edit();
        mEdit.putBoolean(IS_TEST_UPDATE_BY_PARAM, testUpdateByParam);
        mEdit.apply();
    }

    public boolean getIsTestUpdateByAndromeda() {
        return mSharedPrefs.getBoolean(IS_TEST_UPDATE_BY_PARAM, false);
    }
}
