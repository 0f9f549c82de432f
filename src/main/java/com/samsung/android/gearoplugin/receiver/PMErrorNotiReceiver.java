/*
 * Opens PMErrorNotiActivity for any broadcast that has an action and copies all of its extras; the
 * action is only logged and does not change what happens.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.gearoplugin.pm.activity.PMErrorNotiActivity;
import com.samsung.android.gearoplugin.util.Log;

public class PMErrorNotiReceiver extends BroadcastReceiver {

    private static final String TAG = "PM:" + PMErrorNotiReceiver.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "PM Error show alert dialog request received.");

        if (intent == null || context == null) {
            Log.d(TAG, "Received broadcast with invalid intent (null).");
            return;
        }

        String action = intent.getAction();

        if (action != null) {
            Log.d(TAG, action);
            // A new intent is built instead of reusing the broadcast, so only the extras carry
            // over, not the action or data.
            Intent pmErrorNotiIntent = new Intent(context.getApplicationContext(), PMErrorNotiActivity.class);
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                pmErrorNotiIntent.putExtras(bundle);
            }
                // The activity is kept out of recents and starts in a new task, since the
                // application context has no task of its own.
                pmErrorNotiIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(pmErrorNotiIntent);
        } else {
                Log.d(TAG, "Action is null.");
            }
    }
}
