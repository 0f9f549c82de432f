// Stand-in for the watch and its accessory framework: a service connection between an agent and a
// watch peer. What the app sends is kept for the watch side (Watch.sent); what the watch sends
// (Watch.send) reaches onReceive.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {
    public static final int CONNECTION_LOST_UNKNOWN_REASON = 512;
    public static final int CONNECTION_LOST_PEER_DISCONNECTED = 513;
    public static final int CONNECTION_LOST_DEVICE_DETACHED = 521;

    private final String mName;
    volatile boolean mConnected;
    SAPeerAgent mPeer;
    SAAgentV2 mAgent;

    protected SASocket(String name) {
        mName = name;
    }

    public void send(int channelId, byte[] data) throws IOException {
        deliver(channelId, data, false);
    }

    public void secureSend(int channelId, byte[] data) throws IOException {
        deliver(channelId, data, true);
    }

    private void deliver(int channelId, byte[] data, boolean secure) throws IOException {
        if (!mConnected || mPeer == null) {
            throw new IOException(mName + ": not connected");
        }
        if (data == null) {
            throw new IllegalArgumentException("data is null");
        }
        mPeer.mWatch.keep(this, new Watch.Packet(channelId, data.clone(), secure));
    }

    public boolean isConnected() {
        return mConnected;
    }

    public SAPeerAgent getConnectedPeerAgent() {
        return mPeer;
    }

    public void close() {
        if (mConnected) {
            mConnected = false;
            if (mPeer != null) {
                mPeer.mWatch.closed(this);
            }
        }
    }

    public void onReceive(int channelId, byte[] data) {
    }

    public void onError(int channelId, String errorMessage, int errorCode) {
    }

    protected void onServiceConnectionLost(int reason) {
    }
}
