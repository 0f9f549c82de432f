package com.samsung.android.hostmanager.connection;

/**
 * Told when the accessory (SAP) link to a wearable changes: status 1 when its socket is ready,
 * 0 when it is gone.
 */
public interface ISAPConnectionListener {
    void onSAPConnectionStatusChanged(String deviceAddress, int status);
}
