/*
 * Relays reminder JSON messages between the local reminder app and a peer accessory over one
 * socket channel of the accessory SDK. Outbound data enters through onStartCommand, which loads
 * the JSON from a content URI or a cache file and rewrites it. It then goes to send(), which
 * writes it on the socket, or queues it in mSendMessages and starts peer discovery; once
 * onServiceConnectionResponse accepts a socket, sendMsgRetry drains the queue. Inbound data
 * arrives in SAReminderProviderConnection.onReceive, which either answers sync-support queries
 * itself or hands the payload to onDataAvailableOnChannel for delivery to the app through a
 * content provider call or a broadcast. All paths share mConnectionStatus, mConnectionsMap and
 * mRetryHandler, and each activity re-arms an idle timer whose expiry calls releaseAgent and tears
 * everything down.
 */
package com.samsung.accessory.saproviders.sareminder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.sareminder.utils.SADevLog;
import com.samsung.accessory.saproviders.sareminder.utils.SAGZipCompression;
import com.samsung.accessory.saproviders.sareminder.utils.SAHostManager;
import com.samsung.accessory.saproviders.sareminder.utils.SAJsonUtils;
import com.samsung.accessory.saproviders.sareminder.utils.SALog;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ConnectionCompleteListener lets the SAHostManager bound in onCreate report back
 * through onHostManagerStatus, which is what drains messages queued before the host manager was
 * ready.
 */
public class SAReminderProviderImpl extends SAAgentV2 implements SAHostManager.ConnectionCompleteListener {
    private final static String TAG = SAReminderProviderImpl.class.getSimpleName();

    /**
     * Passed to the SAAgentV2 constructor as the socket type; onServiceConnectionResponse relies
     * on this when it casts the delivered SASocket to SAReminderProviderConnection.
     */
    private static final Class<SAReminderProviderConnection> SASOCKET_CLASS = SAReminderProviderConnection.class;
    /**
     * Both plugin packages are consulted only by getSyncSupportedStatus, and only when the
     * reminder app's versionCode lies between the two version thresholds checked there.
     */
    private static final String PACKAGE_GEAR_O_PLUGIN = "com.samsung.android.gearoplugin";
    private static final String PACKAGE_GEAR_G_PLUGIN = "com.samsung.android.geargplugin";

    /**
     * Hands callers this instance directly through LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();

    private Context mContext;
    private SAHostManager mHostManager;
    /**
     * Socket id of the most recently accepted connection; send() and the sync-support replies in
     * onReceive use it as the key into mConnectionsMap.
     */
    private int mPeerId;
    /**
     * Kept after discovery so retryRequestService can repeat requestServiceConnection on the same
     * peer; cleared when discovery fails with result 1793.
     */
    private SAPeerAgent mPeerAgent = null;
    /**
     * Carries both the idle-stop runnable and delayed Messages: per-type resend checks posted by
     * send(), and retries with what 1 and 2 posted after failed connection and discovery attempts.
     */
    private SAReminderHandler mRetryHandler = new SAReminderHandler(this);
    /**
     * Keyed by message type, so put() replaces any earlier pending message of the same type; at
     * most one unsent message per type survives until the connection is up.
     */
    private final SparseArrayCompat<SendMessage> mSendMessages = new SparseArrayCompat<>();
    /**
     * Keyed by the socket id assigned in onServiceConnectionResponse; entries leave through
     * closeConnection or onServiceConnectionLost.
     */
    private final HashMap<Integer, SAReminderProviderConnection> mConnectionsMap = new HashMap<>();

    //INIT : -1, FIND_PEER : 1, SERVICE_CONNECT : 2, REQUEST_SERVICE_CONNECT : 3, CONNECTED : 4
    private int mConnectionStatus = -1;
    /**
     * Shared by discovery retries and service-connection retries; both give up on the third
     * consecutive failure and reset it to 0, and a success resets it as well.
     */
    private int mRetryCount = 0;

    // information for sync
    private boolean mSyncSupported = false;
    private int mSyncFailReason = 0; // 0: NONE / 1: NOT LAUNCHED / 2: NOT INSTALLED / 3: NOT_SUPPORTED_VERSION_GEAR_APP / 4: NOT_SUPPORTED_VERSION
    /**
     * mSequence holds the sequence number of the last outbound request; together with
     * mPreviousSequence and mPreviousMsg it lets onDataAvailableOnChannel drop an identical reply
     * repeated for the same sequence.
     */
    private int mSequence = -1;
    private int mPreviousSequence = -1;
    private String mPreviousMsg = null;

    /**
     * Set per outbound message in onStartCommand; when true and the host manager reports
     * notifications disabled, send() drops the message instead of queueing it.
     */
    private boolean mNeedToSendNotification;

    private Listener mListener = null;

