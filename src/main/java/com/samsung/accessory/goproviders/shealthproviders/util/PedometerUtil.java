/*
 * Schedules, detects and cancels a repeating wake-up broadcast alarm whose interval comes from a
 * stored period index. All three operations build the same action Intent with the same request
 * code, so they all refer to one PendingIntent. setAlarm registers it, isAlarmActivated finds it
 * with FLAG_NO_CREATE, and cancelAlarm removes both the alarm and the PendingIntent. The
 * one-argument setAlarm reads the period from SharedPreferencesHelper, and resetAlarmOnSync
 * cancels and then re-sets so the next firing is counted from now.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class PedometerUtil {
    /**
     * Created on the first getInstance call; the class keeps no other state.
     */
    private static PedometerUtil sInstance;
    public static final String TAG = "SHealth_Provider - "
            + PedometerUtil.class.getSimpleName();
    /**
     * Values of the stored auto-transfer period; setAlarm maps them to intervals of 3, 6, 12 and
     * 24 hours.
     */
    public static final int INDEX_3_HOUR = 0;
    public static final int INDEX_6_HOUR = 1;
    public static final int INDEX_12_HOUR = 2;
    public static final int INDEX_24_HOUR = 3;

    private PedometerUtil() {
    }

    public static PedometerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PedometerUtil();
        }
        return sInstance;
    }

    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this returns false
     * after cancelAlarm has run, because cancelAlarm also cancels the PendingIntent itself.
     */
    public boolean isAlarmActivated(Context applicationContext) {
        boolean isAlarmActivated = false;
        Intent in = new Intent("com.samsung.accessory.goproviders.sapedometersetting.intent.pedoAlarm");
        // Only looks up an existing PendingIntent; does not create or cancel one
        PendingIntent appIntent = PendingIntent.getBroadcast(applicationContext, 321445, in,
                PendingIntent.FLAG_NO_CREATE);
        if (appIntent != null) {
            isAlarmActivated = true;
        }
        return isAlarmActivated;
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any existing PendingIntent, and AlarmManager.cancel matches
     * alarms by an equal Intent, so the scheduled alarm is still removed. appIntent.cancel() then
     * drops the new PendingIntent so that isAlarmActivated reports false. Any exception is logged
     * and swallowed.
     */
    public void cancelAlarm(Context applicationContext) {
        try {
            AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
            Intent in = new Intent("com.samsung.accessory.goproviders.sapedometersetting.intent.pedoAlarm");

            PendingIntent appIntent = PendingIntent.getBroadcast(applicationContext, 321445, in,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            if (appIntent != null) {
                am.cancel(appIntent);
                appIntent.cancel();
            }
        } catch (Exception e) {
            WLOG.e(TAG, "CancelAlarm ERROR!");
        }
    }

    public void setAlarm(Context applicationContext) {
        WLOG.i(TAG, "setAlarm");
        // Returns -1 when no period was ever stored, and the overload below turns that into 24
        // hours.
        int syncType = SharedPreferencesHelper.getSharedHelper().getAutoPeriod();
        setAlarm(applicationContext, syncType);
    }

    public void resetAlarmOnSync(Context applicaiontContext) {
        WLOG.i(TAG, "resetAlarmOnSync called, will reset the alarm again");
        // Cancelling first means that when the overload skips scheduling, no earlier alarm stays
        // active.
        cancelAlarm(applicaiontContext);
        setAlarm(applicaiontContext);
    }

    public void setAlarm(Context applicationContext, int syncType) {
        // When the status is 1, nothing is scheduled and any existing alarm is left as it is.
        if (1 == FunctionUtil.isShealthSyncStatusForGear()) {
            WLOG.e(TAG, "Not setting Alarm");
        } else {
            WLOG.i(TAG, "setAlarm syncType: " + syncType);
            if (syncType == -1) {
                syncType = INDEX_24_HOUR;
                WLOG.i(TAG, "syncType will be changed to 24 hours ");
            }
            Intent in = new Intent("com.samsung.accessory.goproviders.sapedometersetting.intent.pedoAlarm");
            Calendar calendar = Calendar.getInstance();
            // Seconds and milliseconds are cleared, so the first trigger is a whole number of
            // hours after the start of the current minute; at 10:15:42.500, the 3-hour case first
            // fires at 13:15:00.000.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT plus an Intent equal to the earlier one means setRepeating
            // replaces any earlier alarm instead of adding a second one.
            PendingIntent appIntent = PendingIntent.getBroadcast(applicationContext, 321445,
                    in, PendingIntent.FLAG_CANCEL_CURRENT);
            switch (syncType) {
                case INDEX_3_HOUR:
                    WLOG.d(TAG, "setting alarm for 3 hours");
                    // The int product 1000*60*180 is 10,800,000 ms; even the 24-hour value of
                    // 86,400,000 fits in an int before it is added to the long start time.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 1000 * 60
                            * 180, 1000 * 60 * 180, appIntent);
                    break;
                case INDEX_6_HOUR:
                    WLOG.d(TAG, "setting alarm for 6 hours");
                    am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 1000 * 60
                            * 360, 1000 * 60 * 360, appIntent);
                    break;
                case INDEX_12_HOUR:
                    WLOG.d(TAG, "setting alarm for 12 hours");
                    am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 1000 * 60
                            * 720, 1000 * 60 * 720, appIntent);
                    break;
                case INDEX_24_HOUR:
                    WLOG.d(TAG, "setting alarm for 24 hours");
                    am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 1000 * 60
                            * 1440, 1000 * 60 * 1440, appIntent);
                    break;
                // Any index other than 0 to 3 falls back to 24 hours.
                default:
                    WLOG.d(TAG, "DEFAULT : setting alarm for 24 hours");
                    am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 1000 * 60
                            * 1440, 1000 * 60 * 1440, appIntent);
                    break;
            }

        }
    }

}
