package com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * What the BluetoothAdapter factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface BluetoothAdapterInterface {
    boolean isBLEAutoconnectSupport(BluetoothAdapter mBluetoothAdapter) throws NoSuchMethodException;

    int getConnectionState(BluetoothAdapter mBluetoothAdapter) throws NoSuchMethodException;

    boolean configHciSnoopLogForExternal(BluetoothAdapter mBluetoothAdapter, boolean enabled) throws NoSuchMethodException;

    boolean setConnectionScanParameter(BluetoothAdapter mBluetoothAdapter, int scan_interval, int scan_window) throws NoSuchMethodException;

    void clearAutoConnDevice(BluetoothAdapter mBluetoothAdapter);

    boolean shutdown(BluetoothAdapter mBluetoothAdapter) throws NoSuchMethodException;

    String getLEAddress(BluetoothAdapter mBluetoothAdapter);
}
