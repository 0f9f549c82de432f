/*
 * Gates debug logging behind one static flag that init sets once from two checks. The flag is set
 * when the reminder app's versionCode is below FIRST_RELEASE_VERSION_END_USER, or when a
 * Samsung-branded device reports the SEM feature, SEM_INT is at least 2402 and semIsProductDev
 * returns true. Until init runs the flag stays false, so every wrapper drops its message.
 */
package com.samsung.accessory.saproviders.sareminder.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import java.util.Locale;

public class SADevLog {

    private static final String MODEL_SAMSUNG = "samsung";
    private static final String MODEL_GOOGLE = "google";
    private static final String TAG = "SADevLog";

    /**
     * Compared against the installed reminder app's versionCode; 120100999 enables logging,
     * 120101000 does not.
     */
    public static final int FIRST_RELEASE_VERSION_END_USER = 120101000;
    private static boolean IS_DEBUG_LOG_ENABLED = false;

    /**
     * Brand decides first: "samsung" gives true, and "google" gives false even if the manufacturer
     * is Samsung; any other brand falls back to the manufacturer. Both are lowercased with
     * Locale.ENGLISH, so "Samsung" matches.
     */
    private static boolean isSamsungDevice() {
        String brand = Build.BRAND.toLowerCase(Locale.ENGLISH);
        String manufacture = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);

        if (MODEL_SAMSUNG.equals(brand)) {
            return true;
        } else if (MODEL_GOOGLE.equals(brand)) {
            return false;
        } else{
            return MODEL_SAMSUNG.equals(manufacture);
        }
    }

    public static void init(Context context) {
        // Becomes true only through the version check below.
        boolean sOID = false;
        boolean isProductDeveloper = false;

        PackageManager pkgManager = context.getPackageManager();
        try {
            final PackageInfo pInfo = pkgManager.getPackageInfo(
                    "com.samsung.android.app.reminder", 0);
            // Versions before the first end-user release enable debug logging
            if (pInfo.versionCode < FIRST_RELEASE_VERSION_END_USER) {
                sOID = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            SALog.e(TAG, "getSyncSupportedStatus - NameNotFoundException :"
                    + e.getMessage());
        }
        // The && short-circuit means Build.VERSION.SEM_INT and Debug.semIsProductDev are only
        // reached on Samsung devices that report the SEM feature. Both are hidden vendor members
        // of platform classes, so they are read by reflection.
        if (isSamsungDevice() && isSemAPI(pkgManager)
                && getSemInt() >= 2402) {

            isProductDeveloper = semIsProductDev();
        }
        // Either source alone is enough; with both false, all wrappers below are silent.
        IS_DEBUG_LOG_ENABLED = sOID || isProductDeveloper;

    }

    /**
     * Any exception from the feature query counts as the feature being absent.
     */
    private static boolean isSemAPI(PackageManager packageManager) {
        SALog.d(TAG, "checkSupportSemAPI");
        boolean semAvailable = false;
        try {
            if (packageManager
                    .hasSystemFeature("com.samsung.feature.samsung_experience_mobile")) {
                semAvailable = true;
                SALog.d(TAG, "semAvailable set as true ");
            } else {
                semAvailable = false;
            }
        } catch (Exception e) {
            semAvailable = false;
            SALog.d(TAG, "semAvailable set as false, e:"+e.getMessage());
        }
        return semAvailable;
    }

    public static void v(String tag, String msg) {
        if (IS_DEBUG_LOG_ENABLED) {
            SALog.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (IS_DEBUG_LOG_ENABLED) {
            SALog.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (IS_DEBUG_LOG_ENABLED) {
            SALog.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (IS_DEBUG_LOG_ENABLED) {
            SALog.e(tag, msg);
        }
    }

    /**
     * Logs at error level through SALog.e rather than a separate wtf level.
     */
    public static void wtf(String tag, String msg) {
        if (IS_DEBUG_LOG_ENABLED) {
            SALog.e(tag, msg);
        }
    }


    /**
     * Returns 0 on any reflection failure, so the >= 2402 test in init fails on devices without
     * the field.
     */
    private static int getSemInt() {
        try {
            return Build.VERSION.class.getField("SEM_INT").getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean semIsProductDev() {
        try {
            // A missing method, a failed invoke or a null result unboxed on return all end up in
            // the catch and yield false.
            return (Boolean) Debug.class.getMethod("semIsProductDev").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }
}
