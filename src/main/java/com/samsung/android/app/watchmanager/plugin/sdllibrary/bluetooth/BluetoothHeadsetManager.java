package com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth;

import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothHeadsetInterface;

/**
 * Headset calls of this library (none are used yet).
 */
public class BluetoothHeadsetManager implements BluetoothHeadsetInterface {
}
