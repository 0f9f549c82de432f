/*
 * Supplies one cached headset implementation, built on the first get() as the selibrary class when
 * FeatureUtil.supportSem() is true and the sdllibrary class otherwise. It also exposes a public
 * key string.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothHeadsetInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth.BluetoothHeadsetManager;

public class BluetoothHeadsetFactory {
    /**
     * A public constant that callers can reference by name. get() does not read it.
     */
    public static final String SEM_EXTRA_DISCONNECT_CALLING_PACKAGE_NAME = "com.samsung.bt.hfp.intent.extra.DISCONNECT_CALLING_PACKAGE_NAME";
    private static BluetoothHeadsetInterface mInterface = null;

    public static BluetoothHeadsetInterface get() {
        // Construction happens only while the field is null. Every later call returns the same
        // object.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new BluetoothHeadsetManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth.BluetoothHeadsetManager();
            }
        }
        return mInterface;
    }
}
