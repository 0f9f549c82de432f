// Stand-in for the watch and its accessory framework: a service connection between an agent and a
// watch peer. What the app sends is kept for the watch side (Watch.sent); what the watch sends
// (Watch.send) reaches onReceive. close() ends the connection: the socket hears
// onServiceConnectionLost on its agent's framework thread, as after any other end.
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

    /** Ends the connection from this side; onServiceConnectionLost follows (the reason is not the watch's). */
    public void close() {
        lost(CONNECTION_LOST_UNKNOWN_REASON);
    }

    /** The connection ends: once, onServiceConnectionLost(reason) on the agent's framework thread. */
    void lost(final int reason) {
        if (!mConnected) {
            return;
        }
        mConnected = false;
        if (mAgent != null) {
            mAgent.deliver(new Runnable() {
                @Override
                public void run() {
                    onServiceConnectionLost(reason);
                }
            });
        }
    }

    public void onReceive(int channelId, byte[] data) {
    }

    public void onError(int channelId, String errorMessage, int errorCode) {
    }

    protected void onServiceConnectionLost(int reason) {
    }
}
