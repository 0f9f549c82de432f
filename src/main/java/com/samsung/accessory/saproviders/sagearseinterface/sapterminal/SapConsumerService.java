/*
 * Acts as the consumer end of an accessory-framework link: it finds a peer agent, accepts it only
 * if the peer's key equals one of two built-in byte arrays, opens a service connection and then
 * moves bytes over channel 121. Each step is started by a framework callback from the step before:
 * findPeers leads to onFindPeerAgentsResponse or onPeerAgentsUpdated, then onPeerFound,
 * establishConnection, onAuthenticationResponse and onServiceConnectionResponse. The outcome of an
 * attempt reaches the one registered ISapConsumerCallback through callbackConnection, and the same
 * listener gets incoming data and link loss. mIsNowSapConnecting marks a pending attempt, while
 * mIsSapConnected and mConnectionHandler track the open socket, whose class is the inner
 * SapConsumerConnection.
 */
package com.samsung.accessory.saproviders.sagearseinterface.sapterminal;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.samsung.accessory.saproviders.sagearseinterface.common.internal.ByteArrayConverter;
import com.samsung.accessory.saproviders.sagearseinterface.common.internal.Util;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;

public class SapConsumerService extends SAAgentV2 {

    /**
     * Channel used by sendData for every outgoing packet; onReceive forwards incoming data without
     * checking its channel.
     */
    public static final int SAPTERMINAL_CHANNEL_ID = 121;
    public static final String TAG = "GearSEIF_SapConsumer";
    /**
     * Decoded once at class load; onAuthenticationResponse accepts a peer whose key equals this
     * array or W_SECURE_ELEMENT_HASH_USR byte for byte.
     */
    private static final byte[] W_SECURE_ELEMENT_HASH_ENG = ByteArrayConverter.hexStringToByteArray("30819f300d06092a864886f70d010101050003818d0030818902818100b2c8beb5938098148b8b2f094ce93b817ae436583c26af8efb8c9dd786b8d3b0536e6a7daf8a9f36550a2e96112f44f253ce17516acb1c75def5a3b61b6db7bff0d4cf77f5f365b92562b41ef1edd2f61c07270e0645c2739cb6e9fba7abbaa11200bd7b534dc48735985603d2326244d260c48442c37dc26bff2a7463d8d4af0203010001");
    private static final byte[] W_SECURE_ELEMENT_HASH_USR = ByteArrayConverter.hexStringToByteArray("30820122300d06092a864886f70d01010105000382010f003082010a0282010100ace278975b30c31bd95b195c0fcd07fee9e7160de7a2be48b259d9b1a31db19cf28fefaa7ef5f1b51ebda83277eaa15017434b1bb0b10f96987c8dba253838bd639836b2270d5e54113ef15d853314740621e85ec96998cffa907d73b592d959be575b263a74f49ae93486fefdb4848f10cdfab79d2e8d7131ac08c30aabcd27243fea61bdf7e20038f8f5a5802aeed1bc3c98d1b373ef04535e76d4d3de1f80a6d458c9427bfae309d69641ecb36f7d41003a5f01af6497112687bc12fabeb031919dc2ba075943032ec9538f43bbd828fe7ac233695846105cf926ae56d485a203716ec4f4cf78ee639dbfd595017665b31ecf4eb4377cfdb6acaec323fa610203010001");
    private final IBinder mBinder = new LocalBinder();
    Handler mHandler = new Handler();
    /**
     * Set by findPeers and cleared by callbackConnection; while it is true, onError and a lost
     * socket are reported as a failed connection attempt instead of as a lost link.
     */
    private boolean mIsNowSapConnecting = false;
    private boolean mIsSapConnected = false;
    /**
     * The current socket: replaced on each successful connection response, closed and cleared by
     * closeConnection; sendData fails while it is null.
     */
    private SASocket mConnectionHandler;
    private Context mContext = null;
    /**
     * Holds one listener only; registering another replaces it.
     */
    ISapConsumerCallback mSapConsumerCallback = null;

