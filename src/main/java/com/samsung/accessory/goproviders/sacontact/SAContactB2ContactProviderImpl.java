/*
 * Runs the phone side of a contacts and call-log link with a paired accessory. It receives text
 * requests over an SASocket and dispatches them by substring in onDataAvailableonChannel,
 * answering either with direct socket messages or by writing encrypted JSON files that two ordered
 * queues hand to SAFileTransfer. The contacts, logs and emergency model providers call back
 * through the listener methods, which add meta data and push the resulting files. Content changes
 * arrive through onStartCommand and are debounced by MessageHandler, mostly with 2-second delays.
 * Every send path looks up the socket in mConnectionsMap under mServiceConnectionId. Each send or
 * transfer completion restarts an idle timer, and once both queues are empty that timer releases
 * the agent.
 */
package com.samsung.accessory.goproviders.sacontact;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.JsonReader;

import com.samsung.accessory.goproviders.sacontact.backend.SAContactB2ContactLoader;
import com.samsung.accessory.goproviders.sacontact.backend.SAContactB2LogsModelLoader;
import com.samsung.accessory.goproviders.sacontact.backend.SAContactB2ModelProvider;
import com.samsung.accessory.goproviders.sacontact.backend.SAContactB2PhotoGenerator;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2BuddyListModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ContactFetchModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2DBModelChangeListener;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2EmergencyModelProvder;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2FavoriteFetchModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2HighPhotoModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2MetaDataBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datastructures.SAContactB2FetchInfoDS;
import com.samsung.accessory.goproviders.sacontact.db.SAContactDBContract;
import com.samsung.accessory.goproviders.sacontact.db.SAContactDBManager;
import com.samsung.accessory.goproviders.sacontact.sdk.ContactPhotoSyncManager;
import com.samsung.accessory.goproviders.sacontact.sdk.LogsSyncManager;
import com.samsung.accessory.goproviders.sacontact.sdk.SAContactSecurityManager;
import com.samsung.accessory.goproviders.sacontact.sync.SAContactSyncTask;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2ContactFile;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2FileSendingInOrder;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2LogFile;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2PermissionsNoti;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactVersionFeatureManager;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2ContactProviderImpl extends SAAgentV2 implements SAContactB2DBModelChangeListener, SAContactB2LogsModelLoader.LogsModelBuilderListener, SAContactB2FileSendingInOrder.FileSendingListener,
        SAFileTransfer.EventListener {
    private static final String TAG = "SAContactProviderImpl";
    /**
     * Channel used by every send and secureSend in this class. Incoming data carries its channel
     * id through to the loaders, but none of the shown dispatch branches route on it.
     */
    public static final int CHANNEL_ID = 109;

    private Context mContext;
    private SAContactB2ContactLoader mLoader;

    /**
     * Static, so every instance shares it. fetchContacts refills it with state-1 entries only,
     * sendData snapshots it, and both ack branches compare the peer's amount against its size,
     * whichever list was fetched last.
     */
    private static List<SAContactB2ContactFetchModel.CtListModelJson> mList = new ArrayList<SAContactB2ContactFetchModel.CtListModelJson>();

    /**
     * Keys are the ids assigned in generateValidConnectionId. A new socket is only added while
     * mServiceConnectionId has no entry, so normally the map holds at most the current connection.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, SAContactsProviderConnection> mConnectionsMap = new HashMap<Integer, SAContactsProviderConnection>();
    /**
     * Key of the current socket. onSendMessage, onSecureSendMessage, sendKey and the file paths
     * all look it up; sendData also overwrites it with the requesting connection when it sends by
     * file.
     */
    private int mServiceConnectionId;

    /**
     * Set only by sendStopMessage. MSG_DATA_SELF_STOP_SERVICE is posted only by sendStopMessage
     * and selfStopTimerStart, so this value is set before the first timer check reads it.
     */
    private Long lastUpdatedTime = null;

    /**
     * What-codes for MessageHandler, each served by one branch there. Posting sites usually remove
     * pending messages of the same code first, so a burst of triggers collapses into one run after
     * the delay.
     */
    private static final int ACTION_CONTACT_BUDDYLIST_CHANGE = 4;
    private static final int MSG_DATA_CHANGE_LOGS = 0;
    private static final int MSG_DATA_CHANGE_CONTACTS = 1;
    private static final int MSG_DATA_CHANGE_EMERGENCY = 2;
    private static final int MSG_DATA_CHANGE_EMERGENCY_RESUME = 5;
    private static final int MSG_DATA_CHANGE_CONTACTS_RESUME = 3;
    private static final int MSG_DATA_CHANGE_MESSAGE_LOG_OPTION = 7;
    private static final int MSG_DATA_SELF_STOP_SERVICE = 6;

    private static final int MSG_REQUEST_MOVE_CONTACTS = 8;
    private static final int MSG_START_MOVE_CONTACTS = 9;

    private static final int MSG_START_ADD_CONTACTS = 10;
    /**
     * Transaction ids of the file currently in flight on the contacts and logs queues, recorded by
     * the two-argument sendFile. -1 means none; onTransferCompleted matches completions against
     * them.
     */
    private int mContactsTranId = -1;
    private int mLogsTranId = -1;

    /**
     * When the connection is lost the in-flight ids move here, so a completion that still arrives
     * afterwards can be routed back to the queue it belongs to.
     */
    private int mContactsTranIdForResending = (-1);
    private int mLogsTranIdForResending = (-1);

    private static final int MSG_DATA_CHANGE_SACONTACTS = 11;

    /**
     * previousDeviceName is loaded from the "device_name" preference (default "-999") and
     * currentDeviceName from the accessory address on connect. Resume sync is answered only while
     * the two are equal.
     */
    private String previousDeviceName = "";
    private String currentDeviceName = "";

    /**
     * Both start true and are overwritten in onCreate only when the permission check passes; the
     * models receive these values when they are built.
     */
    boolean isHostSamsung = true;
    boolean isAndroidSdkBelow18 = true;

    /**
     * Queue types. Each queue passes its type back through sendingFileCallBack, and sendFile uses
     * it to decide which transaction id field to record.
     */
    public static final String CONTACTS_FILE_TYPE = "ContactsFile";
    public static final String LOGS_FILE_TYPE = "LogsFile";

    /**
     * Static ack bookkeeping: after a complete ack they hold the acknowledged amount and
     * timestamp, and after a failed ack they are reset to 0 and 0L.
     */
    public static SAContactB2FetchInfoDS mFetchedInfoFav = new SAContactB2FetchInfoDS();
    public static SAContactB2FetchInfoDS mFetchedInfoCt = new SAContactB2FetchInfoDS();

    /**
     * Set from an intent carrying account extras. If either value equals "cancel" (ignoring case),
     * requestMoveContacts asks the peer to delete its contacts instead of sending them.
     */
    private static String mAccountName = null;
    private static String mAccountType = null;
    /**
     * Set when account extras arrive before any initial contact sync; the initial-sync branch then
     * posts the move request and clears the flag.
     */
    private static boolean mNeedToRequestMoveContacts = false;
    /**
     * Becomes true after the first initial contact sync request. From then on, account intents
     * post the move request directly instead of waiting.
     */
    private static boolean mIsInitContactsSyncFinish = false;

    /**
     * Destination of every file send. While it is null, checkPeerAgent starts a peer search, and
     * the data-change methods defer their work.
     */
    private SAPeerAgent mRemotePeerAgent = null;
    /**
     * Created lazily by createFileTransferInitialization and set to null on destroy and on
     * connection loss; each send or receive calls the initializer again, so it is recreated on
     * demand.
     */
    private SAFileTransfer mSAFileTransfer = null;

    private SAContactB2ModelProvider mSAModelProvider;
    private SAContactB2LogsModelLoader mSALogModelLoader;
    private SAContactB2EmergencyModelProvder mSAEmergencyProvider;
    private SAContactB2FileSendingInOrder mContactFileSendigQueue;
    private SAContactB2FileSendingInOrder mLogsFileSendigQueue;
    private HashMap<Integer, String> mSendingFileList;

    /**
     * Id of the incoming transfer accepted in onTransferRequested. onTransferCompleted tests it
     * before the send ids, so a received file is never passed to a send queue.
     */
    private int mReceiveTransactionId = 0;
    /**
     * Contact counts used to build meta data: the count in the final file and the running sum of
     * the earlier multi-file parts. Both are reset once every part has been confirmed.
     */
    private int mTotalNumberOfContactInLastFile = 0;
    private int mTotalNumberOfContactsInAllFiles = 0;

    /**
     * Paths of multi-file parts not yet confirmed. Its size, plus one for the final file, becomes
     * the file count in the meta data.
     */
    private ArrayList<String> mFileNameList;

    /**
     * Chosen per call inside the sendData thread; it decides between writing a file and sending
     * the JSON straight on the socket.
     */
    private boolean mIsSendByFileTransfer;

    /**
     * Payloads kept from load callback until queueing. sendDBJSONModelToConsumer clears
     * mJSONObjectToSend when it queues with the clear flag, and handleSuccessfulFileSendComplete
     * treats null as already queued.
     */
    private JSONObject mJSONObjectToSend;
    private JSONObject mLogsJOSNObjectToSend;
    private JSONObject mPhotoJSONObjectToSend;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this agent. Every what-code in MessageHandler is delivered there, including the
     * one-second sleep in selfStopTimerStart.
     */
    private Handler mHandler = new MessageHandler();

    /**
     * gHMInterface is set when the host-manager binding connects. isHostManagerBinder lets
     * unBindHostManager unbind only once per bind.
     */
    public ICHostManagerInterface gHMInterface = null;
    public boolean isHostManagerBinder = false;

    /**
     * Stays false until getSacontactFeature finds the feature entry; its value is handed to the
     * model provider at construction and in onStartCommand.
     */
    public boolean sendChangedPhotoOnly = false;
    public static final String UTF8 = "UTF8";

    /**
     * Schedules the wake-lock release three seconds after an activity launch.
     */
    private final Handler mWakeHandler = new Handler();

    /**
     * Idle time before self-stop: 300000 ms, which is five minutes without a send, completion or
     * other call to sendStopMessage.
     */
    private int waitTime = 300000;
    /**
     * Time of the last initial contact sync request, or -1. Self-stop is held off for at least
     * 60000 ms after it, even when the idle time has passed.
     */
    private long mInitialSyncTime = -1;

    /**
     * Deferrals made while a peer search is running. After MAX_COUNT_FOR_RETRY deferrals (5, so
     * about 10 s at 2 s each), no further repost is made and the change waits for another trigger;
     * the counters reset on delivery and on each new connection.
     */
    private int retryCountForLogs = 0;
    private int retryCountForContacts = 0;
    private int retryCountForSAContacts = 0;
    private static final int MAX_COUNT_FOR_RETRY = 5;

    /**
     * Created on the first photo request and then reused.
     */
    private ContactPhotoSyncManager photoSyncManager;

    /**
     * Cache-database sync currently running. It is cancelled before a new one starts, so at most
     * one is active at a time.
     */
    private SAContactSyncTask mContactSyncTask = null;
    private SAContactB2DataChangeReceiver mSAContactDataChangeReceiver = null;

    /**
     * onCreate runs inside the constructor, so the agent is either fully set up or already
     * released when construction returns.
     */
    public SAContactB2ContactProviderImpl(Context context) {
        super("ContactsProviderService", context, SAContactsProviderConnection.class);
        mContext = context;
        onCreate();
    }

    /**
     * Everything depends on the permission check. Without permission the agent releases itself,
     * and the loader, models and file transfer stay null, which is why later paths null-check
     * them.
     */
    private void onCreate() {
        SAContactB1SecLog.i(TAG, "onCreate()");
        if (SAContactB2PermissionsNoti.startNotificationForPermissionCheck(mContext)) {
            isHostSamsung = SAContactB2Utils.isSamsungDevice();
            isAndroidSdkBelow18 = SAContactB2Utils.isAndroidVersionBelow18();

            if(SAContactB2Utils.isSupportCacheDB()){
                SAContactDBManager.getInstance().initializing(mContext);
            }
            // The observers that tell this agent of contact changes; at the app's start they wait
            // for the permissions, which may have come since.
            HMApplication.initObserver();
            SAContactVersionFeatureManager.getInstance().initializing();
            // Must follow the isHostSamsung assignment: the emergency provider is built only when
            // that flag is true.
            InitializeModels();
            mLoader = new SAContactB2ContactLoader(mContext);
            mLoader.setListener(new ContactsLoaderListener());
            // The return code is ignored. On failure mSAFileTransfer stays null, and each later
            // sendFile or receive tries the initialization again.
            createFileTransferInitialization();
        } else {
            SAContactB1SecLog.i(TAG, "Do self stop");
            releaseAgent();
        }
    }

    /**
     * Stops only when two conditions hold: idle for waitTime and no initial sync within the last
     * 60 s. Example: lastUpdatedTime = T and now = T+300000, but the initial sync was at T+270000,
     * which is only 30000 ms ago; the timer is reposted for another full waitTime.
     */
    private void selfStopTimerStart() {
        if (((System.currentTimeMillis() - lastUpdatedTime) >= waitTime) && (mInitialSyncTime == -1 || (System.currentTimeMillis() - mInitialSyncTime) >= 60000L)) {
            mInitialSyncTime = -1;
            long startTime = System.currentTimeMillis();
            SAContactB1SecLog.i(TAG, "waitTime : " + waitTime);
            // Both queues must exist and have nothing remaining. Otherwise the check is
            // rescheduled, so a long file transfer keeps the agent alive.
            if (mContactFileSendigQueue != null && mContactFileSendigQueue.getRemainCount() == 0 &&
                    mLogsFileSendigQueue != null && mLogsFileSendigQueue.getRemainCount() == 0) {
                SAContactB1SecLog.i(TAG, "selfStopTimerStart : End");
                SAContactB1SecLog.i(TAG, "Stop Time for kill process / Stop Time :" + Long.toString(startTime));
                // The sockets are closed and the handler thread sleeps one second before
                // releaseAgent tears down the models and the SDK agent.
                closeConnection();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    SAContactB1SecLog.i(TAG, "wait 1 second to close socket");
                }
                releaseAgent();
            } else {
                mHandler.removeMessages(MSG_DATA_SELF_STOP_SERVICE);
                mHandler.sendEmptyMessageDelayed(MSG_DATA_SELF_STOP_SERVICE, waitTime);
                SAContactB1SecLog.i(TAG, "selfStopTimerStart : continue");
                SAContactB1SecLog.i(TAG, "continue Time :" + Long.toString(startTime));
            }
        } else {
            SAContactB1SecLog.i(TAG, "selfStopTimerStart : continue  Time = " + (System.currentTimeMillis() - lastUpdatedTime));
            mHandler.removeMessages(MSG_DATA_SELF_STOP_SERVICE);
            mHandler.sendEmptyMessageDelayed(MSG_DATA_SELF_STOP_SERVICE, waitTime);
        }
    }

    /**
     * Providers are created only when missing. Both queues are always recreated, which drops
     * anything queued in the old ones, and both report their events back to this agent.
     */
    private void InitializeModels() {
        mSendingFileList = new HashMap<Integer, String>();
        if (mSAModelProvider == null) {
            mSAModelProvider = new SAContactB2ModelProvider(mContext, isHostSamsung, isAndroidSdkBelow18, sendChangedPhotoOnly, this);
        }

        if (mSALogModelLoader == null) {
            mSALogModelLoader = new SAContactB2LogsModelLoader(mContext, this);
        }

        // Only isHostSamsung builds an emergency provider here, so other code paths null-check
        // mSAEmergencyProvider.
        if (isHostSamsung && mSAEmergencyProvider == null) {
            mSAEmergencyProvider = new SAContactB2EmergencyModelProvder(mContext, isHostSamsung, this);
        }

        mContactFileSendigQueue = new SAContactB2FileSendingInOrder(SAContactB2ContactProviderImpl.CONTACTS_FILE_TYPE);
        mLogsFileSendigQueue = new SAContactB2FileSendingInOrder(SAContactB2ContactProviderImpl.LOGS_FILE_TYPE);
        mContactFileSendigQueue.setFileSendingListner(this);
        mLogsFileSendigQueue.setFileSendingListner(this);
    }

    /**
     * onDestroy runs first so the model handlers are stopped before the SDK agent is released.
     */
    @Override
    public void releaseAgent() {
        SAContactB1SecLog.i(TAG, "releaseAgent()");
        onDestroy();
        super.releaseAgent();
    }

    /**
     * Stops the model handlers and forgets the file transfer and its in-flight ids. Open sockets
     * are not closed here; only closeConnection does that.
     */
    public void onDestroy() {
        SAContactB1SecLog.i(TAG, "onDestroy()");
        if (mSAContactDataChangeReceiver != null) {
            mContext.unregisterReceiver(mSAContactDataChangeReceiver);
            mSAContactDataChangeReceiver = null;
        }


        // Resetting the ids together with the transfer object means a later completion cannot
        // match an old contacts or logs transaction.
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
            mContactsTranId = -1;
            mLogsTranId = -1;
        }

        if (mSALogModelLoader != null) {
            mSALogModelLoader.stopHandler();
        }

        if (mSAEmergencyProvider != null) {
            mSAEmergencyProvider.stopHandler();
        }

        if (mSAModelProvider != null) {
            mSAModelProvider.stopHandler();
        }
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        SAContactB1SecLog.e(TAG, "ERROR: " + errorCode + ": " + errorMessage);
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        super.onServiceConnectionRequested(peerAgent);
        SAContactB1SecLog.v(TAG, "onServiceConnectionRequested");
    }

    /**
     * channelId is unused. When permission was missing, mLoader is null and the request is
     * silently dropped.
     */
    private void loadFavourites(long channelId, String message, int mConnectionId) {
        if (mLoader != null) {
            mLoader.loadFavourites(message, mConnectionId);
        }
    }

    private void loadContacts(long channelId, String message, int mConnectionId) {
        if (mLoader != null) {
            mLoader.loadContacts(message, mConnectionId);
        }
    }

    private void smartSearchForDialer(long channelId, String message, int mConnectionId) {
        if (mLoader != null) {
            mLoader.smartSearch(message, mConnectionId);
        }
    }

    /**
     * Last-call requests go through the same smartSearch call as smart searches. The whole message
     * text is passed on, so any difference between them rests on its contents.
     */
    private void lastCallSearchForDialer(long channelId, String message, int mConnectionId) {
        if (mLoader != null) {
            mLoader.smartSearch(message, mConnectionId);
        }
    }

    /**
     * Loader callback. It keeps only state-1 contacts for sending but lists every id in the index.
     * Example: ids 7 (state 1) and 9 (state 0) give mList = [7] and index "7|9|". Then the whole
     * list is sent from position 0 with no end bound. A null uList sends nothing.
     */
    private synchronized void fetchContacts(List<SAContactB2ContactFetchModel.CtListModelJson> uList, int mConnectionId, String msgId, SAContactB2FetchInfoDS info) {
        if (uList != null) {
            StringBuilder ids = new StringBuilder();
            SAContactB1SecLog.i(TAG, "mContactList.size : " + uList.size());
            if (mList != null && uList != null) {
                // mList is static and is cleared here while holding this instance's lock;
                // sendData, also synchronized, copies it before starting its thread.
                mList.clear();
                for (SAContactB2ContactFetchModel.CtListModelJson contact : uList) {
                    if (contact.getState() == 1) {
                        mList.add(contact);
                    }
                    ids.append(contact.getId()).append("|");
                }
                info.setIndex(ids.toString());
                // start 0 and end 0 mean the full list. sendData turns end 0 into the list size.
                sendData(0, 0, mConnectionId, msgId, info, 0);
            }
        }
    }

    /**
     * Sends only when the log buffer reports enough content. The current socket is used only to
     * check that a connection exists; the file goes through the contacts queue, and the log text
     * is always appended to the local file in finally.
     */
    public synchronized void sendLogFile() {
        if (SAContactB1SecLog.isEnoughLog()) {
            final String strLogData = SAContactB1SecLog.getLogString();
            new Thread("THR:SAContactB2Contact2") {
                public void run() {
                    try {
                        // Looks up mServiceConnectionId when the thread runs, not when the method
                        // was called.
                        SASocket mConnectionHelper = mConnectionsMap.get(mServiceConnectionId);
                        if (mConnectionHelper != null) {
                            try {
                                SAContactB2LogFile contactFile = new SAContactB2LogFile(
                                        SAContactSecurityManager.encryptData(strLogData.getBytes(UTF8), SAContactSecurityManager.isEncryptionSupported), true);
                                if (contactFile.makeFile()) {
                                    mContactFileSendigQueue.sendFile(contactFile.getPath());
                                } else {
                                    SAContactB1SecLog.e(TAG, "LogFile creation has the problem");
                                }
                            } catch (IOException e) {
                                SAContactB1SecLog.e(TAG, "Send Data FAILED", e);
                            }
                            SAContactB1SecLog.i(TAG, "Successfully Logfile sent to SAP : " + strLogData.getBytes(UTF8).length);
                        }
                    } catch (UnsupportedEncodingException e) {
                        SAContactB1SecLog.e(TAG, e.toString());
                    } finally {
                        SAContactB2LogFile.appendFile(strLogData);
                    }
                }
            }.start();
        }
    }

    /**
     * Sends mList[mStart, mEnd) on a worker thread. The snapshot taken below is made under the
     * lock, so a later fetchContacts cannot change what this call sends. mReason is copied into a
     * local but never consulted.
     */
    public synchronized void sendData(final int mStart, final int mEnd, final int mConnectionId, final String msgId, final SAContactB2FetchInfoDS info, final int mReason) {
        final List<SAContactB2ContactFetchModel.CtListModelJson> listToSend = new ArrayList<SAContactB2ContactFetchModel.CtListModelJson>(mList);
        new Thread("THR:SAContactB2Contact") {
            public void run() {
                int start = mStart, end = mEnd, i = mReason;
                SAContactB1SecLog.i(TAG, "sendData : " + start);
                int fetchStatus = 0, reason;
                List<SAContactB2ContactFetchModel.CtListModelJson> uListToSend = new ArrayList<SAContactB2ContactFetchModel.CtListModelJson>();
                // fetchStatus tells the peer whether this chunk starts the list (0) or continues
                // it (1).
                fetchStatus = (start == 0) ? 0 : 1;
                // end 0 or past the list means "to the end". start must not exceed the list size,
                // or subList throws.
                if (end == 0 || end >= listToSend.size()) {
                    end = listToSend.size();
                }
                // Reason selection. info 3 means a direct socket send with reason 3; start 0 with
                // info 2 means direct with reason 2; otherwise a file with reason 1 if items
                // remain beyond end, else reason 0. Example: 250 contacts, start 0, end 100, info
                // 0 gives reason 1 by file.
                if (info.mReason == 3) {
                    reason = 3;
                    mIsSendByFileTransfer = false;
                } else if (start == 0 && info.mReason == 2) {
                    reason = 2;
                    mIsSendByFileTransfer = false;
                } else if (end < listToSend.size()) {
                    reason = 1;
                    mIsSendByFileTransfer = true;
                } else {
                    reason = 0;
                    mIsSendByFileTransfer = true;
                }
                List<SAContactB2ContactFetchModel.CtListModelJson> subList = listToSend.subList(start, end);
                uListToSend.addAll(subList);
                try {
                    SAContactB2ContactFetchModel.ContactsFetchResponse uResponse = new SAContactB2ContactFetchModel.ContactsFetchResponse(uListToSend.size(), uListToSend, 1, fetchStatus, msgId, reason, info.mIndex, info.mTimeStamp_from, info.mTimeStamp_to);
                    String uJsonStringToSend = uResponse.toJSON().toString();
                    int chunkSize = uJsonStringToSend.getBytes(UTF8).length;
                    SAContactB1SecLog.i(TAG, "chunkSize : " + chunkSize);
                    SASocket mConnectionHelper = mConnectionsMap.get(mConnectionId);
                    if (mConnectionHelper != null) {
                        try {
                            // File sends go through the contacts queue encrypted (when encryption
                            // is on); direct sends put the plain JSON bytes on the socket.
                            if (mIsSendByFileTransfer) {
                                SAContactB2ContactFile contactFile = new SAContactB2ContactFile(
                                        SAContactSecurityManager.encryptData(uJsonStringToSend.getBytes(UTF8), SAContactSecurityManager.isEncryptionSupported));
                                if (contactFile.makeFile()) {
                                    mContactFileSendigQueue.sendFile(contactFile.getPath());
                                } else {
                                    SAContactB1SecLog.e(TAG, "contactFile creation has the problem");
                                }
                                // Makes the requesting connection the current one, which the
                                // queue, onSendMessage and the transfer paths key on.
                                mServiceConnectionId = mConnectionId;
                            } else {
                                mConnectionHelper.send(CHANNEL_ID, uJsonStringToSend.getBytes(UTF8));
                            }
                        } catch (IOException e) {
                            SAContactB1SecLog.e(TAG, "Send Data FAILED", e);
                        }
                        SAContactB1SecLog.i(TAG, "Successfully sent to SAP : " + uJsonStringToSend.getBytes(UTF8).length);
                    }
                    uListToSend.clear();
                } catch (UnsupportedEncodingException e) {
                    SAContactB1SecLog.e(TAG, e.toString());
                } catch (JSONException e) {
                    SAContactB1SecLog.e(TAG, e.toString());
                }
            }
        }.start();
    }

    /**
     * Entry point for every socket message. It first sets the process-wide encryption and
     * compression flags from the message text, then takes the first branch whose key is a
     * substring of the message, so the branch order decides what a message containing several keys
     * does.
     */
    public void onDataAvailableonChannel(String data, long channelId, int mConnectionId) {
        String strToUpdateUI = data;

        SAContactB1SecLog.i(TAG, "onDataAvailableonChannel() This is response received:" + strToUpdateUI);

        // Any message containing "crypt" or "msgId" switches encryption and compression on for all
        // files written afterwards; any other message, such as the plain "Request_..." commands,
        // switches both off.
        if (strToUpdateUI.contains("crypt") || strToUpdateUI.contains("msgId")) {
            SAContactSecurityManager.isComPressionRequired = true;
            SAContactSecurityManager.isEncryptionSupported = true;
        } else {

            SAContactSecurityManager.isComPressionRequired = false;
            SAContactSecurityManager.isEncryptionSupported = false;
        }

        // "smartname-search-req" and "smartnumber-search-req" do not contain "smart-search-req",
        // so each reaches its own branch, and all three end in smartSearchForDialer.
        if (strToUpdateUI.contains("favorites-fetch-req")) {
            loadFavourites(channelId, strToUpdateUI, mConnectionId);
        } else if (strToUpdateUI.contains("contacts-fetch-req")) {
            loadContacts(channelId, strToUpdateUI, mConnectionId);
        } else if (strToUpdateUI.contains("lastcall-req")) {
            lastCallSearchForDialer(channelId, strToUpdateUI, mConnectionId);
        } else if (strToUpdateUI.contains("smart-search-req")) {
            smartSearchForDialer(channelId, strToUpdateUI, mConnectionId);
        } else if (strToUpdateUI.contains("smartname-search-req")) {
            smartSearchForDialer(channelId, strToUpdateUI, mConnectionId);
        } else if (strToUpdateUI.contains("smartnumber-search-req")) {
            smartSearchForDialer(channelId, strToUpdateUI, mConnectionId);
        } else if (strToUpdateUI.contains("favorites-ack")) {
            try {
                SAContactB2FavoriteFetchModel.FavouritesAck uFavAck = new SAContactB2FavoriteFetchModel.FavouritesAck();
                uFavAck.fromJSON(strToUpdateUI);
                int start = uFavAck.getStart();
                int end = uFavAck.getEnd();
                int amount = uFavAck.getAmount();
                long timestamp = uFavAck.getTimeStamp();
                SAContactB1SecLog.i(TAG, "favorites-ack recvd : " + start);
                // mList is shared with contacts, so the amount is checked against whichever list
                // was fetched last.
                end = (end == 0) ? mList.size() : end;
                if (start >= end) {
                    SAContactB1SecLog.i(TAG, "Data Send completed");
                    if (amount == mList.size()) {
                        SAContactB1SecLog.i(TAG, "Full data has been sent successfully :" + amount + ", " + timestamp);
                        mFetchedInfoFav.setFetchedInfo(amount, timestamp);
                    }
                } else {
                    // A failed ack triggers a fresh fetch with the bare request name as the
                    // message text.
                    if (start == -1) {
                        SAContactB1SecLog.i(TAG, "Sync failed");
                        mFetchedInfoFav.setFetchedInfo(0, 0L);
                        loadFavourites(channelId, "favorites-fetch-req", mConnectionId);
                    } else
                        SAContactB1SecLog.i(TAG, "Data Send not completed : " + start);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (strToUpdateUI.contains("contacts-ack")) {
            try {
                SAContactB2ContactFetchModel.ContactsAck uContactAck = new SAContactB2ContactFetchModel.ContactsAck();
                uContactAck.fromJSON(strToUpdateUI);
                int start = uContactAck.getStart();
                int end = uContactAck.getEnd();
                int amount = uContactAck.getAmount();
                long timestamp = uContactAck.getTimeStamp();
                SAContactB1SecLog.i(TAG, "contacts-ack recvd : " + start);
                end = (end == 0) ? mList.size() : end;
                if (start >= end) {
                    SAContactB1SecLog.i(TAG, "Data Send completed");
                    if (amount == mList.size()) {
                        SAContactB1SecLog.i(TAG, "Full data has been sent successfully :" + amount + ", " + timestamp);
                        mFetchedInfoCt.setFetchedInfo(amount, timestamp);
                    }
                } else {
                    if (start == -1) {
                        SAContactB1SecLog.i(TAG, "Sync failed");
                        mFetchedInfoCt.setFetchedInfo(0, 0L);
                        loadContacts(channelId, "contacts-fetch-req", mConnectionId);
                    } else
                        SAContactB1SecLog.i(TAG, "Data Send not completed : " + start);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (strToUpdateUI.contains("Request_Initial_Sync_Contact")) {
            // Holds self-stop off for at least 60 s after this request; see selfStopTimerStart.
            mInitialSyncTime = System.currentTimeMillis();
            SAContactB1SecLog.i(TAG, "onDataAvailableChannel() B2 CONTACT INIT SYNC REQUEST RECEIVED");
            mIsSendByFileTransfer = true;
            // The old transaction is cancelled before the queue is reset, so its completion is not
            // taken as progress of the new sync.
            if (mContactsTranId != -1) {
                SAContactB1SecLog.i(TAG, "Cancelling Contact File old transaction");
                cancelFileSendingRequest(mContactsTranId);
            }
            mContactFileSendigQueue.reInitializeFileSendingArray();
            SAContactB2ContactFile.deletePendingFiles("SAContactJSONFile");
            SAContactB2ContactFile.deletePendingFiles("SAProviderLogsFile");
            SAContactB2ContactFile.deletePendingFiles("SAContactsProviderLogs");

            // With null, the stored device name is left as it is; only the timestamps, raw-contact
            // lists and photo data are reset.
            resetContactsModel(null);
            initPrepareContactModelBuilder();
            SAContactB1SecLog.d(TAG, "previousDeviceName: " + previousDeviceName +
                    ", is changing to currentDeviceName: " + currentDeviceName);
            // Updates only the in-memory name; the "device_name" preference is written by
            // resetContactsModel when a new device connects.
            previousDeviceName = currentDeviceName;
            String responseMessage = "Response_Initial_Sync_Contact";
            onSendMessage(responseMessage);
            SAContactB1SecLog.i(TAG, "onDataAvailableChannel() After B2 CONTACT RESPONSE INIT SYNC");

            // An account chosen before this sync gets its move request now, 2 s after the reply.
            if (mNeedToRequestMoveContacts) {
                SAContactB1SecLog.i(TAG, "onDataAvailableChannel() CONTACT RESPONSE INIT SYNC - MSG_REQUEST_MOVE_CONTACTS");
                mHandler.removeMessages(MSG_REQUEST_MOVE_CONTACTS);
                mHandler.sendEmptyMessageDelayed(MSG_REQUEST_MOVE_CONTACTS, 2000L);
                mNeedToRequestMoveContacts = false;
            }
            mIsInitContactsSyncFinish = true;

            SAContactB2Utils.setIsFOTAto40(false);
        } else if (strToUpdateUI.contains("Initial_Sync_Logs")) {
            SAContactB1SecLog.i(TAG, "onDataAvailableChannel() REQUEST B2 LOGS INIT SYNC");
            mIsSendByFileTransfer = true;
            if (mLogsTranId != -1) {
                SAContactB1SecLog.i(TAG, "Cancelling Log File old transaction: " + mLogsTranId);
                cancelFileSendingRequest(mLogsTranId);
            }
            mLogsFileSendigQueue.reInitializeFileSendingArray();
            SAContactB2ContactFile.deletePendingFiles("SALogsJSONFile");
            SAContactB2ContactFile.deletePendingUploadFiles("SALogsJSONFileUpload");

            resetLogsModel();
            initPrepareLogsModelBuilder();
            String responseMessage = "Response_Initial_Sync_Logs";
            SAContactB1SecLog.i(TAG, "onDataAvailableChannel() After RESPONSE B2 LOGS INIT SYNC");
            onSendMessage(responseMessage);
            if (!isHostSamsung) {
                SAContactB1SecLog.i(TAG, "Not a samsung device");
            }
        } else if (strToUpdateUI.contains("Request_Reset_Data")) {
            initNewGearConnectSetup(false);
        } else if (strToUpdateUI.contains("Request_get_all_log_ids")) {
            mLogsFileSendigQueue.reInitializeFileSendingArray();
            try {

                if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                    mSALogModelLoader.prepareAllLogIds(mConnectionsMap.get(mServiceConnectionId));
                    mSALogModelLoader.updateMissedCallsNotification(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isHostSamsung) {
                SAContactB1SecLog.i(TAG, "Not a samsung device");
            }
        } else if (strToUpdateUI.contains("logs-getalllogids-req")) {
            mLogsFileSendigQueue.reInitializeFileSendingArray();
            String callCount = null;
            String msgCount = null;
            try {
                JSONObject jsonObject_req = new JSONObject(strToUpdateUI);
                callCount = jsonObject_req.getString("callMaxCount");
                msgCount = jsonObject_req.getString("msgMaxCount");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(callCount)){
                callCount = String.valueOf(500);
                SAContactB1SecLog.d(TAG, "REQ_LOG_GET_ALL_LOG_ID callCount - DEFAULT");
            }

            if(TextUtils.isEmpty(msgCount)){
                msgCount = String.valueOf(500);
                SAContactB1SecLog.d(TAG, "REQ_LOG_GET_ALL_LOG_ID msgCount - DEFAULT");
            }

            SAContactB1SecLog.i(TAG, "REQ_LOG_GET_ALL_LOG_ID callCount=" + callCount+", msgCount = "+msgCount);
            try {

                if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                    mSALogModelLoader.prepareAllLogIdsForCount(mConnectionsMap.get(mServiceConnectionId), callCount, msgCount);
                    mSALogModelLoader.updateMissedCallsNotification(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isHostSamsung) {
                SAContactB1SecLog.i(TAG, "Not a samsung device");
            }
        } else if (strToUpdateUI.contains("Request_get_log_records_for_ids")) {
            String lLogIDStr;
            String lStrArray[] = strToUpdateUI.split(":");
            if (lStrArray != null && lStrArray.length > 1) {
                lLogIDStr = lStrArray[1];
                lStrArray = lLogIDStr.split(",");
                if (lStrArray != null && lStrArray.length >= 1) {
                    try {
                        if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                            mSALogModelLoader.prepareRecordsForLogIds(lLogIDStr, mConnectionsMap.get(mServiceConnectionId));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!isHostSamsung) {
                        SAContactB1SecLog.i(TAG, "Not a samsung device");
                    }
                }
            }
        } else if (strToUpdateUI.contains("Request_Resume_Sync_Contact")) {
            SAContactB1SecLog.i(TAG, "REQ_RESUME_SYNC_CONTACT");
            SAContactB1SecLog.d(TAG, "previousDeviceName=" + previousDeviceName + " currentDeviceName=" + currentDeviceName);

            // Without permission it returns without sending any reply.
            if (!SAContactB2PermissionsNoti.startNotificationForPermissionCheck(mContext)) {
                SAContactB1SecLog.i(TAG, "Do not have permission");
                return;
            }

            // Pending emergency files are deleted and the contacts queue is cleared before the
            // pending contact files are re-queued below.
            SAContactB2ContactFile.deletePendingFiles("SAEmergencyJSONFile");
            mContactFileSendigQueue.reInitializeFileSendingArray();
            if (currentDeviceName.equals(previousDeviceName)) {
                // currentDeviceName was set to the previous name on non-qualifying transports in
                // onServiceConnectionResponse, so such connections always pass this check.
                String responseMessage = "Response_Resume_Sync_Contact";
                // CHECK CONNECTION STILL ALIVE OR NOT
                if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                    onSendMessage(responseMessage);
                    SAContactB1SecLog.i(TAG, "Response_Resume_Sync_Contact");
                    // Re-queues leftover contact files from the send directory in sorted order.
                    sendPendingFilesToConsumer();

                    if (mSAModelProvider != null) {

                        if (SAContactB2Utils.isSupportCacheDB()) {
                            SAContactB1SecLog.i(TAG, "Response_Resume_Sync_Contact : " + SAContactB2Constants.URI_CACHE_DB_CONTACTS);
                            // A timestamp reset clears the provider before the cache sync task
                            // starts, so the task works from a fresh state.
                            if (SAContactB2Utils.needResetTimeStampForContacts()) {
                                mSAModelProvider.reset();
                            }
                            if(mContactSyncTask != null){
                                mContactSyncTask.cancel(true);
                            }

                            mContactSyncTask = new SAContactSyncTask(mContext);
                            mContactSyncTask.execute();
                        }

                        // The timestamp check runs on its own thread; it only reads preferences
                        // and posts to mHandler, which accepts messages from any thread.
                        new Thread(new Runnable() {
                            public void run() {
                                SAContactB1SecLog.i(TAG, "B device requesting for updated contact data");
                                SharedPreferences prefs = SAContactB2ContactProviderImpl.this.mContext.getSharedPreferences(
                                        "skipped_contacts_preference", Context.MODE_PRIVATE);
                                // Timestamps of the last contact and profile sync; 0 when missing,
                                // which CheckNeedToSync receives as is.
                                long gearSyncTimeStamp = prefs.getLong("lastUpdatedTime", 0);
                                long gearSyncTimeStampProfile = prefs.getLong("lastUpdatedTime_profile", 0);
                                if (CheckNeedToSync.getInstance(mContext).startServiceIfNeeded(gearSyncTimeStamp, gearSyncTimeStampProfile)) {
                                    SAContactB1SecLog.i(TAG, "Start Contacts Sync");
                                    // A pending plain contact change is replaced by the resume
                                    // variant, so only contactDataChange(true) runs.
                                    mHandler.removeMessages(MSG_DATA_CHANGE_CONTACTS);
                                    mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_CONTACTS_RESUME, 2000L);
                                } else {
                                    SAContactB1SecLog.i(TAG, "Do Not Contacts Sync");
                                }
                            }
                        }, "THR::SAContactB2Sync").start();

                        if (SAContactB2Utils.isSupportCacheDB()) {
                            SAContactB1SecLog.i(TAG, "Response_Resume_Sync_Contact MSG_DATA_CHANGE_SACONTACTS");
                            mHandler.removeMessages(MSG_DATA_CHANGE_SACONTACTS);
                            mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_SACONTACTS, 2000L);
                        }
                    }

                    // The emergency resume rebuilds the emergency model fully rather than checking
                    // for changes.
                    if (mSAEmergencyProvider != null) {
                        SAContactB1SecLog.i(TAG, "B device requesting for Emergency Change");
                        mHandler.removeMessages(MSG_DATA_CHANGE_EMERGENCY);
                        mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_EMERGENCY_RESUME, 2000L);
                    }

                } else {
                    SAContactB1SecLog.e(TAG, "mConnectionsMap dont have service connection");
                }
            } else {
                // A different device needs a full sync; nothing is re-queued or refreshed.
                String responseMessage = "Response_Initial_Sync_Required_Contact";
                onSendMessage(responseMessage);
                SAContactB1SecLog.i(TAG, "Response_Initial_Sync_Required");
            }
        } else if (strToUpdateUI.contains("calllog-markasread-req")) {
            SAContactB1SecLog.i(TAG, "-->got request CALLLOG_MARKASREAD_REQ");
            if (isHostSamsung) {
                if (mConnectionsMap.containsKey(mServiceConnectionId)) {

                    SAContactB1SecLog.i(TAG, "-->sending response  CALLLOG_MARKASREAD_RSP");
                    onSendMessage("calllog-markasread-rsp");
                    if (SAContactB2Utils.isAPIVersionMoreThen20()) {
                        SAContactB1SecLog.i(TAG, "android version above KK.");
                        SAContactB2Utils.cancelMissedCallNotificationsAboveL(mContext);
                    } else {
                        SAContactB1SecLog.i(TAG, "android version below KK");
                        SAContactB2Utils.cancelMissedCallsNotification();
                    }
                } else {
                    SAContactB1SecLog.e(TAG, "mConnectionsMap dont have service connection");
                }
            } else {
                SAContactB1SecLog.e(TAG, "this is not a samsung device");
            }

        } else if (strToUpdateUI.contains("Request_Sync_Emergency_Contact")) {
            SAContactB1SecLog.i(TAG, "-->got request REQ_INITIAL_SYNC_EMERGENCY_CONTACT");
            if (isHostSamsung) {
                if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                    // call method to generate data and send to B end
                    initPrepareEmergencyModelBuilder();
                    onSendMessage("Response_Sync_Emergency_Contact");
                } else {
                    SAContactB1SecLog.e(TAG, "mConnectionsMap dont have service connection");
                }
            } else {
                SAContactB1SecLog.e(TAG, "this is not a samsung device");
            }

        } else if (strToUpdateUI.contains("Request_Encryption_Key")) {
            SAContactB1SecLog.e(TAG, "got request for encrption key");
            sendKey();
            SAContactB1SecLog.e(TAG, "encrption key send using secure connection");
        } else if (strToUpdateUI.contains("calllog-launchapplication-req")) {
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_CALLLOG_LAUNCHAPPLICATION");
            Intent showCallLog = new Intent();
            showCallLog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showCallLog.setAction("com.android.phone.action.RECENT_CALLS");
            SAContactB1SecLog.i(TAG, " mContext.startActivity(showCallLog)");
            launchActivity(showCallLog);

        } else if (strToUpdateUI.contains("contacts-createcontact-req")) {
            boolean result = true;
            String requestId = null;
            try {
                JSONObject jsonObject_req = new JSONObject(strToUpdateUI);
                String number = jsonObject_req.getString("number");
                requestId = jsonObject_req.getString("requestId");

                Intent intentInsertEdit = new Intent(Intent.ACTION_INSERT);
                intentInsertEdit.setData(ContactsContract.Contacts.CONTENT_URI);
                intentInsertEdit.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                intentInsertEdit.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                intentInsertEdit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchActivity(intentInsertEdit);
            } catch (JSONException e) {
                result = false;
                e.printStackTrace();
            }

            try {
                JSONObject jsonObject_rsp = new JSONObject();
                jsonObject_rsp.put("msgId", "contacts-createcontact-rsp");
                jsonObject_rsp.put("requestId", requestId);
                if (!result) {
                    jsonObject_rsp.put("result", "failure");
                } else {
                    jsonObject_rsp.put("result", "success");
                }
                onSendMessage(jsonObject_rsp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (strToUpdateUI.contains("contacts-getphoto-req")) {
            try {
                SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_GET_PHOTO_CONTACT");
                SAContactB2HighPhotoModel highPhotoModel = new SAContactB2HighPhotoModel();
                highPhotoModel.fromJSON(new JSONObject(strToUpdateUI));

                // Created on first use and kept for later photo requests.
                if (null == photoSyncManager) {
                    photoSyncManager = new ContactPhotoSyncManager(mContext, false);
                }

                long countId = highPhotoModel.getContactId();
                int photoSize = highPhotoModel.getPhotoSize();
                SAContactB1SecLog.i(TAG, "hasHighDefinitionPhoto start");
                boolean result = photoSyncManager.hasHighDefinitionPhoto(countId);
                SAContactB1SecLog.i(TAG, "hasHighDefinitionPhoto end = " + result);
                String msgId = "contacts-getphoto-rsp";
                highPhotoModel.setMsgId(msgId);
                highPhotoModel.setResult(result);
                SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer start = ");
                onSendMessage(highPhotoModel.toJSON().toString());
                SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer end = ");
                if (result) {
                    try {
                        SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer start");
                        // Fetched as a photoSize-by-photoSize image; the last argument is false
                        // here for a contact and true in the profile branch.
                        byte[] bytePhoto = photoSyncManager.getHighDefinitionPhoto(countId, photoSize, photoSize, false);
                        if (bytePhoto != null) {
                            // Passing true also clears the pending contact JSON, tells the model
                            // provider a data transfer completed and starts photo preparation, the
                            // same as a full contact send.
                            sendDBJSONModelToConsumer(highPhotoModel.toSendFile(bytePhoto, photoSize, countId), true);
                            SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer end ");
                        } else {
                            SAContactB1SecLog.e(TAG, "bytePhoto is null");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (strToUpdateUI.contains("contacts-getmyprofilephoto-req")) {
            try {
                SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_GET_PHOTO_MYPROFILE");
                SAContactB2HighPhotoModel highPhotoModel = new SAContactB2HighPhotoModel();
                highPhotoModel.fromJSON(new JSONObject(strToUpdateUI));

                if (null == photoSyncManager) {
                    photoSyncManager = new ContactPhotoSyncManager(mContext, false);
                }

                long countId = highPhotoModel.getContactId();
                int photoSize = highPhotoModel.getPhotoSize();
                SAContactB1SecLog.i(TAG, "hasHighDefinitionPhoto start");
                SAContactB1SecLog.d(TAG, "hasHighDefinitionPhoto countId=" + countId);
                boolean result = photoSyncManager.hasHighDefinitionPhoto(countId);
                SAContactB1SecLog.i(TAG, "hasHighDefinitionPhoto end = " + result);
                String msgId = "contacts-getmyprofilephoto-rsp";
                highPhotoModel.setMsgId(msgId);
                highPhotoModel.setResult(result);
                SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer start = ");
                onSendMessage(highPhotoModel.toJSON().toString());
                SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer end = ");
                if (result) {
                    try {
                        SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer start");
                        byte[] bytePhoto = photoSyncManager.getHighDefinitionPhoto(countId, photoSize, photoSize, true);
                        if (bytePhoto != null) {
                            sendDBJSONModelToConsumer(highPhotoModel.toSendFile(bytePhoto, photoSize, countId), true);
                            SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer end ");
                        } else {
                            SAContactB1SecLog.e(TAG, "bytePhoto is null");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (strToUpdateUI.contains("contacts-getfeature-req")) {
            String result;
            JSONObject jsonObject_rsp = null;
            try {
                SAContactB1SecLog.d(TAG, "REQ_FEATURE_LIST : " + strToUpdateUI);
                JSONObject jsonObject_req = new JSONObject(strToUpdateUI);
                String requestId = jsonObject_req.getString("requestId");
                String versionFromConsumer = jsonObject_req.getString("version");
                String featureFromConsumer = jsonObject_req.getString("feature");
                SAContactVersionFeatureManager.getInstance().setConsumerVersion(versionFromConsumer);
                SAContactVersionFeatureManager.getInstance().setConsumerFeature(featureFromConsumer);

                jsonObject_rsp = new JSONObject();
                jsonObject_rsp.put("msgId", "contacts-getfeature-rsp");
                jsonObject_rsp.put("requestId", requestId);
                JSONObject jsonFeatureData = new JSONObject();
                JSONArray jsonFeatureArray = new JSONArray();

                jsonObject_rsp.put("version", SAContactVersionFeatureManager.getInstance().getProviderVersion());
                jsonFeatureData.put("supportLog", new LogsSyncManager(mContext, isHostSamsung).getIsMsgLogsSupport());
                jsonFeatureArray.put(jsonFeatureData);
                jsonObject_rsp.put("feature", jsonFeatureArray);

                result = "success";
            } catch (JSONException e) {
                result = "failure";
                e.printStackTrace();
            }
            // A response is sent only if it was built; a failed put after building still sends it
            // with result "failure".
            if (jsonObject_rsp != null) {
                try {
                    jsonObject_rsp.put("result", result);
                    this.onSendMessage(jsonObject_rsp.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (strToUpdateUI.contains("contacts-getbuddy-req")) {
            try {
                JSONObject jsonObject_req = new JSONObject(strToUpdateUI);
                StringBuilder sb = new StringBuilder();

                try {
                    String requestId = jsonObject_req.getString("requestId");
                    sb.append(requestId);
                    String withdata = jsonObject_req.getString("withRawContact");
                    sb.append(" ").append(withdata);
                    SAContactB1SecLog.d(TAG, "REQ_GET_BUDDY_LIST message is " + sb.toString());
                } catch (JSONException ex) {
                    SAContactB1SecLog.e(TAG, "Message hasn't withRawContact message");
                    ex.printStackTrace();
                }

                sendBroadcastToList(sb);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (strToUpdateUI.contains("contacts-launchbuddy-req")) {
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_BUDDYLIST_LAUNCHAPPLICATION");
            Intent intentBuddyList = new Intent();
            intentBuddyList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentBuddyList.setAction("com.samsung.accessory.goproviders.sabuddy.BuddyListActivity");
            launchActivity(intentBuddyList);
            SAContactB1SecLog.i(TAG, " mContext.startActivity(buddy_List)");

            try {
                JSONObject jsonObject_rsp = new JSONObject();
                jsonObject_rsp.put("msgId", "contacts-launchbuddy-rsp");
                onSendMessage(jsonObject_rsp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (strToUpdateUI.contains("contacts-getmessagelogssetting-req")) {
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_GET_MESSAGE_LOG_SETTING");
            boolean result = true;
            String requestId = null;
            try {
                JSONObject jsonObject_req = new JSONObject(strToUpdateUI);
                requestId = jsonObject_req.getString("requestId");
            } catch (JSONException e) {
                result = false;
                e.printStackTrace();
            }

            try {
                JSONObject jsonObject_rsp = new JSONObject();
                jsonObject_rsp.put("msgId", "contacts-getmessagelogssetting-rsp");
                jsonObject_rsp.put("requestId", requestId);
                if (new LogsSyncManager(mContext, isHostSamsung).getIsShowMsgLogsOption() == 1) {
                    SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_GET_MESSAGE_LOG_SETTING value = true");
                    jsonObject_rsp.put("result", "true");
                } else {
                    jsonObject_rsp.put("result", "false");
                    SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_GET_MESSAGE_LOG_SETTING value = false");

                }
                SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_GET_MESSAGE_LOG_SETTING jsonObject_rsp=" + jsonObject_rsp.toString());
                onSendMessage(jsonObject_rsp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.RES_GET_MESSAGE_LOG_SETTING result=" + result);

        } else if (strToUpdateUI.contains("contacts-getgearcontacts-rsp") ||
                (strToUpdateUI.contains("contacts-addcontactsonoobe-req") && SAContactVersionFeatureManager.getInstance().isIndicateNeededForOOBESync())) {
            // Reached by a get-contacts response, or by an add-on-setup request when the feature
            // manager says the indicator flow is used. The parsed JSON is handed to
            // startMoveContacts 2 s later; a newer request replaces a pending one, and a parse
            // failure posts nothing and sends no reply.
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.RES_GET_GEAR_CONTACTS");
            boolean result = true;
            try {
                Message msg = new Message();
                msg.what = MSG_START_MOVE_CONTACTS;
                msg.obj = new JSONObject(strToUpdateUI);
                mHandler.removeMessages(MSG_START_MOVE_CONTACTS);
                mHandler.sendMessageDelayed(msg, 2000L);
            } catch (JSONException e) {
                result = false;
                e.printStackTrace();
            }
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.RES_GET_GEAR_CONTACTS result=" + result);
        } else if (strToUpdateUI.contains("contacts-addcontacts-req")) {
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_ADD_GEAR_CONTACTS");
            // The default account is initialized before the delayed add, so startAddContacts reads
            // it from preferences.
            SAContactB2Utils.initializeDefaultAccount(mContext);

            boolean result = true;
            try {
                Message msg = new Message();
                msg.what = MSG_START_ADD_CONTACTS;
                msg.obj = new JSONObject(strToUpdateUI);
                mHandler.removeMessages(MSG_START_ADD_CONTACTS);
                mHandler.sendMessageDelayed(msg, 2000L);
            } catch (JSONException e) {
                result = false;
                e.printStackTrace();
            }
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_ADD_GEAR_CONTACTS result=" + result);
        } else if (strToUpdateUI.contains("contacts-selectlocation-req")) {
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_SELECT_ACCOUNT_LOCATION");
            Intent showAccountSelection = new Intent();
            showAccountSelection.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showAccountSelection.setAction("com.samsung.accessory.goproviders.sacontact.sacontactssetting");
            launchActivity(showAccountSelection);

            try {
                JSONObject jsonObject_rsp = new JSONObject();
                jsonObject_rsp.put("msgId", "contacts-selectlocation-rsp");
                jsonObject_rsp.put("result", "success");
                onSendMessage(jsonObject_rsp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (strToUpdateUI.contains("logs-activatesync-req")) {
            SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_LOG_ACTIVATE_SYNC");
            String result = "success";
            String requestId = null;
            try {
                JSONObject jsonObject_req = new JSONObject(strToUpdateUI);
                requestId = jsonObject_req.getString("requestId");
                boolean syncEnabled = jsonObject_req.getBoolean("value");
                SharedPreferences prefs = mContext.getSharedPreferences("skipped_contacts_preference", Context.MODE_PRIVATE);
                SAContactB1SecLog.i(TAG, "Log sync enabled : " + syncEnabled);
                SharedPreferences.Editor sharedEditor = prefs.edit();
                sharedEditor.putBoolean("sync_log_enabled", syncEnabled);
                sharedEditor.apply();
            } catch (JSONException e) {
                result = "failure";
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject_rsp = new JSONObject();
                jsonObject_rsp.put("msgId", "logs-activatesync-rsp");
                jsonObject_rsp.put("requestId", requestId);
                jsonObject_rsp.put("result", result);
                SAContactB1SecLog.i(TAG, "SAContactB2Constants.RES_LOG_ACTIVATE_SYNC rsp=" + jsonObject_rsp.toString());
                this.onSendMessage(jsonObject_rsp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                result = "failure";
            }

            SAContactB1SecLog.i(TAG, "SAContactB2Constants.REQ_LOG_ACTIVATE_SYNC result=" + result);
        }
    }

    /**
     * Posted 100 ms later through a Handler on the calling thread's looper.
     */
    private void sendBroadcastToList(final StringBuilder sb) {
        SAContactB1SecLog.d(TAG, "sendBroadcastToList :" + sb);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent brIntent = new Intent("com.samsung.android.goprovider.BR_SHARE_BUDDY");
                brIntent.putExtra("Message_type", sb.toString());
                BroadcastHelper.sendBroadcast(mContext, brIntent);

            }
        }, 100);
    }

    /**
     * Holds a screen wake lock (5 s timeout, released after 3 s) and dismisses the keyguard so the
     * activity shows on a locked device; a start failure is only logged.
     */
    private void launchActivity(Intent intent) {
        WakeLock.acquire(mContext);
        mWakeHandler.postDelayed(new Runnable() {
            public void run() {
                WakeLock.release();
            }
        }, 3000);

        dismissKeyguard();

        try {
            mContext.startActivity(intent);
        } catch (Exception activityNotFound) {
            activityNotFound.printStackTrace();
            SAContactB1SecLog.e(TAG, "startActivity : ActivityNotFoundException");
        }
    }

    /**
     * A single static wake lock. acquire releases any previous one first, so repeated launches
     * hold one lock at a time.
     */
    private static class WakeLock {
        private static PowerManager.WakeLock sWakeLock;

        static synchronized void acquire(Context context) {
            if (sWakeLock != null)
                sWakeLock.release();

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            // Timed acquire: the lock also ends on its own after 5000 ms.
            sWakeLock.acquire(5000);
            SAContactB1SecLog.i(TAG, "wake lock");
        }

        static synchronized void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
        }
    }

    private void dismissKeyguard() {
        SAContactB1SecLog.i(TAG, "dismissKeyguard()");

        final KeyguardManager keyguard = (KeyguardManager) mContext
                .getSystemService(Context.KEYGUARD_SERVICE);
        WindowManagerFactory.get().dismissKeyguard(keyguard);
    }

    /**
     * No-op while the file transfer is missing; an IllegalArgumentException from cancel is only
     * logged.
     */
    private void cancelFileSendingRequest(int transactionId) {
        try {
            if (mSAFileTransfer != null) {
                mSAFileTransfer.cancel(transactionId);
                SAContactB1SecLog.i(TAG, "Cancelled old file transaction: " + transactionId);
            }
        } catch (IllegalArgumentException exc) {
            SAContactB1SecLog.e(TAG, "Error while cancelFileSendingRequest: " + exc.getMessage());
        }
    }

    /**
     * Clears the stored contact sync state so the next model build starts from nothing. The device
     * name is written only when one is given, and photo data is reset even when the preference
     * update fails.
     */
    private void resetContactsModel(String deviceName) {
        SAContactB1SecLog.e(TAG, "resetContactsModel() deviceName" + deviceName);

        try {
            SharedPreferences prefs = mContext.getSharedPreferences("skipped_contacts_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedEditor = prefs.edit();
            if (deviceName != null) {
                SAContactB1SecLog.e(TAG, "---updating device name to preference1---" + deviceName);
                sharedEditor.putString("device_name", deviceName);
            }
            // Removes both sync timestamps and both raw-contact lists; the cache-database
            // timestamp is cleared below when that feature is on.
            sharedEditor.remove("lastUpdatedTime");
            sharedEditor.remove("lastUpdatedTime_profile");
            sharedEditor.remove("raw_contact_list");
            sharedEditor.remove("raw_contact_list_sp");
            sharedEditor.apply();
            SAContactB1SecLog.e(TAG, "---updated device name to preference2---" + deviceName);
            if(SAContactB2Utils.isSupportCacheDB()) {
                resetSAContactsDB(prefs);
            }

        } catch (Exception e) {
            SAContactB1SecLog.e(TAG, "Exception at resetContactsModel: " + e.getMessage());
        }

        SAContactB2PhotoGenerator.resetPhotoData(mContext);
    }

    /**
     * Clears the stored log id list and call-log timestamp so the next log build is complete.
     */
    private void resetLogsModel() {
        SAContactB1SecLog.e(TAG, "resetLogsModel()");

        try {
            SharedPreferences prefs = mContext.getSharedPreferences("skipped_contacts_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedEditor = prefs.edit();
            sharedEditor.remove("logs_id_list");
            sharedEditor.remove("lastUpdatedTimeCallLogs");
            sharedEditor.apply();
        } catch (Exception e) {
            SAContactB1SecLog.e(TAG, "Exception at resetContactsModel: " + e.getMessage());
        }
    }

    private void resetSAContactsDB(SharedPreferences prefs) {
        SAContactB1SecLog.d(TAG, "resetSAContactsDB()");
        SharedPreferences.Editor sharedEditor = prefs.edit();
        sharedEditor.remove("lastUpdatedTime_contacts_db");
        sharedEditor.apply();
    }

    /**
     * Restarts the idle countdown. Example: called at T, a self-stop check runs at T+300000 unless
     * another call moves it. onSendMessage, transfer completions, connection loss and failed peer
     * searches all call it.
     */
    public void sendStopMessage() {
        SAContactB1SecLog.i(TAG, "selfStopTimerStart : Start");
        lastUpdatedTime = System.currentTimeMillis();
        mHandler.removeMessages(MSG_DATA_SELF_STOP_SERVICE);
        mHandler.sendEmptyMessageDelayed(MSG_DATA_SELF_STOP_SERVICE, waitTime);
    }

    /**
     * Codes 1793 and 1794 only start the idle timer. Whatever the result code, a service
     * connection is requested for every agent returned.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] uRemoteAgents, int result) {
        SAContactB1SecLog.i(TAG, "Now PROVIDER wants to initiate a service connection");
        if ((result == 0)) {
            SAContactB1SecLog.e(TAG, "Peer Agent is found");

        } else if (result == 1793) {
            SAContactB1SecLog.e(TAG, "Peer Agents are not found, no accessory device connected");
            sendStopMessage();
        } else if (result == 1794) {
            SAContactB1SecLog.e(TAG, "No matching service on connected accessory");

            sendStopMessage();
        }
        if (uRemoteAgents != null) {
            for (SAPeerAgent uRemoteAgent : uRemoteAgents) {
                requestServiceConnection(uRemoteAgent);
            }
        }
    }

    /**
     * Keys are copied first because entries are removed inside the loop. It always returns true.
     */
    public synchronized boolean closeConnection() {
        if (mConnectionsMap != null) {
            List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
            if (listConnections != null) {
                for (Integer s : listConnections) {
                    SAContactB1SecLog.i(TAG, "KEYS found are" + s);
                    mConnectionsMap.get(s).close();
                    mConnectionsMap.remove(s);
                }
            }
        } else {
            SAContactB1SecLog.e(TAG, "mConnectionsMap is null");
        }

        return true;
    }

    /**
     * On success the socket is only accepted once the user is unlocked. A new peer on a qualifying
     * transport wipes all sync state and gets a fresh key; a known peer reuses the stored key.
     * Then the models are ensured, the socket is registered and the key is sent.
     */
    @SuppressLint("UseSparseArrays")
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket uThisConnection, int errorCode) {
        SAContactB1SecLog.i(TAG, this.getClass().getSimpleName() + " - onServiceConnectionResponse result = " + errorCode);

        if (errorCode == 0 && uThisConnection != null) {
            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                SAContactB1SecLog.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
                return;
            }

            SAContactB1SecLog.i(TAG, "Connection established one");
            SharedPreferences prefs = mContext.getSharedPreferences("skipped_contacts_preference", Context.MODE_PRIVATE);
            // "-999" is the default, so a first connection never equals an accessory address and
            // is treated as a new device.
            previousDeviceName = prefs.getString("device_name", "-999");
            currentDeviceName = uThisConnection.getConnectedPeerAgent().getAccessory().getAddress();
            SAContactB1SecLog.d(TAG, "previousDeviceName=" + previousDeviceName + " currentDeviceName=" + currentDeviceName);
            SAContactB1SecLog.sendLogCount = prefs.getInt("send-logfile-count", SAContactB1SecLog.DEFAULT_SEND_LOG_COUNT);
            SAContactB1SecLog.i(TAG, "--sendLogCount count = " + SAContactB1SecLog.sendLogCount);

            // Without an interface the service is bound and the feature check runs in
            // onServiceConnected; otherwise it runs now.
            if (gHMInterface == null) {
                SAContactB1SecLog.e(TAG, "--onServiceConnectionResponse gHMInterface == null--");
                bindHostManager(mContext);
            } else {
                SAContactB1SecLog.e(TAG, "--gHMInterface != null fetch feature value--");
                checkSendChangedPhotoOnlyFeature();
            }

            SAContactB2Utils.updateGearOSVesrion();

            // A new connection gets a fresh set of deferral attempts.
            retryCountForSAContacts = 0;
            retryCountForContacts = 0;
            retryCountForLogs = 0;

            int trasType = uThisConnection.getConnectedPeerAgent().getAccessory().getTransportType();
            if (SAContactB2Utils.isSupportMDCFeature()) {
                // transport types 2, 16 and 1: BT, mobile network and Wi-Fi
                if ((trasType == 2) || (trasType == 16)
                        || (trasType == 1)) {
                    SAContactB1SecLog.i(TAG, "transport type is BT/WIFI/MOBILE");
                    // A new peer resets versions, sync preferences, contact and log state and
                    // pending files, rebuilds the models and queues and generates a key.
                    if (!currentDeviceName.equals(previousDeviceName)) {
                        SAContactVersionFeatureManager.getInstance().resetVersionPreference();
                        SAContactB2Utils.resetPrefSyncValue();

                        resetContactsModel(currentDeviceName);
                        resetLogsModel();
                        SAContactB2ContactFile.deletePendingFiles("all");

                        initNewGearConnectSetup(true);
                        // generateEncryptedKey acts only once per process because of
                        // isGeneratedEncryptedKey; later new peers reuse the key from the first
                        // call.
                        generateEncryptedKey();
                    } else {
                        readEncryptedKey();
                    }
                } else {
                    // Other transports keep the old name, so a later resume request is answered as
                    // the same device.
                    SAContactB1SecLog.i(TAG, "transport type is not BT/WIFI/MOBILE change back device name to previous one");
                    currentDeviceName = previousDeviceName;
                    readEncryptedKey();
                }
            } else {
                if (trasType == 2) {
                    SAContactB1SecLog.i(TAG, "transport type is BT");
                    if (!currentDeviceName.equals(previousDeviceName)) {
                        SAContactVersionFeatureManager.getInstance().resetVersionPreference();
                        SAContactB2Utils.resetPrefSyncValue();

                        resetContactsModel(currentDeviceName);
                        resetLogsModel();
                        SAContactB2ContactFile.deletePendingFiles("all");

                        initNewGearConnectSetup(true);
                        generateEncryptedKey();
                    } else {
                        readEncryptedKey();
                    }
                } else {
                    SAContactB1SecLog.i(TAG, "transport type is not BT change back device name to previous one");
                    currentDeviceName = previousDeviceName;
                    readEncryptedKey();
                }
            }

            // The emergency provider is created here even when isHostSamsung is false, unlike in
            // InitializeModels.
            if (mSAModelProvider == null) {
                mSAModelProvider = new SAContactB2ModelProvider(mContext, isHostSamsung, isAndroidSdkBelow18, sendChangedPhotoOnly, this);
            }

            if (mSALogModelLoader == null) {
                mSALogModelLoader = new SAContactB2LogsModelLoader(mContext, this);
            }

            if (mSAEmergencyProvider == null) {
                mSAEmergencyProvider = new SAContactB2EmergencyModelProvder(mContext, isHostSamsung, this);
            }

            // generateValidConnectionId gives both queues this socket, overriding the stale socket
            // that initNewGearConnectSetup may have set above.
            SAContactsProviderConnection myConnection = (SAContactsProviderConnection) uThisConnection;
            if (myConnection != null) {
                SAContactB1SecLog.d(TAG, "Valid Connection with connection id: " + mServiceConnectionId);
                mRemotePeerAgent = myConnection.getConnectedPeerAgent();
                generateValidConnectionId(myConnection, true);
                // The key is sent only after the socket is registered, because sendKey looks the
                // socket up through mServiceConnectionId.
                sendKey();
            }
        } else if (1029 == errorCode) {
            // The returned socket is registered as current and the OS version is refreshed,
            // without the device-name, key or model steps of the success path.
            SAContactB1SecLog.e(TAG, "Favorites Connection Already Exist: " + uThisConnection);
            if (uThisConnection != null) {
                SAContactsProviderConnection myConnection = (SAContactsProviderConnection) uThisConnection;
                generateValidConnectionId(myConnection, true);
                SAContactB2Utils.updateGearOSVesrion();
            }
        } else if (1033 == errorCode) {
            SAContactB1SecLog.e(TAG, "InValid peer");
        } else {
            SAContactB1SecLog.e(TAG, "ErrorCode from sdk is: " + errorCode + ", socket:" + uThisConnection);
        }
    }

    /**
     * Marks the connection state on the models, makes sure both queues exist and gives them the
     * socket. On connect it registers the socket under a new id; on disconnect it removes the
     * current entry.
     */
    private void generateValidConnectionId(SAContactsProviderConnection myConnection, boolean isConnected) {
        SAContactB1SecLog.v(TAG, "GenerateConnectionId(): " + isConnected);
        setValidSocketConnection(isConnected, myConnection);
        if (mContactFileSendigQueue == null) {
            mContactFileSendigQueue = new SAContactB2FileSendingInOrder(SAContactB2ContactProviderImpl.CONTACTS_FILE_TYPE);
            mContactFileSendigQueue.setFileSendingListner(this);
        }
        if (mLogsFileSendigQueue == null) {
            mLogsFileSendigQueue = new SAContactB2FileSendingInOrder(SAContactB2ContactProviderImpl.LOGS_FILE_TYPE);
            mLogsFileSendigQueue.setFileSendingListner(this);
        }
        mContactFileSendigQueue.setmSocket(myConnection);
        mLogsFileSendigQueue.setmSocket(myConnection);

        if (isConnected) {
            if (mConnectionsMap == null) {
                mConnectionsMap = new HashMap<Integer, SAContactsProviderConnection>();
            }

            if (mConnectionsMap.get(mServiceConnectionId) == null) {
                // The id is the low 8 bits of the millisecond clock, 0 to 255. Example: ...1234567
                // ms is 0x12D687, masked to 0x87 = 135.
                myConnection.mConnectionId = (int) (System.currentTimeMillis() & 0xFF);
                mConnectionsMap.put(myConnection.mConnectionId, myConnection);
                mServiceConnectionId = myConnection.mConnectionId;
            }
        } else {
            // On loss, myConnection is null, so the queues above were given a null socket as well.
            if (mConnectionsMap != null && mConnectionsMap.get(mServiceConnectionId) != null) {
                mConnectionsMap.remove(Integer.valueOf(mServiceConnectionId));
            }
        }
    }

    /**
     * Takes the leftover files in SortFiles order and queues each existing one while the current
     * connection is registered.
     */
    private void sendPendingFilesToConsumer() {
        SAContactB1SecLog.e(TAG, "sendPendingFilesToConsumer().. ");
        ArrayList<File> pendingFilesList = SAContactB2Utils.SortFiles(SAContactB2ContactFile.mFilePathForSend);

        if (pendingFilesList != null && pendingFilesList.size() > 0) {
            for (File file : pendingFilesList) {
                if (file != null && file.exists()) {
                    if (mConnectionsMap != null && mConnectionsMap.containsKey(mServiceConnectionId)) {
                        mContactFileSendigQueue.sendFile(file.getAbsolutePath());
                    } else {
                        SAContactB1SecLog.e(TAG, "Connection doesnot exist");
                    }
                }
            }
        } else {
            SAContactB1SecLog.e(TAG, "Sending pending list is empty..");
        }
    }

    /**
     * Contacts and emergency data count as connected only on transport 2. Logs also accept 16 and
     * 1 when the MDC feature is on. A null connection leaves the transport at -1, so every model
     * gets false.
     */
    private void setValidSocketConnection(boolean connection, SAContactsProviderConnection myConnection) {
        boolean validConnectionForBT = false;
        boolean validConnectionForLTEWIFI = false;
        int tranportType = -1;

        if (myConnection != null) {
            tranportType = myConnection.getConnectedPeerAgent().getAccessory().getTransportType();
            SAContactB1SecLog.i(TAG, "setValidSocketConnection connection-->" + connection + "<-tranportType->" + tranportType);
        } else {
            SAContactB1SecLog.e(TAG, "setValidSocketConnection connection is null");
        }

        if (tranportType == 2) {
            validConnectionForBT = true;
        } else if ((tranportType == 16) || (tranportType == 1)) {
            validConnectionForLTEWIFI = true;
        }
        SAContactB1SecLog.e(TAG, "setValidSocketConnection validConnectionForBT:" + validConnectionForBT + ", validConnectionForLTEWIFI:" + validConnectionForLTEWIFI);
        if (mSAModelProvider != null) {
            mSAModelProvider.setValidConnection(connection && validConnectionForBT);
        }

        if (SAContactB2Utils.isSupportMDCFeature()) {
            if (mSALogModelLoader != null)
                mSALogModelLoader.setValidConnection(connection && (validConnectionForBT || validConnectionForLTEWIFI));
        } else {
            if (mSALogModelLoader != null)
                mSALogModelLoader.setValidConnection(connection && validConnectionForBT);
        }

        if (mSAEmergencyProvider != null) {
            mSAEmergencyProvider.setValidConnection(connection && validConnectionForBT);
        }
    }

    /**
     * Flushes old files, stops and recreates every model and both queues, and resets the
     * multi-file counters. The emergency model is recreated only for isHostSamsung. With the cache
     * database, it then runs onStartCommand with the cache URI to start a sync task.
     */
    private void initNewGearConnectSetup(boolean hasToClearPeerData) {
        SAContactB1SecLog.i(TAG, "initFirstTimeNewGearConnectSetup() Clean and deinit");

        SAContactB2Utils.flushOldFiles();

        mTotalNumberOfContactsInAllFiles = 0;
        mTotalNumberOfContactInLastFile = 0;

        mSendingFileList = new HashMap<Integer, String>();
        if (mSAModelProvider != null) {
            mSAModelProvider.stopHandler();
        }
        mSAModelProvider = new SAContactB2ModelProvider(mContext, isHostSamsung, isAndroidSdkBelow18, sendChangedPhotoOnly, this);

        if (mSALogModelLoader != null) {
            mSALogModelLoader.stopHandler();
        }
        mSALogModelLoader = new SAContactB2LogsModelLoader(mContext, this);

        if (isHostSamsung) {
            if (mSAEmergencyProvider != null) {
                mSAEmergencyProvider.stopHandler();
            }
            mSAEmergencyProvider = new SAContactB2EmergencyModelProvder(mContext, isHostSamsung, this);
        }

        mContactFileSendigQueue = new SAContactB2FileSendingInOrder(SAContactB2ContactProviderImpl.CONTACTS_FILE_TYPE);
        mContactFileSendigQueue.setFileSendingListner(this);
        // The socket may be stale or null here; on connect, generateValidConnectionId sets it
        // again afterwards.
        mContactFileSendigQueue.setmSocket(mConnectionsMap.get(mServiceConnectionId));

        mLogsFileSendigQueue = new SAContactB2FileSendingInOrder(SAContactB2ContactProviderImpl.LOGS_FILE_TYPE);
        mLogsFileSendigQueue.setFileSendingListner(this);
        mLogsFileSendigQueue.setmSocket(mConnectionsMap.get(mServiceConnectionId));

        if(SAContactB2Utils.isSupportCacheDB()) {
            Intent intent = new Intent();
            intent.putExtra("URI", SAContactB2Constants.URI_CACHE_DB_CONTACTS);
            onStartCommand(intent);
        }
    }

    /**
     * Require the models to exist; all three start a full build (argument true), whose results
     * come back through the load callbacks.
     */
    private void initPrepareContactModelBuilder() {
        SAContactB1SecLog.i(TAG, "initPrepareContactModelBuilder()");
        mSAModelProvider.initContactModelProvider(true);
    }

    private void initPrepareLogsModelBuilder() {
        SAContactB1SecLog.i(TAG, "initPrepareLogsModelBuilder()");
        mSALogModelLoader.initLogModelLoader(true);
    }

    private void initPrepareEmergencyModelBuilder() {
        mSAEmergencyProvider.initEmergencyContactModelProvider(true);
    }

    /**
     * Final file of a contact build. Example: parts of 1001 and 1001 were sent (sum 2002) and now
     * 1500 arrive, so the last count is 499 and meta data says 2501 contacts, file 3 of 3. Up to
     * 1001 contacts the count is taken as is.
     */
    @Override
    public void onDataModelLoadComplete(JSONObject json, int numberOfContacts) {
        SAContactB1SecLog.i(TAG, "onDataModelLoadComplete(), contacts: " + numberOfContacts);

        int maxContactInFile = 1001;
        mTotalNumberOfContactInLastFile = (numberOfContacts > maxContactInFile ? (numberOfContacts - maxContactInFile) : numberOfContacts);
        int numberOfMultipleFiles = 0;
        try {
            if (mFileNameList != null) {
                numberOfMultipleFiles = mFileNameList.size();
            }
            JSONObject metaData = new SAContactB2MetaDataBuilderModel(mTotalNumberOfContactsInAllFiles + mTotalNumberOfContactInLastFile, numberOfMultipleFiles + 1,
                    numberOfMultipleFiles + 1).toJSON();
            if (json != null) {
                json.put("meta_data", metaData);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        mJSONObjectToSend = json;
        // Sent with the clear flag, which also starts photo preparation after this file is queued.
        sendDBJSONModelToConsumer(mJSONObjectToSend, true);
    }

    /**
     * A middle part: its count joins the running sum, and its path is kept until the transfer
     * confirms it, which makes the meta file count grow.
     */
    @Override
    public void onMultipleFileChangeTypeLoadComplete(JSONObject singleJsonFile, int numberOfContacts) {
        SAContactB1SecLog.i(TAG, "onMultipleFileChangeTypeLoadComplete()");

        mTotalNumberOfContactsInAllFiles += numberOfContacts;

        String fileName = sendDBJSONModelToConsumer(singleJsonFile, false);
        if (mFileNameList == null) {
            mFileNameList = new ArrayList<String>(0);
        }
        mFileNameList.add(fileName);
    }

    /**
     * Photo JSON always carries meta data 1 of 1 and is sent without the clear flag.
     */
    @Override
    public void onContactPhotoLoadComplete(JSONObject json) {
        SAContactB1SecLog.i(TAG, "onContactPhotoModelLoadComplete()");
        JSONObject metaData = new JSONObject();
        try {
            metaData = new SAContactB2MetaDataBuilderModel(1, 1, 1).toJSON();
            if (json != null) {
                json.put("meta_data", metaData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mPhotoJSONObjectToSend = json;
            sendDBJSONModelToConsumer(mPhotoJSONObjectToSend, false);

    }

    /**
     * A null model sends nothing.
     */
    @Override
    public void onContactEmergencyLoadComplete(JSONObject json) {
        SAContactB1SecLog.d(TAG, "onContactEmergencyLoadComplete(): " + json);
        if (json != null) {
            JSONObject metaData = new JSONObject();
            try {
                metaData = new SAContactB2MetaDataBuilderModel(1, 1, 1).toJSON();
                json.put("meta_data", metaData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendDBJSONEmergencyModelToConsumer(json, false);
        }
    }

    /**
     * Sends only on the registered current connection; I/O errors are printed. The idle timer
     * restarts in finally, whether or not anything was sent.
     */
    @Override
    public void onSendMessage(String msg) {
        SAContactB1SecLog.d(TAG, "Send message = " + msg);

        try {
            if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                mConnectionsMap.get(mServiceConnectionId).send(CHANNEL_ID, msg.getBytes(UTF8));
            } else {
                SAContactB1SecLog.e(TAG, "mConnectionsMap dont have service connection");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            sendStopMessage();
        }
    }

    /**
     * Same as onSendMessage but over secureSend.
     */
    @Override
    public void onSecureSendMessage(String msg) {
        SAContactB1SecLog.d(TAG, "Secure Send message = " + msg);

        try {
            if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                mConnectionsMap.get(mServiceConnectionId).secureSend(CHANNEL_ID, msg.getBytes(UTF8));
            } else {
                SAContactB1SecLog.e(TAG, "mConnectionsMap dont have service connection");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            sendStopMessage();
        }
    }

    /**
     * Only a real change sends the indicator; the not-changed text is built but never sent.
     */
    @Override
    public void onContactEmergencyDBChangeListner(boolean isChanged) {
        String message = "";
        if (mConnectionsMap != null && mConnectionsMap.containsKey(mServiceConnectionId)) {
            SAContactB1SecLog.i(TAG, "onContactEmergencyChangeListner-->" + isChanged);
            if (isChanged) {
                message = "Indicator_Emergency_Contact_Changed";
            } else {
                message = "Response_Sync_Emergency_Contact_Not_Changed";
            }

            if (isChanged)
                onSendMessage(message);
        } else {
            SAContactB1SecLog.e(TAG, "onContactEmergencyChangeListner--> No connection: " + isChanged);
        }
    }

    /**
     * A confirmed multi-file part is dropped from the list. A log file clears the log payload and
     * returns. Once no parts remain and the main JSON is already queued, both counters reset for
     * the next build.
     */
    private void handleSuccessfulFileSendComplete(String filePath) {
        SAContactB1SecLog.i(TAG, "handleSuccessfulFileSendComplete()");

        if (mFileNameList != null && mFileNameList.contains(filePath)) {
            mFileNameList.remove(filePath);
        } else if (filePath.contains("SALogsJSONFile")) {
            SAContactB1SecLog.i(TAG, "handleSuccessfulFileSendComplete() FILE PATH CONTAINS LOGS");
            mLogsJOSNObjectToSend = null;
            return;
        }

        // mJSONObjectToSend is cleared when it is queued, not when it arrives, so this also resets
        // when only the final file was pending.
        if (((mFileNameList == null) || (mFileNameList.size() == 0)) && (mJSONObjectToSend == null)) {
            mTotalNumberOfContactsInAllFiles = 0;
            mTotalNumberOfContactInLastFile = 0;
        }
    }

    /**
     * Chooses the file type (profile or contact), writes the encrypted, optionally compressed file
     * and queues it on the contacts queue. With the clear flag it also clears pending payloads,
     * notifies the provider and starts photo preparation. It returns the file path.
     */
    private synchronized String sendDBJSONModelToConsumer(JSONObject jsonObject, boolean isClearChangeTypeDS) {

        String strFileType = "SAContactJSONFile";

        SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer() : " + isClearChangeTypeDS);

        if (jsonObject != null) {
            SAContactB1SecLog.i(TAG, "sendDBJSONModelToConsumer() : " + jsonObject.length());
            try {
                // A non-empty profile.display_name marks profile data; any lookup failure means
                // ordinary contact data.
                JSONObject jsonProfile = jsonObject.getJSONObject("profile");
                String strDisplayName = jsonProfile.getString("display_name");
                if (null != strDisplayName && (0 != strDisplayName.length())) {
                    SAContactB1SecLog.d(TAG, "It's a profile data + " + strDisplayName);
                    strFileType = "SAProfileJSONFile";
                }
            } catch (JSONException e) {
                SAContactB1SecLog.d(TAG, "It's a contact data");
            }

            // An update whose first data row belongs to the profile is sent as a profile file
            try {
                if (jsonObject.has("update")){
                    JSONObject updateObject = jsonObject.getJSONObject("update");
                    if (null != updateObject){
                        JSONArray rawContactsArray = updateObject.getJSONArray("raw_contact_list");
                        if (null != rawContactsArray){
                            JSONObject rawContactsItem = rawContactsArray.getJSONObject(0);
                            if (null != rawContactsItem){
                                JSONArray dataArray = rawContactsItem.getJSONArray("data_list");
                                if (null != dataArray){
                                    JSONObject dataItem = dataArray.getJSONObject(0);
                                    if (null != dataItem){
                                        if (dataItem.has("raw_contact_id")){
                                            long rawContactId = dataItem.getLong("raw_contact_id");
                                            // ContactsContract.isProfileId checks whether the id
                                            // lies in the platform's reserved profile id range.
                                            if (ContactsContract.isProfileId(rawContactId)){
                                                SAContactB1SecLog.d(TAG, "It's a profile photo data : " + rawContactId);
                                                strFileType = "SAProfileJSONFile";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                SAContactB1SecLog.d(TAG, "It's a contact data");
            }

        }
        SAContactB2ContactFile contactFile2 = null;
        try {
            // A null object is written as an empty string under the default contact type.
            contactFile2 = new SAContactB2ContactFile(SAContactSecurityManager.encryptData((jsonObject == null ? "" : jsonObject.toString()).getBytes(UTF8), SAContactSecurityManager.isEncryptionSupported), strFileType, SAContactSecurityManager.isComPressionRequired);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (contactFile2.makeFile()) {
            if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                // Pending payloads are cleared and the provider notified before queueing; photo
                // preparation starts after, so its file is queued behind this one.
                if (isClearChangeTypeDS) {
                    mPhotoJSONObjectToSend = null;
                    mSAModelProvider.isDataModelFileTransferComplete(true);
                    mJSONObjectToSend = null;
                }
                mContactFileSendigQueue.sendFile(contactFile2.getPath());
                if (isClearChangeTypeDS)
                    mSAModelProvider.startPhotoModelPrepare();
            } else {
                SAContactB1SecLog.e(TAG, "Connection doesnot exist");
            }
        } else {
            SAContactB1SecLog.e(TAG, "contactFile2 creation has the problem");
        }

        if (SAContactB1SecLog.isEnoughLog()) {
            SAContactB2LogFile.appendFile(SAContactB1SecLog.getLogString());
        }

        // The path is returned even when nothing was queued; multi-file callers store it in
        // mFileNameList.
        return contactFile2.getPath();
    }

    /**
     * Like sendDBJSONModelToConsumer but with the fixed emergency file type, on the contacts
     * queue, and without the clear-flag side effects.
     */
    private synchronized String sendDBJSONEmergencyModelToConsumer(JSONObject jsonObject, boolean isClearChangeTypeDS) {
        SAContactB1SecLog.d(TAG, "sendDBJSONEmergencyModelToConsumer() : " + isClearChangeTypeDS);
        if (jsonObject != null) {
            SAContactB1SecLog.d(TAG, "sendDBJSONEmergencyModelToConsumer() : " + jsonObject.length());
        }

        SAContactB2ContactFile contactFile2 = null;
        try {
            contactFile2 = new SAContactB2ContactFile(
                    SAContactSecurityManager.encryptData((jsonObject == null ? "" : jsonObject.toString()).getBytes(UTF8), SAContactSecurityManager.isEncryptionSupported),
                    "SAEmergencyJSONFile", SAContactSecurityManager.isComPressionRequired);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (contactFile2.makeFile()) {
            if (mConnectionsMap.containsKey(mServiceConnectionId)) {
                mContactFileSendigQueue.sendFile(contactFile2.getPath());
            } else {
                SAContactB1SecLog.e(TAG, "Connection doesnot exist");
            }
        } else {
            SAContactB1SecLog.e(TAG, "Emergency contactFile2 creation has the problem");
        }

        return contactFile2.getPath();
    }

    /**
     * Adds 1-of-1 meta data and keeps the object until sendLogDBJSONModelToConsumer writes it.
     */
    @Override
    public void onLogsModelLoadComplete(JSONObject jsonObject) {
        SAContactB1SecLog.i(TAG, "onLogsModelLoadComplete()");
        try {
            JSONObject metaData = new SAContactB2MetaDataBuilderModel(1, 1, 1).toJSON();
            jsonObject.put("meta_data", metaData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLogsJOSNObjectToSend = jsonObject;
        sendLogDBJSONModelToConsumer();
    }

    /**
     * The logs loader writes its own files and hands their paths here for the logs queue.
     */
    @Override
    public void sendLogsFileInSocket(String fileName) {
        mLogsFileSendigQueue.sendFile(fileName);
    }

    /**
     * With log sync disabled it returns early, and the stored payload stays in
     * mLogsJOSNObjectToSend.
     */
    private synchronized void sendLogDBJSONModelToConsumer() {
        SAContactB1SecLog.i(TAG, "sendLogDBJSONModelToConsumer()");
        if (!SAContactB2Utils.isLogSyncEnabled()) {
            SAContactB1SecLog.e(TAG, "Log sync is disabled");
            return;
        }

        SAContactB2ContactFile logFile = null;
        if (mLogsJOSNObjectToSend != null) {
            try {
                logFile = new SAContactB2ContactFile(
                        SAContactSecurityManager.encryptData(mLogsJOSNObjectToSend.toString().getBytes(UTF8), SAContactSecurityManager.isEncryptionSupported), false,
                        SAContactSecurityManager.isComPressionRequired);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (logFile.makeFile()) {
                if (mConnectionsMap.containsKey(mServiceConnectionId))
                    mLogsFileSendigQueue.sendFile(logFile.getPath());
            } else {
                SAContactB1SecLog.e(TAG, "logFile creation has the problem");
            }

        } else {
            SAContactB1SecLog.d(TAG, "mLogsJOSNObjectToSend is null");
        }
    }

    /**
     * Only log and contact file types update a model's preferences; any other type does nothing.
     */
    @Override
    public void onSetSharedPreference(String localPath) {
        String fileType = SAContactB2Constants.getFileType(localPath);
        if (fileType == "SALogsJSONFile") {
            mSALogModelLoader.setSharedPreference();
        } else if (fileType == "SAContactJSONFile") {
            mSAModelProvider.setSharedPreference();
        }
    }

    /**
     * notify false means the missed-call state should be cleared, so the peer is sent a
     * mark-as-read request.
     */
    @Override
    public void sendResponseMissedCallNotification(boolean notify) {
        SAContactB1SecLog.i(TAG, "-----inside sendResponseMissedCallNotification do not notify-->" + notify);
        if (!notify && (mConnectionsMap != null) && mConnectionsMap.containsKey(mServiceConnectionId)) {
            SAContactB1SecLog.i(TAG, "-----inside sendResponseMissedCallNotification notifying B-->" + notify);
            onSendMessage("calllog-markasread-req");
        }
    }

    /**
     * Returns 1 if the transfer object already exists or was just created, -1 if SDK
     * initialization fails; this agent is both the owner and the event listener.
     */
    public int createFileTransferInitialization() {
        if (mSAFileTransfer == null) {
            SAft SAftPkg = new SAft();
            try {
                SAftPkg.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                    SAContactB1SecLog.e(TAG, "Cannot initialize, DEVICE_NOT_SUPPORTED");
                } else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                    SAContactB1SecLog.e(TAG, "Cannot initialize, LIBRARY_NOT_INSTALLED.");
                } else {
                    SAContactB1SecLog.e(TAG, "Cannot initialize, unknown.");
                }
                e.printStackTrace();
                return -1;
            } catch (Exception e1) {
                SAContactB1SecLog.e(TAG, "Cannot initialize, SAFileTransfer.");
                e1.printStackTrace();
                return -1;
            }

            mSAFileTransfer = new SAFileTransfer(this, this);
        }
        return 1;
    }

    /**
     * Called by a queue when it is ready to send. -200 marks an IllegalArgumentException; -1 comes
     * from sendFile when the transfer or peer is missing.
     */
    @Override
    public int sendingFileCallBack(String filePath, String fileType) {
        int transactionId = -200;
        try {
            transactionId = sendFile(filePath, fileType);
        } catch (IllegalArgumentException exc) {
            SAContactB1SecLog.e(TAG, "Error at sendingFileCallBack: " + exc.getMessage());
        }
        return transactionId;
    }

    @Override
    public void onProgressChanged(int transId, int progress) {
        SAContactB1SecLog.i(TAG, "onTransferProgress : " + progress + " transId : " + transId);
    }

    /**
     * Routes a completion. The receive id is checked first, then the current contacts and logs
     * ids, then the ids saved at connection loss. Unknown ids are ignored, and the idle timer
     * restarts in every case.
     */
    @Override
    public void onTransferCompleted(int transId, String fileName, int errorCode) {
        SAContactB1SecLog.i(TAG, "onTransferComplete,  trans id : " + transId + " file name : " + fileName + " error code : " + errorCode);

        try {

            if (mReceiveTransactionId == transId) {
                if (errorCode == 0) {
                    SAContactB1SecLog.v(TAG, "Received File: " + fileName);
                    processReceiveFile(fileName, errorCode);
                } else {
                    SAContactB1SecLog.e(TAG, "Receiving File Error: " + fileName + ", trans Id: " + transId);
                }
            } else {
                SAContactB2FileSendingInOrder fileSendOrder;
                if (transId == mContactsTranId) {
                    fileSendOrder = mContactFileSendigQueue;
                    // The matched id is cleared before the queue is told, so an id recorded by a
                    // send the queue starts during that call is not wiped afterwards.
                    mContactsTranId = -1;
                } else if (transId == mLogsTranId) {
                    fileSendOrder = mLogsFileSendigQueue;
                    mLogsTranId = -1;
                } else if (transId == mContactsTranIdForResending) {
                    SAContactB1SecLog.e(TAG, "Sending file (checking mContactsTranIdForResending...)");
                    fileSendOrder = mContactFileSendigQueue;
                    mContactsTranIdForResending = -1;
                } else if (transId == mLogsTranIdForResending) {
                    SAContactB1SecLog.e(TAG, "Sending file (checking mLogsTranIdForResending...)");
                    fileSendOrder = mLogsFileSendigQueue;
                    mLogsTranIdForResending = -1;
                } else {
                    SAContactB1SecLog.e(TAG, "Wrong transacation id has been...");
                    return;
                }
                // Success advances the queue and updates the multi-file bookkeeping; an error is
                // left to the queue's error handling.
                if (errorCode == 0) {
                    SAContactB1SecLog.v(TAG, "Sending File success: " + fileName + ", trans Id: " + transId);
                    fileSendOrder.fileSentSuccess(transId);
                    handleSuccessfulFileSendComplete(fileName);
                } else {
                    SAContactB1SecLog.e(TAG, "Sending File Error: " + fileName + ", trans Id: " + transId);
                    fileSendOrder.sendingFileError(transId);
                }
            }
        } finally {
            sendStopMessage();
        }

    }

    @Override
    public void onCancelAllCompleted(int errorCode) {
        SAContactB1SecLog.d(TAG, "onCancelAllCompleted(), errorCode = " + errorCode);
    }

    /**
     * Accepts every incoming file request, remembers its id and saves the file under a timestamped
     * "SALogsJSONFileUpload…dat" name in the receive directory, creating the directory if needed.
     */
    @Override
    public void onTransferRequested(int transId, String fileName) {
        SAContactB1SecLog.i(TAG, "onTransferRequested: transId: " + transId + ", fileName: " + fileName);
        createFileTransferInitialization();
        if (mSAFileTransfer != null) {
            mReceiveTransactionId = transId;
            File receiveDir = new File(SAContactB2ContactFile.mFilePathForReceive);
            if (receiveDir != null) {
                if (!receiveDir.exists()) {
                    SAContactB1SecLog.i(TAG, "Creating the directory");
                    receiveDir.mkdir();
                }
                String receiveFileName = SAContactB2ContactFile.mFilePathForReceive + "/SALogsJSONFileUpload"
                        + System.currentTimeMillis() + ".dat";
                SAContactB1SecLog.i(TAG, "Provider Receiving: " + ", transId: " + transId + receiveFileName);
                mSAFileTransfer.receive(transId, receiveFileName);
            }
        } else {
            SAContactB1SecLog.e(TAG, "Receive File Error, File trasfer is null");
        }
    }

    /**
     * Records the transaction id under the queue type, which is what lets onTransferCompleted find
     * the right queue; -1 is returned without a transfer or peer.
     */
    public int sendFile(String mSelectedFileName, String fileType) {
        SAContactB1SecLog.i(TAG, "sendFile(String mSelectedFileName, String fileType)");
        createFileTransferInitialization();
        int transacationId = -1;
        if ((mSAFileTransfer != null) && (mRemotePeerAgent != null)) {
            transacationId = mSAFileTransfer.send(mRemotePeerAgent, mSelectedFileName);
            if (CONTACTS_FILE_TYPE.equals(fileType)) {
                mContactsTranId = transacationId;
            } else if (LOGS_FILE_TYPE.equals(fileType)) {
                mLogsTranId = transacationId;
            }
        } else {
            SAContactB1SecLog.e(TAG, "sendFile: mSAFileTransfer " + mSAFileTransfer + ", mRemotePeerAgent:" + mRemotePeerAgent);
        }
        return transacationId;
    }

    /**
     * Records no transaction id, so a completion for a file sent this way matches no queue and is
     * ignored.
     */
    public int sendFile(String mSelectedFileName) {
        createFileTransferInitialization();
        SAContactB1SecLog.i(TAG, " public int sendFile(String mSelectedFileName) ");
        int transacationId = -1;
        if ((mSAFileTransfer != null) && (mRemotePeerAgent != null)) {
            transacationId = mSAFileTransfer.send(mRemotePeerAgent, mSelectedFileName);
        } else {
            SAContactB1SecLog.e(TAG, "error mSAFileTransfer == null or mRemotePeerAgent == null");
        }
        return transacationId;
    }

    /**
     * Only a successfully received file of the log type is parsed into call-log operations; every
     * received file is deleted afterwards, whatever the outcome.
     */
    void processReceiveFile(String localPath, int result) {
        SAContactB1SecLog.d(TAG, "Deleting operation file: " + localPath + ", result: " + result);
        if (result == 0) {
            if (SAContactB2Constants.getFileType(localPath) == "SALogsJSONFile") {
                SAContactB2ContactFile contactFile = new SAContactB2ContactFile();
                contactFile.readFile(localPath);
                if (contactFile.getFileContent() != null) {
                    startDBOperationParser(contactFile.getFileContent());
                } else {
                    SAContactB1SecLog.e(TAG, "byte data from file is null");
                }
                File fileName = new File(localPath);
                if (fileName != null && fileName.exists()) {
                    fileName.delete();
                }
            } else {
                File fileName = new File(localPath);
                if (fileName != null && fileName.exists()) {
                    fileName.delete();
                }
            }
        } else {
            File fileName = new File(localPath);
            if (fileName != null && fileName.exists()) {
                fileName.delete();
            }
        }
    }

    /**
     * The first name in the root object selects the operation: "delete" or "insert". Any other
     * name is ignored, and the bytes are decoded with the platform default charset.
     */
    private void startDBOperationParser(byte[] aData) {
        SAContactB1SecLog.i(TAG, "inside startDBOperationParser");
        try {
            JsonReader lJsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(aData)));
            SAContactB1SecLog.d(TAG, "startDBOperationParser aData = " + new String(aData).toString());
            lJsonReader.beginObject();
            String type = lJsonReader.nextName();
            SAContactB1SecLog.d(TAG, "tag type-->" + type);

            if ("delete".equals(type)) {
                deleteCallLog(lJsonReader);
            } else if ("insert".equals(type)) {
                InsertCallLog(lJsonReader);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"delete":{rowsKey:[{idKey:"5"},{idKey:"8"}],tableKey:"…"}}, with any key names.
     * That input deletes ids 5 and 8 after the whole array is read, then the table entry is
     * consumed.
     */
    private void deleteCallLog(JsonReader reader) throws IOException {

        ArrayList<String> logsIdsToDelete = new ArrayList<String>();
        reader.beginObject();
        SAContactB1SecLog.d(TAG, "tag rows-->" + reader.nextName()); // rows
        reader.beginArray();
        // Each row must be an object with exactly one string value; a second field would break the
        // endObject call.
        while (reader.hasNext()) { // in array
            reader.beginObject(); // row
            reader.nextName(); // id
            logsIdsToDelete.add(reader.nextString());
            reader.endObject(); // row end
        }

        if (logsIdsToDelete.size() > 0) {
            SAContactB1SecLog.d(TAG, "logsIdsToDelete.size() > 0 going to delete");
            deleteLogsOperation(logsIdsToDelete);
        } else {
            SAContactB1SecLog.d(TAG, "logsIdsToDelete.size() < 0 nothing to delete");
        }
        reader.endArray(); // rows array
        SAContactB1SecLog.d(TAG, "tag table-->" + reader.nextName());
        SAContactB1SecLog.d(TAG, "tag table value-->" + reader.nextString());
        reader.endObject(); // in array //table

        reader.close();
    }

    /**
     * Expects rows, then a table name, then a meta object with two string fields after the closing
     * of the insert object. Each row is inserted as soon as it is read.
     */
    private void InsertCallLog(JsonReader reader) throws IOException {

        reader.beginObject();
        SAContactB1SecLog.d(TAG, "tag rows-->" + reader.nextName()); // rows
        reader.beginArray();

        while (reader.hasNext()) { // in array
            insertCallLogByOne(reader);
        }

        reader.endArray(); // rows array
        SAContactB1SecLog.d(TAG, "tag table-->" + reader.nextName());
        SAContactB1SecLog.d(TAG, "tag table value-->" + reader.nextString());
        reader.endObject(); // in array //table

        SAContactB1SecLog.d(TAG, "tag meta-->" + reader.nextName());
        reader.beginObject(); // meta value
        SAContactB1SecLog.d(TAG, "tag file-->" + reader.nextName());
        SAContactB1SecLog.d(TAG, "tag file index value-->" + reader.nextString());
        SAContactB1SecLog.d(TAG, "tag total-->" + reader.nextName());
        SAContactB1SecLog.d(TAG, "tag total_number_of_contacts-->" + reader.nextString());
        reader.endObject(); // meta value end
        reader.endObject(); // in array

        reader.close();
    }

    /**
     * Every value is read as a string. Only the listed names are stored, logtype and sim_id only
     * for isHostSamsung. The row is inserted into the isHostSamsung logs URI or the platform call
     * log, and an empty row is skipped.
     */
    private void insertCallLogByOne(JsonReader reader) throws IOException {
        reader.beginObject();

        ContentValues cv = new ContentValues();
        boolean needToClearMissedCallNoti = false;

        while (reader.hasNext()) {
            String name = reader.nextName();
            String value = reader.nextString();

            if ("date".equals(name)) {
                cv.put("date", value);
            } else if ("type".equals(name)) {
                cv.put("type", value);
                // Types 1 and 5 flag a missed-call notification check after the insert.
                int type = Integer.valueOf(value);
                if ((type == 1) || (type == 5)) {
                    needToClearMissedCallNoti = true;
                }
            } else if ("logtype".equals(name) && (isHostSamsung)) {
                cv.put("logtype", value);
            } else if ("sim_id".equals(name) && (isHostSamsung)) {
                cv.put("sim_id", value);
            } else if ("number".equals(name)) {
                cv.put("number", value);
            } else if ("duration".equals(name)) {
                cv.put("duration", value);
            } else if ("presentation".equals(name)) {
                cv.put("presentation", value);
            }
        }

        reader.endObject();

        if (cv.size() > 0) {
            if (isHostSamsung) {
                mContext.getContentResolver().insert(Uri.parse("content://logs/call"), cv);
            } else {
                mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
            }
        }

        if (needToClearMissedCallNoti) {
            int missedcallCount = SAContactB2Utils.getMissedCallCount(mContext);
            // The notification is cancelled only when the missed-call count is exactly 1.
            if (missedcallCount == 1) {
                SAContactB2Utils.cancelMissedCallNotificationsAboveL(mContext);
            }
        }

    }

    /**
     * Joins the ids with commas and drops the trailing one; example: ["5","8"] gives "5,8,", then
     * "5,8". The ids leave the loader's map before the database delete runs.
     */
    private void deleteLogsOperation(ArrayList<String> logsIdsToDelete) {
        SAContactB1SecLog.e(TAG, "inside deleteLogsOperation");

        StringBuilder idBuiler = new StringBuilder();

        for (int i = 0; i < logsIdsToDelete.size(); i++) {
            idBuiler.append(logsIdsToDelete.get(i) + ",");
        }
        try {
            SAContactB1SecLog.w(TAG, "deleting id-->" + idBuiler.toString());
            String str = idBuiler.toString();
            if (str.endsWith(",")) {
                str = str.substring(0, str.length() - 1);
            }
            mSALogModelLoader.removeIdFromMap(logsIdsToDelete);

            SAContactB1SecLog.i(TAG, "delete ids -->" + str);
            int result = mSALogModelLoader.deleteLogs(str);
            SAContactB1SecLog.e(TAG, "calling removeIdFromMap at end delete result " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If a peer search has just started, the change is retried 2 s later, up to 5 times; otherwise
     * it goes to the loader at once and the count resets. checkPeerAgent returns false when a peer
     * is known or in power-saving mode, so both deliver directly.
     */
    public void logsDataChange() {
        SAContactB1SecLog.i(TAG, "calling logsDataChange");
        boolean isPeerAgentFound = checkPeerAgent();
        if (isPeerAgentFound) {
            SAContactB1SecLog.i(TAG, "retryCountForLogs = " + retryCountForLogs);
            if (retryCountForLogs < MAX_COUNT_FOR_RETRY) {
                mHandler.removeMessages(MSG_DATA_CHANGE_LOGS);
                mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_LOGS, 2000L);
                retryCountForLogs++;
            }
        } else {
            if (mSALogModelLoader != null) {
                mSALogModelLoader.logsDataOnChange();
            }
            retryCountForLogs = 0;
        }
    }

    /**
     * Same deferral as logsDataChange; isresume picks the resume message code and is passed on to
     * the provider.
     */
    public void contactDataChange(boolean isresume) {
        SAContactB1SecLog.i(TAG, "calling contactDataChange");
        boolean isPeerAgentFound = checkPeerAgent();
        if (isPeerAgentFound) {
            SAContactB1SecLog.i(TAG, "retryCountForContacts = " + retryCountForContacts);
            if (retryCountForContacts < MAX_COUNT_FOR_RETRY) {
                if(isresume) {
                    mHandler.removeMessages(MSG_DATA_CHANGE_CONTACTS_RESUME);
                    mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_CONTACTS_RESUME, 2000L);
                } else {
                    mHandler.removeMessages(MSG_DATA_CHANGE_CONTACTS);
                    mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_CONTACTS, 2000L);
                }
                retryCountForContacts++;
            }
        } else {
            if (mSAModelProvider != null) {
                mSAModelProvider.contactsDataOnChange(isresume);
            }
            retryCountForContacts = 0;
        }
    }

    /**
     * Same deferral for cache-database contact changes.
     */
    public void contactSADataChange() {
        SAContactB1SecLog.i(TAG, "calling contactSADataChange");
        boolean isPeerAgentFound = checkPeerAgent();
        if (isPeerAgentFound) {
            SAContactB1SecLog.i(TAG, "retryCountForSAContacts = " + retryCountForSAContacts);
            if (retryCountForSAContacts < MAX_COUNT_FOR_RETRY) {
                mHandler.removeMessages(MSG_DATA_CHANGE_SACONTACTS);
                mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_SACONTACTS, 2000L);
                retryCountForSAContacts++;
            }
        } else {
            if (mSAModelProvider != null) {
                mSAModelProvider.contactsSADataOnChange();
            }
            retryCountForSAContacts = 0;
        }
    }

    /**
     * Fills the raw-contact ids for each contact id, then sends the buddy list (plus raw contacts
     * when requested) over the secure channel, but only when the request id is non-empty.
     */
    public void BuddyDataChange(Object obj) {
        SAContactB1SecLog.i(TAG, "BuddyDataChange");
        SAContactB2BuddyListModel buddylist = (SAContactB2BuddyListModel) obj;
        for (int i = 0; i < buddylist.getContactId().length; i++) {
            SAContactB1SecLog.d(TAG, "str_ContactId_list =" + buddylist.str_ContactId_list);
            SAContactB1SecLog.d(TAG, "buddylist.getContactId()[i] =" + buddylist.getContactId()[i]);
            if (null != mSAModelProvider) {
                StringBuilder str = mSAModelProvider.getValidRawContactIds(new StringBuilder(buddylist.getContactId()[i]));
                buddylist.strRawContactId[i] = str.toString();
                SAContactB1SecLog.d(TAG, "contact id = " + buddylist.getContactId()[i]);
                SAContactB1SecLog.d(TAG, "raw contact id list = " + str.toString());
            }
        }

        try {
            JSONObject jsonSendData = new JSONObject();
            if (buddylist.str_requestId != null && !buddylist.str_requestId.equals("")) {
                jsonSendData.put("msgId", "contacts-getbuddy-rsp");
                // The request id is sent as a number, so it must parse as an int.
                jsonSendData.put("requestId", Integer.parseInt(buddylist.str_requestId));
                jsonSendData.put("buddyList", buddylist.toJSONArray());
                if (buddylist.isWithRawContact && mSAModelProvider != null) {
                    SAContactB1SecLog.d(TAG, "Send raw contact");
                    jsonSendData.put("rawContacts", mSAModelProvider.BuddyDataOnChange(obj));
                } else {
                    SAContactB1SecLog.e(TAG, "buddylist.isWithRawContact && mSAModelProvider == null");
                }
                onSecureSendMessage(jsonSendData.toString());
                SAContactB1SecLog.i(TAG, "Send buddy list Message");
            } else {
                SAContactB1SecLog.e(TAG, "buddylist.str_requestId is null");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Both emergency entry points act only for isHostSamsung with an existing provider; the resume
     * variant rebuilds the emergency model fully.
     */
    public void emergencyDataChange() {
        SAContactB1SecLog.i(TAG, "calling emergencyDataOnChange");
        if (isHostSamsung) {
            if (mSAEmergencyProvider != null) {
                mSAEmergencyProvider.emergencyDataOnChange();
            }
        }
    }

    public void emergencyDataResume() {
        SAContactB1SecLog.i(TAG, "calling emergencyDataOnInit");
        if (isHostSamsung) {
            if (mSAEmergencyProvider != null) {
                mSAEmergencyProvider.initEmergencyContactModelProvider(true);
            }
        }
    }

    /**
     * Tells the peer the current message-log option as "true"/"false" with the fixed request id
     * "1". If log sync is enabled, a log refresh follows 1 s later.
     */
    private void messageLogOptionChanged() {
        SAContactB1SecLog.i(TAG, "calling messageLogOptionChanged");
        String result;
        JSONObject jsonObject_rsp = null;
        try {
            String requestId = "1";
            String value;
            if (new LogsSyncManager(mContext, isHostSamsung).getIsShowMsgLogsOption() == 1) {
                value = "true";
            } else {
                value = "false";
            }
            SAContactB1SecLog.i(TAG, "messageLogOptionChanged value=" + value);
            jsonObject_rsp = new JSONObject();
            jsonObject_rsp.put("msgId", "contacts-showmessagelogs-req");
            jsonObject_rsp.put("value", value);
            jsonObject_rsp.put("requestId", requestId);
            result = "success";
        } catch (JSONException e) {
            result = "failure";
            e.printStackTrace();
        }
        if (jsonObject_rsp != null) {
            SAContactB1SecLog.i(TAG, "messageLogOptionChanged jsonObject_rsp=" + jsonObject_rsp.toString());
            this.onSendMessage(jsonObject_rsp.toString());
        }
        SAContactB1SecLog.i(TAG, "messageLogOptionChanged result=" + result);
        if (SAContactB2Utils.isLogSyncEnabled()) {
            checkPeerAgent();
            mHandler.removeMessages(MSG_DATA_CHANGE_LOGS);
            mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_LOGS, 1000L);
        }
    }

    /**
     * Four outcomes: "cancel" in the account name or type asks the peer to delete its contacts,
     * otherwise it asks for them; the feature manager chooses the indicator message form or the
     * request form.
     */
    private void requestMoveContacts() {
        SAContactB1SecLog.i(TAG, "calling requestMoveContacts");
        String result;
        JSONObject jsonObject_rsp = null;
        try {
            jsonObject_rsp = new JSONObject();
            if ("cancel".equalsIgnoreCase(mAccountName) || "cancel".equalsIgnoreCase(mAccountType)) {
                if (SAContactVersionFeatureManager.getInstance().isIndicateNeededForOOBESync()) {
                    SAContactB1SecLog.i(TAG, "requestMoveContacts -- IND_DELETE_GEAR_CONTACTS");
                    jsonObject_rsp.put("msgId", "contacts-deletegearcontactsonoobe-ind");
                } else {
                    SAContactB1SecLog.i(TAG, "requestMoveContacts -- REQ_DELETE_GEAR_CONTACTS");
                    jsonObject_rsp.put("msgId", "contacts-deletegearcontacts-req");
                }
            } else {
                if (SAContactVersionFeatureManager.getInstance().isIndicateNeededForOOBESync()) {
                    SAContactB1SecLog.i(TAG, "requestMoveContacts -- IND_GET_GEAR_CONTACTS");
                    jsonObject_rsp.put("msgId", "contacts-addcontactsonoobeready-ind");
                } else {
                    SAContactB1SecLog.i(TAG, "requestMoveContacts -- REQ_GET_GEAR_CONTACTS");
                    jsonObject_rsp.put("msgId", "contacts-getgearcontacts-req");
                }
            }
            result = "success";
        } catch (JSONException e) {
            result = "failure";
            e.printStackTrace();
        }
        if (jsonObject_rsp != null) {
            this.onSendMessage(jsonObject_rsp.toString());
        }
        SAContactB1SecLog.i(TAG, "requestMoveContacts result=" + result);
    }

    /**
     * Copies the peer's raw contacts into the chosen account in one applyBatch. It broadcasts the
     * finish action with the result, then replies with the add-on-setup response, whichever
     * message led here.
     */
    private void startMoveContacts(Object obj) {
        SAContactB1SecLog.i(TAG, "calling startMoveContacts");

        if (obj == null) {
            SAContactB1SecLog.e(TAG, "startMoveContacts obj is null");
            return;
        }

        String result = "success";
        Intent resultIntent = new Intent("com.samsung.accessory.goproviders.action.FINISH_MOVE_CONTACTS");
        String requestId = null;

        try {
            JSONObject totalObject = (JSONObject) obj;
            requestId = totalObject.getString("requestId");

            JSONObject rawContactsObject = totalObject.getJSONObject("rawContacts");
            JSONArray rawContactListObject = rawContactsObject.getJSONArray("raw_contact_list");

            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < rawContactListObject.length(); i++) {
                // Each data insert refers back to its raw contact by position in the batch.
                // Example: contact A with two rows and B with one give ops 0=A, 1–2 refer to 0,
                // 3=B, 4 refers to 3.
                int rawContactIdIndex = operationList.size();

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
                // An empty name or type stores the contact without an account.
                if(TextUtils.isEmpty(mAccountName) || TextUtils.isEmpty(mAccountType)){
                    builder.withValue("account_name", null);
                    builder.withValue("account_type", null);
                } else {
                    builder.withValue("account_name", mAccountName);
                    builder.withValue("account_type", mAccountType);
                }
                operationList.add(builder.build());

                JSONArray dataListObject = rawContactListObject.getJSONObject(i).getJSONArray("data_list");
                for (int j = 0; j < dataListObject.length(); j++) {
                    JSONObject dataObject = dataListObject.getJSONObject(j).getJSONObject("data");

                    ContentValues values = new ContentValues();
                    // Name rows fill data2, data5 and data3 (given, middle, family); phone rows
                    // fill data1 with the number and data2 with the type. A row matching neither
                    // still adds an insert that carries only the back reference.
                    if (dataObject.has("first") || dataObject.has("middle") || dataObject.has("last")) {
                        String first = null;
                        if (dataObject.has("first")) {
                            first = dataObject.getString("first");
                        }
                        String middle = null;
                        if (dataObject.has("middle")) {
                            middle = dataObject.getString("middle");
                        }
                        String last = null;
                        if (dataObject.has("last")) {
                            last = dataObject.getString("last");
                        }

                        if (first != null || middle != null || last != null) {
                            values.put("mimetype", "vnd.android.cursor.item/name");
                        }
                        if (!TextUtils.isEmpty(first)) {
                            values.put("data2", first);
                        }
                        if (!TextUtils.isEmpty(middle)) {
                            values.put("data5", middle);
                        }
                        if (!TextUtils.isEmpty(last)) {
                            values.put("data3", last);
                        }

                    } else if (dataObject.has("type") || dataObject.has("number")) {
                        int numberType = -1;
                        if (dataObject.has("type")) {
                            numberType = dataObject.getInt("type");
                        }
                        String number = null;
                        if (dataObject.has("number")) {
                            number = dataObject.getString("number");
                        }

                        if (!TextUtils.isEmpty(number)) {
                            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
                            if (numberType != -1) {
                                values.put("data2", Integer.valueOf(numberType));
                            }
                            values.put("data1", number);
                        }
                    }

                    operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactIdIndex)
                            .withValues(values).build());
                }
            }

            ContentProviderResult[] results = null;

            try {
                results = mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (RuntimeException e) {
                SAContactB1SecLog.e(TAG, "Failed to store new contact", e);
            } catch (RemoteException e) {
                SAContactB1SecLog.e(TAG, "Failed to store new contact", e);
            } catch (OperationApplicationException e) {
                SAContactB1SecLog.e(TAG, "Failed to store new contact", e);
            }

            // Any batch failure is caught above and only shows here as null results, giving
            // "failure".
            if (results == null) {
                result = "failure";
            }

            resultIntent.putExtra("result", result);
            BroadcastHelper.sendBroadcast(mContext, resultIntent);
        } catch (JSONException e) {
            SAContactB1SecLog.e(TAG, "startMoveContacts JSONException:", e);
            result = "failure";
            resultIntent.putExtra("result", result);
            BroadcastHelper.sendBroadcast(mContext, resultIntent);
        } catch (NullPointerException e) {
            SAContactB1SecLog.e(TAG, "startMoveContacts NullPointerException:", e);
            result = "failure";
            resultIntent.putExtra("result", result);
            BroadcastHelper.sendBroadcast(mContext, resultIntent);
        }

        SAContactB1SecLog.i(TAG, "startMoveContacts result=" + result);

        responseAddContacts("contacts-addcontactsonoobe-rsp", requestId, result);
    }

    /**
     * Like startMoveContacts, but the account comes from the stored default ("name/type") and
     * there is no finish broadcast. Example: a missing preference yields "EMPTY", so the account
     * name is "EMPTY" and the type null.
     */
    private void startAddContacts(Object obj) {
        SAContactB1SecLog.i(TAG, "calling startAddContacts");
        if (obj == null) {
            SAContactB1SecLog.e(TAG, "startAddContacts obj is null");
            return;
        }

        String accountName = null;
        String accountType = null;
        SharedPreferences pref = mContext.getSharedPreferences("contacts_shared_preference", Context.MODE_PRIVATE);
        String defaultAccount = pref.getString("contacts_default_account_preference", "EMPTY");
        SAContactB1SecLog.d(TAG, "startAddContacts  defaultAccount : " + defaultAccount);
        if (!TextUtils.isEmpty(defaultAccount)) {
            StringTokenizer tokenizer = new StringTokenizer(defaultAccount, "/");
            if (tokenizer.hasMoreElements()) {
                accountName = tokenizer.nextToken();
            }
            if (tokenizer.hasMoreElements()) {
                accountType = tokenizer.nextToken();
            }
        }

        SAContactB1SecLog.d(TAG, "startAddContacts  accountName : " + accountName);
        SAContactB1SecLog.d(TAG, "startAddContacts  accountType : " + accountType);

        String result = "success";
        String requestId = null;

        try {
            JSONObject totalObject = (JSONObject) obj;
            SAContactB1SecLog.e(TAG, "startAddContacts obj is : " + totalObject.toString());

            requestId = totalObject.getString("requestId");

            JSONObject rawContactsObject = totalObject.getJSONObject("rawContacts");
            JSONArray rawContactListObject = rawContactsObject.getJSONArray("raw_contact_list");

            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < rawContactListObject.length(); i++) {
                int rawContactIdIndex = operationList.size();

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
                builder.withValue("account_name", accountName);
                builder.withValue("account_type", accountType);
                operationList.add(builder.build());

                JSONArray dataListObject = rawContactListObject.getJSONObject(i).getJSONArray("data_list");
                for (int j = 0; j < dataListObject.length(); j++) {
                    JSONObject dataObject = dataListObject.getJSONObject(j).getJSONObject("data");

                    ContentValues values = new ContentValues();
                    if (dataObject.has("first") || dataObject.has("middle") || dataObject.has("last")) {
                        String first = null;
                        if (dataObject.has("first")) {
                            first = dataObject.getString("first");
                        }
                        String middle = null;
                        if (dataObject.has("middle")) {
                            middle = dataObject.getString("middle");
                        }
                        String last = null;
                        if (dataObject.has("last")) {
                            last = dataObject.getString("last");
                        }

                        if (first != null || middle != null || last != null) {
                            values.put("mimetype", "vnd.android.cursor.item/name");
                        }
                        if (!TextUtils.isEmpty(first)) {
                            values.put("data2", first);
                        }
                        if (!TextUtils.isEmpty(middle)) {
                            values.put("data5", middle);
                        }
                        if (!TextUtils.isEmpty(last)) {
                            values.put("data3", last);
                        }

                    } else if (dataObject.has("type") || dataObject.has("number")) {
                        int numberType = -1;
                        if (dataObject.has("type")) {
                            numberType = dataObject.getInt("type");
                        }
                        String number = null;
                        if (dataObject.has("number")) {
                            number = dataObject.getString("number");
                        }

                        if (!TextUtils.isEmpty(number)) {
                            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
                            if (numberType != -1) {
                                values.put("data2", Integer.valueOf(numberType));
                            }
                            values.put("data1", number);
                        }
                    }

                    operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", rawContactIdIndex)
                            .withValues(values).build());
                }
            }

            ContentProviderResult[] results = null;

            try {
                results = mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (RuntimeException e) {
                SAContactB1SecLog.e(TAG, "Failed to store new contact", e);
            } catch (RemoteException e) {
                SAContactB1SecLog.e(TAG, "Failed to store new contact", e);
            } catch (OperationApplicationException e) {
                SAContactB1SecLog.e(TAG, "Failed to store new contact", e);
            }

            if (results == null) {
                result = "failure";
            }
        } catch (JSONException e) {
            SAContactB1SecLog.e(TAG, "startAddContacts JSONException:", e);
            result = "failure";
        } catch (NullPointerException e) {
            SAContactB1SecLog.e(TAG, "startAddContacts NullPointerException:", e);
            result = "failure";
        }

        SAContactB1SecLog.i(TAG, "startAddContacts result=" + result);

        responseAddContacts("contacts-addcontacts-rsp", requestId, result);
    }

    /**
     * A null requestId drops that key from the reply, because JSONObject.put with null removes the
     * mapping.
     */
    private void responseAddContacts(String msgId, String requestId, String addResult) {
        SAContactB1SecLog.i(TAG, "calling requestMoveContacts msgId=" + msgId + ", requestId=" + requestId + ", addResult=" + addResult);
        String result;
        JSONObject jsonObject_rsp = null;
        try {
            jsonObject_rsp = new JSONObject();
            jsonObject_rsp.put("msgId", msgId);
            jsonObject_rsp.put("result", addResult);
            jsonObject_rsp.put("requestId", requestId);
            result = "success";
        } catch (JSONException e) {
            result = "failure";
            e.printStackTrace();
        }
        if (jsonObject_rsp != null) {
            this.onSendMessage(jsonObject_rsp.toString());
        }
        SAContactB1SecLog.i(TAG, "responseAddContacts result=" + result);
    }

    /**
     * Routes content-change intents. A URI extra picks the first matching URI family by substring,
     * a buddy extra schedules the buddy reply, and account extras store the move target. Without
     * permission the agent releases itself.
     */
    public void onStartCommand(Intent intent) {

        if (SAContactB2PermissionsNoti.startNotificationForPermissionCheck(mContext)) {
            // The register action only starts the idle timer; routing below continues for the same
            // intent.
            if (intent != null && "com.samsung.accessory.action.REGISTER_AGENT".equals(intent.getAction())) {
                SAContactB1SecLog.i(TAG, "action : REGISTER_AFTER_INSTALL");
                sendStopMessage();
            }

            SAContactB1SecLog.i(TAG, "--onStartCommand--");

            if (mSAModelProvider != null) {
                mSAModelProvider.setSendChangedPhotoOnly(sendChangedPhotoOnly);
            } else {
                SAContactB1SecLog.e(TAG, "mSAModelProvider is null not able to set isPhotoSyncSupportPresent");
            }

            if (intent != null && intent.hasExtra("URI")) {
                Uri uri = intent.getParcelableExtra("URI");
                if (uri != null) {
                    // Call-log changes are scheduled only with log sync enabled; contact,
                    // emergency and cache changes below require BT to be connected.
                    if (uri.toString().contains(SAContactB2Constants.LOGS_URI.toString())) {
                        SAContactB1SecLog.i(TAG, "onStartCommand-->URI_CALL_LOGS -->");
                        if (SAContactB2Utils.isLogSyncEnabled()) {
                            checkPeerAgent();
                            mHandler.removeMessages(MSG_DATA_CHANGE_LOGS);
                            mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_LOGS, 2000L);
                        }
                    } else if (uri.toString().contains(SAContactB2Constants.URI_RAW_CONTACTS.toString())) {
                        SAContactB1SecLog.i(TAG, "onStartCommand-->URI_RAW_CONTACTS -->URI : " + uri.toString());
                        if (SAContactB2Utils.isBTConnected()) {
                            mHandler.removeMessages(MSG_DATA_CHANGE_CONTACTS);
                            mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_CONTACTS, 2000L);
                        }
                    } else if (isHostSamsung && uri.toString().contains(SAContactB2Constants.URI_EMERGENCY_CONTACTS.toString())) {
                        SAContactB1SecLog.i(TAG, "onStartCommand-->URI_EMERGENCY_CONTACTS -->");
                        if (SAContactB2Utils.isBTConnected()) {
                            mHandler.removeMessages(MSG_DATA_CHANGE_EMERGENCY);
                            mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_EMERGENCY, 2000L);
                        }
                    } else if (isHostSamsung && uri.toString().contains(SAContactB2Constants.SHOW_MESSAGE_LOGS_URI.toString())) {
                        SAContactB1SecLog.i(TAG, "onStartCommand-->SHOW_MESSAGE_LOGS_URI -->");

                        mHandler.removeMessages(MSG_DATA_CHANGE_MESSAGE_LOG_OPTION);
                        mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_MESSAGE_LOG_OPTION, 2000L);

                    } else if (uri.toString().contains(SAContactB2Constants.URI_CACHE_DB_CONTACTS.toString())) {
                        SAContactB1SecLog.i(TAG, "onStartCommand-->URI_CACHE_DB_CONTACTS -->URI : " + uri.toString());
                        if (SAContactB2Utils.isBTConnected()) {
                            // The running cache sync is cancelled before a new one starts.
                            checkPeerAgent();
                            if(mContactSyncTask != null){
                                mContactSyncTask.cancel(true);
                            }

                            mContactSyncTask = new SAContactSyncTask(mContext);
                            mContactSyncTask.execute();
                        }
                    } else if (uri.toString().contains(SAContactDBContract.RawContacts.CONTENT_URI.toString())) {
                        SAContactB1SecLog.i(TAG, "onStartCommand-->SAContactDBContract.RawContacts.CONTENT_URI -->URI : " + uri.toString());
                        if (SAContactB2Utils.isBTConnected()) {
                            mHandler.removeMessages(MSG_DATA_CHANGE_SACONTACTS);
                            mHandler.sendEmptyMessageDelayed(MSG_DATA_CHANGE_SACONTACTS, 2000L);
                        }
                    } else {
                        SAContactB1SecLog.i(TAG, "unknown uri detected-->" + uri.toString());
                    }
                } else {
                    SAContactB1SecLog.e(TAG, "--- uri is null ---");
                }
            } else if (intent != null && intent.hasExtra("buddy_data")) {
                // Starts a peer search if needed, then hands the parsed buddy model to
                // BuddyDataChange 2 s later.
                checkPeerAgent();
                SAContactB1SecLog.i(TAG, "onStartCommand-->ACTION_CONTACT_BUDDYLIST_CHANGE -->");
                Message msg = new Message();
                msg.what = ACTION_CONTACT_BUDDYLIST_CHANGE;
                SAContactB2BuddyListModel buddylist = new SAContactB2BuddyListModel(intent);
                msg.obj = buddylist;
                mHandler.removeMessages(ACTION_CONTACT_BUDDYLIST_CHANGE);
                mHandler.sendMessageDelayed(msg, 2000L);
            } else if (intent != null && intent.hasExtra("account_name") && intent.hasExtra("account_type")) {
                // Stores the account for requestMoveContacts. Before the first initial contact
                // sync it only sets the flag, and that sync posts the request.
                checkPeerAgent();
                SAContactB1SecLog.i(TAG, "onStartCommand-->MSG_REQUEST_MOVE_CONTACTS -->");

                mAccountName = intent.getStringExtra("account_name");
                mAccountType = intent.getStringExtra("account_type");

                mNeedToRequestMoveContacts = true;
                SAContactB1SecLog.d(TAG, "onStartCommand-->MSG_REQUEST_MOVE_CONTACTS --> mAccountName=" + mAccountName + ", mAccountType=" + mAccountType);
                SAContactB1SecLog.i(TAG, "onStartCommand-->MSG_REQUEST_MOVE_CONTACTS --> mNeedToRequestMoveContacts=" + mNeedToRequestMoveContacts + ", mIsInitContactsSyncFinish="
                        + mIsInitContactsSyncFinish);

                if (mIsInitContactsSyncFinish) {
                    mHandler.removeMessages(MSG_REQUEST_MOVE_CONTACTS);
                    mHandler.sendEmptyMessageDelayed(MSG_REQUEST_MOVE_CONTACTS, 2000L);
                }
            } else {
                SAContactB1SecLog.i(TAG, "--intent is null or uri is wrong-- ");
            }

            // The buffered log text is appended to the local log file on every permitted start.
            SAContactB2LogFile.appendFile(SAContactB1SecLog.getLogString());
        } else {
            SAContactB1SecLog.i(TAG, "Do self stop");
            releaseAgent();
        }

    }

    /**
     * Runs every delayed action on the looper of mHandler's creating thread; each what-code maps
     * to one method.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DATA_CHANGE_LOGS) {
                logsDataChange();
            } else if (msg.what == MSG_DATA_CHANGE_CONTACTS) {
                contactDataChange(false);

            } else if (msg.what == MSG_DATA_CHANGE_EMERGENCY) {
                emergencyDataChange();
            } else if (msg.what == MSG_DATA_CHANGE_EMERGENCY_RESUME) {
                emergencyDataResume();
            } else if (msg.what == MSG_DATA_CHANGE_CONTACTS_RESUME) {
                contactDataChange(true);
            } else if (msg.what == ACTION_CONTACT_BUDDYLIST_CHANGE) {
                BuddyDataChange(msg.obj);
            } else if (msg.what == MSG_DATA_SELF_STOP_SERVICE) {
                selfStopTimerStart();
            } else if (msg.what == MSG_DATA_CHANGE_MESSAGE_LOG_OPTION) {
                messageLogOptionChanged();
            } else if (msg.what == MSG_REQUEST_MOVE_CONTACTS) {
                requestMoveContacts();
            } else if (msg.what == MSG_START_MOVE_CONTACTS) {
                startMoveContacts(msg.obj);
            } else if (msg.what == MSG_START_ADD_CONTACTS) {
                startAddContacts(msg.obj);
            } else if (msg.what == MSG_DATA_CHANGE_SACONTACTS) {
                contactSADataChange();
            }
        }
    }

    /**
     * Socket for one peer connection. Incoming bytes are decoded as UTF-8 and passed to the
     * dispatcher with this socket's id.
     */
    public class SAContactsProviderConnection extends SASocket {
        public static final String TAG = "SAContactsConnectionHelper";
        /**
         * Assigned in generateValidConnectionId; it is the key under which this socket is stored
         * in mConnectionsMap.
         */
        public int mConnectionId;

        public SAContactsProviderConnection() {

            super(SAContactsProviderConnection.class.getName());
        }

        @Override
        public void onReceive(int ChannelId, byte[] data) {
            try {
                String strToUpdateUI = new String(data, UTF8);
                SAContactB1SecLog.i(TAG, "onReceive() This is response received:" + strToUpdateUI);
                onDataAvailableonChannel(strToUpdateUI, ChannelId, mConnectionId);
            } catch (UnsupportedEncodingException e) {
                SAContactB1SecLog.e(TAG, e.toString());
            }
        }

        /**
         * Only logs; the connection stays registered.
         */
        @Override
        public void onError(int channelId, String ErrorString, int Error) {
            SAContactB1SecLog.e(TAG, "Connection is not alive ERROR: " + ErrorString + "  " + Error);
            switch (Error) {
                case 1025 :
                SAContactB1SecLog.e(TAG, "ERROR_CONNECTION_INVALID_PARAM");
                break;
                case 2048 :
                SAContactB1SecLog.e(TAG, "ERROR_FATAL");
                break;
                case 2049 :
                SAContactB1SecLog.e(TAG, "ERROR_SDK_NOT_INITIALIZED");
                break;
                case 2304 :
                SAContactB1SecLog.e(TAG, "ERROR_PERMISSION_DENIED");
                break;
                default:
                break;
            }
        }

        /**
         * While the user is locked it returns with no cleanup at all. Otherwise it unregisters the
         * current socket, restarts the idle timer and drops the peer and the transfer.
         */
        @Override
        protected void onServiceConnectionLost(int errorCode) {
            SAContactB1SecLog.e(TAG, "onServiceConectionLost error code =" + errorCode);

            if (!FileEncryptionUtils.isUserUnlocked(SAContactB2ContactProviderImpl.this.mContext)) {
                SAContactB1SecLog.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
                return;
            }

            switch (errorCode) {
                case 512:
                SAContactB1SecLog.e(TAG, "CONNECTION_LOST_UNKNOWN_REASON");
                break;

                case 513:
                SAContactB1SecLog.e(TAG, "CONNECTION_LOST_PEER_DISCONNECTED");
                break;

                case 521:
                SAContactB1SecLog.e(TAG, "CONNECTION_LOST_DEVICE_DETACHED");
                break;

                default:
                break;
            }
            SAContactB2ContactProviderImpl.this.generateValidConnectionId(null, false);
            sendStopMessage();
            mRemotePeerAgent = null;
            if (mSAFileTransfer != null) {
                mSAFileTransfer = null;
                // In-flight ids move to the resend slots so late completions still reach their
                // queues; the current ids are cleared.
                mContactsTranIdForResending = mContactsTranId;
                mLogsTranIdForResending = mLogsTranId;
                mContactsTranId = -1;
                mLogsTranId = -1;
            }
        }
    }

    public void checkSendChangedPhotoOnlyFeature() {
        String valueId = "id";
        String FEATURE = "feature1";
        String FEATURE_CONTACTS = "Contacts";
        getSacontactFeature(valueId, FEATURE, FEATURE_CONTACTS);
    }

    /**
     * Queries the first connected device's app list. For the first app whose name contains
     * FEATURE_CONTACTS, a FEATURE entry containing valueId sets sendChangedPhotoOnly; a missing
     * FEATURE entry clears it. The service is unbound at the end, even when no device id was
     * found.
     */
    public void getSacontactFeature(String valueId, String FEATURE, String FEATURE_CONTACTS) {

        SAContactB1SecLog.e(TAG, "getSacontactFeature");
        String deviceID = getDeviceId();

        if (deviceID.compareTo("") != 0) {
            try {
                DeviceInfo wearablestatus = gHMInterface.getWearableStatus(deviceID);
                if (wearablestatus == null) {
                    SAContactB1SecLog.e(TAG, "wearablestatus is null");

                } else {
                    ArrayList<AppInfo> appInfoList = wearablestatus.getAppInfoList();
                    SAContactB1SecLog.d(TAG, "----appInfoList19----" + appInfoList.size());
                    for (AppInfo appInfo : appInfoList) {
                        SAContactB1SecLog.d(TAG, "--app name--" + appInfo.getName() + "---" + appInfo.getAppFeatureFileName());

                        if (appInfo.getName().contains(FEATURE_CONTACTS)) {
                            SAContactB1SecLog.d(TAG, "-----size of Contacts features----" + appInfo.getFeatures().size());
                            HashMap<String, HashMap<String, String>> features = appInfo.getFeatures();
                            if (features.containsKey(FEATURE)) {
                                HashMap<String, String> value_feature = features.get(FEATURE);
                                // The value found is only logged; the presence of the key is what
                                // sets the flag, and without the key the flag keeps its value.
                                if (value_feature.containsKey(valueId)) {
                                    String value = features.get(FEATURE).get(valueId);
                                    SAContactB1SecLog.d(TAG, "this is the value for key id-->" + value + " sendChangedPhotoOnly set to true");
                                    sendChangedPhotoOnly = true;
                                    if (null != mSAModelProvider) {
                                        SAContactB1SecLog.e(TAG, " mSAModelProvider.setPhotoSyncSupported->" + sendChangedPhotoOnly);
                                        mSAModelProvider.setSendChangedPhotoOnly(sendChangedPhotoOnly);
                                    } else {
                                        SAContactB1SecLog.e(TAG, "mSAModelProvider is null not able to set isPhotoSyncSupportPresent");
                                    }
                                }
                            } else {
                                SAContactB1SecLog.e(TAG, "no feature present on device");
                                sendChangedPhotoOnly = false;
                            }
                            break;
                        }

                    }
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                SAContactB1SecLog.d(TAG, "getProtocolVersion try-catch error");
            }

        }
        unBindHostManager();
    }

    /**
     * Returns the first connected device id, or "" when the call fails or the list is empty.
     */
    private String getDeviceId() {
        SAContactB1SecLog.e(TAG, "getDeviceId");
        String deviceId = "";
        List<String> returnID = null;
        try {
            returnID = gHMInterface.getConnectedWearableDeviceID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        SAContactB1SecLog.e(TAG, "this is the getDeviceId->" + returnID);
        if (returnID != null && !returnID.isEmpty()) {
            SAContactB1SecLog.e(TAG, "this is the getDeviceId 2->" + returnID.size());
            deviceId = returnID.get(0);
        }

        deviceId = ((deviceId == null) ? "" : deviceId);
        SAContactB1SecLog.e(TAG, "this is the getDeviceId->" + deviceId);
        return deviceId;
    }

    public void readEncryptedKey() {
        try {
            SAContactSecurityManager.readKey(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The static flag limits generation to once per process; failures are only printed.
     */
    public void generateEncryptedKey() {
        try {
            if (!isGeneratedEncryptedKey) {
                SAContactSecurityManager.generateKey(mContext);
                isGeneratedEncryptedKey = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean isGeneratedEncryptedKey = false;

    /**
     * Payload is the 5 bytes of "key :" followed by the raw encoded key, so an n-byte key gives
     * n+5 bytes. Without a current socket the lookup fails and is only printed.
     */
    private void sendKey() {
        try {

            byte[] combined = new byte["key :".getBytes(UTF8).length + SAContactSecurityManager.getSecretKey().getEncoded().length];

            System.arraycopy("key :".getBytes(UTF8), 0, combined, 0, "key :".getBytes(UTF8).length);
            System.arraycopy(SAContactSecurityManager.getSecretKey().getEncoded(), 0, combined, "key :".getBytes(UTF8).length, SAContactSecurityManager.getSecretKey()
                    .getEncoded().length);
            mConnectionsMap.get(mServiceConnectionId).secureSend(CHANNEL_ID, combined);
            SAContactB1SecLog.e(TAG, "key send to tizen device " + "connection id: " + mServiceConnectionId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        SAContactB1SecLog.e(TAG, "encrption key send using secure connection");

    }

    /**
     * Binds to the host-manager service inside this app's own package; the feature check runs once
     * it connects.
     */
    public void bindHostManager(Context mContext) {
        SAContactB1SecLog.e(TAG, "bindHostManager");
        Intent hostManagerIntent = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
        hostManagerIntent.putExtra("binderName", "com.samsung.android.hostmanager.service.ICHostManager");
        hostManagerIntent.setPackage(mContext.getPackageName());
        mContext.bindService(hostManagerIntent, mHMServiceConn, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    /**
     * Disconnection clears the interface but not isHostManagerBinder.
     */
    private final ServiceConnection mHMServiceConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            SAContactB1SecLog.e(TAG, "HostManager :: onServiceDisconnected()");
            gHMInterface = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            isHostManagerBinder = true;
            SAContactB1SecLog.e(TAG, "HostManager :: onServiceConnected()");
            gHMInterface = ICHostManagerInterface.Stub.asInterface(service);
            // The check ends with unBindHostManager, so each binding serves a single feature
            // query.
            checkSendChangedPhotoOnlyFeature();
        }
    };

    public void unBindHostManager() {
        if (isHostManagerBinder) {
            SAContactB1SecLog.i(TAG, "unBindHostManager");
            mContext.unbindService(mHMServiceConn);
            isHostManagerBinder = false;
        }
    }

    /**
     * Returns true only when a peer search was started just now, meaning there was no peer and
     * power saving was off. Callers use true to defer their work.
     */
    private boolean checkPeerAgent() {
        boolean ret = false;
        if (mRemotePeerAgent == null) {
            SAContactB1SecLog.i(TAG, "checkPeerAgent()");
            if (!SAContactB2Utils.isPowerSavingMode()) {
                SAContactB1SecLog.i(TAG, "Need to find peer agent");
                findPeerAgents();
                ret = true;
            } else {
                SAContactB1SecLog.i(TAG, "findPeerAgents() - PowerSavingMode");
            }
        }
        return ret;
    }

    /**
     * Forwards loader results to fetchContacts, which sends them on.
     */
    private final class ContactsLoaderListener implements SAContactB2ContactLoader.ContactsLoaderListener {
        @Override
        public void fetch(List<SAContactB2ContactFetchModel.CtListModelJson> uList, int mConnectionId, String msgId, SAContactB2FetchInfoDS info) {
            fetchContacts(uList, mConnectionId, msgId, info);
        }
    }

}
