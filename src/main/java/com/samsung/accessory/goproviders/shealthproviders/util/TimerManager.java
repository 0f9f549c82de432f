package com.samsung.accessory.goproviders.shealthproviders.util;

import android.os.Handler;
import android.os.Looper;

/** The time-out of a running sync with the health app; stopping it clears the pending time-out. */
public class TimerManager {
    private static TimerManager sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimeout;

    public static synchronized TimerManager getInstance() {
        if (sInstance == null) {
            sInstance = new TimerManager();
        }
        return sInstance;
    }

    /** Whether a sync time-out is pending. */
    public synchronized boolean isExecuting() {
        return mTimeout != null;
    }

    public synchronized void stopTimer() {
        if (mTimeout != null) {
            mHandler.removeCallbacks(mTimeout);
            mTimeout = null;
        }
    }
}