    /**
     * Passes SapConsumerConnection to the superclass as the socket class for connections, then
     * initializes the accessory SDK; a failed initialization is only logged, so construction still
     * completes.
     */
    public SapConsumerService(final Context context) {
        super(SapConsumerService.class.getSimpleName(), context, SapConsumerConnection.class);
        Util.Log.i(TAG, "SapConsumerService constructor()");
        mContext = context;
        accessoryInit();
    }

    public void registerCallback(ISapConsumerCallback callback) {
        mSapConsumerCallback = callback;
    }

    /**
     * Clears whatever listener is held; the argument is not compared.
     */
    public void unregisterCallback(ISapConsumerCallback callback) {
        mSapConsumerCallback = null;
    }

    /**
     * The flag is raised before the asynchronous search so that a failure arriving through onError
     * is reported as a failed attempt.
     */
    public void findPeers() {
        mIsNowSapConnecting = true;
        Util.Log.i(TAG, "findPeerAgents()");
        findPeerAgents();
    }

    @Override
    protected void onFindPeerAgentsResponse(final SAPeerAgent[] peerAgents, final int result) {
        Util.Log.i(TAG, "onFindPeerAgentResponse()");
        if (result == 0) {
            for (SAPeerAgent peerAgent : peerAgents) {
                onPeerFound(peerAgent);
            }
        } else if (result == 1793) {
            Util.Log.e(TAG, "onFindPeerAgentResponse() : " + "FINDPEER_DEVICE_NOT_CONNECTED");
            callbackConnection(false, "PEER_AGENT_FOUND_FAIL");
        } else if (result == 1794) {
            Util.Log.e(TAG, "onFindPeerAgentResponse() : " + "FINDPEER_SERVICE_NOT_FOUND");
            callbackConnection(false, "PEER_AGENT_FOUND_FAIL");
        } else if (result == 3085) {
            Util.Log.e(TAG, "onFindPeerAgentResponse() : " + "FINDPEER_DUPLICATE_REQUEST");
            callbackConnection(false, "PEER_AGENT_FOUND_FAIL");
        } else {
            Util.Log.e(TAG, "onFindPeerAgentResponse() : " + "FINDPEER_FAILED");
            callbackConnection(false, "PEER_AGENT_FOUND_FAIL");
        }
    }

