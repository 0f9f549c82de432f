/*
 * Asks the Bluetooth adapter for a proxy to the headset profile once, at construction, and keeps
 * that proxy in mHeadset while the profile service stays connected. The proxy arrives later
 * through a listener callback, so mHeadset is null right after construction. It stays null when
 * the phone has no adapter or the request throws SecurityException.
 */
package com.samsung.accessory.goproviders.sacallhandler.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

/** Keeps a proxy to the phone's Bluetooth headset profile while the call handler runs. */
public class SACallBluetoothManager {
    private static final String TAG = "SACallBluetoothManager";
    /**
     * Only the two listener callbacks set or clear this field; the constructor never assigns it
     * directly.
     */
    private BluetoothProfile mHeadset;

    public SACallBluetoothManager(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null) {
            Log.i(TAG, "no Bluetooth adapter");
            return;
        }
        try {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    Log.i(TAG, "headset profile connected");
                    mHeadset = proxy;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    mHeadset = null;
                }
            }, BluetoothProfile.HEADSET);
        } catch (SecurityException e) {
            Log.e(TAG, "getProfileProxy : " + e);
        }
    }
}
