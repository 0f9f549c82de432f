/*
 * Handles eSIM notification actions by mapping each broadcast action string to a launch call in
 * eSIMUtil, passing the device id taken from the extras. Intents with no action or no extras are
 * ignored, and unknown actions are only logged. Two actions first wait for a host manager
 * connection through runWithHostManagerConnected and launch from inside a Runnable.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.gearoplugin.esim.android.EsimLog;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;

public class EsimNotificationActionReceiver extends BroadcastReceiver {
    private static final String TAG = EsimNotificationActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        EsimLog.i(TAG, "onReceive() - action : " + action + " / bundle : " + bundle);

        // Both are needed: the switch reads the action and every branch reads deviceid from the
        // bundle.
        if (action == null || bundle == null) {
            return;
        }

        // Logs every extra for diagnosis; bundle.get unparcels the bundle to read each value.
        for (String key : bundle.keySet()) {
            EsimLog.d(TAG, "bundle - key : " + key + " = " + bundle.get(key));
        }

        final Intent pintent;
        // Null when the extra is missing, and passed on unchanged to every launcher.
        final String deviceId = bundle.getString("deviceid", null);

        switch (action) {
        case "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.TURN_ON_NETWORK":
            final String profileId = bundle.getString("profile_id", null);
            // The popup gets a fresh Intent with the same action string; only deviceid and
            // profile_id are copied, and other extras are dropped.
            pintent = new Intent().setAction(action).putExtra("deviceid", deviceId)
                                .putExtra("profile_id", profileId);
            eSIMUtil.launchPopupActivity(ctx, pintent);
            break;
        case "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.RETRY_ACTIVATION":
            eSIMUtil.launchMobileNetworkActivity(ctx, deviceId, "setting", true);
            break;
        case "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.SHOW_PROFILES":
            eSIMUtil.checkLaunchProfileExistsActivity(ctx, deviceId);
            break;
        case "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.SHOW_ACTIVATING_MESSAGE":
            // Same popup launch as TURN_ON_NETWORK, but carrying only the device id.
            pintent = new Intent().setAction(action).putExtra("deviceid", deviceId);
            eSIMUtil.launchPopupActivity(ctx, pintent);
            break;
        case "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.SIM_CHANGED":
            eSIMUtil.launchMultiProfileSimChangeActivity(ctx, deviceId, "setting", true);
            break;
        case "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.GO_MOBILE_NETWORK":
            // Both the connection wait and the launch use the application context, captured once
            // in appCtx.
            final Context appCtx = ctx.getApplicationContext();
            eSIMUtil.runWithHostManagerConnected(appCtx, new Runnable() {
                @Override
                public void run() {
                    eSIMUtil.launchSelectMobileNetworkActivity(appCtx, deviceId, "setting");
                }
            });
            break;
        case "com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.REGISTER_ESIM_CHINA_APP":
            // Same flow as GO_MOBILE_NETWORK, but getApplicationContext is called again inside the
            // Runnable on the captured ctx.
            eSIMUtil.runWithHostManagerConnected(ctx.getApplicationContext(), new Runnable() {
                @Override
                public void run() {
                    eSIMUtil.launchSelectMobileNetworkActivity(ctx.getApplicationContext(),
                            deviceId, "setting");
                }
            });
            break;
        default:
            EsimLog.d(TAG, "onReceive() - no matched action : " + action);
            break;
        }
    }

}
