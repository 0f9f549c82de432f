/*
 * Deletes the cached notification icon file of a package when the platform reports that package
 * removed. The file path comes from INotificationListAdapter.NotiUtils.getAppIconName, keyed by
 * package name and user id; a file that doesn't exist is skipped, and the result of the delete is
 * only logged.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.gearoplugin.activity.notification.INotificationListAdapter;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.notification.util.Utils;

import java.io.File;

public class GearoPluginReceiver extends BroadcastReceiver {

    private static final String TAG = GearoPluginReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (action != null && action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String pkg = uri.getSchemeSpecificPart();
                    Log.i(TAG, "onReceive ACTION_PACKAGE_REMOVED called pkg :" + pkg);

                    // The user id stays 0 unless Utils.isSamsungDevice() passes, and EXTRA_UID
                    // falls back to 0 when absent, so both paths can produce 0.
                    int userId = 0;
                    if (Utils.isSamsungDevice()) {
                        userId = intent.getIntExtra(Intent.EXTRA_UID, 0);
                    }

                    String pathName = INotificationListAdapter.NotiUtils.getAppIconName(context, pkg, userId);
                    File appIconFile = new File(pathName);
                    if (appIconFile != null && appIconFile.exists()) {
                        boolean result = appIconFile.delete();
                        Log.d(TAG, "Cache file delete result : " + result);
                    }
                }
            }
        }
    }


}
