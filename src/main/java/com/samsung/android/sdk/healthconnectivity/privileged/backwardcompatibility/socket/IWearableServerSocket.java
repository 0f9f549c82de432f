package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket;

/**
 * Server side of the two-way wearable comm socket.
 */
public interface IWearableServerSocket {
    int open();

    int sendData(byte[] byteArray);

    void close(int errorCode);

    int getSocketType();

    long getNonce();

    int getSocketStatus();

    int getSocketId();
}
