/*
 * Lazily creates and caches one Bluetooth device implementation. The selibrary class is used when
 * FeatureUtil.supportSem() is true, and the sdllibrary class otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothDeviceInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth.BluetoothDeviceManager;

public class BluetoothDeviceFactory {
    private static BluetoothDeviceInterface mInterface = null;

    public static BluetoothDeviceInterface get() {
        // supportSem() runs only while mInterface is null. Afterwards get() simply returns the
        // stored object.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new BluetoothDeviceManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth.BluetoothDeviceManager();
            }
        }
        return mInterface;
    }
}
