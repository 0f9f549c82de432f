package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket;

/**
 * Client side of the two-way wearable comm socket.
 */
public interface IWearableClientSocket {
    int open();

    int sendData(byte[] data);

    void close();

    int getSocketType();

    int getSocketId();

    long getNonce();

    int getSocketStatus();
}
