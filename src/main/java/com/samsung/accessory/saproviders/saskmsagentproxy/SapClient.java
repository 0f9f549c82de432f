/*
 * Connects to a remote agent on a paired accessory through the Samsung Accessory SDK, sends string
 * requests and keeps the last response for callers to read. StartConnection blocks its thread on a
 * ConditionVariable while the SDK callbacks (peer discovery, then the connection response) fill
 * mPeer and mConnectionHandler and open the condition. SendRequest writes bytes to the socket. The
 * reply arrives in SapClientConnection.onReceive, is posted to the constructing thread's Handler,
 * and Notify stores the status and signals SkmsaProxy.CompletionCb. A broadcast receiver resends
 * an unanswered request when the accessory reattaches and closes the connection on detach.
 */
package com.samsung.accessory.saproviders.saskmsagentproxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

public class SapClient extends SAAgentV2 {
    static final String SAP_ACTION_ATTACHED = "android.accessory.device.action.ATTACHED";
    static final String SAP_ACTION_DETACHED = "android.accessory.device.action.DETACHED";

    public enum ErrorCode {
        SAPC_ERROR_NONE,
        SAPC_ERROR_NOT_CONNECTED,
        SAPC_ERROR_NO_PROVIDER,
        SAPC_ERROR_IO,
        SAPC_ERROR_UNKNOWN
    }

    private ErrorCode eLastError = ErrorCode.SAPC_ERROR_NONE;
    /**
     * Each wait on the condition, in StartConnection and CloseConnection, gives up after 120000
     * ms, that is two minutes.
     */
    private final long mTimeOut = 120000;
    /**
     * Opened by SDK callbacks when a connection attempt or teardown finishes, and closed just
     * before each new attempt so a stale open state cannot release a wait early.
     */
    private final ConditionVariable mWaitForConnectionEstablishment;
    private SAPeerAgent mPeer;
    private SASocket mConnectionHandler;
    private Handler mHandler;
    /**
     * Holds a sent request until its reply arrives; onReceive clears it, and the attach receiver
     * resends it while it is non-null.
     */
    private String mRequest;
    /**
     * Null while a reply is pending, the reply text on success, and an empty string after Notify
     * reports an error.
     */
    private String mResponse;

    /**
     * Lets a component bound in the same process get this instance directly.
     */
    public class SapClientBinder extends Binder {
        public SapClient getService() {
            if(Config.isDebug()){AgentLog.d("LocalBinder getService");}
            return SapClient.this;
        }
    }

    public ErrorCode GetStatus() {
        return eLastError;
    }

    public String GetResponse() {
        return mResponse;
    }

    public void ClearResponse() {
        mResponse = null;
        return;
    }

    /**
     * Requests that end through this method report here; setting an empty response on errors means
     * the response is non-null when the callback fires, even on failure.
     */
    private void Notify(ErrorCode status)
    {
        eLastError = status;
        if (status != ErrorCode.SAPC_ERROR_NONE) {
            mResponse = "";
        }
        if(Config.isDebug()){AgentLog.d("Result " + mResponse);}

        SkmsaProxy.CompletionCb();
    }

