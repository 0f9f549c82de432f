/*
 * Relays data between this provider and SHealth over a wearable client socket; a single lazily
 * created instance is shared through getInstance. wearableSocketInit stores the outgoing response
 * and opens a one-way (mode 1) or two-way (mode 2) socket keyed by the current nonce, or reuses a
 * live two-way socket. The socket then calls back into this listener: onConnectionSuccess sends
 * the stored response, and onDataReceived hands the reply to sendHealthData, which wraps it in an
 * Intent for a message strategy. Failures and disconnects go through closeConnection, which
 * reports an error and stops the shared timer according to the status passed.
 */
package com.samsung.accessory.goproviders.shealthproviders.mobileconnection;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy.HealthServiceMessageActionContext;
import com.samsung.accessory.goproviders.shealthproviders.util.DataCompressor;
import com.samsung.accessory.goproviders.shealthproviders.util.PerformanceLogUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.TimerManager;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket.IWearableClientSocket;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket.WearableCommClientSocket;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket.WearableDataListener;

public class SocketDataConnection implements WearableDataListener {
    public static final String TAG = "SHealth_Provider - SocketDataConnection";
    private IWearableClientSocket mClientSocket;
    private DataCompressor mDataCompressor;
    /**
     * Outgoing payload set by wearableSocketInit and sent by successConnection; a null value there
     * means nothing is sent.
     */
    private byte[] mResponse = null;
    /**
     * Latest reply from the socket, cleared after each forwarding attempt that reaches the
     * strategy step.
     */
    private byte[] mCompleteDataBuffer = null;
    private static SocketDataConnection sInstance;
    /**
     * Only set in two-way mode; one-way sockets are closed after each send and never mark the
     * connection as open.
     */
    private boolean mIsConnected = false;

    private SocketDataConnection() {
    }

    public static SocketDataConnection getInstance() {
        if (sInstance == null) {
            sInstance = new SocketDataConnection();
        }
        return sInstance;
    }

    public boolean isConnected() {
        return this.mIsConnected;
    }

    public void setConnected(boolean isConnected) {
        this.mIsConnected = isConnected;
    }

    public void onDataReceived(byte[] buffer, int byteSize, int socketId) {
        WLOG.i(TAG, "[WEARABLE_FLOW] onDataReceived() : [9] Receive Response data from SHealth via socket");
        WLOG.i(TAG, "[WEARABLE_FLOW] onDataReceived() : [9] ByteSize = " + byteSize + ", SocketId = " + socketId);
        if (ShealthProvidersSettingVariables.Performtest && buffer != null) {
            PerformanceLogUtil.ManageFlowTimeDuration(3, buffer.length, false);
        }
        // The whole array is kept regardless of byteSize. A null or empty delivery leaves the
        // field as it was, so sendHealthData then works with the previous value, which is null
        // after any send that reached the strategy step.
        if (buffer != null && byteSize > 0) {
            this.mCompleteDataBuffer = buffer;
        }
        sendHealthData();
    }

    public void onConnectionFailed(int error, int socketId) {
        WLOG.e(TAG, "[WEARABLE_FLOW] onConnectionFailed() : Error = " + error + ", SocketId = " + socketId);
        // Status 2 maps to error code 2, which is reported to SHealth before the timer stops.
        closeConnection(2);
    }

    public void onConnectionSuccess(int socketId) {
        WLOG.i(TAG, "[WEARABLE_FLOW] onConnectionSuccess() : SocketId = " + socketId);
        successConnection();
    }

    public void onSocketDisconnected(int socketId, int errorCode) {
        WLOG.i(TAG, "[WEARABLE_FLOW] onSocketDisconnected() : SocketId = " + socketId);
        // The reference is dropped without calling close, and the connected flag is cleared only
        // when a socket was held in two-way mode, so the next init opens a fresh socket.
        if (this.mClientSocket != null) {
            this.mClientSocket = null;
            if (ShealthProvidersSettingVariables.IsUse2waySocket) {
                setConnected(false);
            }
        }
        // Status 3 only stops the timer; no error message is sent to SHealth.
        closeConnection(3);
    }

