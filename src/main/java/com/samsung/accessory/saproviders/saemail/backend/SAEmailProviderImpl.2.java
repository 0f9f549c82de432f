package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailFTService;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDataModel;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailEASPolicyCheckObserver;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailPrioritySenderObserver;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Suppresses the lint hint to replace the Integer-keyed HashMap of connections with a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {

    private static String TAG = SAEmailProviderImpl.class.getSimpleName();


    private static SAEmailProviderImpl instance;

    private static Context sContext;


    public static SAEmailFTService mSAEmailFTService;

    private Handler mMessageHandler; //thread handler for incoming message processing
    private Handler mSendHandler; //thread handler for allowing only one sending at a time

    private IUHostManagerInterface mIUHostManager;

    private SAPeerAgent mPeerAgent = null;
    private static SANotiProviderConnection myConnection = null;
    private static HashMap<Integer, SANotiProviderConnection> mConnectionsMap = null;
    private static String mConnectedPeerId = "0";
    private Executor mIncomingMessageExecutor = Executors.newSingleThreadExecutor();


    private Queue<Integer> mCommandQueue;

    private final ArrayList<String> mRetryAck = new ArrayList<String>();

    private SAEmailAccountObserver mAccountObserver;

    private SAEmailPrioritySenderObserver mVIPObserver;

    private SAEmailEASPolicyCheckObserver mEASPolicyObserver;

    private BroadcastReceiver mEmailNotiReceiver;
    private BroadcastReceiver mHMNotiReceiver;
    private BroadcastReceiver mSystemNotiReceiver;
    private BroadcastReceiver mPackageStatusReceiver;

    private long mLostTime = -1;

    private String mLostDescription = null;

    private SAEmailLightStorageForS2.AlertedMsgDB mS2AlertedMsgDB =
            new SAEmailLightStorageForS2.AlertedMsgDB();


    /**
     * Starts one worker thread that serves both mMessageHandler and mSendHandler, so
     * incoming-message dispatch and socket writes never overlap. Calling this again replaces both
     * handlers with ones bound to a fresh thread.
     */
    private void initializeHandler() {
        HandlerThread workerThread = new HandlerThread("THR:SAEmailNotiProviderWorker");

        // If the worker thread dies, the stack trace is logged and initializeHandler() runs again.
        // A new thread and new handlers are created, so later posts go to the replacement.
        // Messages still queued on the dead looper are not carried over.
        workerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {

                SAEmailNotiLogs.LogE(TAG, "Unfortunately [Notification] Sub-thread has crashed.");

                Writer result = new StringWriter();
                PrintWriter printWriter = new PrintWriter(result);
                ex.printStackTrace(printWriter);
                String stacktrace = result.toString();
                printWriter.close();

                SAEmailNotiLogs.LogE(TAG, stacktrace);



                initializeHandler();
            }
        });

        workerThread.start();

        mMessageHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {


                switch (msg.what) {
                    case 0:
                        SAEmailNotiLogs.LogD(TAG, ">>> Sub-thread of processing Other BR messages <<<");
                        final SAEmailJsonDataModel.MessageStruct data = (SAEmailJsonDataModel.MessageStruct) msg.obj;


                        // The ack check comes before the channel check, so an "email-ack" payload
                        // is stored for retry bookkeeping even when it arrives on channel 100. Any
                        // other data that is not on channel 100 is dropped.
                        if (data.mData.contains("email-ack")) {
                            SAEmailNotiLogs.LogI(TAG, "EMAIL_ACK_MESSAGE");
                            // mRetryAck is locked because it is read outside this thread. This add
                            // must finish before checkForAckReceived() looks at the list.
                            synchronized (mRetryAck) {
                                mRetryAck.add(data.mData.toString());
                            }
                            checkForAckReceived();


                        } else if (data.mChannelId == 100) {
                            // A single-thread executor keeps channel-100 messages in arrival order
                            // while taking the parsing off the handler thread.
                            mIncomingMessageExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    IncomingMessage(data.mConnectedPeerId, data.mChannelId, data.mData);
                                }
                            });
                        }
                        break;
                    case 1:
                        final Intent comeinintent = (Intent) msg.obj;
                        SAEmailNotiLogs.LogD(TAG, ">>> Sub-thread of processing Alert BR messages <<<");
                        SAEmailUtils.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                NewMessageNotiComeIn(comeinintent);
                            }
                        });
                        break;
                    case 2:
                        // This is set before any early return below, so a check event always marks
                        // send state as needed, even when nothing is sent.
                        updateSendStateNeeded(true);
                        final Intent checkIntent = (Intent) msg.obj;
                        SAEmailUtils.runAsync(new Runnable() {

                            @Override
                            public void run() {
                                // Full-sync mode resends every notification. In one-APK builds it
                                // does so without first updating the array for the account.
                                int accId = getAccountIdFromNotiId(checkIntent, sContext);
                                if (isSupportFullSync()) {
                                    if (!isEmailNotiEnabled()) {
                                        return;
                                    } else {

                                        if (SAEmailConfig.isOneApkEmail()) {
                                            sendAllNotisToGear();
                                        } else {

                                            updateNotiArray(accId, null);

                                            sendAllNotisToGear();
                                        }
                                    }
                                } else {

                                    // The non-full-sync path keeps per-notification state. Each
                                    // return below skips the final
                                    // sendAccountDataIfChanged(false).
                                    if (isATTBlockMode("email-checked-ind")) {
                                        return;
                                    }

                                    boolean isAccountDeleted = isAccountDeleted(accId);

                                    String pkgName = checkIntent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
                                    // A missing NOTIFICATION_ID reads as 0, and a missing
                                    // NOTIFICATION_LAUNCHED reads as true.
                                    int notiId = checkIntent.getIntExtra("NOTIFICATION_ID", 0);

                                    if (returnCaseS2NotiCheck(notiId, pkgName)) {
                                        SAEmailNotiLogs.LogD(TAG, "invalid notiId : " + notiId + " or pkgName : " + pkgName);
                                        return;
                                    }

                                    // A deleted account is still processed while email
                                    // notifications are disabled, so its cleared state reaches the
                                    // peer.
                                    if (!isEmailNotiEnabled() && !isAccountDeleted) {
                                        return;
                                    }
                                    boolean notiLaunched = checkIntent.getBooleanExtra("NOTIFICATION_LAUNCHED", true);


                                    // In the alerted case, the clear is only recorded in the
                                    // cleared DB, and only when the alerted DB holds items for
                                    // this account. Otherwise the clear is sent now and the
                                    // already-sent record is removed first.
                                    if (isAlertedCase(false)) {


                                        if (mS2AlertedMsgDB.hasOneAccountItems(accId)) {
                                            saveNotiToClearedDB(accId, notiId, pkgName, isAccountDeleted, notiLaunched);
                                        }
                                    } else {

                                        deleteAlreadySentItem(accId);
                                        sendClearNotiResult(pkgName, notiId, isAccountDeleted, accId, notiLaunched);
                                        if (isAccountDeleted) {
                                            deleteStatesByAccountDeleted(accId);
                                        }
                                    }
                                }


                                sendAccountDataIfChanged(false);
                            }
                        });

                        break;

                }
            }
        };


        mSendHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        SAEmailJsonDataModel.SendMessageStruct ms = (SAEmailJsonDataModel.SendMessageStruct) msg.obj;
                        // The listener always gets exactly one onFinished call. It gets false when
                        // there is no connection map, no message, or no connection for the peer
                        // id.
                        if (mConnectionsMap != null && ms != null) {

                            // The peer id string is the key produced in
                            // onServiceConnectionResponse, so it is parsed back to the Integer map
                            // key.
                            int connectionPeerId = Integer.parseInt(ms.mConnectedPeerId);
                            SAEmailNotiLogs.LogD(TAG, "Write start -- ConnectedPeerId:" + connectionPeerId);
                            SANotiProviderConnection uHandler = mConnectionsMap.get(connectionPeerId);
                            if (uHandler != null) {
                                SAEmailNotiLogs.LogD(TAG, "write");

                                try {
                                    uHandler.secureSend(100, ms.mData.getBytes());

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (ms.mSendFinishedListener != null) {
                                    ms.mSendFinishedListener.onFinished(true);
                                }
                            } else {
                                SAEmailNotiLogs.LogE(TAG, "Connection was not established yet.");
                                if(mConnectionsMap != null) {
                                    StringBuilder sb = new StringBuilder();
                                    Set<Integer> set = mConnectionsMap.keySet();
                                    SAEmailNotiLogs.LogE(TAG, "mConnectionsMap size : " + mConnectionsMap.size() + " mConnectedPeerId : " + mConnectedPeerId);
                                    if(set != null) {
                                        for (Integer i : set) {
                                            sb.append(" ").append(String.valueOf(i));
                                        }
                                    }
                                    SAEmailNotiLogs.LogE(TAG, "ID : " + sb.toString());
                                }
                                else
                                {
                                    SAEmailNotiLogs.LogE(TAG, "mConnectionsMap is null");
                                }

                                if (ms.mSendFinishedListener != null) {
                                    ms.mSendFinishedListener.onFinished(false);
                                }
                            }
                        } else {
                            if(ms != null) {
                                if (ms.mSendFinishedListener != null) {
                                    ms.mSendFinishedListener.onFinished(false);
                                }
                            }
                        }
                        break;

                }
            }
        };
    }

    @Override
    public void releaseAgent() {
        SAEmailNotiLogs.LogD(TAG, "releaseAgent()");
        // Local cleanup runs before the SDK releases the agent.
        onDestroy();
        super.releaseAgent();
    }


    public void onDestroy() {
        SAEmailNotiLogs.LogI(TAG, "Service Stopped.");
        if (sContext != null) {
            sContext.unregisterReceiver(mEmailNotiReceiver);
            sContext.unregisterReceiver(mHMNotiReceiver);
            sContext.unregisterReceiver(mSystemNotiReceiver);
            sContext.unregisterReceiver(mPackageStatusReceiver);

        }
        // Observers are unregistered before the looper quits, so no further change callbacks are
        // handled during teardown.
        sContext.getContentResolver().unregisterContentObserver(mVIPObserver);
        sContext.getContentResolver().unregisterContentObserver(mEASPolicyObserver);
        sContext.getContentResolver().unregisterContentObserver(mAccountObserver);
        mIUHostManager = null;
        // Quitting the looper discards messages still queued on both handlers, because they share
        // it.
        mMessageHandler.getLooper().quit();
        if(mSAEmailFTService != null) {
            mSAEmailFTService.release();
            mSAEmailFTService = null;
        }
        // Connections close after the file-transfer service is released. instance is cleared last.
        closeConnection();
        instance = null;
    }

    private boolean closeConnection() {
        if (mConnectionsMap != null) {
            // The keys are copied into a list so entries can be removed from the map while
            // iterating without a ConcurrentModificationException.
            List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
            if (listConnections != null) {
                for (Integer s : listConnections) {
                    SAEmailNotiLogs.LogI(TAG, "KEYS found are" + s);
                    mConnectionsMap.get(s).close();
                    mConnectionsMap.remove(s);
                }
            }

        } else {
            SAEmailNotiLogs.LogE(TAG, "mConnectionsMap is null");
        }
        // The return value is always true.
        return true;
    }

    private void requestConnect() {
        // Discovery starts when no connection has ever been made, or when the stored id has no
        // live connection. The calling thread then blocks for 500 ms.
        if (mConnectionsMap == null) {
            SAEmailNotiLogs.LogI(TAG, "Start to find available peers");
            findPeers(2, 1);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                android.util.Log.d(TAG, "requestConnect sleep error");
            }
        } else if(mConnectionsMap != null) {
                SAEmailNotiLogs.LogD(TAG, "Connect -- ConnectedPeerId:" + mConnectedPeerId);
                SANotiProviderConnection uHandler = mConnectionsMap.get(Integer.parseInt(mConnectedPeerId));
                if (uHandler == null) {
                    findPeers(2, 1);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        android.util.Log.d(TAG, "requestConnect sleep error");
                    }
                } else {
                    SAEmailNotiLogs.LogI(TAG, "requestConnect :: Connection is already established");
                }
            }
        else {
            SAEmailNotiLogs.LogI(TAG, "requestConnect :: Connection is already established");
        }
    }

    private void findPeers(int requestMode, int serviceCommand) {
        SAEmailNotiLogs.LogI(TAG, "findPeers()");
        // Command 1 is never queued. Any other command waits in mCommandQueue while peers are
        // searched for.
        if (serviceCommand != 1) {
            mCommandQueue.offer(serviceCommand);
        }
        findPeerAgents();
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        if (peerAgents != null) {
            for (SAPeerAgent peerAgent : peerAgents) {
                SAEmailNotiLogs.LogI(TAG, "onPeerAgentAvailable: Use this info when you want provider to initiate peer id = " + peerAgent.getPeerId());
                SAEmailNotiLogs.LogD(TAG, "onFindPeerAgentResponse : result = " + result);
                // Transport 16 is recorded as SCS and 2 as BT, and both become mPeerAgent.
                // Transport 1 (Wi-Fi) is handed to the file-transfer service, which starts sending
                // files immediately.
                if (result == 0) {
                    SAEmailNotiLogs.LogD(TAG, "onFindPeerAgentResponse : PEER_AGENT_FOUND \n" + " appName = " + peerAgent.getAppName() + " deviceName = "
                            + peerAgent.getAccessory().getName() + " productId = " + peerAgent.getAccessory().getProductId() + " profileVersion = "
                            + peerAgent.getProfileVersion() + " vendorId = " + peerAgent.getAccessory().getVendorId());

                    if(peerAgent.getAccessory().getTransportType() == 16)
                    {
                        android.util.Log.d(TAG, "SCS connected");
                        SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT.SCS.TYPE());
                        mPeerAgent = peerAgent;
                    }
                    else if(peerAgent.getAccessory().getTransportType() == 2)
                    {
                        android.util.Log.d(TAG, "BT connected");
                        SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT.BT.TYPE());
                        mPeerAgent = peerAgent;
                    }
                    else if(peerAgent.getAccessory().getTransportType() == 1)
                    {
                        android.util.Log.d(TAG, "WIFI connected");
                        mSAEmailFTService.setWifiPeerAgent(peerAgent);

                        mSAEmailFTService.sendFilesToPeer(peerAgent);
                    }

                }

                SAEmailNotiLogs.LogE(TAG, "requestServiceConnection : " + peerAgent.getPeerId());
                // A service connection is requested for every returned peer, whatever the result
                // code.
                requestServiceConnection(peerAgent);
            }
        } else {
            SAEmailNotiLogs.LogE(TAG, "onFindPeerAgentResponse : No matching peers found for Message provider consumer");
        }
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String error, int errorCode) {
        SAEmailNotiLogs.LogE(TAG, "ERROR: " + errorCode + ": " + error);
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket uThisConnection, int result) {
        SAEmailNotiLogs.LogD(TAG, getClass().getSimpleName() + " - onServiceConnectionResponse");

            // While the user is still locked (direct boot), even a successful connection is
            // ignored and not stored.
            if (!FileEncryptionUtils.isUserUnlocked(sContext))
            {
                SAEmailNotiLogs.LogD(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
            }
            else  if (result == 0)
            {
                if (peerAgent != null)
                {
                    SAPeerAgent agent = peerAgent;

                    // Wi-Fi sockets are not kept in mConnectionsMap. Only non-Wi-Fi transports can
                    // be used by the send handler.
                    if(agent.getAccessory().getTransportType() != 1)
                    {

                        myConnection = (SANotiProviderConnection) uThisConnection;
                        if (mConnectionsMap == null) {
                            mConnectionsMap = new HashMap<Integer, SANotiProviderConnection>();
                        }
                        // The connection id is the low 8 bits of the clock, in the range 0..255.
                        // For example, 1000 ms & 255 = 232.
                        myConnection.mConnectionId = (int) (System.currentTimeMillis() & 255);
                        mConnectionsMap.put(myConnection.mConnectionId, myConnection);
                        // The id also becomes the current peer id that later sends and
                        // requestConnect look up.
                        mConnectedPeerId = String.valueOf(myConnection.mConnectionId);
                        SAEmailNotiLogs.LogD(TAG, "onServiceConnection connectionID = " + myConnection.mConnectionId + " _ mConnectedPeerId : " + mConnectedPeerId);
                        SAEmailNotiLogs.LogD(TAG, "Connection established with RemotePeer");

                    }

                    if(agent.getAccessory().getTransportType() == 16)
                    {
                        SAEmailNotiLogs.LogD(TAG, "SCS connected");
                        SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT.SCS.TYPE());
                        mPeerAgent = agent;
                    }
                    else if(agent.getAccessory().getTransportType() == 2)
                    {
                        SAEmailNotiLogs.LogD(TAG, "BT connected");
                        SAEmailConfig.setTransportType(SAEmailConfig.TRANSPORT.BT.TYPE());
                        mPeerAgent = agent;
                    }
                    else if(agent.getAccessory().getTransportType() == 1)
                    {
                        android.util.Log.d(TAG, "WIFI connected");
                        mSAEmailFTService.setWifiPeerAgent(agent);
                        mSAEmailFTService.sendFilesToPeer(agent);
                    }


                } else {
                    SAEmailNotiLogs.LogE(TAG, "SASocket object is null");
                }


    } else if (result == 1029) {
        SAEmailNotiLogs.LogE(TAG, "onServiceConnectionResponse result error = CONNECTION_ALREADY_EXIST");
        // A value of -1 means no connection loss has been recorded.
        if (mLostTime != -1) {
            Date d = new Date(mLostTime);
            if (mLostDescription != null) {
                SAEmailNotiLogs.LogE(TAG, "Latest lost time : " + d.toString() + " real lost time : " + mLostDescription);
            }
        } else {
            SAEmailNotiLogs.LogE(TAG, "not losted.");
        }
    } else if (result == 1030) {
        SAEmailNotiLogs.LogE(TAG, "onServiceConnectionResponse result error = CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE");
    } else {
        SAEmailNotiLogs.LogE(TAG, "onServiceConnectionResponse result error = " + result);
    }
}

/**
 * Incoming data is wrapped and posted as what 0, so handling moves off the SDK callback thread
 * onto the worker thread.
 */
private void onDataAvailableonChannel(String uConnectedPeerId, long channelId, String data) {
    SAEmailNotiLogs.LogI(TAG, "onDataAvailableonChannel()");

    SAEmailJsonDataModel.MessageStruct ms = new SAEmailJsonDataModel.MessageStruct(uConnectedPeerId, channelId, data);

    Message m = mMessageHandler.obtainMessage(0, ms);
    mMessageHandler.sendMessage(m);
}

    }