    public boolean StartConnection()
    {
        AgentLog.i("Connecting to remote SKMS Agent");

        boolean ret = false;
        synchronized (this) {
            try {
                // An existing socket counts as connected without checking its state, so it must be
                // cleared by CloseConnection or a lost connection before a new attempt can run.
                if (null != mConnectionHandler) {
                    if(Config.isDebug()){AgentLog.d("Already connected");}
                    return true;
                }

                eLastError = ErrorCode.SAPC_ERROR_NONE;
                // The check below decrements tries only when no usable peer is present, so
                // discovery runs with tries at 2, 1 and 0 and the fourth check, reaching -1,
                // exits: at most three attempts.
                int tries = 3;
                while (true) {

                    if (((null != mPeer) && (eLastError == ErrorCode.SAPC_ERROR_NONE)) || (--tries < 0)) {
                        break;
                    }

                    if(Config.isDebug()){AgentLog.d("Start looking for peers");}
                    mWaitForConnectionEstablishment.close();
                    findPeerAgents();
                    if(Config.isDebug()){AgentLog.d("Waiting");}
                    // This returns false only when 120000 ms pass with no callback opening the
                    // condition; that case is treated as not connected and retried.
                    ret = mWaitForConnectionEstablishment.block(mTimeOut);
                    if (!ret) {
                        if(Config.isDebug()){AgentLog.d("Connection timed out");}
                        eLastError = ErrorCode.SAPC_ERROR_NOT_CONNECTED;
                    }
                    if (eLastError != ErrorCode.SAPC_ERROR_NONE) {
                        if (null != mConnectionHandler) {
                            if(Config.isDebug()){AgentLog.d("Closing connection");}
                            mConnectionHandler.close();
                            mPeer = null;
                            mConnectionHandler = null;
                        }

                        // Only not-connected results are retried; any other error ends the loop at
                        // once.
                        if (eLastError == ErrorCode.SAPC_ERROR_NOT_CONNECTED) {
                            if (tries == 0) {
                                AgentLog.e("Can't establish connection with remote agent");
                            } else {
                                if(Config.isDebug()){AgentLog.d("Trying to connect again " + Integer.toString(tries));}
                            }
                        } else {
                            AgentLog.e("Error establishing connection with remote agent");
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any exception during discovery or waiting is reported as no provider.
                AgentLog.e("Connection exception: " + e.getMessage());
                eLastError = ErrorCode.SAPC_ERROR_NO_PROVIDER;
            }
            finally
            {
                // Success needs the wait to have been released and both the socket and the peer to
                // be set; otherwise false is returned and eLastError keeps the cause.
                if (!ret || (null == mConnectionHandler) || (null == mPeer)) {
                    if(Config.isDebug()){AgentLog.d("error: " + eLastError);}
                    ret = false;
                }
            }
        }
        if (Config.isDebug()) {
            AgentLog.v("StartConnection returns: " + Boolean.toString(ret)
                    + " conn: " + mConnectionHandler + " peer: " + mPeer);
        }
        if (ret) {
            // A successful return also clears any error left by an earlier failed attempt inside
            // the loop.
            eLastError = ErrorCode.SAPC_ERROR_NONE;
        }
        return ret;
    }

    public void CloseConnection()
    {
        synchronized (this) {
            if (null != mConnectionHandler) {
                if (mConnectionHandler.isConnected()) {
                    AgentLog.i("Closing connection with remote Agent");
                    // Closing the socket should trigger onServiceConnectionLost, which clears the
                    // fields and opens the condition; if that does not happen within the timeout,
                    // the fields are cleared here instead.
                    mWaitForConnectionEstablishment.close();
                    if(Config.isDebug()){AgentLog.d("Closing connection");}
                    mConnectionHandler.close();
                    if(Config.isDebug()){AgentLog.d("Waiting");}
                    if (!mWaitForConnectionEstablishment.block(mTimeOut)) {
                        if(Config.isDebug()){AgentLog.d("timed out");}
                        mPeer = null;
                        mConnectionHandler = null;
                    }
                    AgentLog.i("Connection with remote Agent is closed");
                }
            }
        }
    }

    public boolean SendRequest(String data)
    {
        AgentLog.i("Sending request to remote Agent");

        if(Config.isDebug()){AgentLog.v("DATA: " + data);}
        boolean ret = false;
        mResponse = null;
        // The status stays unknown until onReceive or Notify reports the outcome.
        eLastError = ErrorCode.SAPC_ERROR_UNKNOWN;

        if ((null == mConnectionHandler) || !mConnectionHandler.isConnected()) {
            AgentLog.e("Remote Agent is not connected");
            Notify(ErrorCode.SAPC_ERROR_NOT_CONNECTED);
        } else {
            try {
                // Kept before sending so the attach receiver can resend it if the accessory drops
                // before replying.
                mRequest = data;
                // String.getBytes uses the platform default charset, matching new String(data) in
                // onReceive.
                mConnectionHandler.send(991, data.getBytes());

                if(Config.isDebug()){AgentLog.d("Sent");}
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                AgentLog.e("Error sending request");
                Notify(ErrorCode.SAPC_ERROR_IO);
            }
        }
        return ret;
    }

    @Override
    public void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket thisConnection,
            int connResult) {
        AgentLog.i(this.getClass().getSimpleName() + " - onServiceConnectionResponse");
        // While the user is still locked the result is ignored and the condition stays closed, so
        // a waiting StartConnection returns only after its timeout.
        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            AgentLog.i("onServiceConnectionResponse - directboot : just return. do nothing");
        } else {
            mPeer = peerAgent;
            mConnectionHandler = thisConnection;
            switch (connResult) {
                case 1029:
                    if (Config.isDebug()) {
                        AgentLog.d("Connection result: ALREADY_EXIST");
                    }
                    if (Config.isDebug()) {
                        AgentLog.d("conn: " + thisConnection + " peer: " + peerAgent);
                    }
                    if ((mPeer == peerAgent) && (mConnectionHandler == thisConnection)) {
                        eLastError = ErrorCode.SAPC_ERROR_NONE;
                    } else {
                        AgentLog.e("Duplicated SAP connection with different data");
                        eLastError = ErrorCode.SAPC_ERROR_IO;
                    }
                    break;
                // These codes map to not connected, which StartConnection retries; 1040 and
                // unlisted codes map to IO errors, which end its loop.
                case 1028:
                case 1030:
                case 1031:
                case 1280:
                    if (Config.isDebug()) {
                        AgentLog.d("Connection error: " + connResult);
                    }
                    eLastError = ErrorCode.SAPC_ERROR_NOT_CONNECTED;
                    break;
                case 1040:
                    AgentLog.e(
                            "Duplicated SAP connection with different data");
                    eLastError = ErrorCode.SAPC_ERROR_IO;
                    break;
                case 0:
                    if (Config.isDebug()) {
                        AgentLog.d("Connection result: SUCCESS");
                    }
                    eLastError = ErrorCode.SAPC_ERROR_NONE;
                    AgentLog.i("Communication with Agent established");
                    if (Config.isDebug()) {
                        AgentLog.d("conn: " + thisConnection + " peer: " + peerAgent);
                    }
                    break;
                default:
                    if (Config.isDebug()) {
                        AgentLog.d("Connection result: OTHER ERROR: " + Long.toString(connResult));
                    }
                    AgentLog.e("Communication establishment with Agent failed");
                    eLastError = ErrorCode.SAPC_ERROR_IO;
                    break;
            }
            // Wakes StartConnection for every result accepted here, success or not; it reads
            // eLastError to decide what to do next.
            mWaitForConnectionEstablishment.open();
        }
    }

    @Override
    public void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        if ((result == SAAgentV2.PEER_AGENT_FOUND) && (peerAgents != null)) {
            if(Config.isDebug()){AgentLog.d("Found " + Integer.toString(peerAgents.length) + " peers");}
            if(Config.isDebug()){AgentLog.d("mPeer: " + mPeer);}
            if (peerAgents.length > 1) {
                AgentLog.i("Warning: more than one agent is available");
            }

            try
            {
                if(Config.isDebug()){AgentLog.d("Establishing connection");}
                // A connection is requested to each peer in turn, and mPeer is set again by
                // whichever onServiceConnectionResponse arrives.
                for (SAPeerAgent peer : peerAgents) {
                    mPeer = peer;
                    requestServiceConnection(peer);
                }
            } catch (Exception e) {
                AgentLog.e("Error establishing communication with Agent: " + e.getMessage());
                e.printStackTrace();
                eLastError = ErrorCode.SAPC_ERROR_IO;
                mPeer = null;
                mConnectionHandler = null;
                // Opening the condition on failure lets StartConnection stop waiting instead of
                // running into its timeout.
                mWaitForConnectionEstablishment.open();
            }

        } else if (result == SAAgentV2.FINDPEER_DEVICE_NOT_CONNECTED) {
            AgentLog.e("Wearable not connected");
            // Not connected is retried by StartConnection, while the no-provider case below ends
            // its loop.
            eLastError = ErrorCode.SAPC_ERROR_NOT_CONNECTED;
            mPeer = null;
            mConnectionHandler = null;
            mWaitForConnectionEstablishment.open();
        } else {
            AgentLog.e("No peers found. Wearable Agent is not reachable");
            eLastError = ErrorCode.SAPC_ERROR_NO_PROVIDER;
            mPeer = null;
            mConnectionHandler = null;
            mWaitForConnectionEstablishment.open();
        }
    }

