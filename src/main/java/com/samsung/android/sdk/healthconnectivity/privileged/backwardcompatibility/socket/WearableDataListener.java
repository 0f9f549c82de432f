package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket;

/**
 * Events of a wearable comm socket: connection result, received data and disconnection.
 */
public interface WearableDataListener {
    void onConnectionSuccess(int socketId);

    void onConnectionFailed(int errorCode, int socketId);

    void onDataReceived(byte[] data, int length, int socketId);

    void onSocketDisconnected(int errorCode, int socketId);
}
