/*
 * Converts between Bluetooth addresses, BluetoothDevice objects and item Bundles that use fixed
 * string keys. convertToItemBundle fills the address, name, bond state, a null link-feature entry
 * and the device itself. convertToBluetoothDevice reverses this: it prefers the embedded device
 * and falls back to looking up the stored address. Each method logs a warning and returns null
 * instead of throwing when its input cannot be resolved.
 */
package com.samsung.android.hostmanager.connectionmanager.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public class DeviceConverter {
    private static final String TAG = "WifiP2pHandler";

    /**
     * Returns a device only when a default adapter exists and the address passes the platform
     * format check (for example "00:11:22:AA:BB:CC", with upper-case hex). A null address, a
     * malformed one or a missing adapter gives null.
     */
    public static BluetoothDevice getBluetoothDevice(final String address) {
        BluetoothDevice device = null;

        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            DLog.w_service(TAG, "Bluetooth adapter is null");
        } else if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            device = btAdapter.getRemoteDevice(address);
        } else {
            DLog.w_service(TAG, "Address is not correctly");
        }

        return device;
    }

    /**
     * The address and the device parcelable are always stored. The name and bond state depend on
     * whether Bluetooth is enabled.
     */
    public static Bundle convertToItemBundle(final BluetoothDevice device) {
        Bundle itemBudle = null;

        if (device == null) {
            DLog.w_service(TAG, "device is null");
        } else {
            itemBudle = new Bundle();
            itemBudle.putString("BUNDLE_STRING_ADDRESS", device.getAddress());

            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean isBTOn = false;
            if (btAdapter != null) {
                isBTOn = btAdapter.isEnabled();
            }

            // The name and bond state are only read while the adapter is enabled. Otherwise the
            // placeholders "" and "NONE" are stored.
            if (isBTOn) {
                itemBudle.putString("BUNDLE_STRING_NAME", device.getName());

                // A bond state other than the three platform constants leaves the bond-state key
                // unset.
                switch (device.getBondState()) {
                case BluetoothDevice.BOND_NONE:
                    itemBudle.putString("BUNDLE_STRING_BONDSTATE", "NONE");
                    break;
                case BluetoothDevice.BOND_BONDING:
                    itemBudle.putString("BUNDLE_STRING_BONDSTATE", "BONDING");
                    break;
                case BluetoothDevice.BOND_BONDED:
                    itemBudle.putString("BUNDLE_STRING_BONDSTATE", "BONDED");
                    break;
                }
            } else {
                itemBudle.putString("BUNDLE_STRING_NAME", "");
                itemBudle.putString("BUNDLE_STRING_BONDSTATE", "NONE");
            }

            // The link-feature key is present but always null.
            itemBudle.putString("BUNDLE_STRING_LINKFEATURE", null);
            itemBudle.putParcelable("BUNDLE_PARCELABLE_BLUETOOTHDEVICE",
                    device);
        }

        return itemBudle;
    }

    /**
     * Chains the address lookup with the device conversion, so an invalid address or a missing
     * adapter yields null.
     */
    public static Bundle convertToItemBundle(final String address) {
        Bundle itemBundle = null;

        final BluetoothDevice device = getBluetoothDevice(address);
        if (device == null) {
            DLog.w_service(TAG, "device is null");
        } else {
            itemBundle = convertToItemBundle(device);
        }

        return itemBundle;
    }

    /**
     * A null bundle yields null. A bundle without the parcelable is resolved through its address
     * key, which may still give null.
     */
    public static BluetoothDevice convertToBluetoothDevice(final Bundle itemBundle) {
        BluetoothDevice device = null;

        if (itemBundle == null) {
            // pass
        } else {
            device = itemBundle.getParcelable("BUNDLE_PARCELABLE_BLUETOOTHDEVICE");

            if (device == null) {
                final String address = itemBundle
                        .getString("BUNDLE_STRING_ADDRESS");
                device = getBluetoothDevice(address);
            }
        }

        return device;
    }
}