    @Override
    public void onError(SAPeerAgent peerAgent, String errMessage, int errCode) {
        AgentLog.e("SAP Error: " + errMessage);
        eLastError = ErrorCode.SAPC_ERROR_UNKNOWN;
        // The condition is opened before CloseConnection because StartConnection holds this
        // object's monitor while it waits, and CloseConnection needs that monitor, so the waiter
        // must be released first.
        mWaitForConnectionEstablishment.open();
        CloseConnection();
    }

    private class SapClientConnection extends SASocket {
        public SapClientConnection() {
            super(SapClientConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errMessage, int errCode) {
            AgentLog.e("SAP error: [" + Long.toString(errCode) + "] " + errMessage);
            // The socket is closed first, then the IO error is reported so SkmsaProxy is signalled
            // with an empty response.
            SapClient.this.CloseConnection();
            Notify(ErrorCode.SAPC_ERROR_IO);
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            final String resp = new String(data);
            if(Config.isDebug()){AgentLog.v("Got response: " + resp);}
            // The handler was created in the constructor without an explicit looper, so the
            // response and Notify are applied on the constructing thread's looper, not on the
            // SDK's receive thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResponse = resp;
                    // Clearing the request stops the attach receiver from resending a request that
                    // has already been answered.
                    mRequest = null;
                    Notify(ErrorCode.SAPC_ERROR_NONE);
                }
            });
        }

        @Override
        public void onServiceConnectionLost(int reason) {
            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                AgentLog.i("onServiceConnectionLost - directboot : just return. do nothing");
            } else {
                AgentLog.i("Remote Agent connection is lost");
                // Clearing both fields and opening the condition completes a pending
                // CloseConnection wait and lets the next StartConnection discover peers again.
                mPeer = null;
                mConnectionHandler = null;
                mWaitForConnectionEstablishment.open();
            }
        }
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SAP_ACTION_ATTACHED.equals(action)) {
                AgentLog.i("Remote Agent is available");
                boolean ret = false;
                // A request is resent only if it has no reply yet, and only when reconnection
                // succeeds.
                if (mRequest != null) {
                    ret = SapClient.this.StartConnection();
                    if (ret) {
                        AgentLog.i("Retrying previous command");
                        SapClient.this.SendRequest(mRequest);
                    }
                }
            } else if (SAP_ACTION_DETACHED.equals(action)) {
                AgentLog.i("Remote Agent disappeared");
                CloseConnection();
            }
        }
    };

    private Context mContext = null;

    @Override
    public void releaseAgent() {
        // Undoes the registration made in the constructor; a second call would make
        // unregisterReceiver throw IllegalArgumentException.
        mContext.unregisterReceiver(mBroadcastReceiver);
        super.releaseAgent();
    }

    //----------------------------------------------------------------------------------------------

    public SapClient(Context context) {
        super("SAP Consumer Interface", context, SapClientConnection.class);
        mContext = context;
        if(Config.isDebug()){AgentLog.d("Creation");}
        // The condition starts closed, so the first wait in StartConnection blocks until a
        // callback opens it.
        mWaitForConnectionEstablishment = new ConditionVariable(false);
        mPeer = null;
        mConnectionHandler = null;
        mHandler = new Handler();
        mRequest = null;
        mResponse = null;

        IntentFilter filter = new IntentFilter();
        filter.addAction(SAP_ACTION_ATTACHED);
        filter.addAction(SAP_ACTION_DETACHED);
        // The accessory framework, another app, sends these.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, filter);
        }

        try {
            // Initialization failures are only logged and recorded as no provider; the object is
            // still constructed, and StartConnection resets the status when it runs.
            SA mAccessory = new SA();

            if(Config.isDebug()){AgentLog.d("SA Initialization");}
            mAccessory.initialize(context);
        } catch (SsdkUnsupportedException e) {
            AgentLog.e("SSDK exception");
            e.printStackTrace();
            // Error handling
            int errType = e.getType();
            if (errType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED ||
                    errType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                AgentLog.e("Unsupported device");
            } else if (errType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                AgentLog.e("You need to install Samsung Accessory SDK to use this application.");
            } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
                AgentLog.e("You need to update Samsung Accessory SDK to use this application.");
            } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
                AgentLog.e("We recommend that you update your Samsung Accessory SDK before using this application.");
            }
            eLastError = ErrorCode.SAPC_ERROR_NO_PROVIDER;
        } catch (Exception e1) {
            AgentLog.e("SSDK exception!");
            e1.printStackTrace();
            eLastError = ErrorCode.SAPC_ERROR_NO_PROVIDER;
        }
    }
}
