/*
 * Provides a static logging front end that hides address-like hex runs in each message before
 * handing it to android.util.Log. Output happens only while DEV_MODE is set. When FILE_WRITE is
 * also set, a copy is appended to LongLifeLogger under the HM category. Every method catches
 * exceptions thrown while logging and prints them rather than passing them to the caller.
 * copyToSdcard and dumpLog hand off to MLogger.
 */
package com.samsung.android.hostmanager.log;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class Log {
    private static final String MAIN_TAG = "HostManager";
    private static final String CATCH_TAG = "* catched :: * ";
    private static boolean DEV_MODE = true;
    public static boolean FILE_WRITE = true;
    private static String mVersion = "";
    /**
     * Matches four hex byte pairs, each followed by ':' or '-'. With the replacement below,
     * "AA:BB:CC:DD:EE:FF" becomes "##:##:##:##:EE:FF", because the last two pairs are too few for
     * another match.
     */
    private static Pattern btAddressPattern = Pattern.compile("([0-9A-Fa-f]{2}[:-]){4}");

    /**
     * The stored version gets a "v" prefix. It appears in the file line written by e and in the
     * logcat lines of the two three-argument w methods.
     */
    public static void setVersion(String version){
        mVersion = "v" + version;
    }
    /**
     * Unlike the other levels, the file copy here is prefixed with MAIN_TAG, a dash and the
     * version before className.
     */
    public static void e(String className, String msg) {
        try {
            if (DEV_MODE) {
                // Masking is skipped for a null or empty message, which is passed on unchanged.
                if(!TextUtils.isEmpty(msg))
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                android.util.Log.e(className, msg);
                if(FILE_WRITE)
                    LongLifeLogger.info(LongLifeLogger.Category.HM, MAIN_TAG + "-" + mVersion +
                        className + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only to logcat; verbose messages never reach the file log.
     */
    public static void v(String className, String msg) {
        try {
            if (DEV_MODE) {
                if(!TextUtils.isEmpty(msg))
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                android.util.Log.v(className, msg);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String className, String msg) {
        try {
            if (DEV_MODE) {
                if(!TextUtils.isEmpty(msg))
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                android.util.Log.d(className , msg);
                if(FILE_WRITE)
                LongLifeLogger.info(LongLifeLogger.Category.HM,
                        className + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void i(String className, String msg) {
        try {
            if (DEV_MODE) {
                if(!TextUtils.isEmpty(msg))
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                android.util.Log.i(className , msg);
                if(FILE_WRITE)
                LongLifeLogger.info(LongLifeLogger.Category.HM,
                        className + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void w(String className, String msg) {
        try {
            if (DEV_MODE) {
                if(!TextUtils.isEmpty(msg))
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                android.util.Log.w(className , msg);
                if(FILE_WRITE)
                LongLifeLogger.info(LongLifeLogger.Category.HM,
                        className + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The logcat line goes under MAIN_TAG rather than className and appends the exception's
     * message. The file copy keeps only className and msg.
     */
    public static void w(String className, String msg, Exception e) {
        try {
            if (DEV_MODE) {
                if(!TextUtils.isEmpty(msg))
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                android.util.Log.w(MAIN_TAG , mVersion + CATCH_TAG + className + "." + msg +":" +  e.getMessage());
                if(FILE_WRITE)
                LongLifeLogger.info(LongLifeLogger.Category.HM,
                        className + "." + msg);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Follows the same format as the Exception overload, but for an Error. Failures inside are
     * still caught as Exception.
     */
    public static void w(String className, String msg, Error e) {
        try {
            if (DEV_MODE) {
                if(!TextUtils.isEmpty(msg))
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                android.util.Log.w(MAIN_TAG , mVersion + CATCH_TAG + className + "." + msg + ":" + e.getMessage());
                if(FILE_WRITE)
                LongLifeLogger.info(LongLifeLogger.Category.HM,
                        className + "." + msg);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    public static void copyToSdcard() {
        MLogger.copyToSdcard();
    }
    public static void dumpLog() {
        MLogger.dumpLog();
    }
}
