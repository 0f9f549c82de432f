package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;

/**
 * An LE scan callback that knows which wearable the scan is looking for, so a failed scan (which
 * carries no device) can still be reported for it.
 */
public abstract class GearScanCallback extends ScanCallback {

    public abstract BluetoothDevice getTargetDevice();

    public abstract void setTargetAddress(BluetoothDevice bluetoothDevice);
}
