/*
 * Accessory SDK socket that hands each received payload, and any loss of the service connection,
 * to a single registered listener, while errors are only logged. Until setReceiveListener is
 * called, incoming data and loss events are silently dropped.
 */
package com.samsung.accessory.goproviders.samusic.message;

import android.util.Log;

import com.samsung.android.sdk.accessory.SASocket;

/**
 * Socket to communicate between Provider and Consumer
 *
 */
public class SAPMessageSocket extends SASocket {
    private final String TAG = SAPMessageSocket.class.getSimpleName();

    private SAPMessageListener mSAPMessageListener;

    public SAPMessageSocket() {
        super(SAPMessageSocket.class.getName());
        Log.d(TAG, "SAPMessageSocket()");
    }

    /**
     * @param listener receives incoming messages and connection loss
     */
    public void setReceiveListener(SAPMessageListener listener) {
        mSAPMessageListener = listener;
    }

    @Override
    public void onError(int channelId, String errorString, int error) {
        Log.e(TAG, "onError(" + channelId + ", " + errorString + ", " + error + ")");
    }

    @Override
    public void onReceive(int channelId, byte[] data) {
        if (mSAPMessageListener != null) {
            mSAPMessageListener.onReceiveSAPMessage(channelId, data);
        }
    }

    @Override
    protected void onServiceConnectionLost(int reason) {
        if (mSAPMessageListener != null) {
            // The socket's hashCode is passed as the connection identifier, so a listener serving
            // several sockets can tell which one was lost.
            mSAPMessageListener.onConnectionLost(hashCode());
        }
    }

}
