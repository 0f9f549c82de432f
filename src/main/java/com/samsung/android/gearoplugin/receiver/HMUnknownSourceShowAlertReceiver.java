/*
 * Turns the SHOW_UNKNOWN_SOURCE_ALERT broadcast into the UnknownSourceInstallDialog activity and
 * passes all the broadcast's extras along. Before launching, it looks up the package named by the
 * h_packageName extra and stops if that package can't be found or shares the user id
 * com.samsung.accessory.wmanager. Any other action, or a null intent, context or action, is only
 * logged.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.samsung.android.gearoplugin.commonui.UnknownSourceInstallDialog;
import com.samsung.android.gearoplugin.util.Log;

public class HMUnknownSourceShowAlertReceiver extends BroadcastReceiver {

    private static final String TAG = "PM:"
            + HMUnknownSourceShowAlertReceiver.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Unknown source show alert dialog request received");

        if (intent == null || context == null) {
            Log.d(TAG, "Received broadcast with invalid intent (null).");
            return;
        }

        String action = intent.getAction();

        if (action != null) {
            if (action.equals("com.samsung.android.gearoplugin.SHOW_UNKNOWN_SOURCE_ALERT")) {
                Log.d(TAG, "Showing Unknown source show alert dialog...");
                Intent UnknownsourceIntent = new Intent(context.getApplicationContext(), UnknownSourceInstallDialog.class);
                Bundle bundle = intent.getExtras();


                PackageManager androidPackageManager = context.getPackageManager();
                PackageInfo androidPackageInfo = null;
                try {
                    if(bundle != null) {
                        // GET_PERMISSIONS is requested, but only sharedUserId is read from the
                        // result.
                        androidPackageInfo = androidPackageManager.getPackageInfo(bundle.getString("h_packageName"), PackageManager.GET_PERMISSIONS);
                    }

                    // Calling equalsIgnoreCase on the literal tolerates a null sharedUserId, so
                    // packages without a shared user id go on to the dialog.
                    if(androidPackageInfo != null && "com.samsung.accessory.wmanager".equalsIgnoreCase(androidPackageInfo.sharedUserId)) {
                        Log.d(TAG, "HMUnknownSourceShowAlertReceiver : this packaged is a plugin or another manager app. don't remove!");
                        return;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "HMUnknownSourceShowAlertReceiver : app not found!");
                    return;
                }

                if (bundle != null) {
                    UnknownsourceIntent.putExtras(bundle);
                }
                // setFlags replaces any earlier flags; NEW_TASK is needed to start an activity
                // from the application context.
                UnknownsourceIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(UnknownsourceIntent);

            } else {
                Log.d(TAG, "Invalid action.");
            }
        } else {
            Log.d(TAG, "Action is null.");
        }
    }
}