    /**
     * Idle timeout: runStopHandler posts this, and when it fires releaseAgent closes sockets,
     * unbinds the host manager and notifies the Listener.
     */
    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            SALog.d(TAG, "call stopself in runnable");
            releaseAgent();
        }
    };

    /**
     * Called once from onDestroy, after which the listener reference is cleared so a second
     * teardown does not notify again.
     */
    public interface Listener {
        void onFinish();
    }

    /**
     * onCreate is run here by hand; any exception is printed and swallowed, so construction always
     * returns even if setup failed partway, leaving fields such as mHostManager possibly null.
     */
    public SAReminderProviderImpl(Context context) {
        super("ReminderProviderImplService", context, SASOCKET_CLASS);
        try {
            mContext = context;
            onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onDestroy runs before the superclass release so sockets are closed and local state cleared
     * while the agent is still registered.
     */
    @Override
    public void releaseAgent() {
        SALog.d(TAG, "releaseAgent()");
        onDestroy();
        super.releaseAgent();
    }

    @Nullable
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Binding the host manager starts the asynchronous onHostManagerStatus callback, and the 60
     * second stop timer ensures the agent releases itself if nothing ever arrives.
     */
    public void onCreate() {
        SALog.i(TAG, "onCreate of Provider Service");
        // Replaces the constructor's context with the application context, so later provider calls
        // and broadcasts do not hold a shorter-lived context.
        mContext = getApplicationContext();

        mHostManager = new SAHostManager(mContext, this);
        mHostManager.bindServices();
        // mark data compression as available.

        SAReminderHelper.setDataCompressionAvailable(mContext, true);
        mSyncSupported = getSyncSupportedStatus();
        runStopHandler(60 * 1000);

        SADevLog.init(mContext);
    }

    public void setOnListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Handles only the DEVICE_DATA_RECEIVED action (case-insensitive) with a non-empty msgId; any
     * other bundle is logged and ignored, and the method returns 1 in every case.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int onStartCommand(PersistableBundle bundle, int flags, int startId) {

        String action = bundle != null ? bundle.getString("action") : null;
        SALog.d(TAG,"onReceive() action : " + action);
        if (bundle != null) {
            if (action != null && action.equalsIgnoreCase("com.samsung.android.app.reminder.DEVICE_DATA_RECEIVED")) {
                String msgId = bundle.getString("msgId");
                SALog.d(TAG, "received message id from device :" + msgId);
                if (!TextUtils.isEmpty(msgId)) {
                    // Recomputed for each message: "reminder-gear-notiaction-ind" sets it true,
                    // while any other id such as "reminder-list-req" resets it to false, so it
                    // always reflects the latest message.
                    mNeedToSendNotification = (msgId.equalsIgnoreCase("reminder-notification-ind")
                            || msgId.equalsIgnoreCase("reminder-mobile-notiaction-ind")
                            || msgId.equalsIgnoreCase("reminder-gear-notiaction-ind"));
                    String jsonString = null;
                    String jsonFileUriString = bundle.getString("json_file_uri");
                    SALog.d(TAG, "jsonFileUriString " + jsonFileUriString);
                    // A file URI takes precedence over the cache path and is also passed through
                    // to send(), so a successful send can report the same URI back to the
                    // provider.
                    if (!TextUtils.isEmpty(jsonFileUriString)) {
                        jsonString = getJsonString(mContext, jsonFileUriString);
                    } else {
                        String messageCacheFilePath = bundle.getString("rep_data_path");
                        jsonString = SAJsonUtils.readJsonRepDataFromCache(mContext, messageCacheFilePath);
                    }

                    // Outbound rewrite maps "/files/" paths to "/original/", the reverse of the
                    // inbound rewrite in onDataAvailableOnChannel; if either step throws, the
                    // partly rewritten string is still sent.
                    if (!TextUtils.isEmpty(jsonString)) {
                        try {
                            jsonString = SAJsonUtils.setCallNumber(jsonString);
                            jsonString = SAJsonUtils.changeFilePath(mContext, jsonString, "/files/", "/original/");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Stored before send() because sendSequenceForReminder reports mSequence back
                    // to the app after a successful write; a bundle without the key yields 0.
                    mSequence = bundle.getInt("sequence_number");
                    try {
                        // The type extracted from the message becomes the key for both the pending
                        // queue and the per-type resend check in mRetryHandler.
                        send(jsonString,
                                SAReminderHelper.extractTypeFromMessageId(jsonString),
                                0,
                                jsonFileUriString);
                    } catch (JSONException e) {
                        SALog.e(TAG, "onStartCommand - JSon parsing fail :" + e.getMessage());
                    }
                }
            }
        } else {
            SALog.w(TAG, "Intent is null");
        }
        return 1;
    }

    /**
     * Teardown order matters: closing connections also clears the pending queue, and emptying and
     * nulling the handler afterwards turns later runStopHandler and cancelStopHandler calls into
     * no-ops, so no timer fires after release.
     */
    public void onDestroy() {
        SALog.d(TAG, "SAReminder Destroy");

        closeConnection();
        if (mHostManager != null) {
            mHostManager.disConnect();
            mHostManager = null;
        }

        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
            mRetryHandler = null;
        }

        SAReminderHelper.setDataCompressionAvailable(mContext, false);

        // Resetting the duplicate-detection state means a fresh agent will not discard the first
        // reply as a repeat of one seen before release.
        mPreviousMsg = null;
        mPreviousSequence = -1;
        mSequence = -1;

        if (mListener != null) {
            mListener.onFinish();
            mListener = null;
        }
    }

    /**
     * Goes through findPeer, so the same guards apply and a retry is skipped while a connection
     * exists or discovery is already in progress.
     */
    public void retryFindPeerAgents() {
        SALog.d(TAG, "retryFindPeerAgents");
        findPeer();
    }

    /**
     * Returns true only when discovery was actually started: with no connections and status -1 it
     * moves to status 1 and calls findPeerAgents; with status 3, for example, or with any open
     * connection, it returns false and does nothing.
     */
    private boolean findPeer() {
        boolean findPeerRequested = true;
        SALog.d(TAG, "findPeer - mConnectionsMap size : " + mConnectionsMap.size());
        if (mConnectionsMap.isEmpty()) {
            if (mConnectionStatus < 1) {
                mConnectionStatus = 1;
                findPeerAgents();
            } else {
                findPeerRequested = false;
                SALog.d(TAG, "already try to find peer , mConnectionStatus = " + mConnectionStatus);
            }
        } else {
            SALog.e(TAG, "ERROR !!  Already connected ");
            findPeerRequested = false;
        }

        return findPeerRequested;
    }

    /**
     * Any inbound data proves the link is up, so status becomes 4 and the idle timer is cancelled;
     * removing messages of the reply's type cancels the resend check that send() scheduled for the
     * request of that type.
     */
    private void onDataAvailableOnChannel(int peerId, String jsonReceived)
            throws JSONException {

        mConnectionStatus = 4;
        cancelStopHandler();

        int msgType = SAReminderHelper.extractTypeFromGearMessage(jsonReceived);
        mRetryHandler.removeMessages(msgType);
        // Duplicate filter only for types 3 and above: if the same text arrives twice
        // (case-insensitive) while mSequence is unchanged, the second copy is dropped and only the
        // idle timer is re-armed.
        if (msgType >= 3 && !TextUtils.isEmpty(mPreviousMsg)
                && jsonReceived.equalsIgnoreCase(mPreviousMsg) && mSequence == mPreviousSequence) {
            SALog.i(TAG, "same msg receiving");
            runStopHandler(60 * 1000);
        } else {
            mPreviousMsg = jsonReceived;
            mPreviousSequence = mSequence;
            if (!TextUtils.isEmpty(jsonReceived)) {
                try {
                    // Maps "/original/" paths back to "/files/" before the app sees them; a JSON
                    // failure leaves the text unrewritten but it is still delivered.
                    jsonReceived = SAJsonUtils.changeFilePath(mContext, jsonReceived, "/original/", "/files/");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With interface version 2 or higher the payload goes through the content provider: it
            // asks for a writable file URI, writes the JSON there, then sends "gear-message" with
            // the same bundle. If no URI comes back, nothing is delivered; older versions get a
            // broadcast instead.
            if (SAReminderProvider.getReminderInterfaceVersion(mContext) >= 2) {
                Bundle bundle = null;
                Uri fileUri = null;
                String fileUriString = null;
                try {
                    bundle = mContext.getContentResolver().call(SAReminderConstants.AUTHORITY_URI_REMINDER, "gear-method-command", "gear-req-write-file-uri", null);
                    fileUriString = bundle != null ? bundle.getString("json_file_uri") : null;
                } catch (IllegalArgumentException e) {
                    SALog.e(TAG, "onDataAvailableonChannel1 :" + e.getMessage());
                }

                if (!TextUtils.isEmpty(fileUriString)) {
                    fileUri = Uri.parse(fileUriString);

                    OutputStream outputStream = null;
                    try {
                        // Mode "w" opens the file for writing; if opening or writing throws, the
                        // exception is only printed and the "gear-message" call below still goes
                        // out with the provider's bundle.
                        outputStream = mContext.getContentResolver().openOutputStream(fileUri, "w");
                        PrintStream printStream = new PrintStream(outputStream);
                        printStream.print(jsonReceived);
                        outputStream.flush();
                        outputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (bundle != null) {
                        bundle.putInt("peer_id", peerId);
                        // Only for "reminder-list-req" and "reminder-gear-update-ind" (see
                        // needCurrentTime) is the current wall-clock time attached, so the app can
                        // tell when the exchange began.
                        if (needCurrentTime(jsonReceived)) {
                            bundle.putLong("connection_start_time", System.currentTimeMillis());
                        }

                        if (mHostManager != null) {
                            String deviceId = mHostManager.getConnectedDevice();
                            if (!TextUtils.isEmpty(deviceId)) {
                                bundle.putString("connected_device_id", deviceId);
                            }
                        }
                        try {
                            mContext.getContentResolver().call(SAReminderConstants.AUTHORITY_URI_REMINDER, "gear-method-command", "gear-message", bundle);
                        } catch (IllegalArgumentException e) {
                            SALog.e(TAG, "onDataAvailableonChannel2 :" + e.getMessage());
                        }
                    }
                }
            } else {
                sendIntent(peerId, jsonReceived);
            }

            SALog.i(TAG, "send message to device - uConnectedqPeerId=" + peerId);
            runStopHandler(60 * 1000);
        }
    }

    /**
     * Explicit broadcast to the app's receiver; "received_data" is either gzip bytes or the plain
     * string, so the receiver must accept both types under the same key.
     */
    private void sendIntent(int peerId, String jsonReceived) throws JSONException {
        Intent sendIntent = new Intent();

        sendIntent.setClassName("com.samsung.android.app.reminder", "com.samsung.android.app.reminder.gear.receiver.GearReceiver");
        sendIntent.setAction("com.samsung.android.app.reminder.GEAR_DATA_RECEIVED");
        sendIntent.setPackage("com.samsung.android.app.reminder");
        sendIntent.putExtra("peer_id", peerId);

        // set data compression
        if (SAReminderHelper.getDataCompressionAvailable(mContext)
                && SAReminderHelper.needToCompression(jsonReceived)) {
            // If compression throws, no "received_data" extra is added and the broadcast still
            // goes out with only the peer id and possibly the start time.
            try {
                byte[] message = SAGZipCompression.compress(jsonReceived);
                SALog.e(TAG, "compression : " + message.length);
                sendIntent.putExtra("received_data", message);
            } catch (IOException e) {
                SALog.e(TAG, "GZip Compression - IOException : " + e.getMessage());
            }
        } else {
            SALog.e(TAG, "non-compression : " + jsonReceived.length());
            sendIntent.putExtra("received_data", jsonReceived);
        }

        if (needCurrentTime(jsonReceived)) {
            sendIntent.putExtra("connection_start_time", System.currentTimeMillis());
        }

        BroadcastHelper.sendBroadcast(mContext, sendIntent);
    }

    /**
     * Iterates over a clone because send() may put a failed message back into mSendMessages, which
     * would shift indices of the live array; each entry is deleted first, so one that fails again
     * is requeued exactly once and findPeer is retried.
     */
    private void sendMsgRetry() throws JSONException {
        SALog.d(TAG, "send message size : " + mSendMessages.size());
        SparseArrayCompat<SendMessage> pending = mSendMessages.clone();
        for (int i = 0; i < pending.size(); ++i) {
            SendMessage sendMessage = pending.valueAt(i);
            int type = pending.keyAt(i);
            mSendMessages.delete(type);
            SALog.d(TAG, "try to send message after connection : " + i);
            // Requeued messages are resent with a retry count of 0.
            send(sendMessage.getMessage(),
                    SAReminderHelper.extractTypeFromMessageId(sendMessage.getMessage()),
                    0,
                    sendMessage.getFileUri());
        }
    }

    /**
     * Looks up the socket by peer id and writes on channel 103; returns false when no socket is
     * mapped or the write throws IOException or IllegalArgumentException. The idle timer is
     * re-armed whatever the outcome.
     */
    private synchronized boolean sendMessage(String message, int peerId) throws JSONException {
        boolean sendSuccess = false;
        SAReminderProviderConnection uConnection = mConnectionsMap.get(peerId);
        if (uConnection != null) {
            try {
                // getBytes uses the platform default charset, matching the new String(data) decode
                // in onReceive.
                uConnection.send(103, message.getBytes());
                SALog.i(TAG, "Message sent to air, via framework");
                sendSuccess = true;
            } catch (IOException e) {
                SALog.e(TAG, "Channel IO error while send : " + e.getMessage());
            } catch (IllegalArgumentException e) {
                SALog.e(TAG, "IllegalArgumentException, Connection is empty");
            }
        }
        runStopHandler(60 * 1000);
        return sendSuccess;
    }

    /**
     * Convenience overload with no file URI, so a successful send reports the sequence by
     * broadcast rather than through the provider.
     */
    public synchronized void send(String message, int messagetype, int msgRetryCount) throws JSONException {
        send(message, messagetype, msgRetryCount, null);
    }

    /**
     * Decision order: empty message is dropped; host manager not bound queues it for
     * onHostManagerStatus; no device connected drops it; suppressed notification drops it; a
     * successful write reports success and schedules a resend check; a failed write queues it and
     * starts discovery.
     */
    public synchronized void send(String message, int messagetype, int msgRetryCount, String fileUriString) throws JSONException {
        SADevLog.i(TAG, "JSON Message to send" + message);

        if (TextUtils.isEmpty(message)) {
            SALog.i(TAG, "Message is empty.");
        } else if (mHostManager != null && mHostManager.isHostManagerConnected()) {
            if (mHostManager.isGearDeviceConnected()) {
                if (mNeedToSendNotification && !mHostManager.getNotificationEnabled()) {
                    SALog.e(TAG, "GearManager Notification off");
                    runStopHandler(60 * 1000);
                } else if (sendMessage(message, mPeerId)) {
                    sendSequenceForReminder(message, mSequence, fileUriString);
                    // Clearing first keeps at most one pending resend check per type; the 1000 ms
                    // check carries the payload and msgRetryCount in arg1 and is cancelled when a
                    // reply of that type reaches onDataAvailableOnChannel.
                    mRetryHandler.removeMessages(messagetype);
                    Message msg = new Message();
                    msg.what = messagetype;
                    msg.obj = message;
                    msg.arg1 = msgRetryCount;
                    mRetryHandler.sendMessageDelayed(msg, 1000);
                    runStopHandler(60 * 1000);
                } else {
                    SALog.i(TAG, "Message is added to sendMessage list. and find Peer");
                    mSendMessages.put(messagetype, new SendMessage(message, fileUriString));
                    findPeer();
                }
            } else {
                SALog.d(TAG, "Not bt connection");
                runStopHandler(60 * 1000);
            }
        } else {
            SALog.i(TAG, "Message is added to sendMessage list.");
            mSendMessages.put(messagetype, new SendMessage(message, fileUriString));
        }
    }

    /**
     * Overload used when no file URI applies, which makes the other overload fall through to the
     * broadcast branch.
     */
    private void sendSequenceForReminder(String message, int sequence) throws JSONException {
        sendSequenceForReminder(message,  sequence, null);
    }

    /**
     * getString throws JSONException when msgId is missing, so a payload without one aborts here
     * and the exception propagates to send()'s caller.
     */
    private void sendSequenceForReminder(String message, int sequence, String fileUriString) throws JSONException {
        JSONObject jsonObject = new JSONObject(message);
        String msgId = jsonObject.getString("msgId");
        SALog.d(TAG, "sendSequenceForReminder - msgId" + msgId);

        if (msgId != null) {
            SALog.d(TAG, "sendSequenceForReminder - fileUriString" + fileUriString);
            // With a file URI the provider is always told via "gear-send-success"; for the four
            // response and ack ids the bundle also sets send_only_message and the sequence.
            // Without a URI only those four ids trigger the SEND_SUCCESS broadcast, and other ids
            // report nothing.
            if (!TextUtils.isEmpty(fileUriString)) {
                Bundle bundle = new Bundle();
                if (msgId.equalsIgnoreCase("reminder-synctime-rsp")
                        || msgId.equalsIgnoreCase("reminder-gear-update-ack")
                        || msgId.equalsIgnoreCase("reminder-image-rsp")
                        || msgId.equalsIgnoreCase("reminder-gear-notiaction-ack")) {
                    bundle.putBoolean("send_only_message", true);
                    bundle.putInt("sequence_number", sequence);
                }
                bundle.putString("json_file_uri", fileUriString);
                try {
                    mContext.getContentResolver().call(SAReminderConstants.AUTHORITY_URI_REMINDER, "gear-method-command", "gear-send-success", bundle);
                } catch (IllegalArgumentException e) {
                    SALog.e(TAG, "sendSequenceForReminder :" + e.getMessage());
                }
            } else if (msgId.equalsIgnoreCase("reminder-synctime-rsp")
                    || msgId.equalsIgnoreCase("reminder-gear-update-ack")
                    || msgId.equalsIgnoreCase("reminder-image-rsp")
                    || msgId.equalsIgnoreCase("reminder-gear-notiaction-ack")) {
                Intent sendIntent = new Intent();
                sendIntent.setAction("com.samsung.android.app.reminder.SEND_SUCCESS");
                sendIntent.setPackage("com.samsung.android.app.reminder");
                sendIntent.putExtra("sequence_number", sequence);
                BroadcastHelper.sendBroadcast(mContext, sendIntent);
            }
        }
    }

    /**
     * Parses the whole payload again; a non-JSON string or a missing msgId throws, so callers
     * should only pass payloads they already know carry a msgId.
     */
    private boolean needCurrentTime(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        String messageId = jsonObject.getString("msgId");
        return (messageId.equalsIgnoreCase("reminder-list-req")
                || messageId.equalsIgnoreCase("reminder-gear-update-ind"));
    }

    /**
     * Resets status to -1 and empties the pending queue, so messages still waiting are dropped
     * rather than carried into a later connection.
     */
    private synchronized void closeConnection() {
        SALog.d(TAG, "closeConnection - mConnectionStatus" + mConnectionStatus);
        mConnectionStatus = -1;
        if (mConnectionsMap != null && !mConnectionsMap.isEmpty()) {
            // Keys are copied before the loop because removing from the HashMap while iterating
            // its own key set would throw ConcurrentModificationException.
            List<Integer> listConnections = new ArrayList<>(mConnectionsMap.keySet());
            for (Integer key : listConnections) {
                SALog.i(TAG, "Closing connections with KEYS " + key);
                SAReminderProviderConnection connection = mConnectionsMap.get(key);
                connection.close();
                mConnectionsMap.remove(key);
            }
        }
        if (mSendMessages != null) {
            mSendMessages.clear();
        }
    }


    /**
     * Socket type created by the SDK for each connection; mSocketId stays 0 until
     * onServiceConnectionResponse assigns it and registers the socket in mConnectionsMap.
     */
    public class SAReminderProviderConnection extends SASocket {

        private static final String TAG = "SAReminderProviderImpl::ConnectionEventHandler";
        private int mSocketId;

        public SAReminderProviderConnection() {
            super(SAReminderProviderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            SALog.e(TAG, mSocketId + ", Connection is not alive ERROR: " + errorString + "  " + error);
        }

        /**
         * Only channel 103 is handled; data on other channels is ignored. A payload without a
         * msgId just re-arms the idle timer.
         */
        @Override
        public void onReceive(int channelId, byte[] data) {
            if (channelId == 103) {
                String receivedData = new String(data);
                SADevLog.d(TAG, "This is response received" + receivedData + " mSocketId : " + mSocketId);

                String msgId = SAReminderHelper.getMessageId(receivedData);
                if (TextUtils.isEmpty(msgId)) {
                    SALog.d(TAG, "Message Id is null");
                    runStopHandler(60 * 1000);
                } else {
                    SALog.d(TAG, "Message Id : " + msgId);
                    // For the four sync-related requests the support status is re-read when it was
                    // false, so installing or launching the reminder app takes effect without
                    // restarting the agent.
                    if (msgId.equalsIgnoreCase("reminder-sync-supported-req")
                            || msgId.equalsIgnoreCase("reminder-synctime-req")
                            || msgId.equalsIgnoreCase("reminder-list-req")
                            || msgId.equalsIgnoreCase("reminder-gear-update-ind")) {

                        SALog.d(TAG, "sync supported : " + mSyncSupported + " / reason : " + mSyncFailReason);
                        if (!mSyncSupported) {
                            mSyncSupported = getSyncSupportedStatus();
                            SALog.d(TAG, "sync supported : " + mSyncSupported + " / reason : " + mSyncFailReason);
                        }

                        // if not reminder sync-able, return message to let reminder know about it.
                        if (msgId.equalsIgnoreCase("reminder-sync-supported-req") || !mSyncSupported) {

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("msgId", SAReminderHelper.transferMessageId(msgId));
                                jsonObject.put("support", mSyncSupported);
                                jsonObject.put("reason", mSyncFailReason);
                                sendMessage(jsonObject.toString(), mPeerId);
                            } catch (JSONException e) {
                                SALog.e(TAG, "onReceive - JSon parsing fail :" + e.getMessage());
                            }

                            return;
                        }
                    }

                    // The three action ids wake the screen before the payload is forwarded to the
                    // app.
                    if (msgId.equalsIgnoreCase("reminder-webaction-ind")
                            || msgId.equalsIgnoreCase("reminder-cardaction-ind")
                            || msgId.equalsIgnoreCase("reminder-detailaction-ind")) {
                        // turn on screen if gear screen is turned off
                        SAReminderScreenOnBroadcastReceiver.turnOnScreenIfNeeded(SAReminderProviderImpl.this.getApplicationContext());
                    }

                    try {
                        onDataAvailableOnChannel(mSocketId, receivedData);
                    } catch (JSONException e) {
                        SALog.e(TAG, "onReceive - JSon parsing fail :" + e.getMessage());
                    }
                }
            }
        }

        /**
         * While the user is still locked the loss is ignored entirely, so the socket stays in
         * mConnectionsMap and status is unchanged. Otherwise the socket is dropped, status returns
         * to -1, and the idle timer is shortened to 15 seconds.
         */
        @Override
        protected void onServiceConnectionLost(int connectionLostReason) {
            if(!FileEncryptionUtils.isUserUnlocked(SAReminderProviderImpl.this.mContext)) {
                SALog.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
                return;
            }
            SALog.e(TAG, mSocketId + ", Service Connection Terminated - errorCode: " + connectionLostReason);
            mConnectionsMap.remove(mSocketId);
            mConnectionStatus = -1;
            runStopHandler(15 * 1000);
        }
    }

    /**
     * Repeats the connection request only for a stored peer with transport type 2; a peer on
     * another transport is silently skipped.
     */
    public void retryRequestService() {
        if (mPeerAgent != null && mPeerAgent.getAccessory().getTransportType() == 2) {
            SALog.i(TAG, "requestServiceConnection() " + mRetryCount + " " + mPeerAgent);
            requestServiceConnection(mPeerAgent);
        } else if (mPeerAgent == null) {
            SALog.d(TAG, "mPeerAgent is null");
        }
    }

    /**
     * Peer-initiated connection: every request is accepted, status moves to 3, and the resulting
     * socket arrives through onServiceConnectionResponse.
     */
    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        SALog.i(TAG, "onServiceConnectionRequested : " + peerAgent
                + " mConnectionStatus" + mConnectionStatus);
        cancelStopHandler();
        mConnectionStatus = 3;
        super.acceptServiceConnectionRequest(peerAgent);
    }

    /**
     * On success the first peer with transport type 2 gets a connection request and status 2; if
     * none qualifies, status stays -1 and nothing further happens.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        SALog.d(TAG, "onFindPeerAgentResponse : " + result);
        if (result == 0) {
            SALog.i(TAG, "SAPeerAgent found");
            mRetryCount = 0;
            mConnectionStatus = -1;

            if (peerAgents != null) {
                for (SAPeerAgent peerAgent : peerAgents) {
                    int type = peerAgent.getAccessory().getTransportType();
                    // 2: Bluetooth transport
                    if (type == 2) {
                        SALog.d(TAG, "SAPeerAgent is connected by BT.");
                        mConnectionStatus = 2;
                        requestServiceConnection(peerAgent);
                        mPeerAgent = peerAgent;
                        break;
                    }
                }
            }
        } else {
            // Result 1793 is retried while the incremented count is below 3, so the second and
            // third failures in a row post message 2 after 3 seconds, and the third one gives up
            // and resets. Any other failure gives up at once.
            if (result == 1793) {
                mPeerAgent = null;
                if (++mRetryCount < 3) {
                    SALog.i(TAG, "Peer Agents are not found, retry = " + mRetryCount);
                    mConnectionStatus = 1;
                    mRetryHandler.sendEmptyMessageDelayed(2, 3 * 1000);
                    return;
                } else {
                    SALog.i(TAG, "Peer Agents are not found, no accessory device connected.");
                }
            } else {
                SALog.d(TAG, "No Peer Agent Found, Reason: " + result);
            }

            mConnectionStatus = -1;
            mRetryCount = 0;
        }
    }

    /**
     * Ignored while the user is locked or after teardown has nulled mHostManager. Results 0 and
     * 1029 both count as success.
     */
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        SALog.d(TAG, getClass().getSimpleName() + " - onServiceConnectionResponse result = " + result);
        if(!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
            return;
        }
        if (mHostManager != null) {
            cancelStopHandler();

            if (result == 0 || result == 1029) {
                mRetryHandler.removeMessages(1);
                if (socket != null) {
                    mConnectionStatus = 4;
                    mRetryCount = 0;
                    SAReminderProviderConnection connection = (SAReminderProviderConnection) socket;
                    // The id is the low 8 bits of the current time, so it always lies in 0 to 255;
                    // for example a time ending in 1000 ms yields 1000 & 0xff = 232.
                    connection.mSocketId = (int) (System.currentTimeMillis() & 0xffL);
                    mPeerId = connection.mSocketId;
                    mConnectionsMap.put(mPeerId, connection);
                    SALog.d(TAG, "getConnectedPeerAgent.AppName = " + connection.getConnectedPeerAgent().getAppName());
                    SALog.d(TAG, "mConnectionsMap size = " + mConnectionsMap.size());
                    try {
                        // Only after the socket is registered under mPeerId can queued messages be
                        // written, since sendMessage looks them up by that id.
                        sendMsgRetry();
                    } catch (JSONException e) {
                        SALog.e(TAG, "onServiceConnectionResponse - JSon parsing fail :" + e.getMessage());
                    }
                }
            } else {

                // Up to two retries at 1 second intervals via message 1, scheduled only when no
                // other socket is open; the third failure resets state, drops all queued messages
                // and re-arms the idle timer.
                if (++mRetryCount < 3) {
                    SALog.i(TAG, "onServiceConnectionResponse() Error = " + result + " retry = " + mRetryCount);
                    if (mConnectionsMap.isEmpty()) {
                        mRetryHandler.sendEmptyMessageDelayed(1, 1000);
                        mConnectionStatus = 3;
                    } else {
                        SALog.d(TAG, "Connection was already connected, do not try to connect");
                    }
                } else {
                    SALog.i(TAG, "Service is not connected.");
                    mConnectionStatus = -1;
                    mRetryCount = 0;
                    mRetryHandler.removeMessages(0);
                    mSendMessages.clear();
                    runStopHandler(60 * 1000);
                }
            }
            SALog.d(TAG, "mPeerId = " + mPeerId);
        }
    }

    /**
     * Without a bound host manager or a connected device, only the idle timer may be armed. Queued
     * messages are sent at once when status is 4; with status -1 they go out immediately only if a
     * socket already exists, otherwise discovery starts. Statuses 1 to 3 wait for
     * onServiceConnectionResponse to drain the queue.
     */
    @Override
    public void onHostManagerStatus(boolean connected) throws JSONException {
        if (!connected || !mHostManager.isGearDeviceConnected()) {
            SALog.d(TAG, "Not bt connection, it will be finished");
            stopService();
        } else {
            if (mSendMessages.size() != 0) {
                if (mConnectionStatus == -1) {
                    if (!findPeer() && !mConnectionsMap.isEmpty()) {
                        mConnectionStatus = 4;
                        sendMsgRetry();
                    }
                } else if (mConnectionStatus == 4) {
                    sendMsgRetry();
                } else {
                    SALog.d(TAG,"Check here mConnectionStatus = " + mConnectionStatus);
                }
            } else {
                stopService();
            }
        }
    }

    /**
     * Example: versionCode 130000000, sync flag set, app launched, O plugin disabled, G plugin
     * enabled gives false with reason 3. A missing reminder package gives reason 2, a version of
     * 120100000 or less gives reason 4, and not launched gives reason 1. When neither plugin is
     * enabled the result is false and mSyncFailReason keeps its previous value.
     */
    private boolean getSyncSupportedStatus() {
        boolean isSupported = true;
        PackageManager pm = this.mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.samsung.android.app.reminder", 0);
            SALog.d(TAG, "Reminder Version: " + pi.versionCode);
            if (pi.versionCode > 120100000
                    && SAReminderHelper.getReminderIsSyncSupported(this.mContext)) {
                if (SAReminderHelper.getReminderLaunched(this.mContext)) {
                    if (pi.versionCode >= 140201000) {
                        SALog.d(TAG, "Reminder versionCode >= REMINDER_GEAR_G_VERSIONCODE");
                    } else {
                        SALog.d(TAG, "Reminder versionCode < REMINDER_GEAR_G_VERSIONCODE");
                        try {
                            pm.getPackageInfo(PACKAGE_GEAR_O_PLUGIN, 0);
                            int setting = pm.getApplicationEnabledSetting(PACKAGE_GEAR_O_PLUGIN);
                            // A plugin counts as enabled when its setting is the default or
                            // explicitly enabled; a disabled or missing plugin falls through to
                            // the next check.
                            if (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                                    || setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                                SALog.d(TAG, "Gear O Plugin Enabled");
                                return isSupported;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            SALog.e(TAG, "Gear O not found - NameNotFoundException :" + e.getMessage());
                        }

                        try {
                            pm.getPackageInfo(PACKAGE_GEAR_G_PLUGIN, 0);
                            int setting = pm.getApplicationEnabledSetting(PACKAGE_GEAR_G_PLUGIN);
                            if (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                                    || setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                                mSyncFailReason = 3;
                                SALog.e(TAG, "To support Gear G Plugin, reminder version should be over 1.4.02.1");
                                isSupported = false;
                                return isSupported;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            SALog.e(TAG, "Gear G not found - NameNotFoundException :" + e.getMessage());
                        }
                        isSupported = false;
                    }
                } else {
                    mSyncFailReason = 1;
                    SALog.e(TAG, "Reminder not launched or first launch");
                    isSupported = false;
                }
            } else {
                mSyncFailReason = 4;
                SALog.d(TAG, "Reminder not supported version");
                isSupported = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            mSyncFailReason = 2;
            SALog.e(TAG, "getSyncSupportedStatus - NameNotFoundException :" + e.getMessage());
            isSupported = false;
        } catch (IllegalArgumentException e) {
            mSyncFailReason = 2;
            SALog.e(TAG, "getSyncSupportedStatus - IllegalArgumentException :" + e.getMessage());
            isSupported = false;
        }

        return isSupported;
    }

    /**
     * Arms the idle timer only when no connection exists or is pending; in any other status the
     * call does nothing.
     */
    private void stopService() {
        if (mConnectionStatus == -1) {
            SALog.d(TAG, "No service connection, stop "+ mConnectionStatus);
            runStopHandler(60 * 1000);
        }
    }

    /**
     * Removing before posting keeps a single pending stop, so each call restarts the countdown
     * from the given delay.
     */
    private void runStopHandler(int delay) {
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacks(mStopRunnable);
            mRetryHandler.postDelayed(mStopRunnable, delay);
            SALog.i(TAG, "Service will stop after. Delay : " + delay);
        }
    }

    private void cancelStopHandler() {
        if (mRetryHandler != null) {
            SALog.d(TAG, "cancelStopHandler");
            mRetryHandler.removeCallbacks(mStopRunnable);
        }
    }

    /**
     * Returns the enclosing instance so in-process callers of onBind can call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public SAReminderProviderImpl getService() {
            return SAReminderProviderImpl.this;
        }
    }

    /**
     * Pairs a queued payload with its file URI so a delayed send can still report success through
     * the provider path.
     */
    private static class SendMessage {
        String message;
        String fileUri;

        public SendMessage(String message, String fileUri) {
            this.message = message;
            this.fileUri = fileUri;
        }

        public String getMessage() {
            return message;
        }

        public String getFileUri() {
            return fileUri;
        }
    }

    /**
     * Reads the URI's content line by line and joins the lines without separators, so line breaks
     * are dropped; returns null when the stream cannot be opened or an IOException or
     * SecurityException occurs.
     */
    public static String getJsonString(Context context, String fileUriString) {
        SALog.d(TAG, "getJsonString");
        Uri fileUri = Uri.parse(fileUriString);
        String jsonString = null;

        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(fileUri);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                jsonString = stringBuilder.toString();
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonString;
    }
}
