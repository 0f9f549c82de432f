package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

import android.util.Log;

import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket.IWearableClientSocket;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket.WearableCommClientSocket;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket.WearableDataListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one two-way socket to the health app (named by the nonce). Data handed over before the
 * socket is connected waits in order and is sent on connection, or each is reported failed if it
 * cannot connect; replies go to WearableMessageLibManager.
 * Without a nonce the health app is asked for one by broadcast.
 */
class WearableMessageLibSocketManager implements WearableDataListener {
    private static final String TAG = "WMLibSocketManager";
    private static final int SOCKET_TYPE_2WAY = 2;
    private static final int SOCKET_STATUS_CONNECTED = 187000;

    private static WearableMessageLibSocketManager mSocketManager = null;

    private IWearableClientSocket mClientSocket = null;
    private final List<byte[]> mPendingData = new ArrayList<>();

    private WearableMessageLibSocketManager() {
    }

    public static synchronized WearableMessageLibSocketManager getInstance() {
        if (mSocketManager == null) {
            mSocketManager = new WearableMessageLibSocketManager();
        }
        return mSocketManager;
    }

    /** Opens the socket for the registered nonce, or asks the health app for a nonce. */
    public synchronized void initializeSocket() {
        if (mClientSocket != null) {
            return;
        }
        long nonce = WearableMessageLibVariables.getNonceNumber();
        if (nonce == 0) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] no nonce, request it");
            WearableMessageLibBroadcastManager.getInstance().requestNonce();
            return;
        }
        try {
            mClientSocket = new WearableCommClientSocket(this, nonce, SOCKET_TYPE_2WAY);
            mClientSocket.open();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "[WEARABLEMSGLIB_FLOW] socket open failed : " + e.getMessage());
            mClientSocket = null;
        }
    }

    /** Sends the data at once on a connected socket, otherwise queues it until the socket connects. */
    public synchronized void wearableSocketInit(byte[] data) {
        if (data == null) {
            Log.e(TAG, "[WEARABLEMSGLIB_FLOW] data is null");
            return;
        }
        if (mClientSocket != null && mClientSocket.getSocketStatus() == SOCKET_STATUS_CONNECTED) {
            mClientSocket.sendData(data);
            return;
        }
        mPendingData.add(data);
        initializeSocket();
    }

    @Override
    public synchronized void onConnectionSuccess(int socketId) {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] onConnectionSuccess : " + socketId);
        if (mClientSocket != null) {
            for (byte[] data : mPendingData) {
                mClientSocket.sendData(data);
            }
            mPendingData.clear();
        }
    }

    @Override
    public synchronized void onConnectionFailed(int errorCode, int socketId) {
        Log.e(TAG, "[WEARABLEMSGLIB_FLOW] onConnectionFailed : " + errorCode);
        mClientSocket = null;
        for (int i = mPendingData.size(); i > 0; i--) {
            WearableMessageLibManager.getInstance().onResultInternalError("CONNECTION_FAILED");
        }
        mPendingData.clear();
    }

    @Override
    public void onDataReceived(byte[] data, int length, int socketId) {
        if (data == null || length <= 0) {
            return;
        }
        WearableMessageLibManager.getInstance().onResult(new String(data, 0, Math.min(length, data.length), StandardCharsets.UTF_8));
    }

    @Override
    public synchronized void onSocketDisconnected(int errorCode, int socketId) {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] onSocketDisconnected : " + errorCode);
        mClientSocket = null;
    }
}