    public void wearableSocketInit(byte[] response) {
        WLOG.i(TAG, "wearableSocketInit()");
        // Returning here keeps the previous response and socket untouched.
        if (response == null) {
            WLOG.e(TAG, "wearableSocketInit() : Data is Null");
            return;
        }
        this.mResponse = response;
        // The nonce is part of the socket's identity, as the two-way address log below shows, so
        // it is read just before a socket is built.
        long l_Nonce_Num = ShealthProvidersSettingVariables.getNonce_Num();
        WLOG.d(TAG, "[WEARABLE_FLOW] wearableSocketInit() : mIsConnected = " + this.mIsConnected);
        WLOG.d(TAG, "[WEARABLE_FLOW] wearableSocketInit() : IsUse2waySocket = " + ShealthProvidersSettingVariables.IsUse2waySocket);
        WLOG.d(TAG, "[WEARABLE_FLOW] wearableSocketInit() : Nonce = " + l_Nonce_Num);
        if (!ShealthProvidersSettingVariables.IsUse2waySocket) {
            WLOG.d(TAG, "wearableSocketInit() : 1 way Socket");
            // In one-way mode a new socket is built on every call; successConnection closes it
            // right after the send.
            this.mClientSocket = new WearableCommClientSocket(this, l_Nonce_Num, 1);
            if (this.mClientSocket != null) {
                WLOG.d(TAG, "wearableSocketInit() : initialize");
                this.mClientSocket.open();
                return;
            }
            WLOG.e(TAG, "wearableSocketInit() : IWearableClientSocket is Null");
        } else if (this.mClientSocket != null && this.mClientSocket.getSocketStatus() == 187000 && ShealthProvidersSettingVariables.IsUse2waySocket) {
            // The existing 2-way socket is still connected, so reuse it
            WLOG.d(TAG, "wearableSocketInit() : 2 way Socket. Already Connected");
            // No new open is needed, so the stored response goes out at once rather than waiting
            // for a callback.
            successConnection();
        } else {
            WLOG.d(TAG, "wearableSocketInit() : 2 way Socket new. Address = " + ("HEALTH_SERVICE_SOCKET_2WAY" + l_Nonce_Num));
            // Reached on the first two-way use or when the held socket's status is not 187000; the
            // opened socket reports back through onConnectionSuccess, which sends mResponse.
            this.mClientSocket = new WearableCommClientSocket(this, l_Nonce_Num, 2);
            if (this.mClientSocket != null) {
                WLOG.d(TAG, "wearableSocketInit() : initialize");
                this.mClientSocket.open();
                return;
            }
            WLOG.e(TAG, "wearableSocketInit() : IWearableClientSocket is Null");
        }
    }

