package com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth;

import android.bluetooth.BluetoothGatt;

/**
 * What the BluetoothGatt factory hands out.
 */
public interface BluetoothGattInterface {
    boolean monitorRssi(BluetoothGatt gatt, int lowRssi, int midRssi, int highRssi);
}
