package com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth;

import android.bluetooth.BluetoothGatt;

import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothGattInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

/**
 * Asks the platform to report RSSI crossings of the three levels (semMonitorRssi); false where it cannot.
 */
public class BluetoothGattManager implements BluetoothGattInterface {
    @Override
    public boolean monitorRssi(BluetoothGatt gatt, int lowRssi, int midRssi, int highRssi) {
        Object ret = ReflectUtil.callMethod(gatt, "semMonitorRssi", lowRssi, midRssi, highRssi);
        return ret instanceof Boolean && (Boolean) ret;
    }
}