    @Override
    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
        super.onPeerAgentsUpdated(peerAgents, result);
        Util.Log.i(TAG, "onPeerAgentUpdated()");
        if (result == 1) {
            Util.Log.i(TAG, "onPeerAgentUpdated() - PEER_AGENT_AVAILABLE");
            onPeerFound(peerAgents[0]);
        } else if (result == 2) {
            callbackConnection(false, "onPeerAgentUpdated() - PEER_AGENT_UNAVAILABLE");
        }
    }

    public void onPeerFound(SAPeerAgent peerAgent) {
        Util.Log.i(TAG, "onPeerFound()");
        // A null peer ends the attempt as failed; establishConnection repeats the same guard for
        // callers that reach it directly.
        if (peerAgent != null) {
            establishConnection(peerAgent);
        } else {
            callbackConnection(false, "remoteAgent null");
        }
    }

    public void establishConnection(SAPeerAgent peerAgent) {
        Util.Log.i(TAG, "establishConnection()");
        if (peerAgent != null) {
            Util.Log.i(TAG, "authenticatePeerAgent()");
            authenticatePeerAgent(peerAgent);
        } else {
            callbackConnection(false, "Peer is null");
        }
    }

    @Override
    protected void onAuthenticationResponse(final SAPeerAgent peerAgent, final SAAuthenticationToken authToken, final int error) {
        super.onAuthenticationResponse(peerAgent, authToken, error);
        Util.Log.i(TAG, "onAuthenticationResponse()");
        boolean usr_matched = true;
        boolean eng_matched = true;
        byte[] token = authToken.getKey();
        Util.Log.d(TAG, "W Secure Element's HASH : " + ByteArrayConverter.byteArrayToHexString(token));
        // A token whose length equals neither array fails at once without any byte comparison.
        if ((token.length == W_SECURE_ELEMENT_HASH_USR.length) ||
                (token.length == W_SECURE_ELEMENT_HASH_ENG.length)) {
            for (int i = 0; i < token.length; i++) {
                // The length test inside the loop lets a token sized like the ENG array fail here
                // at i == 0, so it falls through to the ENG comparison below instead of indexing
                // past the USR array.
                if (token.length != W_SECURE_ELEMENT_HASH_USR.length || token[i] != W_SECURE_ELEMENT_HASH_USR[i]) {
                    usr_matched = false;
                    Util.Log.i(TAG, "USR hash is not matched!");
                    break;
                }
            }
            // The ENG array is checked only after the USR comparison has failed.
            if (usr_matched == false) {
                for (int i = 0; i < token.length; i++) {
                    if (token.length != W_SECURE_ELEMENT_HASH_ENG.length || token[i] != W_SECURE_ELEMENT_HASH_ENG[i]) {
                        eng_matched = false;
                        Util.Log.i(TAG, "ENG hash is not matched!");
                        break;
                    }
                }
            }
        } else {
            usr_matched = false;
            eng_matched = false;
            Util.Log.e(TAG, "Authentication hash length is not matched!");
        }
        if ((usr_matched == true) || (eng_matched == true)) {
            /* *************************************************************** If Auth is OK */
            Util.Log.i(TAG, "try to requestServiceConnection()");
            requestServiceConnection(peerAgent);
        } else {
            Util.Log.e(TAG, "Authentication key is not matched!");
            rejectServiceConnectionRequest(peerAgent);
            callbackConnection(false, "Authentication key is not matched!");
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket thisConnection,
                                               int result) {
        // While isUserUnlocked reports false, a successfully opened socket is closed and nothing
        // is reported, so mIsNowSapConnecting stays set.
        Log.d(TAG, this.getClass().getSimpleName() + " - onServiceConnectionResponse");
        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
            if (result == 0 && thisConnection != null) { thisConnection.close(); }
        } else if (result == 0) {
            // Only one socket is held: an earlier, different socket is closed before being
            // replaced, and its later loss callback is ignored in onServiceConnectionLost once
            // mConnectionHandler points elsewhere.
            if (mConnectionHandler != null && mConnectionHandler != thisConnection) { mConnectionHandler.close(); }
            this.mConnectionHandler = thisConnection;
            mIsSapConnected = true;
            callbackConnection(true, "connResult == CONNECTION_SUCCESS");
        } else if (result == 1029) {
            callbackConnection(true, "connResult == CONNECTION_IS_ALREADY_EXIST");
        } else {
            callbackConnection(false, "connResult == Error " + result);
        }
    }

    /**
     * Clears the pending flag on every call, even with no listener, so later errors are treated as
     * link loss rather than as this attempt's failure.
     */
    private void callbackConnection(boolean onoff, String reason) {
        if(reason != null)
            Util.Log.i(TAG, "callbackConnection : " + reason);
        mIsNowSapConnecting = false;
        if(mSapConsumerCallback != null)
            mSapConsumerCallback.onStartSapConnection(onoff);
    }

    /**
     * Changes no state; without a listener the loss is only logged.
     */
    private void callbackConnectionLost(int reason) {
        if(mSapConsumerCallback == null) {
            Util.Log.e(TAG, "callbackConnectionLost - mSapConsumerCallback is null");
        }else {
            mSapConsumerCallback.onConectionLost(reason);
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        Util.Log.i(TAG, "onServiceConnectionRequested()");
        rejectServiceConnectionRequest(peerAgent);
    }

    /**
     * Returns true once secureSend returns without an IOException, which says nothing about a
     * reply; returns false when no socket is held or the send throws.
     */
    public boolean sendData(byte[] data) {
        Util.Log.i(TAG, "sendData");
        boolean retvalue = false;
        if (mConnectionHandler != null) {
            try {
                mConnectionHandler.secureSend(SAPTERMINAL_CHANNEL_ID, data);
                retvalue = true;
            } catch (IOException e) {
                Util.Log.w(TAG, "sendData() - mConnectionHandler exception : " + e.toString());
            }
        } else {
            Util.Log.e(TAG, "sendData() - mConnectionhanlder is null");
        }
        return retvalue;
    }

    /**
     * Can be called repeatedly; it clears mIsSapConnected even when no socket is held.
     */
    public void closeConnection() {
        Util.Log.i(TAG, "closeConnection()");
        if (mConnectionHandler != null) {
            mConnectionHandler.close();
            mConnectionHandler = null;
        }
        mIsSapConnected = false;
    }

    public boolean isSapConnected() {
        return mIsSapConnected;
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        super.onError(peerAgent, errorMessage, errorCode);
        Util.Log.e(TAG, "SAAgent.onError()");
        SA accessory;
        switch (errorCode) {
            case 1025:
                Util.Log.e(TAG, "SAAgent.onError() - ERROR_CONNECTION_INVALID_PARAM");
                break;
            case 2048:
                Util.Log.e(TAG, "SAAgent.onError() - ERROR_FATAL");
                break;
            case 2049:
                Util.Log.e(TAG, "SAAgent.onError() - ERROR_SDK_NOT_INITIALIZED");
                accessory = new SA();
                try {
                    accessory.initialize(mContext);
                } catch (SsdkUnsupportedException e) {
                    Util.Log.e(TAG, "SAAgent.onError() SsdkUnsupportedException - " + e.getMessage());
                }
                break;
            case 2304:
                Util.Log.e(TAG, "SAAgent.onError() - ERROR_PERMISSION_DENIED");
                break;
            case 2305:
                Util.Log.e(TAG, "SAAgent.onError() - ERROR_PERMISSION_FAILED");
                break;
        }

        if (mIsNowSapConnecting) {
            callbackConnection(false, "onError()");
        }
    }

    public class LocalBinder extends Binder {
        public SapConsumerService getService() {
            return SapConsumerService.this;
        }
    }

    /**
     * Catches every exception so that the constructor never throws because of SDK setup.
     */
    void accessoryInit() {
        SA mAccessory = new SA();
        try {
            mAccessory.initialize(mContext);
        } catch (SsdkUnsupportedException e) {
            Util.Log.w(TAG, "accessoryInit() - SA.initialize SsdkUnsupportedException: " + e.getMessage());
        } catch (Exception e) {
            Util.Log.e(TAG, "accessoryInit() - SA.initialize Exception: " + e.getMessage());
        }
    }

    /**
     * Non-static, so each socket reaches the outer service's listener, context and connection
     * fields.
     */
    private class SapConsumerConnection extends SASocket {
        public SapConsumerConnection() {
            super(SapConsumerConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorMessage, int error) {
            Util.Log.e(TAG, "onError() :channelId"+ channelId +" / errorMessage : " + errorMessage + " / errorCode : " + error);
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            Util.Log.i(TAG, "onReceive");
            if(mSapConsumerCallback != null)
                mSapConsumerCallback.onReceive(data);
        }

        @Override
        protected void onServiceConnectionLost(int errorCode) {
            // A socket replaced by a newer connection was closed on purpose; its loss is not the link's.
            if (mConnectionHandler != null && mConnectionHandler != this) {
                return;
            }
            // While the user is locked, the loss is neither reported nor followed by closing.
            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
            } else {
                switch (errorCode) {
                    case 513:
                        Util.Log.w(TAG, "onServiceConnectionLost() - reason : CONNECTION_LOST_PEER_DISCONNECTED");
                        break;
                    case 522:
                        Util.Log.w(TAG, "onServiceConnectionLost() - reason : CONNECTION_LOST_RETRANSMISSION_FAILED");
                        break;
                    case 521:
                        Util.Log.w(TAG, "onServiceConnectionLost() - reason : CONNECTION_LOST_DEVICE_DETACHED");
                        break;
                    case 2048:
                        Util.Log.w(TAG, "onServiceConnectionLost() - reason : ERROR_FATAL");
                        break;
                    case 512:
                        Util.Log.w(TAG, "onServiceConnectionLost() - reason : CONNECTION_LOST_UNKNOWN_REASON");
                        break;
                    default:
                        Util.Log.w(TAG, "onServiceConnectionLost() - reason : " + errorCode);
                        break;
                }

                // A loss during an attempt fails that attempt; otherwise the listener learns that
                // an established link was lost.
                if (mIsNowSapConnecting) {
                    callbackConnection(false, "onServiceConnectionLost()");
                } else {
                    callbackConnectionLost(errorCode);
                }
                // Clears the socket and flag only if the link counted as connected.
                if (mIsSapConnected) { closeConnection(); }
            }
        }
    }
}
