package com.samsung.android.hostmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.pushService.PushService;

/**
 * Handles connectivity and battery broadcasts. A connected active network triggers push
 * registration when no registration id is stored, and battery status changes go to
 * AODGearBatteryManager when that manager reports the feature as supported.
 */
public class SystemStateReceiver extends BroadcastReceiver{
    public static final String TAG = SystemStateReceiver.class.getSimpleName();

    public SystemStateReceiver() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive() action : " + action);

        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network means there is no default network, so it is treated as
                // disconnected.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if (isConnected) {
                    registerAfterNetworkConnected();
                } else {
                    Log.d(TAG,"onReceive() Network is not connected.");
                }
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                if (AODGearBatteryManager.getInstance().isSupportFeature()) {
                    // BATTERY_STATUS_UNKNOWN is used when the broadcast has no status extra.
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    AODGearBatteryManager.getInstance().checkAndSendBatteryState(context, status);
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty registration id starts registration with the argument false. An existing id skips
     * registration, so repeated connectivity broadcasts register at most until an id is stored.
     */
    private void registerAfterNetworkConnected() {
        String regId = PushService.getRegistrationId();
        if(regId.isEmpty()) {
            Log.d("[PUSH]"+TAG, "registerAfterNetworkConnected() SPP case should request registration");
            PushService.RegisterAtThePushServiceIfRequired(false);
        } else {
            Log.d("[PUSH]"+TAG, "registerAfterNetworkConnected() regId already exists");
        }
    }
}
