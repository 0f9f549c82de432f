/*
 * Sends ConnectionManager log messages to Android logcat under one shared tag. Every level except
 * verbose also goes to LongLifeLogger in its CM category. Each message is formed as
 * className.message. Each logging method catches any Exception raised while logging and prints its
 * stack trace, so such a failure does not reach the caller. Class initialisation computes DEV_MODE
 * from the build type, which logs Build.TYPE once, and sdcard copy and dump requests are passed to
 * MLogger.
 */
package com.samsung.android.hostmanager.connectionmanager.util;

import android.os.Build;
import android.util.Log;

import com.samsung.android.hostmanager.log.LongLifeLogger;

public final class DLog {
    // Common log tag for ConnectionManager.
    private static final String MAIN_TAG = "Connection" + 4 + "GearP".replace("Gear", "");
    private static final String CATCH_TAG = "* catched :: * ";

    /**
     * Evaluated during class initialisation through DEBUGGABLE, so the first use of DLog also
     * emits the Build.TYPE debug line.
     */
    private static boolean DEV_MODE = DLog.DEBUGGABLE();
    public static boolean FILE_WRITE = true;
    private static String mVersion = "Unknown";

    public static void setVersion(String versionName) {
        // Prefixes the raw name, so 1.2.3 is stored as v1.2.3.
        mVersion = "v" + versionName;
    }

    public static void k_service(String className, String message){
        try {
            Log.d(MAIN_TAG, className + "." + message);
            LongLifeLogger.info(LongLifeLogger.Category.CM, className + "." + message);
        }catch (Exception e1){
            e1.printStackTrace();
        }


    }

    public static void v_service(String className, String message){
        try {
            Log.v(MAIN_TAG , className + "." + message);
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }

    public static void d_service(String className, String message) {
        try {
            Log.d(MAIN_TAG , className + "." + message);
            LongLifeLogger.info(LongLifeLogger.Category.CM, className + "." + message);
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }

    public static void i_service(String className, String message){
        try {
            Log.i(MAIN_TAG ,className + "." + message);
            LongLifeLogger.info(LongLifeLogger.Category.CM, className + "." + message);
        }catch (Exception e1){
            e1.printStackTrace();
        }


    }

    public static void w_service(String className, String message){
        try {
            // Only the logcat line carries CATCH_TAG; the LongLifeLogger entry is the bare
            // className.message.
            Log.w(MAIN_TAG, CATCH_TAG + className + "." + message);
            LongLifeLogger.info(LongLifeLogger.Category.CM, className + "." + message);
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }

    public static void w_service(String className, String message, Exception e){
        try {
            // e.getMessage() is evaluated before Log.w, so a null e throws inside the try and
            // neither logcat nor LongLifeLogger receives the line. The persistent entry never
            // includes the exception text.
            Log.w(MAIN_TAG, CATCH_TAG + className + "." + message + ":"+e.getMessage());
            LongLifeLogger.info(LongLifeLogger.Category.CM, className + "." + message);
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }

    public static void w_service(String className, String message, Error e){
        try {
            Log.w(MAIN_TAG, CATCH_TAG + className + "." + message + ":"+e.getMessage());
            LongLifeLogger.info(LongLifeLogger.Category.CM, className + "." + message);
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }


    public static void copyToSdcard(){
        MLogger.copyToSdcard();
    }

    public static void dumpLog(){
        MLogger.dumpLog();
    }

    public static boolean DEBUGGABLE() {
        boolean result = false;
        try {
            // If Build.TYPE is eng, DEV_MODE is true
            result = DLog.isEngBuild();
        } catch (NoSuchMethodError ee) {
            Log.v(MAIN_TAG, ee.toString());
        }
        return result;
    }

    public static boolean isEngBuild(){
        Log.d(MAIN_TAG, "Build.Type : " + Build.TYPE);
        // Exact, case-sensitive comparison, so user or userdebug builds give false.
        return Build.TYPE.equals("eng");
    }
}
