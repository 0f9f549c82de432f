/*
 * Opens ForceWifiDirectInstallDialog when the matching action arrives. Null intent, null context,
 * null action and other actions are only logged.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.gearoplugin.pm.activity.ForceWifiDirectInstallDialog;
import com.samsung.android.gearoplugin.util.Log;

public class WifiDirectNotiReceiver extends BroadcastReceiver {

    private static final String TAG = "PM:" + WifiDirectNotiReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"Force WIFI direct install show alert dialog request received");

        // The null checks come first because both objects are dereferenced below.
        if (intent == null || context == null) {
            Log.d(TAG,"Received broadcast with invalid intent (null).");
            return;
        }

        String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.samsung.android.gearoplugin.SHOW_FORCE_WIFI_DIRECT_INSTALL_DIALOG")) {
                Log.d(TAG,"Show WIFI direct app install alert dialog...");

                Intent showAlertIntent =  new Intent(context.getApplicationContext(), ForceWifiDirectInstallDialog.class);

                // Every incoming extra is forwarded to the dialog; the bundle is null-checked
                // because an intent with no extras returns null here.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    showAlertIntent.putExtras(bundle);
                }
                // NEW_TASK is required to start an activity from a receiver, and
                // EXCLUDE_FROM_RECENTS keeps the dialog out of the recent-apps list.
                showAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.getApplicationContext().startActivity(showAlertIntent);
            } else {
                Log.d(TAG,"Invalid action.");
            }
        } else {
            Log.d(TAG,"Action is null.");
        }
    }
}
