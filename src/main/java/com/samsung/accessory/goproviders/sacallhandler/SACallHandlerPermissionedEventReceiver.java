/*
 * Relays one broadcast: when an intent with the phone's ACTION_RAD_POPUP action arrives, it sends
 * a new broadcast with the provider's own ACTION_RAD_POPUP action, and any other action is
 * ignored.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SACallHandlerPermissionedEventReceiver extends BroadcastReceiver {

    private static final String TAG = "SACallHandlerPermissionedEventReceiver";
    public static final String ACTION_RAD_POPUP = "com.android.phone.ACTION_RAD_POPUP";
    public static final String ACTION_PROVIDER_RAD_POPUP = "com.samsung.appcessory.callhandlerprovider.ACTION_RAD_POPUP";

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constant, so an intent with a null action simply fails the check
        // instead of throwing.
        if (ACTION_RAD_POPUP.equals(intent.getAction())) {
            Log.d(TAG, "CallBroadcastReceiver ACTION_RAD_POPUP");

            // No extras from the incoming intent are copied, so receivers get only the action.
            Intent radPopupIntent = new Intent(ACTION_PROVIDER_RAD_POPUP);
            context.sendBroadcast(radPopupIntent);
        }
    }
}
