package com.samsung.accessory.goproviders.shealthproviders.wearableconnection;

/** Receives the bytes the watch sends on the health connection. */
public interface WearableSAPDataListener {
    void incomingMessage(byte[] data);
}
