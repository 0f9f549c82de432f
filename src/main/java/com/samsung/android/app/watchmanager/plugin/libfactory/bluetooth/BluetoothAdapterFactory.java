/*
 * Returns one Bluetooth adapter implementation, created on first use and stored statically.
 * FeatureUtil.supportSem() being true selects the selibrary class; false selects the sdllibrary
 * one.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothAdapterInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth.BluetoothAdapterManager;

public class BluetoothAdapterFactory {
    private static BluetoothAdapterInterface mInterface = null;

    public static BluetoothAdapterInterface get() {
        // The null check makes construction happen only once. The same object is then returned to
        // every caller.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new BluetoothAdapterManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth.BluetoothAdapterManager();
            }
        }
        return mInterface;
    }
}
