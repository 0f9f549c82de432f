/*
 * Wraps android.util.Log with one fixed tag and prefixes each message with the caller-supplied
 * class name. d, i, w and e also copy the message to LongLifeLogger under category NS_HM, while v
 * goes only to logcat.
 */
package com.samsung.android.hostmanager.notification.util;

import android.os.Build;
import android.util.Log;

import com.samsung.android.hostmanager.log.LongLifeLogger;

public class NSLog {
    /**
     * "GearP".replace("Gear", "") leaves "P", so the tag is "SANotification4P".
     */
    private static final String TAG = "SANotification4" + "GearP".replace("Gear", "");
    private static final boolean DEV_MODE = true;
    public static final boolean FILE_WRITE = true;

    public static void v(String className, String msg) {
        Log.v(TAG, className + "." + msg);
    }

    public static void d(String className, String msg) {
        Log.d(TAG, className + "." + msg);
        LongLifeLogger.info(LongLifeLogger.Category.NS_HM, className + "." + msg);
    }

    public static void i(String className, String msg) {
        Log.i(TAG, className + "." + msg);
        LongLifeLogger.info(LongLifeLogger.Category.NS_HM, className + "." + msg);
    }

    public static void w(String className, String msg) {
        Log.w(TAG, className + "." + msg);
        LongLifeLogger.info(LongLifeLogger.Category.NS_HM, className + "." + msg);
    }

    public static void e(String className, String msg) {
        // Frame 3 is taken as the method that called e, so its file, method and line are added to
        // the logcat line. Calling e through another helper would report that helper instead.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
        String method = ste.getMethodName();
        Log.e(TAG, className + ".[e][" + ste.getFileName() + "][" + method + "][" + ste.getLineNumber() + "] " + msg);
        // The long-life copy gets the plain message, without the caller location.
        LongLifeLogger.info(LongLifeLogger.Category.NS_HM, className + "." + msg);
    }

    /**
     * True only when Build.TYPE is exactly "eng"; a NoSuchMethodError is logged and the method
     * returns false.
     */
    public static boolean DEBUGGABLE() {
        boolean debuggable = false;
        try {
            debuggable = isEngBuild();
        } catch (NoSuchMethodError e) {
            Log.v(TAG, e.toString());
        }
        return debuggable;
    }

    private static boolean isEngBuild() {
        return Build.TYPE.equals("eng");
    }
}
