/*
 * Abstract view of a wearable's Bluetooth properties. The nested Builder creates the package's
 * ScmWearableDeviceImpl from an address alone, storing it in a Bundle under the same key that
 * ScmWearableDeviceImpl.getBTAddress reads.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

public abstract class ScmWearableDevice {
    /**
     * Package-private, so only classes in this package can extend it.
     */
    ScmWearableDevice() {
    }

    public abstract String getBTAddress();

    public abstract String getBTName();

    public abstract int getBTLinkFeature();

    public abstract BluetoothDevice getBTDevice();

    public abstract int getBTBondState();

    public abstract int getBTRSSI();

    public abstract int getBTCOD();

    public static class Builder {
        private String mAddress = null;

        public Builder setBTAddress(final String address) {
            mAddress = address;
            return this;
        }

        /**
         * Returns null instead of a device when no address was set or it is empty; every other
         * property is left out of the bundle.
         */
        public ScmWearableDevice build(){
            ScmWearableDeviceImpl instance = null;
            if ((mAddress != null) && (mAddress.length() > 0)) {
                final Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_STRING_ADDRESS", mAddress);
                instance = new ScmWearableDeviceImpl(bundle);
            }
            return instance;
        }
    }
}
