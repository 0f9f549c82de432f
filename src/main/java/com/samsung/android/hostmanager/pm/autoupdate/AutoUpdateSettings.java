/*
 * Stores the auto-update schedule and two user options as string preferences through PrefUtils,
 * always written with the "none" argument and read back by key. Callers seed a first deadline with
 * firstAutoUpdateTime and poll canStartAutoUpdate or getRemainAutoUpdateTime. After each attempt
 * they call changeAutoUpdateTime, which moves the stored deadline forward by a period that depends
 * on whether the attempt succeeded. The connection and notification options read back defaults of
 * 1 and 0 when unset, and the setDefault methods write those defaults only if nothing is stored
 * yet. Methods taking a Context skip their work, or return their default, when it is null.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

public class AutoUpdateSettings {
    private static final String TAG = "PM:" + AutoUpdateSettings.class.getSimpleName();

    /**
     * Preference key holding the next permitted check time as a decimal string of epoch
     * milliseconds.
     */
    private static final String AUTO_UPDATE_NEXT_UPDATE_TIME = "NextAutoUpdateTime";

    /**
     * Chooses the delay before the next check. Since isfrequentUpdateCheckNeeded returns false,
     * the result is 48 hours after success and 2 hours after failure; the 30-minute branches are
     * taken only if that method returns true.
     */
    private static long getAutoUpdatePeriod(boolean success) {
        long period;

        if (success) {
            /* In case of successful Autoupdate of application */
            if (isfrequentUpdateCheckNeeded()) {
                period = 1800000L;           /* 30minutes */
            } else {
                period = 172800000L;         /* 48hours */
            }
        } else {
            /* In case of failure of Autoupdate */
            if (isfrequentUpdateCheckNeeded()) {
                period = 1800000L;           /* 30minutes */
            } else {
                period = 7200000L;           /* 2hours */
            }
        }

        return period;
    }

    /**
     * Returns true when no deadline is stored yet or the current time is strictly past it. With a
     * stored 1,000,000 and the clock at exactly 1,000,000, it still returns false.
     */
    public static boolean canStartAutoUpdate(Context context) {
        Log.d(TAG, "canStartAutoUpdate");
        boolean res = false;

        if (context != null) {

            String value = PrefUtils.getPreference(context, AUTO_UPDATE_NEXT_UPDATE_TIME);
            res = TextUtils.isEmpty(value);
            if (!res) {
                if (System.currentTimeMillis() > Long.valueOf(value)) {
                    res = true;
                } else {
                    res = false;
                }
            }
        } else {
            Log.e(TAG, "context is null");
        }

        Log.d(TAG, "canStartAutoUpdate, res [" + res + "]");
        return res;
    }

    /**
     * Schedules relative to now, not to the old deadline. At now = 1,000,000 ms, a success stores
     * 173,800,000 and a failure stores 8,200,000.
     */
    public static void changeAutoUpdateTime(Context context, boolean success) {
        Log.d(TAG, "changeAutoUpdateTime");

        if (context != null) {
            PrefUtils.updatePreference(context, "none", AUTO_UPDATE_NEXT_UPDATE_TIME, String.valueOf(System.currentTimeMillis() + getAutoUpdatePeriod(success)));
        } else {
            Log.e(TAG, "context is null");
        }
    }

    /**
     * Sets the first deadline 30 minutes ahead, overwriting any stored value.
     */
    public static void firstAutoUpdateTime(Context context) {
        Log.d(TAG, "firstAutoUpdateTime");

        if (context != null) {
            PrefUtils.updatePreference(context, "none", AUTO_UPDATE_NEXT_UPDATE_TIME, String.valueOf(System.currentTimeMillis() + 1800000L));
        } else {
            Log.e(TAG, "context is null");
        }
    }

    /**
     * Returns the milliseconds until the stored deadline, which is negative once it has passed. It
     * returns -1 when nothing is stored or the Context is null.
     */
    public static long getRemainAutoUpdateTime(Context context) {
        Log.d(TAG, "getRemainAutoUpdateTime");
        long remainTime = -1;

        if (context != null) {
            String value = PrefUtils.getPreference(context, AUTO_UPDATE_NEXT_UPDATE_TIME);
            if (!TextUtils.isEmpty(value)) {
                remainTime = Long.valueOf(value) - System.currentTimeMillis();
            }
        } else {
            Log.e(TAG, "context is null");
        }

        Log.d(TAG, "getRemainAutoUpdateTime, remainTime [" + remainTime + "]");
        return remainTime;
    }

    /**
     * Key for the connection option, stored as a decimal integer string; its values are not
     * interpreted in this class.
     */
    private static final String AUTO_UPDATE_CONNECT_SETTING = "ConnectionOption";

    public static void changeAutoUpdateConnectionSetting(Context context, int option) {
        Log.d(TAG, "changeAutoUpdateConnectionSetting");
        if (context != null) {
            PrefUtils.updatePreference(context, "none", AUTO_UPDATE_CONNECT_SETTING, String.valueOf(option));
        } else {
            Log.e(TAG, "context is null");
        }
    }

    /**
     * Reads the connection option, falling back to 1 when it is unset or the Context is null.
     */
    public static int getAutoUpdateConnectionSetting(Context context) {
        Log.d(TAG, "getAutoUpdateConnectionSetting");

        int res = 1;
        if (context != null) {
            String value = PrefUtils.getPreference(context, AUTO_UPDATE_CONNECT_SETTING);
            if (!TextUtils.isEmpty(value)) {
                res = Integer.valueOf(value);
            }
        } else {
            Log.e(TAG, "context is null");
        }

        Log.d(TAG, "getAutoUpdateConnectionSetting, res [" + res + "]");
        return res;
    }

    /**
     * Writes the default 1 only when no option is stored, so an existing choice is kept.
     */
    public static void setDefaultAutoUpdateConnectionSetting(Context context) {
        Log.d(TAG, "setDefaultAutoUpdateConnectionSetting");
        if (context != null) {
            String value = PrefUtils.getPreference(context, AUTO_UPDATE_CONNECT_SETTING);
            if (TextUtils.isEmpty(value)) {
                //user didn't select connect setting yet
                changeAutoUpdateConnectionSetting(context, 1);
            }
        }
    }

    /**
     * Key for the notification option, stored as a decimal integer string.
     */
    private static final String AUTO_UPDATE_NOTI_SETTING = "AutoUpdateNotificationSetting";

    public static void changeAutoUpdateNotificationSetting(Context context, int option) {
        Log.d(TAG, "changeAutoUpdateNotificationSetting");
        if (context != null) {
            PrefUtils.updatePreference(context, "none", AUTO_UPDATE_NOTI_SETTING, String.valueOf(option));
        } else {
            Log.e(TAG, "context is null");
        }
    }

    /**
     * Reads the notification option, falling back to 0 when it is unset or the Context is null.
     */
    public static int getAutoUpdateNotificationSetting(Context context) {
        Log.d(TAG, "getAutoUpdateNotificationSetting");

        int res = 0;
        if (context != null) {
            String value = PrefUtils.getPreference(context, AUTO_UPDATE_NOTI_SETTING);
            if (!TextUtils.isEmpty(value)) {
                res = Integer.valueOf(value);
            }
        } else {
            Log.e(TAG, "context is null");
        }

        Log.d(TAG, "getAutoUpdateNotificationSetting, res [" + res + "]");
        return res;
    }

    /**
     * Writes the default 0 only when no option is stored, so an existing choice is kept.
     */
    public static void setDefaultAutoUpdateNotificationSetting(Context context) {
        Log.d(TAG, "setDefaultAutoUpdateNotificationSetting");
        if (context != null) {
            String value = PrefUtils.getPreference(context, AUTO_UPDATE_NOTI_SETTING);
            if (TextUtils.isEmpty(value)) {
                //user didn't select notification show setting yet
                changeAutoUpdateNotificationSetting(context, 0);
            }
        }
    }

    /**
     * Always returns false, which fixes getAutoUpdatePeriod to the 48-hour and 2-hour periods; the
     * log line reports that constant.
     */
    public static boolean isfrequentUpdateCheckNeeded() {
        boolean isFrequentUpdate = false;

        Log.d(TAG, "isfrequentCheckNeeded(): isFrequentUpdate = [" + isFrequentUpdate + "]");

        return isFrequentUpdate;
    }

    /**
     * Always returns false.
     */
    public static boolean isFakeUpgrade() {
        boolean isFakeUpgrade = false;

        return isFakeUpgrade;
    }

    /*
     * 0: normal (default), 1: test mode
     */
    private static boolean isTestMode4Update() {
        boolean isTestMode = false;

        return isTestMode;
    }
    /**
     * Returns "0" because isTestMode4Update returns false; "1" would mark test mode, per the
     * comment on that method.
     */
    public static String getPD() {
        Log.d(TAG, "getPD()");

        return (isTestMode4Update() ? "1" : "0");
    }
}
