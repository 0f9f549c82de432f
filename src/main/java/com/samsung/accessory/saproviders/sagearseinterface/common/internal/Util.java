package com.samsung.accessory.saproviders.sagearseinterface.common.internal;

import android.content.Context;

/**
 * Helpers of the secure-element bridge.
 */
public class Util {

    /**
     * The package of the binder caller: the caller's claimed name when the uid owns it, else the
     * uid's first package, else null.
     */
    public static String getPackageNameFromCallingUid(Context context, int uid, String callerPkgName) {
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages == null || packages.length == 0) {
            return null;
        }
        if (callerPkgName != null) {
            for (String pkg : packages) {
                if (callerPkgName.equals(pkg)) {
                    return pkg;
                }
            }
        }
        return packages[0];
    }

    /** Logging under the bridge's own prefix. */
    public static class Log {
        private static final String PREFIX = "GearSEIF/";

        public static void v(String tag, String msg) {
            android.util.Log.v(PREFIX + tag, msg);
        }

        public static void d(String tag, String msg) {
            android.util.Log.d(PREFIX + tag, msg);
        }

        public static void i(String tag, String msg) {
            android.util.Log.i(PREFIX + tag, msg);
        }

        public static void w(String tag, String msg) {
            android.util.Log.w(PREFIX + tag, msg);
        }

        public static void e(String tag, String msg) {
            android.util.Log.e(PREFIX + tag, msg);
        }
    }
}
