/*
 * Reacts to the device finishing boot, including the earlier locked boot stage, by sending a fixed
 * missed-call action as a broadcast.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SACallHandlerEventReceiver extends BroadcastReceiver {
    private static final String TAG = "EventReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(TAG, "callhandlerprovider ACTION_BOOT_COMPLETED");
            Intent eventIntent = new Intent("com.samsung.appcessory.callhandlerprovider.ACTION_SEND_MISSEDCALL_ACTION");
            // The broadcast is sticky, so a receiver registered after this point still gets the
            // last such intent.
            context.sendStickyBroadcast(eventIntent);
        }
    }
}
