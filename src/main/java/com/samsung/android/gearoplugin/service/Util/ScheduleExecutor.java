/*
 * Runs delayed or repeating jobs on java.util.Timer threads, keyed by a string tag. mTimerMap
 * holds at most one Timer per tag, guarded by mSyncObj, and starting a job under a tag already in
 * use cancels the earlier timer first. Callbacks run on the timer's own background thread, not the
 * caller's.
 */
package com.samsung.android.gearoplugin.service.Util;

import com.samsung.android.gearoplugin.service.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleExecutor {
    final static String TAG = "ScheduleExecutor";
    static Map<String, Timer> mTimerMap = new HashMap<String, Timer>();
    static Object mSyncObj = new Object();

    /**
     * Calls scheduleTask.run with the elapsed time after initialDelay and then every delay ms,
     * until it returns true, giving onDone(false), or the elapsed time reaches timeout, giving
     * onDone(true) without a final run. E.g. initialDelay 0, delay 1000, timeout 3500: runs near
     * 0, 1000, 2000 and 3000, then onDone(true) near 4000.
     */
    public static void schedule(final String tag, long initialDelay, long delay, long timeout,
            final ScheduleTask scheduleTask) {
        final Timer timer = createNewTimer(tag);
        final long startTime = System.currentTimeMillis();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Math.abs keeps the value non-negative if the wall clock is set back.
                long time = Math.abs(System.currentTimeMillis() - startTime);
                if (time >= timeout) {
                    // Removing by owner stops a task from a timer already replaced under this tag
                    // from cancelling the newer one; Timer.cancel called from inside a task lets
                    // the current run finish and stops later runs.
                    removeTimer(tag, timer);
                    Log.d(TAG, tag + " onDone - Timeout");
                    scheduleTask.onDone(true);
                } else {
                    boolean cancel = scheduleTask.run(time);
                    if (cancel == true) {
                        removeTimer(tag, timer);
                        Log.d(TAG, tag + " onDone - Success");
                        scheduleTask.onDone(false);
                    }
                }
            }
        };
        timer.schedule(timerTask, initialDelay, delay);
    }

    public static void executeDelayed(final String tag, long delay, final Runnable delayedTask) {
        Timer timer = createNewTimer(tag);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, tag + " onDone - Timeout");
                delayedTask.run();
            }
        };
        timer.schedule(timerTask, delay);
    }

    public static void cancelSchedule(String tag) {
        removeTimer(tag);
    }

    public static boolean hasScheduled(String tag) {
        synchronized(mSyncObj) {
            boolean hasScheduled = mTimerMap.containsKey(tag);
            Log.i(TAG, "hasScheduled - "+tag + ": " + hasScheduled);
            return hasScheduled;
        }
    }

    private static Timer createNewTimer(String tag) {
        synchronized(mSyncObj) {
            Timer timer = mTimerMap.get(tag);
            if (timer != null) {
                timer.cancel();
                mTimerMap.remove(tag);
            }
            timer = new Timer();
            mTimerMap.put(tag, timer);
            Log.i(TAG, "createNewTimer - "+tag);
            return timer;
        }
    }

    private static void removeTimer(String tag) {
        synchronized(mSyncObj) {
            Timer timer = mTimerMap.get(tag);
            if (timer != null) {
                timer.cancel();
                mTimerMap.remove(tag);
                Log.i(TAG, " removeTimer - "+tag);
            }
        }
    }

    private static void removeTimer(String tag, Timer owner) {
        synchronized(mSyncObj) {
            // Identity check against the current map entry; the nested removeTimer re-enters
            // mSyncObj, which Java monitors allow.
            if (mTimerMap.get(tag) == owner) {
                removeTimer(tag);
            }
        }
    }

    public static interface ScheduleTask {
        boolean run(long elapsedTime);

        void onDone(boolean timeout);
    }

    public static interface DelayTask {
        boolean run();
    }
}
