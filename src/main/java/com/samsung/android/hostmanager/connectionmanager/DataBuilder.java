package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;

/**
 * Facts about the phone's own Bluetooth controller.
 */
public class DataBuilder {

    public static final int BLUETOOTH_VER_UNKNOWN = 0;
    public static final int BLUETOOTH_VER_40 = 4;
    public static final int BLUETOOTH_VER_41 = 5;

    private DataBuilder() {
    }

    /**
     * BLUETOOTH_VER_41 when the controller can advertise several LE sets at once (a 4.1
     * feature), BLUETOOTH_VER_40 for other adapters, BLUETOOTH_VER_UNKNOWN without Bluetooth.
     */
    public static int getLocalBluetoothVersion() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return BLUETOOTH_VER_UNKNOWN;
        }
        try {
            return adapter.isMultipleAdvertisementSupported() ? BLUETOOTH_VER_41 : BLUETOOTH_VER_40;
        } catch (RuntimeException e) {
            return BLUETOOTH_VER_40;
        }
    }
}
