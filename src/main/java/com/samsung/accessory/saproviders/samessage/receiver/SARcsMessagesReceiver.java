/*
 * Turns every broadcast it receives, whatever its action, into an immediate ACTION_DATA_CHANGED
 * start of SATelephonyChangedService, without the one-second debounce that SAOtherIntentReceiver
 * applies.
 */
package com.samsung.accessory.saproviders.samessage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SATelephonyChangedService;
import com.samsung.accessory.saproviders.samessage.sync.SATelephonyChangedServiceHandler;

public class SARcsMessagesReceiver extends BroadcastReceiver {
    private static final String TAG = "GM/RcsMessagesReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent.getAction());

        // A fresh intent is built, so none of the received action or extras reach the service; the
        // received action appears only in the log line above.
        Intent startIntent = new Intent();
        startIntent.setAction(SAOtherIntentReceiver.ACTION_DATA_CHANGED);
        startIntent.setClass(context, SATelephonyChangedService.class);
        SATelephonyChangedServiceHandler.beginStartingService(context, startIntent);
    }
}
