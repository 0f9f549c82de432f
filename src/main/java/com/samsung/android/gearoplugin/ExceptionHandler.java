/*
 * Wraps another uncaught-exception handler: when a throwable goes uncaught, it records a crash
 * flag through AppRatingSettings and then passes the same thread and throwable on to the wrapped
 * handler.
 */
package com.samsung.android.gearoplugin;

import android.content.Context;

import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

public class ExceptionHandler implements UncaughtExceptionHandler {
    private static final String TAG = ExceptionHandler.class.getSimpleName();
    private Context mContext;
    private UncaughtExceptionHandler defaultExceptionHandler;

    public ExceptionHandler(UncaughtExceptionHandler defaultActivityHandler, Context context) {
        this.mContext = context;
        this.defaultExceptionHandler = defaultActivityHandler;
    }

    /**
     * The crash flag is skipped when no Context was given, but the wrapped handler is always
     * called, so it must not be null.
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d(TAG, "uncaughtException");
        if (this.mContext != null) {
            AppRatingSettings.setAppCrashFlag(this.mContext, true);
        }
        this.defaultExceptionHandler.uncaughtException(thread, ex);
    }
}
