/*
 * Answers API-level and runtime-permission questions for the message code. The version flags are
 * computed once in the static initializer from Build.VERSION.SDK_INT. Permission results are
 * cached in a shared Hashtable keyed by permission name. The hasX methods return true only when
 * every permission in their fixed set is granted, and the getMissingX methods return the ungranted
 * subset in array order for SAMessagePermissionCheck to list. Below API 23 every permission counts
 * as granted.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Build.VERSION_CODES;

import com.samsung.accessory.saproviders.SAProvidersApp;

import java.util.ArrayList;
import java.util.Hashtable;

public class SAOsUtil {
    private static boolean sIsAtLeastICS_MR1;
    private static boolean sIsAtLeastJB;
    private static boolean sIsAtLeastJB_MR1;
    private static boolean sIsAtLeastJB_MR2;
    private static boolean sIsAtLeastKLP;
    private static boolean sIsAtLeastL;
    private static boolean sIsAtLeastL_MR1;
    private static boolean sIsAtLeastM;
    /**
     * Maps a permission name to its last checkSelfPermission status; hasPermission adds entries
     * and nothing here removes them.
     */
    private static Hashtable<String, Integer> sPermissions;

    private static String[] sRequiredSMSReadPermissions = {
            Manifest.permission.READ_SMS,
    };

    /**
     * Both permissions must be granted for hasMessageSyncPermissions to return true.
     */
    private static String[] sRequiredMessageSyncPermissions = {
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS,
    };


    private static String[] sRequiredContactPermissions = {
            Manifest.permission.READ_CONTACTS,
    };

    private static String[] sRequiredCallLogPermissions = {
            Manifest.permission.WRITE_CALL_LOG,
    };

    static {
        int apiLevel = getApiVersion();
        SAOsUtil.sIsAtLeastICS_MR1 = apiLevel >= VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
        SAOsUtil.sIsAtLeastJB = apiLevel >= VERSION_CODES.JELLY_BEAN;
        SAOsUtil.sIsAtLeastJB_MR1 = apiLevel >= VERSION_CODES.JELLY_BEAN_MR1;
        SAOsUtil.sIsAtLeastJB_MR2 = apiLevel >= VERSION_CODES.JELLY_BEAN_MR2;
        SAOsUtil.sIsAtLeastKLP = apiLevel >= VERSION_CODES.KITKAT;
        SAOsUtil.sIsAtLeastL = apiLevel >= VERSION_CODES.LOLLIPOP;
        // 22 is the API level of LOLLIPOP_MR1.
        SAOsUtil.sIsAtLeastL_MR1 = apiLevel >= 22;
        SAOsUtil.sIsAtLeastM = apiLevel >= VERSION_CODES.M;
        SAOsUtil.sPermissions = new Hashtable<String, Integer>();
    }

    public static boolean isAtLeastICS_MR1() {
        return sIsAtLeastICS_MR1;
    }

    public static boolean isAtLeastJB() {
        return sIsAtLeastJB;
    }

    public static boolean isAtLeastJB_MR1() {
        return sIsAtLeastJB_MR1;
    }

    public static boolean isAtLeastJB_MR2() {
        return sIsAtLeastJB_MR2;
    }

    public static boolean isAtLeastKLP() {
        return sIsAtLeastKLP;
    }

    public static boolean isAtLeastL() {
        return sIsAtLeastL;
    }

    public static boolean isAtLeastL_MR1() {
        return sIsAtLeastL_MR1;
    }

    public static boolean isAtLeastM() {
        return sIsAtLeastM;
    }

    public static int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * A cached GRANTED status is returned without asking the system again, while an absent or
     * DENIED entry is rechecked on every call, so a grant given later is noticed on the next call.
     * On API 23 and above this needs SAProvidersApp.getContext() to return a usable context.
     */
    public static boolean hasPermission(String permission) {
        boolean granted = false;
        if (SAOsUtil.isAtLeastM()) {
            int status = 0;
            if (!sPermissions.containsKey(permission) ||
                    sPermissions.get(permission) == PackageManager.PERMISSION_DENIED) {
                Context context = SAProvidersApp.getContext();
                status = context.checkSelfPermission(permission);
                sPermissions.put(permission, status);
            }
            // Reads back through the cache so the freshly checked and the cached paths share one
            // comparison.
            granted = sPermissions.get(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            granted = true;
        }
        return granted;
    }

    /**
     * Stops at the first missing permission; an empty array returns true.
     */
    public static boolean hasPermissions(String[] permissions) {
        boolean granted = false;
        for (String permission : permissions) {
            if (!SAOsUtil.hasPermission(permission)) {
                return granted;
            }
        }
        granted = true;
        return granted;
    }

    public static boolean hasSMSReadPermissions() {
        return SAOsUtil.hasPermissions(sRequiredSMSReadPermissions);
    }

    public static boolean hasMessageSyncPermissions() {
        return SAOsUtil.hasPermissions(sRequiredMessageSyncPermissions);
    }

    public static boolean hasContactPermission() {
        return SAOsUtil.hasPermissions(sRequiredContactPermissions);
    }

    public static boolean hasCallLogPermission() {
        return SAOsUtil.hasPermissions(sRequiredCallLogPermissions);
    }

    /**
     * Collects every ungranted permission in input order. With READ_SMS granted and READ_CONTACTS
     * denied, the sync set yields {READ_CONTACTS}, and a fully granted set yields an empty array.
     */
    public static String[] getMissingPermissions(String[] permissions) {
        ArrayList<String> missingPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            if (!SAOsUtil.hasPermission(permission)) {
                missingPermissions.add(permission);
            }
        }
        String[] array = new String[missingPermissions.size()];
        missingPermissions.toArray(array);
        return array;
    }

    public static String[] getMissingSMSReadPermission() {
        return SAOsUtil.getMissingPermissions(sRequiredSMSReadPermissions);
    }

    public static String[] getMissingContactPermission() {
        return SAOsUtil.getMissingPermissions(sRequiredContactPermissions);
    }

    public static String[] getMissingCallLogPermission() {
        return SAOsUtil.getMissingPermissions(sRequiredCallLogPermissions);
    }

    /**
     * Checks READ_PHONE_STATE alone, through the same cache and the same pre-M rule.
     */
    public static boolean hasPhonePermission() {
        return SAOsUtil.hasPermission(Manifest.permission.READ_PHONE_STATE);
    }

}
