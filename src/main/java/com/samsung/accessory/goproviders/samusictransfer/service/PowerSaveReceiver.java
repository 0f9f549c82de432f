/*
 * Listens for one broadcast action; when it arrives, cancels the running transfer through
 * ServiceSendUtils and sends a samusictransfer_FINISHED broadcast, while every other action is
 * only logged.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class PowerSaveReceiver extends BroadcastReceiver {
    private static final String TAG = "PowerSaveReceiver";
    private static final String UPSMODE_OFF = "com.samsung.android.gearoplugin.wearable.upsmode";


    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        iLog.d(TAG, "onReceive action: " + action);
        // The constant comes first so a null action simply fails the comparison.
        if (UPSMODE_OFF.equals(action)) {
            // cancel the transfer and announce that it has finished
            ServiceSendUtils.cancel(context);
            Intent i = new Intent("samusictransfer_FINISHED");
            BroadcastHelper.sendBroadcast(context, i);
        }
    }
}
