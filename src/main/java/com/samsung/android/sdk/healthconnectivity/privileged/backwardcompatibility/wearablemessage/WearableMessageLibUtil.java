/*
 * Looks up the installed health app's version code through the package manager, using the context
 * held in WearableMessageLibVariables.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

class WearableMessageLibUtil {
    private static final String TAG = "WMLibUtil";
    private static final String SHEALTH_PACKAGE = "com.sec.android.app.shealth";

    private WearableMessageLibUtil() {
    }

    /**
     * Version code of the installed health app, or -1 when there is no context or the app is not
     * installed.
     */
    static int getAppVersionCode() {
        Context context = WearableMessageLibVariables.getAppContext();
        // If setAppContext has not run, the context is null and -1 is returned before any package
        // lookup.
        if (context == null) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(SHEALTH_PACKAGE, 0);
            // getLongVersionCode packs versionCodeMajor into the high 32 bits, and the int cast
            // keeps only the low versionCode part.
            return (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] " + SHEALTH_PACKAGE + " is not installed");
            return -1;
        }
    }
}
