/*
 * Relays requests from a health app to a wearable over an accessory-SDK service connection.
 * Intents arrive through a local broadcast receiver or through startCommand. Each is stored in a
 * static identifier-to-intent map and queued by identifier, and sendDataToGear drains the queue
 * once findPeers, peer discovery and onServiceConnectionResponse have produced a connection. Each
 * drained intent is given a connector number, which decides whether it is sent as a direct message
 * on the connection or passed to the connection's SyncManager. Failures go through failConnection,
 * which closes every connection and reports the error back to the health app, while a static
 * Handler runs a five-minute alive timer that each request restarts and whose expiry calls a
 * TimeOutListener unless destroy has run.
 */
package com.samsung.accessory.goproviders.shealthproviders.wearableconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.MobileConnectionManager;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.SocketDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.TimerManager;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage.WearableMessageLibManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The constructor runs create, so the receiver is registered and the shared handler exists before
 * any request arrives; releaseAgent undoes this through destroy. Most state belongs to the
 * instance, but the intent map, handler, timeout, override and destroy flags and the retry count
 * are static and shared by every instance.
 */
public class HealthSAgent extends SAAgentV2{
    private static final String TAG = "SHealth_Provider - HealthSAgent";

    /**
     * The alive timer delay is SAP_SERVICE_TIMEOUT * SAP_SERVICE_MILLIS_IN_SEC = 300 * 1000 =
     * 300000 ms, which is five minutes.
     */
    private static final int SAP_SERVICE_MILLIS_IN_SEC = 1000;
    private static final int SAP_SERVICE_TIMEOUT = 300; // Currently set at 5 mins

    /**
     * This is the what-code of the only message ServiceHandler acts on. activateAliveTimer posts
     * it with a delay and deactivateAliveTimer removes it.
     */
    private static final int MSG_SAP_SERVICE_TIMER_EXPIRED = 10001;
    /**
     * Holds each pending intent under its numeric identifier. It is static and concurrent, so it
     * is shared across instances, and sendDataToGear removes each entry as it takes it.
     */
    private static Map<Long, Intent> mGearBoundIntentMap = new ConcurrentHashMap<>();

    /**
     * Open connections keyed by connection id, which lies in 0..255 as set in
     * onServiceConnectionResponse. closeConnection closes and removes all of them.
     */
    private HashMap<Integer, WearableSAPDataConnection> mConnectionsMap =
            new HashMap<Integer, WearableSAPDataConnection>();
    /**
     * A FIFO of wrapper intents that carry only the gear_bound_intent_identifier extra. The real
     * intent is fetched from mGearBoundIntentMap when the wrapper is polled.
     */
    private Queue<Intent> mSHealthIntentIdentifierQueue = new LinkedBlockingQueue<Intent>();
    /**
     * Holds the last peer that onFindPeerAgentsResponse asked to connect to. It is cleared on
     * channel loss and in closeConnection.
     */
    private SAPeerAgent mSAPeerAgent = null;
    /**
     * The connection sendDataToGear sends on. It is replaced only on a response of 0 with a
     * non-null socket; a 1029 response keeps whatever it already holds.
     */
    private WearableSAPDataConnection mConnection = null;
    /**
     * Message text for connector 1. It is taken from the param extra of an action that matches no
     * other branch and cleared when the replaced action arrives, and it keeps its value between
     * drained intents.
     */
    private String mParam = null;

    /**
     * Shared by all instances and created only once, by the first call to create. It both posts
     * and handles the alive timer message.
     */
    private static ServiceHandler mServiceHandler;

    /**
     * Set by destroy and cleared by create. While it is true, an expired timer still sets
     * mIsTimeout but does not call the listener.
     */
    private static boolean mDestroyCalled = false;
    private SyncManager mSyncManager;

    private final Context mContext;
    /**
     * Set when the alive timer expires and cleared by startCommand. While it is true,
     * failConnection skips the two error intents sent to the health app.
     */
    private static boolean mIsTimeout = false;

    /**
     * Monitor that the task posted by startCommand waits on and that onServiceConnectionResponse
     * notifies after a successful connection.
     */
    private final Object mMutex = new Object();
    /**
     * While true, restartAliveTimer does nothing. The DEACTIVATE action sets it and the ACTIVATE
     * action clears it.
     */
    private static boolean mOverrideTimer = false;
    /**
     * Guards the one-time creation of mServiceHandler in create.
     */
    private final Object mLockObject = new Object();


    /**
     * Listener notified when the SAP service alive timer expires
     */
    public interface TimeOutListener {
        /**
         * Called when the alive timer has expired
         */
        public void onTimeOut();

    }

    /**
     * Stores the listener on the shared static handler, so it replaces a listener set by any other
     * instance. mServiceHandler is non-null once any constructor has run create.
     */
    public void setTimeOutListener(TimeOutListener timeOutListener) {
        mServiceHandler.setTimeOutListener(timeOutListener);
        WLOG.d(TAG, "setTimeOutListener()");
    }

    /**
     * Static nested Handler built with the no-argument constructor, so it is bound to the looper
     * of the thread that first called create and handles expiry messages there.
     */
    private static class ServiceHandler extends Handler {

        private TimeOutListener mTimeOutListener = null;

