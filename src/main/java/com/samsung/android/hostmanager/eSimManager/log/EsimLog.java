/*
 * Static logging front end for the eSIM code. Each level method first masks any run of four
 * hex-digit pairs followed by ':' or '-' in the message, then writes to logcat. When FILE_WRITE is
 * set, it also forwards a className-prefixed line to LongLifeLogger. All output is gated on
 * DEV_MODE, which no code in this class reassigns. Any exception thrown while logging is caught
 * and printed rather than passed to the caller. filedump hands off to MLogger's buffer dump, and
 * DEBUGGABLE and isEngBuild report whether the build type is eng.
 */
package com.samsung.android.hostmanager.eSimManager.log;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.log.LongLifeLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EsimLog {
    private static final String MAIN_TAG = "eSIM";
    private static final String CATCH_TAG = "* catched :: * ";
    /**
     * Master switch checked first by every level method; with it false nothing reaches logcat or
     * LongLifeLogger.
     */
    private static boolean DEV_MODE = true;
    /**
     * Public and mutable, so other code can stop the LongLifeLogger copy while logcat output
     * continues.
     */
    public static boolean FILE_WRITE = true;
    /**
     * Empty until setVersion runs; only e() and the two catch-style w() overloads put it into
     * their output.
     */
    private static String mVersion = "";
    /**
     * Matches exactly four groups of two hex digits, each followed by ':' or '-'. For
     * "AA:BB:CC:DD:EE:FF" the replacement yields "##:##:##:##:EE:FF", hiding the first four octets
     * and keeping the last two; a hyphenated address gets colons in the masked part.
     */
    private static Pattern btAddressPattern = Pattern.compile("([0-9A-Fa-f]{2}[:-]){4}");

    public static void setVersion(String version) {
        // With setVersion("1.2") mVersion becomes "v1.2".
        mVersion = "v" + version;
    }

    public static void e(String className, String msg) {
        try {
            if (DEV_MODE) {
                // Null or empty messages skip masking and are passed on unchanged.
                if (!TextUtils.isEmpty(msg)) {
                    Matcher matcher = btAddressPattern.matcher(msg);
                    msg = matcher.replaceAll("##:##:##:##:");
                }

                Log.e(className, msg);
                // Unlike the other levels, the file line carries MAIN_TAG and the version with no
                // separator before className: after setVersion("1.2"), e("Foo", "x") stores
                // "eSIM-v1.2Foo.x".
                if (FILE_WRITE)
                    LongLifeLogger.info(LongLifeLogger.Category.ESIM, MAIN_TAG + "-" + mVersion + className
                            + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void v(String className, String msg) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    Matcher matcher = btAddressPattern.matcher(msg);
                    msg = matcher.replaceAll("##:##:##:##:");
                }

                Log.v(className, msg);
                if (FILE_WRITE)
                    LongLifeLogger.info(LongLifeLogger.Category.ESIM, className + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String className, String msg) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    Matcher matcher = btAddressPattern.matcher(msg);
                    msg = matcher.replaceAll("##:##:##:##:");
                }

                Log.d(className, msg);

                if (FILE_WRITE)
                    LongLifeLogger.info(LongLifeLogger.Category.ESIM, className + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void i(String className, String msg) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    Matcher matcher = btAddressPattern.matcher(msg);
                    msg = matcher.replaceAll("##:##:##:##:");
                }

                Log.i(className, msg);
                if (FILE_WRITE)
                    LongLifeLogger.info(LongLifeLogger.Category.ESIM, className + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void w(String className, String msg) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    Matcher matcher = btAddressPattern.matcher(msg);
                    msg = matcher.replaceAll("##:##:##:##:");
                }

                Log.w(className, msg);

                if (FILE_WRITE)
                    LongLifeLogger.info(LongLifeLogger.Category.ESIM, className + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logcat gets MAIN_TAG as its tag and a line of version, CATCH_TAG, className, message and the
     * exception's message, while the LongLifeLogger line keeps only className and message.
     */
    public static void w(String className, String msg, Exception ex) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    Matcher matcher = btAddressPattern.matcher(msg);
                    msg = matcher.replaceAll("##:##:##:##:");
                }
                Log.w(MAIN_TAG, mVersion + CATCH_TAG + className + "." + msg + ":"
                        + ex.getMessage());
                if (FILE_WRITE)
                    LongLifeLogger.info(LongLifeLogger.Category.ESIM, className + "." + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same output shape as the Exception overload, taking an Error instead.
     */
    public static void w(String className, String msg, Error e) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    Matcher matcher = btAddressPattern.matcher(msg);
                    msg = matcher.replaceAll("##:##:##:##:");
                }

                Log.w(MAIN_TAG, mVersion + CATCH_TAG + className + "." + msg + ":"
                        + e.getMessage());
                if (FILE_WRITE)
                    LongLifeLogger.info(LongLifeLogger.Category.ESIM, className + "." + msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes whatever MLogger has buffered through MLogger.info to its dump file; the boolean
     * MLogger.filedump returns is dropped here.
     */
    public static void filedump() {
        MLogger.filedump();
    }

    /**
     * Returns false instead of propagating when isEngBuild raises NoSuchMethodError; otherwise
     * returns its result.
     */
    public static boolean DEBUGGABLE() {
        boolean ret = false;

        try {
            ret = isEngBuild();
        } catch (NoSuchMethodError e) {
            Log.v(MAIN_TAG, e.toString());
        }

        return ret;
    }

    /**
     * True only when Build.TYPE is exactly "eng", so user and userdebug builds return false; the
     * build type is written to logcat on each call.
     */
    public static boolean isEngBuild() {
        Log.d(MAIN_TAG, "Build.Type : " + Build.TYPE);
        return (Build.TYPE.equals("eng"));
    }
}
