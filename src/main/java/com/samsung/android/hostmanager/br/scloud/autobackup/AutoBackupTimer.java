/*
 * Schedules and cancels wake-up alarms that start AutoBackupTriggerService with an action.
 * setTimer and cancelTimer both build their PendingIntent through getPendingIntent, so an action
 * keeps mapping to the same alarm: setting it again replaces the pending one, and cancelling finds
 * it.
 */
package com.samsung.android.hostmanager.br.scloud.autobackup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.samsung.android.hostmanager.utils.Log;

/**
 * Alarms that start AutoBackupTriggerService again with an action after a delay.
 */
public final class AutoBackupTimer {
    private static final String TAG = AutoBackupTimer.class.getSimpleName();

    private static PendingIntent getPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, AutoBackupTriggerService.class);
        intent.setAction(action);
        // Request code 0 and FLAG_UPDATE_CURRENT make intents with the same action share one
        // PendingIntent, so a later set or cancel can match it.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** One alarm per action: setting it again moves it. */
    public static void setTimer(Context context, String action, long delay) {
        Log.d(TAG, "setTimer " + action + " in " + delay + " ms");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed time since boot ties the alarm to the delay, not to the wall clock. For example,
        // a delay of 60000 wakes the device about a minute later.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
                getPendingIntent(context, action));
    }

    /** Cancels the waiting and inactivity alarms. */
    public static void cancelTimer(Context context) {
        Log.d(TAG, "cancelTimer");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent(context, AutoBackupTriggerService.ACTION_WAITING_INTERVAL));
        am.cancel(getPendingIntent(context, AutoBackupTriggerService.ACTION_INACTIVITY_CHECK));
    }
}
