package com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth;

/**
 * What the BluetoothHeadset factory hands out (the factory itself holds the extra's name).
 */
public interface BluetoothHeadsetInterface {
}
