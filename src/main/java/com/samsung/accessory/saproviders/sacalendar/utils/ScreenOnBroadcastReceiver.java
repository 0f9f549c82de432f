package com.samsung.accessory.saproviders.sacalendar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while the screen is woken for an event opened from the watch: once the screen is
 * on, dismisses the keyguard and unregisters itself.
 */
public class ScreenOnBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenOnBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            Log.d(TAG, "ACTION_SCREEN_ON");
            CommonUtils.dismissKeyguard(context);
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
