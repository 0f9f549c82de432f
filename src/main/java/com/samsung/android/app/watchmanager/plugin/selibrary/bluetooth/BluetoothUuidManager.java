package com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth;

/**
 * The vendor library has no own variant of this; the reflected one of the sdllibrary serves.
 */
public class BluetoothUuidManager extends com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth.BluetoothUuidManager {
}
