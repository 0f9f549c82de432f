/*
 * Keeps one GATT implementation in a static field, built on the first get().
 * FeatureUtil.supportSem() picks the selibrary class when true and the sdllibrary class when
 * false.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothGattInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth.BluetoothGattManager;

public class BluetoothGattFactory {
    private static BluetoothGattInterface mInterface = null;

    public static BluetoothGattInterface get() {
        // Once assigned, the field is never cleared here, so every later call shares this
        // instance.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new BluetoothGattManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth.BluetoothGattManager();
            }
        }
        return mInterface;
    }
}
