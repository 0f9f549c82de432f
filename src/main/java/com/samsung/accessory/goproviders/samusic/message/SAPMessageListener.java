package com.samsung.accessory.goproviders.samusic.message;

/** Receives what arrives on a music socket, and its loss (identified by the socket's hash code). */
public interface SAPMessageListener {
    void onReceiveSAPMessage(int channelId, byte[] data);

    void onConnectionLost(int socketId);
}
