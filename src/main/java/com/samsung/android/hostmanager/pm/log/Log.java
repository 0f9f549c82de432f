/*
 * Wraps android.util.Log behind two switches: DEV_MODE gates all output, and FILE_WRITE also
 * copies each line to LongLifeLogger under the PM category. Before output, each non-empty message
 * has the first four hex pairs of any address-like sequence masked. The warning overloads that
 * take an exception or error log under MAIN_TAG, adding the version and a catch prefix. Any
 * exception raised while logging is caught and printed, so callers are not interrupted.
 */
package com.samsung.android.hostmanager.pm.log;

import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.hostmanager.log.LongLifeLogger;

import java.util.regex.Pattern;

/**
 * Log printer
 */

public final class Log {
    private static final String MAIN_TAG = "HostManager";
    private static final String CATCH_TAG = "* catched :: * ";
    /**
     * Checked by every level method; when false, both logcat and file output are silenced.
     */
    private static boolean DEV_MODE = true;
    /**
     * Public, so other code can stop the LongLifeLogger copy while logcat output continues.
     */
    public static boolean FILE_WRITE = true;
    /**
     * Empty until setVersion is called; only e and the two overloads that take an exception or
     * error include it.
     */
    private static String mVersion = "";
    /**
     * Matches four hex pairs, each followed by ':' or '-'. For example, "AA:BB:CC:DD:EE:FF"
     * becomes "##:##:##:##:EE:FF", and dash separators in the masked part come out as colons.
     */
    private static Pattern btAddressPattern = Pattern.compile("([0-9A-Fa-f]{2}[:-]){4}");

    /**
     * Stores the version with a leading v, so "1.2" is logged as "v1.2".
     */
    public static void setVersion(String version) {
        Log.mVersion = "v" + version;
    }

    /**
     * Unlike the other levels, the file copy starts with MAIN_TAG and the version, with no
     * separator between the version and the tag, e.g. "HostManager-v1.2PM:Tag.msg".
     */
    public static void e(String strTag, String msg) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                }
                android.util.Log.e(strTag, msg);
                if (FILE_WRITE) {
                    LongLifeLogger.info(LongLifeLogger.Category.PM, MAIN_TAG + "-" + mVersion + strTag + "." + msg );
                }
            }
        } catch(Exception e) {
            e.printStackTrace();        }
    }

    public static void v(String strTag, String msg) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                }
                android.util.Log.v(strTag, msg);
                if (FILE_WRITE) {
                    LongLifeLogger.info(LongLifeLogger.Category.PM, strTag + "." + msg );
                }
            }
        } catch(Exception e) {
            e.printStackTrace();        }
    }

    public static void d(String strTag, String msg) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                }
                android.util.Log.d(strTag, msg);
				if (FILE_WRITE) {
                    LongLifeLogger.info(LongLifeLogger.Category.PM, strTag + "." + msg );
                }
            }
        } catch(Exception e) {
            e.printStackTrace();        }
    }

    public static void i(String strTag, String msg) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                }
                android.util.Log.i(strTag, msg);
			    if (FILE_WRITE) {
                    LongLifeLogger.info(LongLifeLogger.Category.PM, strTag + "." + msg );
                }
            }
        } catch(Exception e) {
            e.printStackTrace();        }
    }

    public static void w(String strTag, String msg) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                }
                android.util.Log.w(strTag, msg);
                if (FILE_WRITE) {
                    LongLifeLogger.info(LongLifeLogger.Category.PM, strTag + "." + msg );
                }
            }
        } catch(Exception e) {
            e.printStackTrace();        }
    }

    /**
     * Logcat gets the exception message appended after a colon, but the file copy holds only the
     * tag and the masked message.
     */
    public static void w(String strTag, String msg, Exception e ) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                }
                android.util.Log.w(MAIN_TAG, mVersion + CATCH_TAG + strTag + "." + msg + ":" + e.getMessage());
                if (FILE_WRITE) {
                    LongLifeLogger.info(LongLifeLogger.Category.PM, strTag + "." + msg );
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();        }
    }

    public static void w(String strTag, String msg, Error e ) {
        try {
            if (DEV_MODE) {
                if (!TextUtils.isEmpty(msg)) {
                    msg = btAddressPattern.matcher(msg).replaceAll("##:##:##:##:");
                }
                android.util.Log.w(MAIN_TAG, mVersion + CATCH_TAG + strTag + "." + msg + ":" + e.getMessage());
                if (FILE_WRITE) {
                    LongLifeLogger.info(LongLifeLogger.Category.PM, strTag + "." + msg );
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();        }
    }


    /**
     * Filedump - Dump log buffer value to file
     *
     */
    public static void filedump() {
        // Writes MLogger's buffered lines to its dump file; the boolean result is discarded.
        MLogger.filedump();
    }

    /**
     * Falls back to false if isEngBuild throws NoSuchMethodError.
     */
    public static boolean DEBUGGABLE() {
        boolean result = false;
        try {
            result = isEngBuild();
        } catch(NoSuchMethodError e) {
            android.util.Log.v(MAIN_TAG, e.toString());
        }
        return result;
    }
    /**
     * True only when Build.TYPE is exactly "eng"; the type is logged on each call.
     */
    public static boolean isEngBuild() {
        android.util.Log.d(MAIN_TAG, "Build.Type : " + Build.TYPE);

        return Build.TYPE.equals("eng");
    }

}
