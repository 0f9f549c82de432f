/*
 * Hands out one Bluetooth UUID implementation, created on first request and cached statically.
 * FeatureUtil.supportSem() chooses between the selibrary class and the sdllibrary class.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothUuidInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth.BluetoothUuidManager;

public class BluetoothUuidFactory {
    private static BluetoothUuidInterface mInterface = null;

    public static BluetoothUuidInterface get() {
        // The branch runs once. After that, supportSem() is no longer checked and the stored
        // instance is returned.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new BluetoothUuidManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth.BluetoothUuidManager();
            }
        }
        return mInterface;
    }
}
