/*
 * Turns the asynchronous accessory link into a blocking request and response call. connectSap
 * obtains a SapConsumerService agent through SAAgentV2.requestAgent, registers this object as its
 * callback and starts the peer search, and the outcome reaches the caller through
 * CallBack.sapConnected. transmit sends one APDU and blocks on a CountDownLatch until onReceive,
 * onConectionLost or the timeout releases it. onReceive and onConectionLost are not synchronized,
 * so they can release the latch while transmit waits inside this object's monitor; disconnectSap
 * unregisters the broadcast receiver, closes the link and releases the agent.
 */
package com.samsung.accessory.saproviders.sagearseinterface.sapterminal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.samsung.accessory.saproviders.sagearseinterface.common.internal.Util;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SapTransceiver implements ISapConsumerCallback {
    /**
     * In milliseconds and used by both waits in transmit, so one call can block for up to 60
     * seconds.
     */
    private static final int SAP_TRANSMIT_TIMEOUT = 30000;
    private static final String ACTION_SAP_STATE_CHANGED = "com.samsung.android.gearseinterface.action.SAP_STATE_CHANGED";
    public static final String TAG = "GearSEIF_SapTransceiver";
    private Context mContext;
    private BroadcastReceiver mSapReceiver;
    private boolean mIsSapConsumerBound = false;
    private SapConsumerService mSapConsumerService = null;
    private final Object mLock = new Object();
    private CallBack mCallerCallback;
    /**
     * Written by onReceive on the callback thread and read by transmit after the latch opens; when
     * onConectionLost opens it instead, transmit returns null.
     */
    byte[] mReceivedData = null;
    /**
     * Starts at count 0, so the first transmit does not wait for an earlier exchange.
     */
    private CountDownLatch mReceivedDoneSignal = new CountDownLatch(0);

    public SapTransceiver(Context context, CallBack listener) {
        mContext = context;
        mCallerCallback = listener;
    }

    /**
     * If already connected, the caller hears true at once. Otherwise a missing agent is requested
     * and the search continues in onAgentAvailable, while a bound agent starts the search
     * directly.
     */
    public synchronized void connectSap() {
        if (isSapConnected()) {
            mCallerCallback.sapConnected(true);
        } else {
            registerAdapterStateChangedEvent();
            if (mIsSapConsumerBound == false) {
                Util.Log.i(TAG, "SAAgentV2 requestAgent");
                SAAgentV2.requestAgent(mContext.getApplicationContext(), SapConsumerService.class.getName(), mAgentCallback);
            } else {
                startSapConnection();
            }
        }
    }

    /**
     * Without a bound agent the caller hears false right away.
     */
    private synchronized void startSapConnection() {
        Util.Log.i(TAG, "startConnection()");
        if (mSapConsumerService != null && mIsSapConsumerBound) {
            mSapConsumerService.findPeers();
        } else {
            mCallerCallback.sapConnected(false);
        }
    }

    @Override
    public synchronized void onStartSapConnection(boolean onoff) {
        mCallerCallback.sapConnected(onoff);
    }

    public synchronized byte[] transmit(final byte[] data) throws IOException, InterruptedException {
        // APDU contents are not logged, only their size
        Util.Log.d(TAG, "> " + data.length + " bytes");
        // A count still at 1 means the previous exchange timed out: its late reply is waited for
        // first, so that it cannot complete this one. Then the old response and latch are reset.
        if (mReceivedDoneSignal.getCount() != 0) {
            mReceivedDoneSignal.await(SAP_TRANSMIT_TIMEOUT, TimeUnit.MILLISECONDS);
        }
        // A fresh latch and a cleared response let a reply arriving from here on be matched to
        // this exchange.
        mReceivedDoneSignal = new CountDownLatch(1);
        mReceivedData = null;
        // sendData returning true only means the packet left; the reply is awaited below.
        if (mSapConsumerService == null || !mSapConsumerService.sendData(data)) {
            // Nothing was sent, so no reply is due.
            mReceivedDoneSignal.countDown();
            throw new IOException("exchange APDU failed");
        }
        // A reply after 10 seconds returns its bytes. No reply within 30 seconds throws and leaves
        // the count at 1, so the next call waits first.
        boolean isTimeIn = mReceivedDoneSignal.await(SAP_TRANSMIT_TIMEOUT, TimeUnit.MILLISECONDS);
        if (!isTimeIn) {
            Util.Log.e(TAG, "sendData() : " + "SAP_TRANSMIT_TIMEOUT");
            throw new IOException("exchange APDU failed");
        }
        return mReceivedData;
    }

    @Override
    public void onReceive(byte[] data) {
        Util.Log.d(TAG, "< " + data.length + " bytes");
        mReceivedData = data;
        mReceivedDoneSignal.countDown();
    }

    @Override
    public void onConectionLost(int reason) {
        Util.Log.e(TAG, "callbackConnectionLost() - reason : " + reason);
        if (mReceivedDoneSignal != null && mReceivedDoneSignal.getCount() == 1) {
            Util.Log.e(TAG, "Not receive Response.");
            mReceivedDoneSignal.countDown();
        }

        disconnectSap();
    }

    /**
     * The socket is closed before the agent reference is dropped, because closeSapConnection
     * reaches the socket through that agent; clearing the bound flag makes the next connectSap
     * request a new agent.
     */
    public synchronized void disconnectSap() {
        unregisterAdapterStateChangedEvent();
        closeSapConnection();
        if (mSapConsumerService != null) {
            mSapConsumerService.releaseAgent();
            mSapConsumerService = null;
            mIsSapConsumerBound = false;
        }
    }

    private synchronized void closeSapConnection() {
        Util.Log.i(TAG, "closeSapConnection()");
        if (isSapConnected()) {
            mSapConsumerService.closeConnection();
        }
    }

    /**
     * Counts as connected only while an agent is bound and it reports an open socket.
     */
    public synchronized boolean isSapConnected() {
        boolean isConnected = false;
        if (mIsSapConsumerBound && mSapConsumerService != null) {
            isConnected = mSapConsumerService.isSapConnected();
        }
        return isConnected;
    }

    /**
     * Registers at most once; each framework broadcast is relayed inside the app as
     * ACTION_SAP_STATE_CHANGED.
     */
    private void registerAdapterStateChangedEvent() {
        if (mSapReceiver != null) {
            return;
        }
        Util.Log.v(TAG, "register SAP ADAPTER_STATE_CHANGED event");
        String ACTION = "SAP ADAPTER_STATE_CHANGED INTENT";
        IntentFilter filter = new IntentFilter(ACTION);

        mSapReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String event = intent.getAction();
                if (ACTION.equals(event)) {
                    Util.Log.i(TAG, "SAP connection status is changed. Checking access rules for updates.");
                    Intent i = new Intent(ACTION_SAP_STATE_CHANGED);
                    BroadcastHelper.sendBroadcast(mContext, i);
                }
            }
        };

        // The accessory framework, another app, sends this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mSapReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mSapReceiver, filter);
        }
    }

    private void unregisterAdapterStateChangedEvent() {
        if (mSapReceiver != null) {
            Util.Log.v(TAG, "unregister ADAPTER_STATE_CHANGED event");
            mContext.unregisterReceiver(mSapReceiver);
            mSapReceiver = null;
        }
    }

    /**
     * On success the agent is stored, told about this object and the search started. On error the
     * agent is cleared so that the next connectSap requests a new one, and sapConnected is not
     * called.
     */
    private final SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            mSapConsumerService = (SapConsumerService) agent;
            synchronized (SapTransceiver.this) {
                mIsSapConsumerBound = true;
            }
            mSapConsumerService.registerCallback(SapTransceiver.this);
            startSapConnection();
        }

        @Override
        public void onError(int errorCode, String message) {
            Util.Log.e(TAG, "Agent initialization error: " + errorCode + ", ErrorMsg: " + message);
            if (mSapConsumerService != null) {
                mSapConsumerService.unregisterCallback(SapTransceiver.this);
            }
            mSapConsumerService = null;
            synchronized (SapTransceiver.this) {
                mIsSapConsumerBound = false;
            }
        }
    };

    public interface CallBack {
        void sapConnected(boolean isConnected);
    }
}
