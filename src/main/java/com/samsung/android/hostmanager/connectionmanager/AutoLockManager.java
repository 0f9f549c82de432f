package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

/**
 * Tells the phone's lock screen service (trusted device / smart lock) how far the watch is:
 * ACTION_OUT_OF_RANGE and ACTION_IN_RANGE carry the device (EXTRA_DEVICE); ACTION_AUTO_LOCK_SERVICE
 * says whether the watch may keep the phone unlocked (EXTRA_ENABLE). The broadcasts are limited to
 * the holders of PERMISSION. The RSSI levels a user set for a watch are kept per device.
 */
public class AutoLockManager {

    private static final String TAG = "AutoLockManager";
    public static final String ACTION_OUT_OF_RANGE = "com.samsung.android.hostmanager.action.AUTO_LOCK_OUT_OF_RANGE";
    public static final String ACTION_IN_RANGE = "com.samsung.android.hostmanager.action.AUTO_LOCK_IN_RANGE";
    public static final String ACTION_AUTO_LOCK_SERVICE = "com.samsung.android.hostmanager.action.AUTO_LOCK_SERVICE";
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_ENABLE = "enable";
    public static final String PERMISSION = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
    private static final String PREF_NAME = "cm_auto_lock_rssi";

    private AutoLockManager() {
    }

    public static void SendOutOfRangeAlert(ConnectionManager cm, BluetoothDevice device) {
        DLog.d_service(TAG, "SendOutOfRangeAlert");
        send(cm, new Intent(ACTION_OUT_OF_RANGE).putExtra(EXTRA_DEVICE, device));
    }

    /** device may be null (the alert did not name one). */
    public static void SendInRangeAlert(BluetoothDevice device) {
        DLog.d_service(TAG, "SendInRangeAlert");
        send(ConnectionManager.getContext(), new Intent(ACTION_IN_RANGE).putExtra(EXTRA_DEVICE, device));
    }

    public static void SendAutoLockServiceIntent(ConnectionManager cm, BluetoothDevice device, boolean enable) {
        DLog.d_service(TAG, "SendAutoLockServiceIntent " + enable);
        send(cm, new Intent(ACTION_AUTO_LOCK_SERVICE).putExtra(EXTRA_DEVICE, device).putExtra(EXTRA_ENABLE, enable));
    }

    /** Keeps the user's RSSI levels (minimum and middle) for the device. */
    public static void setManualRssi(ConnectionManager cm, BluetoothDevice device, int minRssi, int midRssi) {
        if (device == null) {
            return;
        }
        cm.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt(device.getAddress() + "_min", minRssi)
                .putInt(device.getAddress() + "_mid", midRssi)
                .apply();
    }

    private static void send(Context context, Intent intent) {
        if (context != null) {
            context.sendBroadcast(intent, PERMISSION);
        }
    }
}