        @Override
        public void handleMessage(Message msg) {
            int cmd = msg.what;
            WLOG.i(TAG, "ServiceHandler.handleMessage() : cmd = " + cmd);

            switch (cmd) {
                case MSG_SAP_SERVICE_TIMER_EXPIRED:
                    WLOG.d(TAG, "ServiceHandler.handleMessage() : [MSG_SAP_SERVICE_TIMER_EXPIRED] mDestroyCalled = " + mDestroyCalled);
                    // The flag is set even after destroy, so failures reported later in this
                    // process skip the health-app error intents until startCommand clears the flag
                    // again.
                    mIsTimeout = true;
                    if (!mDestroyCalled) {
                        if(mTimeOutListener == null) {
                            WLOG.e(TAG, "mTimeOutListener is null");
                        } else {
                            mTimeOutListener.onTimeOut();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private void setTimeOutListener(TimeOutListener timeOutListener) {
            mTimeOutListener = timeOutListener;
        }

    }

    public HealthSAgent(Context context) {
        // WearableSAPDataConnection is given as the socket class, which is why sockets received in
        // onServiceConnectionResponse can be cast to it.
        super(TAG, context, WearableSAPDataConnection.class);

        mContext = context;

        // create registers the receiver and starts the alive timer, so the agent accepts requests
        // as soon as it is constructed.
        create();
    }

    private static boolean isOverrideTimer() {
        return mOverrideTimer;
    }

    private void setOverrideTimer(boolean overrideTimer) {
        mOverrideTimer = overrideTimer;
    }

    // Register for Broadcast Receiver for Intent(s) from S Health : Activated when
    // onCreate is Called.
    private void registerLocalBroadcastReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // the receiver. Every listed action restarts the alive timer, but only some of them have
        // their own branch in onReceive.
        WLOG.i(TAG, "registerLocalBroadcastReceiver()");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.shealth.ACTION_REQUEST_SYNC_INTERNAL");
        intentFilter.addAction("com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC_INTERNAL");
        intentFilter.addAction("com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE_INTERNAL");
        intentFilter.addAction("com.sec.android.SHEALTH_REPLACED_INTERNAL");
        intentFilter.addAction("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL");
        intentFilter.addAction("param_INTERNAL");
        intentFilter.addAction("shealth-water-sycn-response");
        intentFilter.addAction("param_gps_INTERNAL");
        intentFilter.addAction("com.samsung.android.shealth.DATA_TYPE_HOST_TO_GEAR_GPS_MSG_INTERNAL");
        intentFilter.addAction("com.samsung.android.shealth_RECEIVER_ACTION_SAP_999_CHANNEL_LOST");
        intentFilter.addAction("com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_REQUEST_SYNC_INTERNAL");
        intentFilter.addAction("com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_USER_RESPONSE_INTERNAL");
        intentFilter.addAction("DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_INTERNAL");
        intentFilter.addAction("ACTIVATE_TIMER_INTERNAL");
        intentFilter.addAction("DEACTIVATE_TIMER_INTERNAL");

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mSyncBroadCastReceiver,
                intentFilter);
    }

    /*
     * Listen to internal Intents from S Health for submitting Sync
     * Messages
     */
    private BroadcastReceiver mSyncBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Broadcasts that are null or have an empty action are dropped before the alive timer
            // is touched.
            if(intent == null) {
                WLOG.e(TAG, "mSyncBroadCastReceiver.onReceive() : Intent is Null");
                return;
            }

            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                WLOG.d(TAG, "mSyncBroadCastReceiver.onReceive() : Action = " + action);
            } else {
                WLOG.e(TAG, "mSyncBroadCastReceiver.onReceive() : Action is Invalid");
                return;
            }

            GearTypeFinder.getInstance();
            
            // reset sap service timer
            restartAliveTimer();

