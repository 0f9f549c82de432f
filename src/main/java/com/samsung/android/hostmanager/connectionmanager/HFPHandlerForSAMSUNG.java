package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;

/**
 * The HFP handler used on phones with the vendor Bluetooth LE extensions. It also tells whether
 * the headset link of a device is allowed (priority on). Apps cannot read the platform's
 * per-device connection policy, whose default for a bonded device is "allowed", so a bonded
 * device counts as priority on.
 */
public class HFPHandlerForSAMSUNG extends HFPHandler {

    public HFPHandlerForSAMSUNG(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    public boolean isPriorityOn(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }
}