    private void sendHealthData() {
        WLOG.i(TAG, "sendHealthData()");
        if (this.mDataCompressor == null) {
            this.mDataCompressor = new DataCompressor();
        }
        if (this.mCompleteDataBuffer == null) {
            WLOG.e(TAG, "sendHealthData() : mCompleteDataBuffer is Null");
            return;
        }
        try {
            WLOG.d(TAG, "sendHealthData() : mCompleteDataBuffer Size = " + this.mCompleteDataBuffer.length);
            Intent messageActionIntent = new Intent();
            messageActionIntent.setAction("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET");
            // The COMPRESSED extra tells the receiver which type EXTRA_COACHING_RESPONSE holds:
            // the raw byte array when checkCompress accepts it, otherwise a UTF-8 decoded String.
            if (this.mDataCompressor.checkCompress(this.mCompleteDataBuffer)) {
                WLOG.d(TAG, "sendHealthData() : Response data compressed");
                messageActionIntent.putExtra("EXTRA_COACHING_RESPONSE", this.mCompleteDataBuffer);
                messageActionIntent.putExtra("COMPRESSED", true);
            } else {
                WLOG.d(TAG, "sendHealthData() : Response data non-compressed");
                String bytesToString = new String(this.mCompleteDataBuffer, "UTF-8");
                messageActionIntent.putExtra("EXTRA_COACHING_RESPONSE", bytesToString);
                messageActionIntent.putExtra("COMPRESSED", false);
                WLOG.d(TAG, "sendHealthData() : bytesToString Size = " + bytesToString.length());
            }
            // A new context and strategy are created for every reply; with no strategy the reply
            // is discarded rather than kept for a retry.
            HealthServiceMessageActionContext healthServiceMessageActionContext = new HealthServiceMessageActionContext();
            healthServiceMessageActionContext.createStrategy();
            if (healthServiceMessageActionContext.actionStrategy == null) {
                WLOG.e(TAG, "sendHealthData() : HealthServiceMessageStrategy is Null");
                this.mCompleteDataBuffer = null;
                return;
            }
            healthServiceMessageActionContext.actionStrategy.execute(messageActionIntent, ShealthProvidersApplication.getAppContext());
            healthServiceMessageActionContext.actionStrategy.sendMessageToProvider();
            // Cleared only after both strategy calls return, so an exception leaves the buffer in
            // place.
            this.mCompleteDataBuffer = null;
        } catch (Exception e) {
            WLOG.e(TAG, "sendHealthData() : Exception = " + e.getMessage());
            // Any failure while building or dispatching is reported as status 2 with error code 6,
            // which also stops the timer.
            closeConnection(2, 6);
            e.printStackTrace();
        }
    }

    private void successConnection() {
        WLOG.i(TAG, "successConnection()");
        try {
            if (this.mClientSocket == null) {
                WLOG.e(TAG, "successConnection() : IWearableClientSocket is Null");
            } else if (this.mResponse == null) {
                WLOG.e(TAG, "successConnection() : Response is null in Socket Data Connection");
            } else {
                // The connected flag is raised before sending so a later wearableSocketInit can
                // take the reuse branch.
                if (!this.mIsConnected && ShealthProvidersSettingVariables.IsUse2waySocket) {
                    setConnected(true);
                }
                WLOG.d(TAG, "[WEARABLE_FLOW] successConnection() : [8] Send data to SHealth via socket");
                WLOG.d(TAG, "[WEARABLE_FLOW] successConnection() : [8] mResponse size = " + this.mResponse.length);
                this.mClientSocket.sendData(this.mResponse);
                if (ShealthProvidersSettingVariables.Performtest) {
                    PerformanceLogUtil.ManageFlowTimeDuration(2, this.mResponse.length, false);
                }
                // One-way sockets carry one message each, so the socket is closed and released
                // right after the send.
                if (!ShealthProvidersSettingVariables.IsUse2waySocket && this.mClientSocket != null) {
                    this.mClientSocket.close();
                    this.mClientSocket = null;
                }
            }
        } catch (Exception e) {
            WLOG.e(TAG, "successConnection() : Exception = " + e.getMessage());
            // Status 3 stops the timer without notifying SHealth.
            closeConnection(3);
            e.printStackTrace();
            if (!ShealthProvidersSettingVariables.IsUse2waySocket && this.mClientSocket != null) {
                IWearableClientSocket socket = this.mClientSocket;
                // The field is cleared before close so the reference is released even if close
                // throws.
                this.mClientSocket = null;
                socket.close();
            }
        }
    }

    public void closeConnection(int socketStatus) {
        // Derives the logged error code from the status: 2 gives 2, and any other value, such as
        // 3, gives 10.
        closeConnection(socketStatus, socketStatus == 2 ? 2 : 10);
    }

    public void closeConnection(int socketStatus, int _errorcode) {
        WLOG.i(TAG, " closeConnection() : Mode = " + socketStatus + ", ErrorCode(logging) : " + _errorcode);
        // Only statuses 2 and 3 act; any other value just logs and returns.
        switch (socketStatus) {
            case 2:
                IntentDataConnection.sendErrorMsgToSHealth("com.samsung.android.shealth.GEAR_SYNC_ERROR", _errorcode);
                TimerManager.getInstance().stopTimer();
                return;
            case 3:
                TimerManager.getInstance().stopTimer();
                return;
            default:
                return;
        }
    }
}