            // Every action has already restarted the timer above. For ACTIVATE the override is
            // cleared and the timer restarted again, because the earlier restart was skipped if
            // the override was still set. For DEACTIVATE the restart just done is removed and the
            // override set, so later actions leave the timer off.
            if ("ACTIVATE_TIMER_INTERNAL".equals(action)) {
                setOverrideTimer(false);
                restartAliveTimer();
            } else if ("DEACTIVATE_TIMER_INTERNAL".equals(action)) {
                deactivateAliveTimer();
                setOverrideTimer(true);
            } else if("DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_INTERNAL".equals(action)) {
                // Barometer and GPS intents are queued and then pushed through findPeers, which
                // either drains the queue on a live connection or starts discovery that drains it
                // after connecting. Other registered actions with no branch here, such as the sync
                // request, only restart the timer.
                offerToShealthDataQueue(intent);
                findPeers(); //Try to reconnect to Gear
            } else if ("com.samsung.android.shealth_RECEIVER_ACTION_SAP_999_CHANNEL_LOST".equals(action)) {

                // If there is an Error in the Connection alert S Health
                WLOG.e(TAG, "mSyncBroadCastReceiver.onReceive() : Connection Lost received. Reset mSAPeerAgent");
                // On channel loss the peer is dropped and the failure path runs with code 1280,
                // which getErrorReason reports as EXCEPTION_NETWORK.
                mSAPeerAgent = null;
                ShealthProvidersSettingVariables
                        .setErrorReasonCode(1280);
                failConnection();
            } else if("com.samsung.android.shealth.DATA_TYPE_HOST_TO_GEAR_GPS_MSG_INTERNAL".equals(action)) {
                offerToShealthDataQueue(intent);
                findPeers(); //Try to reconnect to Gear
            } else if ("com.samsung.android.shealth.ACTION_PROFILE_UPDATE".equals(action)) {
                WLOG.d(TAG, "mSyncBroadCastReceiver.onReceive() : Constants.ACTION_PROFILE_UPDATE");
            }
        }
    };

    /*
     * Mandatory Implementations for the Samsung Accessory Service
     */
    @Override
    protected void onServiceConnectionRequested(final SAPeerAgent peerAgent) {
        WLOG.i(TAG, "onServiceConnectionRequested() : SAPeerAgent = " + peerAgent);
        // Connection requests from the peer are rejected when
        // FunctionUtil.isSHealthSyncVersion(25337) returns true and accepted otherwise.
        if (FunctionUtil.isSHealthSyncVersion(25337)) {
            WLOG.d(TAG, "onServiceConnectionRequested() : Reject");
            rejectServiceConnectionRequest(peerAgent);
        } else {
            WLOG.d(TAG, "onServiceConnectionRequested() : Accept");
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    /**
     * Counts null-socket responses in a row, shared by all instances. It is reset to 0 on a
     * successful connection and when the retry limit is reached.
     */
    private static int retry_cnt = 0;

    @Override
    protected void onServiceConnectionResponse(final SAPeerAgent peerAgent, final SASocket socket,
                                               final int result) {
        // The branch order matters. A result of 1280 fails at once. A null socket with any result
        // other than 1029, including 0, retries discovery. A result of 0 or 1029 that gets past
        // that check counts as connected, and any other result fails with its own code.
        WLOG.i(TAG, getClass().getSimpleName() + " - " + "onServiceConnectionResponse ");
        WLOG.i(TAG, "onServiceConnectionResponse() : result = " + result + ", isSocketNull = " + (socket == null));

        // Before the user unlocks the device the response is ignored completely: the retry count,
        // the error code and the connection are all left unchanged.
        if(FileEncryptionUtils.isUserUnlocked(mContext) == false) {
            WLOG.i(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
            return;
        }

        // 1280 : network failure, 1029 : connection already exists, 0 : OK
        if (result == 1280) {
            WLOG.e(TAG, "onServiceConnectionResponse() : [CONNECTION_FAILURE_NETWORK]");
            ShealthProvidersSettingVariables.setErrorReasonCode((result));
            failConnection();
        } else if (socket == null && result != 1029) {
            WLOG.d(TAG, "onServiceConnectionResponse() : Socket is NULL. Connected but Socket is NOT proper");
            // Retrying for unsuccessful initial connections
            if (retry_cnt < 5) {
                WLOG.d(TAG, "onServiceConnectionResponse() : retry_cnt = " + retry_cnt);
                retry_cnt++;
                findPeerAgents();//scan peeragents for a successful connection requested
            } else {
                WLOG.e(TAG, "onServiceConnectionResponse() : Retry Failed");
                retry_cnt = 0;
                ShealthProvidersSettingVariables.setErrorReasonCode(result);
                failConnection();
            }
        } else if (result == 0
                || result == 1029) {

            retry_cnt = 0;
            if(FileEncryptionUtils.isUserUnlocked(mContext) == false) {
                // The manager still holds this agent, so destroy is left to its alive timer's
                // timeout, which releases the agent through releaseAgent.
                super.releaseAgent();
                WLOG.d(TAG, "onServiceConnectionResponse - directboot : reject");
            }
            // Wakes the task posted by startCommand so it stops waiting for the connection before
            // its 200 ms limit.
            synchronized (mMutex) {
                mMutex.notifyAll();
            }


            WLOG.d(TAG, "onServiceConnectionResponse() : Service Connection Established");

            // For 1029 the socket is not taken, so the existing mConnection stays in use. For 0
            // the new socket replaces it.
            if (result != 1029) {
                mConnection = (WearableSAPDataConnection) socket;
            }

            if (socket != null && mConnection != null) {
                GearTypeFinder.getInstance().resetConnectedGearType();

                // The id is the low eight bits of the current time in milliseconds, so it lies in
                // 0..255. For example, a clock value ending in hex 1A3 gives 0xA3, which is 163.
                // Putting an id already in the map replaces the earlier entry.
                mConnection.setConnectionId( (int) ( System.currentTimeMillis() & 0xFF) ) ;
                WLOG.d(TAG, "onServiceConnectionResponse() : ConnectionId = " + mConnection.getConnectionId());

                mConnectionsMap.put(mConnection.getConnectionId(), mConnection);
            }

            // Drains any intents queued while the connection was being set up. This also runs for
            // 1029 with whatever mConnection already holds.
            sendDataToGear();

        } else if (result != 1029
                && result != 0) {

            // Reached only with a non-null socket and a result other than 0, 1029 and 1280.
            WLOG.e(TAG, "onServiceConnectionResponse() : Invalid State");

            ShealthProvidersSettingVariables.setErrorReasonCode(result);

            failConnection();
        }
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        Log.e("[SA_SDK]SAAgent",
                "Invalid implementation of SAAgent.onFindPeerAgentsResponse(SAPeerAgent[], int) should be overrided!");
        WLOG.i(TAG, "onFindPeerAgentResponse() : result = " + result);
        // On success every returned peer is stored in mSAPeerAgent in turn and gets its own
        // connection request, so the field ends on the last peer. An empty array requests nothing
        // and reports no failure, and any other result fails with that result as the error code.
        if (result == 0) {
            for (SAPeerAgent peerAgent : peerAgents) {
                WLOG.d(TAG, "onFindPeerAgentResponse() : [PEER_AGENT_FOUND]");
                WLOG.d(TAG, "onFindPeerAgentResponse() : AppName = " + peerAgent.getAppName());
                WLOG.d(TAG, "onFindPeerAgentResponse() : ContainerId = " + peerAgent.getContainerId());
                WLOG.d(TAG, "onFindPeerAgentResponse() : Name = " + peerAgent.getAccessory().getName());
                WLOG.d(TAG, "onFindPeerAgentResponse() : ProductId = " + peerAgent.getAccessory().getProductId());
                WLOG.d(TAG, "onFindPeerAgentResponse() : ProfileVersion = " + peerAgent.getProfileVersion());
                WLOG.d(TAG, "onFindPeerAgentResponse() : VendorId = " + peerAgent.getAccessory().getVendorId());
                WLOG.d(TAG, "onFindPeerAgentResponse() : Contents = " + peerAgent.describeContents());

                mSAPeerAgent = peerAgent;
                requestServiceConnection(mSAPeerAgent);
            }
        } else {
            WLOG.e(TAG, "onFindPeerAgentResponse () : No Peer Agent Found");
            ShealthProvidersSettingVariables.setErrorReasonCode(result);
            failConnection();
        }
    }

    private void findPeers() {
        WLOG.i(TAG, "findPeers()");

        // Sends at once when mConnection exists and reports itself connected. Otherwise it starts
        // peer discovery, and once connected, onServiceConnectionResponse calls sendDataToGear.
        if (mConnection != null) {
            // connection to socket exists
            if (mConnection.isConnected()) {
                // If connected for a given peer agent, just send the messages.
                WLOG.d(TAG, "findPeers() : mConnection is Connected");
                sendDataToGear();
            } else {
                WLOG.w(TAG, "findPeers() : mConnection is not Connected");
                findPeerAgents();
            }
        } else {
            // Connection is lost, if exists
            WLOG.w(TAG, "findPeers() : mConnection is Null");
            findPeerAgents();
        }
    }

    /**
     * Drains the identifier queue in FIFO order, one intent per pass. Each intent is removed from
     * the map, its action picks a connector number, and that connector's case sends it on
     * mConnection or passes it to the connection's SyncManager. The method is synchronized on the
     * agent, like the offer methods, so queueing and draining do not interleave.
     */
    private synchronized void sendDataToGear() {
        WLOG.i(TAG, "sendDataToGear() : isQueueEmpty = " + mSHealthIntentIdentifierQueue.isEmpty());

        // These values are declared once before the loop, and each action branch sets only those
        // it uses. The device sync branch resets all of them before reading its extras.
        String request = null;
        long time = 0;
        Double versionName = null;
        String deviceName = null;
        int deviceType = 0;
        long lastReceiveTime = 0;
        int pedoTimeSlot = 0;
        int sleepTimeSlot = 0;

        // connector selects the send case below. A value of -1 or any value with no case sends
        // nothing.
        int connector = -1;
        /**<Loop through the Intents coming from the S Health>  */
        while (mSHealthIntentIdentifierQueue.isEmpty() != true) {
            final Intent sHealthStartServiceIntent = mSHealthIntentIdentifierQueue
                    .poll();
            // A wrapper with no identifier extra reads as 0 and is looked up like any other
            // identifier.
            Long sHealthServiceIntentIdentifier = sHealthStartServiceIntent
                    .getLongExtra("gear_bound_intent_identifier", 0);

            /**<Retrieve the Intent from the Intent Identifier from the map> */
            Intent sHealthServiceIntent = mGearBoundIntentMap
                    .get(sHealthServiceIntentIdentifier);

            WLOG.d(TAG, "sendDataToGear() : sHealthServiceIntentIdentifier = " + sHealthServiceIntentIdentifier);
            // The entry is removed before the null and action checks, so an intent that is skipped
            // here is also gone from the map.
            mGearBoundIntentMap.remove(sHealthServiceIntentIdentifier);

            if(sHealthServiceIntent == null) {
                WLOG.w(TAG, "[WEARABLE_FLOW][WEARABLEMSG_FLOW] sendDataToGear() : Intent is Null");
                continue;
            }

            final String action;
            if(!TextUtils.isEmpty(sHealthServiceIntent.getAction())) {
                action = sHealthServiceIntent.getAction();
            } else {
                WLOG.w(TAG, "[WEARABLE_FLOW][WEARABLEMSG_FLOW] sendDataToGear() : Action is Invalid");
                continue;
            }

            // wearableType decides which extras the device sync request reads.
            int wearableType = GearTypeFinder.getInstance().getWearableType();
            WLOG.d(TAG, "[WEARABLE_FLOW][WEARABLEMSG_FLOW] sendDataToGear() : Action = " + action);
            if ("com.samsung.android.shealth.ACTION_GEAR_REQUEST_SYNC_INTERNAL".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL]");
                request = "com.samsung.android.shealth.ACTION_GEAR_REQUEST_SYNC_INTERNAL";
                time = -1L;
                versionName = 0.0;
                deviceName = "";
                deviceType = -1;
                lastReceiveTime = -1;
                pedoTimeSlot = 0;
                sleepTimeSlot = 0;

                // Type 1002 reads the pedometer and sleep time slots. Types 1003, 1005 and 1006
                // read the device type and the last receive time. Both groups also read DEVICE,
                // VERSION and EXTRA_START_TIME, and any other type sets connector to -1, so this
                // intent is not sent.
                switch (wearableType) {
                    case 1002:
                        deviceName = sHealthServiceIntent.getExtras().getString("DEVICE");
                        versionName = sHealthServiceIntent.getExtras().getDouble("VERSION");
                        pedoTimeSlot = sHealthServiceIntent.getIntExtra("EXTRA_PEDO_TIMESLOT", 0);
                        sleepTimeSlot = sHealthServiceIntent.getIntExtra("EXTRA_SLEEP_TIMESLOT", 0);
                        time = sHealthServiceIntent.getLongExtra("EXTRA_START_TIME", 0L);
                        connector = 8;
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] time = " + time);
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] deviceName = " + deviceName);
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] versionName = " + versionName);
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] pedoTimeSlot = " + pedoTimeSlot);
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] sleepTimeSlot = " + sleepTimeSlot);
                        break;
                    case 1003:
                    case 1005:
                    case 1006:
                        deviceName = sHealthServiceIntent.getExtras().getString("DEVICE");
                        versionName = sHealthServiceIntent.getExtras().getDouble("VERSION");
                        deviceType = sHealthServiceIntent.getIntExtra("DEVICETYPE", -1);
                        lastReceiveTime = sHealthServiceIntent.getLongExtra("EXTRA_LASTRECEIVE_TIME", -1);
                        time = sHealthServiceIntent.getLongExtra("EXTRA_START_TIME", 0L);
                        connector = 8;
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] time = " + time);
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] deviceName = " + deviceName);
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] versionName = " + versionName);
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] deviceType = " + deviceType);
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] lastReceiveTime = " + lastReceiveTime);
                        WLOG.d(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] dataResetTime = " + time);
                        break;
                    default:
                        connector = -1;
                        WLOG.e(TAG, "sendDataToGear() : [ACTION_GEAR_REQUEST_SYNC_INTERNAL] There is no the matched device type");
                }

            } else if ("com.samsung.android.shealth.ACTION_REQUEST_SYNC_INTERNAL".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [ACTION_REQUEST_SYNC_INTERNAL]");
                request = "com.samsung.android.shealth.ACTION_REQUEST_SYNC_INTERNAL";
                connector = 8;
                // The start time comes in the param extra as a long and defaults to 0 when absent.
                time = sHealthServiceIntent.getLongExtra("param", 0L);
                WLOG.d(TAG, "sendDataToGear() : [ACTION_REQUEST_SYNC_INTERNAL] time = " + time);
            } else if ("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [ACTION_SHEALTH_RESPONSE_INTERNAL]");
                request = "com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL";
                connector = 8;
            } else if ("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET]");
                request = "com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET";
                connector = 8;
            } else if ("com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE_INTERNAL".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [ACTION_COACHING_RESPONSE_SHEALTH_INTERNAL]");
                request = "com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE_INTERNAL";
                connector = 8;
            } else if ("com.samsung.android.shealth.REMOTE_REQUEST".equals(action)
                    || "com.samsung.android.shealth.REMOTE_RESPONSE".equals(action)
                    || "REQUEST".equals(action)
                    || "RESPONSE".equals(action)
                    || "ERROR".equals(action)
                    || "com.samsung.android.shealth.REMOTE_ERROR".equals(action)
                    || "com.samsung.android.shealth.ERROR".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [WEARABLE_MESSAGE]");
                // The same set of actions is checked again in case 11 before the intent is parsed.
                connector = 11;
            } else if ("com.samsung.shealth.REQUEST_CAPABILITY".equals(action)
                            || "com.samsung.shealth.RESPONSE_CAPABILITY".equals(action)) {
                WLOG.d(TAG, "[CAPA_FLOW] sendDataToGear() : [CAPABILITY]");
                // Both capability action pairs go to SyncManager.parseSyncIntent. They differ only
                // in connector number, 13 here and 12 below, and in the log label.
                connector = 13;
            } else if ("com.samsung.android.app.shealth.RESPONSE_CAPABILITY".equals(action)
                            || "com.samsung.android.app.shealth.REQUEST_CAPABILITY".equals(action)) {
                WLOG.d(TAG, "[CAPA_FLOW] sendDataToGear() : [CAPABILITY_BACKWARD]");
                connector = 12;
            } else if ("com.samsung.health.REQ_ACTION_MESSAGE".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [REQ_ACTION_MESSAGE]");
                connector = 14;
            } else if ("com.samsung.health.RES_ACTION_MESSAGE".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [RES_ACTION_MESSAGE]");
                connector = 14;
            } else if ("com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_REQUEST_SYNC_INTERNAL".equals(action)
                    || "com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_USER_RESPONSE_INTERNAL".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [DASHBOARD_ACTION]");
                connector = 9;
            } else if ("DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_INTERNAL".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [BAROMETER_STATUS_INTERNAL]");
                connector = 10;
            } else if ("com.samsung.android.shealth.DATA_TYPE_HOST_TO_GEAR_GPS_MSG_INTERNAL".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [GPS_MSG_INTERNAL]");
                connector = 7;
            } else if("com.sec.android.SHEALTH_REPLACED_INTERNAL".equals(action)) {
                WLOG.d(TAG, "sendDataToGear() : [SHEALTH_REPLACED_INTERNAL]");
                connector=1;
                WLOG.d(TAG, "sendDataToGear() : [SHEALTH_REPLACED_INTERNAL] SHealth replaced. closeConnection.");
                // This closes every connection and clears mParam before the send check. If
                // mConnection is still set afterwards, case 1 finds mParam null and only logs.
                closeConnection();
                mParam = null;
            } else {
                // Any action that matches no branch falls back to connector 1, and its param
                // string is sent unchanged.
                connector = 1;
                mParam = sHealthServiceIntent.getStringExtra("param");
                WLOG.d(TAG, "sendDataToGear() : mParam = " + mParam);
            }

            // If connection has been lost; and if Transfer is initiated.
            if (mConnection == null) {
                // With no connection the error code becomes 1280 and this one intent goes through
                // the failure path, then the loop moves on. Each such intent closes connections
                // and sends the failure intents again.
                WLOG.e(TAG, "sendDataToGear() : mConnection is null");
                ShealthProvidersSettingVariables
                        .setErrorReasonCode(1280);
                failConnection(connector, sHealthServiceIntent);
                continue;
            }

            // Create WearableDataListener object for this mConnection
            if (mConnection.getWearableSAPDataListener() == null) {
                WLOG.d(TAG, "sendDataToGear() : Set WearableDataListener");
                // A SyncManager is attached once per connection and then reused. The cases below
                // cast the listener back to SyncManager.
                SyncManager syncManager = new SyncManager(mConnection);
                mConnection.setWearableSAPDataListener(syncManager);
            }

            // Connector 1 sends mParam as a raw message, and connector 8 branches on request.
            // Connector 9 either sends the dashboard sync or parses the user response, and
            // connectors 7, 10, 11, 12, 13 and 14 pass the original intent to
            // SyncManager.parseSyncIntent.
            switch (connector) {
                case 1:
                    WLOG.d(TAG, "sendDataToGear() : [PEDOCOUNT_CONNECTOR]");
                    if(mParam != null) {
                        WLOG.d(TAG, "[WEARABLE_FLOW] sendDataToGear() : [4] Gear1 send data to Gear");
                        mConnection.sendMsg(mParam);
                    } else {
                        WLOG.e(TAG, "sendDataToGear() : [PEDOCOUNT_CONNECTOR] mParam is null");
                    }
                    break;
                case 8:
                    // The device sync request sends every field gathered above. Both response
                    // actions and the socket response go to parseShealthCoachResponse, and the
                    // plain sync request sends only the time.
                    if (request != null) {
                        WLOG.d(TAG, "sendDataToGear() : [ALL_CONNECTOR] request = " + request);
                        if (request.equals("com.samsung.android.shealth.ACTION_GEAR_REQUEST_SYNC_INTERNAL")) {
                            mConnection.sendMsgFromSHealthAllSyncForGear(time, versionName, deviceName, deviceType,
                                    lastReceiveTime, pedoTimeSlot, sleepTimeSlot);
                        } else if (request.equals("com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE_INTERNAL") ||
                                request.equals("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL")) {
                            mSyncManager = (SyncManager) mConnection.getWearableSAPDataListener();
                            if (mSyncManager != null) {
                                mSyncManager.parseShealthCoachResponse(sHealthServiceIntent);
                            } else {
                                WLOG.e(TAG, "sendDataToGear() : [ALL_CONNECTOR] SyncManager is Null");
                            }
                        } else if (request.equals("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET")) {
                            mSyncManager = (SyncManager) mConnection.getWearableSAPDataListener();
                            if (mSyncManager != null) {
                                mSyncManager.parseShealthCoachResponse(sHealthServiceIntent);
                            } else {
                                WLOG.e(TAG, "sendDataToGear() : [ALL_CONNECTOR] SyncManager is Null");
                            }
                        } else if (request.equals("com.samsung.android.shealth.ACTION_REQUEST_SYNC_INTERNAL")) {
                            mConnection.sendMsgFromSHealthAllSync(time);
                        }
                    } else {
                        WLOG.e(TAG, "sendDataToGear() : request is Null");
                    }
                    break;
                case 9:
                    WLOG.d(TAG, "sendDataToGear() : [DASHBOARD_CONNECTOR] Action = " + action);
                    // The dashboard sync request is sent directly. The user response goes through
                    // parseShealthCoachResponse, like the coaching response.
                    if ("com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_REQUEST_SYNC_INTERNAL".equals(action)) {
                        mConnection.sendMsgFromDashBoard();
                    } else if ("com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_USER_RESPONSE_INTERNAL".equals(action)) {
                        mSyncManager = (SyncManager) mConnection.getWearableSAPDataListener();
                        if (mSyncManager != null) {
                            mSyncManager.parseShealthCoachResponse(sHealthServiceIntent);
                        } else {
                            WLOG.e(TAG, "sendDataToGear() : [DASHBOARD_CONNECTOR] SyncManager is Null");
                        }
                    }
                    break;
                case 10:
                    WLOG.d(TAG, "sendDataToGear() : [BAROMETER_CONNECTOR] Action = " + action);
                    // The action is checked again even though only this action sets connector 10.
                    if("DATA_TYPE_HOST_TO_GEAR2_BAROMETER_STATUS_INTERNAL".equals(action)) {
                        mSyncManager = (SyncManager) mConnection.getWearableSAPDataListener();
                        if (mSyncManager != null) {
                            mSyncManager.parseSyncIntent(sHealthServiceIntent);
                        } else {
                            WLOG.e(TAG, "sendDataToGear() : [BAROMETER_CONNECTOR] SyncManager is Null");
                        }
                    } else {
                        WLOG.e(TAG, "sendDataToGear() : [BAROMETER_CONNECTOR] Could not send Barometer Response to Gear");
                    }
                    break;
                case 7:
                    WLOG.d(TAG, "sendDataToGear() : [GPS_CONNECTOR] Action = " + action);
                    if ("com.samsung.android.shealth.DATA_TYPE_HOST_TO_GEAR_GPS_MSG_INTERNAL".equals(action)) {
                        mSyncManager = (SyncManager) mConnection.getWearableSAPDataListener();
                        if (mSyncManager != null) {
                            mSyncManager.parseSyncIntent(sHealthServiceIntent);
                        } else {
                            WLOG.e(TAG, "sendDataToGear() : [GPS_CONNECTOR] SyncManager is Null");
                        }
                    }
                    break;
                case 11:
                    WLOG.d(TAG, "sendDataToGear() : [WEARABLE_MESSAGE_CONNECTOR] Action = " + action);
                    if ("com.samsung.android.shealth.REMOTE_REQUEST".equals(action)
                            || "com.samsung.android.shealth.REMOTE_RESPONSE".equals(action)
                            || "REQUEST".equals(action)
                            || "RESPONSE".equals(action)
                            || "com.samsung.android.shealth.REMOTE_ERROR".equals(action)
                            || "ERROR".equals(action)
                            || "com.samsung.android.shealth.ERROR".equals(action)) {
                        mSyncManager = (SyncManager) mConnection.getWearableSAPDataListener();
                        if (mSyncManager != null) {
                            mSyncManager.parseSyncIntent(sHealthServiceIntent);
                        } else {
                            WLOG.e(TAG, "sendDataToGear() : [WEARABLE_MESSAGE_CONNECTOR] SyncManager is Null");
                        }
                    } else {
                        WLOG.w(TAG, "sendDataToGear() : Action are not match with WEARABLE_MESSAGE");
                    }
                    break;
                case 12:
                    WLOG.d(TAG, "[CAPA_FLOW] sendDataToGear() : [CAPABILITY_CONNECTOR]");
                    mSyncManager = (SyncManager) mConnection.getWearableSAPDataListener();
                    if (mSyncManager != null) {
                        mSyncManager.parseSyncIntent(sHealthServiceIntent);
                    } else {
                        WLOG.e(TAG, "[CAPA_FLOW] sendDataToGear() : [CAPABILITY_CONNECTOR] SyncManager is Null");
                    }
                    break;
                case 13:
                    WLOG.d(TAG, "[CAPA_FLOW] sendDataToGear() : [MANAGER_CAPABILITY_CONNECTOR]");
                    mSyncManager = (SyncManager) mConnection.getWearableSAPDataListener();
                    if (mSyncManager != null) {
                        mSyncManager.parseSyncIntent(sHealthServiceIntent);
                    } else {
                        WLOG.e(TAG, "[CAPA_FLOW] sendDataToGear() : [MANAGER_CAPABILITY_CONNECTOR] SyncManager is Null");
                    }
                    break;
                case 14:
                    WLOG.d(TAG, "sendDataToGear() : [ACTION_MESSAGE_CONNECTOR]");
                    mSyncManager = (SyncManager) mConnection.getWearableSAPDataListener();
                    if (mSyncManager != null) {
                        mSyncManager.parseSyncIntent(sHealthServiceIntent);
                    } else {
                        WLOG.e(TAG, "sendDataToGear() :  [ACTION_MESSAGE_CONNECTOR] SyncManager is Null");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * failConnection calls this on every failure, whether or not the alive timer has expired. It
     * sends the sync-failure-after-retry action through FunctionUtil.
     */
    private void sendTransferNowErrorPopup() {
        WLOG.i(TAG, "sendTransferNowErrorPopup()");
        /**<To launch the Error Popup in S Health, for failed sync requests.> */
        FunctionUtil.sendDataToInternal("com.samsung.android.shealth.ACTION_SYNC_FAILURE_AFTER_RETRY_INTERNAL");
    }


    /**
     * Maps the stored error code to a name. Negative codes give null, 1030 and 1031 have names of
     * their own, and 1280 and every other code give EXCEPTION_NETWORK. For example, 1029 falls to
     * the default and returns EXCEPTION_NETWORK.
     */
    private String getErrorReason() {

        int errorReasonCode = ShealthProvidersSettingVariables.getErrorReasonCode();

        if (errorReasonCode < 0) {
            WLOG.e(TAG, "getErrorReason() : Invalid errorReasonCode = " + errorReasonCode);
            return null;
        } else {

            String errorReason;
            switch (errorReasonCode) {
                case 1280:
                    errorReason = "EXCEPTION_NETWORK";
                    break;
                case 1030:
                    errorReason = "EXCEPTION_NO_RESPONS";
                    break;
                case 1031:
                    errorReason = "EXCEPTION_PEER_REJECT";
                    break;
                default:
                    errorReason = "EXCEPTION_NETWORK";
                    break;
            }

            WLOG.d(TAG, "getErrorReason() : errorReason = " + errorReason);
            return errorReason;
        }
    }

    /**<Closes the connection and reports the sync failure.> */
    private void failConnection() {
        WLOG.i(TAG, "failConnection() : mIsTimeout = " + mIsTimeout);

        // The order is fixed. All connections are closed and the TimerManager timer is stopped
        // first. Unless the alive timer has expired, the sync error with code 1 and the fail
        // response are then sent to the health app, and the popup request and the
        // socket-connection close run in every case.
        closeConnection();
        TimerManager.getInstance().stopTimer();
        if(!mIsTimeout) {
            IntentDataConnection.sendErrorMsgToSHealth("com.samsung.android.shealth.GEAR_SYNC_ERROR", 1);
            IntentDataConnection.sendDataToSHealth("com.sec.android.app.shealth.RSP_SYNC_FAIL");
        }
        this.sendTransferNowErrorPopup();
        SocketDataConnection.getInstance().closeConnection(1);
    }

    private void failConnection(final int connector, final Intent intent) {
        WLOG.i(TAG, "failConnection() : connector = " + connector);

        // The common failure path runs first. Then, for connector 11 only, the error is reported
        // back to the sender named in the intent's message bundle through
        // WearableMessageLibManager.
        this.failConnection();

        if(intent == null) {
            WLOG.e(TAG, "failConnection() : Intent is Null");
            return;
        }
        switch (connector) {
            case 11:
                String errorReason = this.getErrorReason();
                // A null reason, which comes from a negative code, is replaced by
                // EXCEPTION_NETWORK so a reason is always passed on.
                if (errorReason == null) {
                    errorReason = "EXCEPTION_NETWORK";
                }

                // The sender's receiver, device and version come from the message bundle. Without
                // the bundle, or without receiver or device, nothing is reported, and version
                // falls back to 4.01 when absent.
                final Bundle data = intent.getBundleExtra("message");
                if(data == null) {
                    WLOG.e(TAG, "failConnection() : BundleExtra is Null");
                    break;
                }
                final String receiver = data.getString("receiver");
                final double version = data.getDouble("version",
                        4.01);
                final String device = data.getString("device");

                WLOG.d(TAG, "[WEARABLEMSG_FLOW] failConnection() : [P2S] SAP Error. Receiver = " + receiver);
                WLOG.d(TAG, "[WEARABLEMSG_FLOW] failConnection() : [P2S] SAP Error. Version = " + version);
                WLOG.d(TAG, "[WEARABLEMSG_FLOW] failConnection() : [P2S] SAP Error. device = " + device);
                /**<Accessory API for providing any errors while starting the service connection.> */
                try {
                    Context context = GoProviderApplication.getAppContext();
                    if(context == null) {
                        WLOG.e(TAG, "failConnection() : context is null");
                    } else if (receiver != null && device != null) {
                        WearableMessageLibManager.getInstance().errorMessage(context, "com.samsung.android.app.shealth.provider", receiver, device, version, errorReason);
                    } else {
                        WLOG.e(TAG, "failConnection() : receiver or device is null");
                    }
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from the report is logged and not rethrown, so
                    // failure handling still completes.
                    WLOG.e(TAG, "failConnection() : IllegalArgumentException = " + e.toString());
                }
                break;
            default:
                break;
        }
    }

    public boolean closeConnection() {
        WLOG.i(TAG, "closeConnection()");
        if (mSAPeerAgent != null) {
            mSAPeerAgent = null;
        }

        if (mConnectionsMap != null) {
            // The keys are copied into a list first, so entries can be removed from the map during
            // the loop without a ConcurrentModificationException. mConnection itself is not
            // changed here, and the method always returns true.
            List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());

            for(Integer key : listConnections) {
                WLOG.d(TAG, "closeConnection() : Key = " + key);
                WearableSAPDataConnection connection = mConnectionsMap.get(key);
                if (connection != null) {
                    mConnectionsMap.get(key).close();
                    /**<Removing all the connection keys from the list.> */
                    mConnectionsMap.remove(key);
                }
            }
        }
        return true;
    }

    /**<If there is any exception this function is called.> */
    public void stopService() {
        WLOG.i(TAG, "stopService()");
        // The error intent with code 5 is sent only when that package is installed. Connections
        // are closed either way.
        if (MobileConnectionManager.getInstance().isSHealthPackageExist("com.sec.android.app.shealth")) {
            /**<To Send the cause for the failure of the GearSAP service. */
            IntentDataConnection.sendErrorMsgToSHealth("com.samsung.android.shealth.GEAR_SYNC_ERROR",
                    5);
        }
        WLOG.d(TAG , "stopService() : Will Stop Health Service now.");
        WLOG.d(TAG, "stopService() : Sending = com.samsung.android.shealth.GEAR_SYNC_ERROR");
        WLOG.d(TAG , "stopService() : Code(logging) = 5");
        closeConnection();

    }

    private void performGearBoundHealthServiceMessageOperations() {
        WLOG.i(TAG, "performGearBoundHealthServiceMessageOperations()");
        // The alive timer is restarted before the peer search, so a queued request keeps the agent
        // alive for another five minutes.
        this.restartAliveTimer();
        findPeers();
    }

    /**
     * Entry point for an intent with an identifier chosen by the caller. It clears the timeout
     * flag, queues the intent, and posts a task on a new Handler bound to the calling thread's
     * looper. If there is no connection yet, that task waits up to 200 ms for mMutex to be
     * notified, then restarts the timer and calls findPeers; an interrupted wait skips both, and a
     * null intent is only logged.
     */
    public void startCommand(long intentId, Intent intent) {
        WLOG.d(TAG, "onStartCommand() : Intent is added in the GearBoundIntentQueue");
        mIsTimeout = false;
        if (intent != null) {
            offerToShealthDataQueue(intentId, intent);
            new Handler().post(new Runnable() {
                                   @Override
                                   public void run() {
                                       try {
                                           synchronized (mMutex) {
                                               // Give the service connection a moment to be established
                                               if (mConnection == null) {
                                                   mMutex.wait(200L);
                                               }
                                               performGearBoundHealthServiceMessageOperations();
                                           }
                                       } catch (InterruptedException e) {
                                           e.printStackTrace();
                                       }
                                   }
                               }
            );
        } else {
            WLOG.e(TAG, "onStartCommand() : data intent is null");
        }
    }

    /**
     * Method which controls the alive timer activation/deactivation and is
     * called
     * from restartAliveTimer()
     * <p/>
     * Currently the function only has activated the timer.
     */
    private static void activateAliveTimer() {
        // Does nothing until a handler exists. It posts one delayed expiry message, and
        // restartAliveTimer removes any earlier one first.
        if (mServiceHandler != null) {
            WLOG.i(TAG, "activateAliveTimer()");
            Message msg = mServiceHandler.obtainMessage(MSG_SAP_SERVICE_TIMER_EXPIRED);
            mServiceHandler.sendMessageDelayed(msg, SAP_SERVICE_TIMEOUT * SAP_SERVICE_MILLIS_IN_SEC);
        }
    }

    private static void deactivateAliveTimer() {
        if (mServiceHandler != null) {
            WLOG.i(TAG, "deactivateAliveTimer()");
            mServiceHandler.removeMessages(MSG_SAP_SERVICE_TIMER_EXPIRED);
        }
    }

    /**
     * Function to be called in the loop to keep the timer active
     */
    public void restartAliveTimer() {
        WLOG.i(TAG, "restartAliveTimer()");
        // Removing the old message before posting leaves at most one pending expiry, counted from
        // now. For example, a call two minutes into a run moves expiry to 2 + 5 = 7 minutes, and
        // the whole call is skipped while the override is set.
        if (! isOverrideTimer()) {
            WLOG.d(TAG, "restartAliveTimer() : Will restartAliveTimer");
            deactivateAliveTimer();
            activateAliveTimer();
        } else {
            WLOG.e(TAG, "restartAliveTimer() : Cannot restartAliveTimer");
        }
    }

    /**
     * Creates the Queue of Intent(s) received from the S Health Project after
     * filter. -- S Health Application
     *
     * @param intent
     */
    private synchronized void offerToShealthDataQueue(Intent intent) {
        // Uses the current time in milliseconds as the identifier; the overload below makes it
        // unique if needed.
        Long sHealthIntentIdentifier = System.currentTimeMillis();
        offerToShealthDataQueue(sHealthIntentIdentifier.longValue(), intent);
    }

    /**
     * Stores the intent in the static map and queues a small wrapper that carries only its
     * identifier, which sendDataToGear later matches back. For example, if 5000 is already
     * present, an intent offered at 5000 is stored under 5001, or under 5002 if that is also
     * taken. A null intent is only logged and not queued.
     */
    private synchronized void offerToShealthDataQueue(long identifier, Intent intent) {
        if(intent == null) {
            WLOG.e(TAG, "offerToShealthDataQueue() intent is null");
        } else {
            // An identifier already in the map is moved past it, so an intent queued in the same
            // millisecond does not replace an earlier one.
            while (mGearBoundIntentMap.containsKey(identifier)) {
                identifier = identifier + 1;
            }
            WLOG.d(TAG, "offerToShealthDataQueue() time : "+ identifier + ", intent.getAction : " + intent.getAction());
            mGearBoundIntentMap.put(identifier, intent);
            mSHealthIntentIdentifierQueue.offer(new Intent().putExtra("gear_bound_intent_identifier",
                    (identifier)));
        }
    }

    @Override
    public void releaseAgent() {
        // destroy runs first, unregistering the receiver and setting mDestroyCalled, and then the
        // SDK's own release runs.
        destroy();
        super.releaseAgent();
    }

    private void create() {
        WLOG.i(TAG, "onCreate()");
        // Clears the destroy flag and registers the receiver; an exception from registration is
        // logged and does not stop construction. The handler must exist before restartAliveTimer,
        // because activating the timer does nothing without it.
        mDestroyCalled = false;

        try {
            this.registerLocalBroadcastReceiver();
        } catch (Exception e) {
            WLOG.e(TAG, "onCreate() : Exception = " + e.getMessage());
        }

        synchronized (mLockObject) {
            if (mServiceHandler == null) {
                mServiceHandler = new ServiceHandler();
            }
        }

        restartAliveTimer();
    }

    private void destroy() {
        WLOG.i(TAG, "onDestroy()");
        // The pending alive timer message is not removed here. If it fires later, it sets
        // mIsTimeout but skips the listener because this flag is true.
        mDestroyCalled = true;

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSyncBroadCastReceiver);

        GearTypeFinder.getInstance().resetConnectedGearType();
    }


}
