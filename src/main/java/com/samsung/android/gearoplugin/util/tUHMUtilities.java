/*
 * Launches the activity of the package named by HostManagerApplication.getTuhmPackageName(),
 * passing the connection status and marking the launch as coming from the plugin. Both public
 * methods build the same base intent through getstartUHMIntent, and the update path adds one extra
 * before starting it. A missing target activity is caught and only logged, so callers get no
 * signal that nothing started.
 */
package com.samsung.android.gearoplugin.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.gearoplugin.HostManagerApplication;

public abstract class tUHMUtilities {
    private static String TAG = tUHMUtilities.class.getSimpleName();

    /**
     * start UHM
     * @param context : context
     * @param bConn   : connection status passed to UHM
     */
    public static void startNewDeviceActivity(Context context, boolean bConn) {
        Log.i(TAG, "startNewDeviceActivity(" + bConn + ")");

        // A new intent is built on every call, so the update extra added by
        // startUpdateModuleActivity never carries over to this launch.
        Intent intent = getstartUHMIntent(bConn);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "can not find activity, intent[" + intent + "]");
        }
    }

    /**
     * Start Connection Manager Module Update
     * @param context : context
     * @param bConn   : connection status passed to UHM
     */
    public static void startUpdateModuleActivity(Context context, boolean bConn) {
        Log.i(TAG, "startUpdateModuleActivity(" + bConn + ")");

        Intent intent = getstartUHMIntent(bConn);
        // Only this path sets isFromUpdateNotification to true; otherwise its intent matches the
        // new-device launch.
        intent.putExtra("isFromUpdateNotification", true);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.e(TAG, "can not find activity, intent[" + intent + "]");
        }
    }

    private static Intent getstartUHMIntent(boolean bConn) {
        Intent intent = new Intent();
        intent.setPackage(HostManagerApplication.getTuhmPackageName());

        intent.putExtra("connstatus", bConn);
        intent.putExtra("isFromPlugin", true);
        // FLAG_ACTIVITY_NEW_TASK is needed because callers may pass a non-Activity Context, and
        // Android does not start an activity from such a context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
