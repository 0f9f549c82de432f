/*
 * Checks whether the com.samsung.android.voc package is installed and whether its version code is
 * at least 170001000.
 */
package com.samsung.android.gearoplugin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;

public final class SamsungMemberAppUtil {
    private static final String PKG_NAME = "com.samsung.android.voc";

    public static boolean isInstalled(Context context) {
        return Utilities.isPackageInstalled(context, PKG_NAME);
    }

    public static boolean isSupportedVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PKG_NAME, 0);

            // A missing package throws NameNotFoundException, which is swallowed so the method
            // returns false, as it does for any lower version code.
            return packageInfo.versionCode >= 170001000;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return false;
    }
}
