/*
 * Reads debug switches for the notification code. One switch is a marker folder at the top of
 * external storage, checked on every call. The other two are system properties, consulted only
 * when Utils.isEngBin() is true; otherwise the getters return their "not set" value at once.
 */
package com.samsung.android.hostmanager.notification.util;

import android.os.Environment;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

import java.io.File;

public class DebugUtil {

    private static final String TAG = "DebugUtil";

    /**
     * Resolved once when the class is initialized, so a later change of the storage path is not
     * seen.
     */
    private static final String EXT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String DEBUG_NS_FOLDER = "gm_ns_list_logging";

    /**
     * Scans only the top level of external storage and matches the name case-insensitively; any
     * entry with that name, file or folder, turns the mode on. An unreadable folder makes
     * listFiles return null and yields false.
     */
    public static boolean isLoggingMode4NS() {
        NSLog.d(TAG, "isLoggingMode4NS()");

        boolean bIsTestMode = false;
        File rootFolder = new File(EXT_FOLDER);
        File[] files = rootFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(DEBUG_NS_FOLDER)) {
                    bIsTestMode = true;
                    break;
                }
            }
        }

        NSLog.d(TAG, "isLoggingMode4NS() = " + bIsTestMode);
        return bIsTestMode;
    }

    /**
     * Returns 1 for "1", 0 for "0", and -1 for a missing, empty or other value, or when the binary
     * is not an eng build.
     */
    public static int getPropIsOOBE() {
        int ret = -1;
        if (!Utils.isEngBin()) {
            return -1;
        }
        String strRet = SystemPropertyFactory.getAndroidSystemProperty().get("gm.test.noti.oobe");
        NSLog.d(TAG, "getIsOOBEwithProperty : " + strRet);
        if (strRet != null && !strRet.isEmpty()) {
            if (strRet.equalsIgnoreCase("1")) {
                ret = 1;
            } else if (strRet.equalsIgnoreCase("0")) {
                ret = 0;
            } else {
                ret = -1;
            }
        }

        return ret;
    }

    /**
     * Keeps the property only if it has two or more characters: "AB" is returned, "A" or "" gives
     * null.
     */
    public static String getPropGearCSC() {
        String ret = null;
        if (!Utils.isEngBin()) {
            return null;
        }

        String strRet = SystemPropertyFactory.getAndroidSystemProperty().get("gm.test.noti.gearcsc");
        NSLog.d(TAG, "getGearCSCwithProperty : " + strRet);
        if (strRet != null && !strRet.isEmpty()) {
            if (strRet.length() >= 2) {
                ret = strRet;
            } else {
                ret = null;
            }
        } else {
            ret = null;
        }
        return ret;
    }
}
