package com.samsung.android.hostmanager.connection;

import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;

/**
 * The socket side of the wearable connection manager, as the accessory provider service sees it:
 * it hands over each new socket and reports the link status.
 */
public interface IWSocketManager {
    /** The address must be a Bluetooth address. */
    void addWearableSocket(String deviceAddress, HMSAPSASocket socket) throws InvalidBTAddressException;

    HMSAPSASocket getSASocket(String deviceAddress);

    void broadcastSAPConnectionStatus(String deviceAddress, int status);

    void setScsPreference(ScmWearableDevice scmDevice, boolean connectionSettingEnabled);
}
