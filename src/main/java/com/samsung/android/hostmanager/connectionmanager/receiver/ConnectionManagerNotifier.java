package com.samsung.android.hostmanager.connectionmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.provider.Settings;

/**
 * Carries the connection manager's "a wearable is connected" news to the host manager. The
 * connection manager sends ACTION_CONNECTION_INFO_NOTIFY (extras "address" and "name", limited to
 * this app); on receipt the address is recorded as the connected wearable's id
 * ("connected_wearable_id" in the plugin's settings).
 */
public class ConnectionManagerNotifier extends BroadcastReceiver {

    private static final String TAG = "ConnectionManagerNotifier";
    public static final String ACTION_CONNECTION_INFO_NOTIFY = "com.sec.android.service.connectionmanager.action.CONNECTION_INFO_NOTIFY";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_NAME = "name";

    public static void notifyConnectionDeviceInfo(Context context, String address, String name) {
        if (context == null || address == null) {
            return;
        }
        Intent intent = new Intent(ACTION_CONNECTION_INFO_NOTIFY);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_NAME, name);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_CONNECTION_INFO_NOTIFY.equals(intent.getAction())) {
            return;
        }
        String address = intent.getStringExtra(EXTRA_ADDRESS);
        Log.d(TAG, "connection info : " + intent.getStringExtra(EXTRA_NAME));
        if (address != null) {
            Settings.System.putString(context, "connected_wearable_id", address);
        }
    }
}
