/*
 * Arms and cancels a wake-up alarm that broadcasts to AutoUpdateEventReceiver when the stored
 * auto-update deadline arrives. setTimer turns the wall-clock deadline from AutoUpdateSettings
 * into an elapsed-realtime trigger. cancelTimer removes the alarm by rebuilding the identical
 * PendingIntent.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;

public final class AutoUpdateTimer {
    private static final String TAG = "PM:" + AutoUpdateTimer.class.getSimpleName();

    // set timer for the next Candidate update check time
    public void setTimer(Context context) {
        Log.d(TAG, "setTimer starts");
        if (context != null) {
            // Time remaining until the deadline. A negative or -1 value puts the trigger in the
            // past, so the alarm fires right away.
            long timerTime = AutoUpdateSettings.getRemainAutoUpdateTime(context);
            CommonUtils.showToast("AutoUpdate Timer started " + timerTime);
            PendingIntent operation = getPendingIntent(context);
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Adding the remaining delta to elapsedRealtime makes the alarm ignore later
            // wall-clock changes. The extra 100 ms places it just after the deadline, so
            // canStartAutoUpdate's strict comparison passes at that point. Setting the same
            // PendingIntent replaces any earlier alarm.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + timerTime + 100), operation);
        } else {
            Log.e(TAG, "Can not set timer");
        }
        Log.d(TAG, "setTimer ends");
    }

    /**
     * Request code 0 and an identical explicit Intent make every call yield a matching
     * PendingIntent, which is how cancelTimer finds the armed alarm.
     */
    private PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, AutoUpdateEventReceiver.class);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return operation;
    }

    public void cancelTimer(Context context) {
        Log.d(TAG, "cancelTimer starts");
        CommonUtils.showToast("AutoUpdate Timer cancel");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = getPendingIntent(context);
        am.cancel(operation);
        Log.d(TAG, "cancelTimer ends");
    }

}
