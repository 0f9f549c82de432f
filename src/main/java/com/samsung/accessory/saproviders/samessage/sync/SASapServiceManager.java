/*
 * Bridges a messaging accessory channel and the phone's message stores. It owns the one agent
 * connection, queues outgoing models and incoming JSON strings, and sends each incoming action to
 * its handler. Outgoing work takes one of two paths. Ordinary models wait in an in-memory list
 * until the status is connected. Models that need an acknowledgement are written to the pending
 * queue table, tracked in mPendingRetryItems by send id, and resent by alarms until a matching
 * acknowledgement removes them or their chances run out. Connect events drain both queues; attach
 * requests negotiate features, choose the initial sync time and may reset the synced data, with
 * stored last-message ids and a sync date in AccessoryPreferences marking where syncing resumes.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SAFTService;
import com.samsung.accessory.saproviders.samessage.SASyncStateManager;
import com.samsung.accessory.saproviders.samessage.SATelephonyChangedService;
import com.samsung.accessory.saproviders.samessage.datamodel.SAFileTransferModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAGearMessageSettingModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAModel;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.providers.SAPendingQueueProvider;
import com.samsung.accessory.saproviders.samessage.providers.SASettingsProvider;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.transaction.SAFreeMessageSender;
import com.samsung.accessory.saproviders.samessage.transaction.SASmsMessageSender;
import com.samsung.accessory.saproviders.samessage.transaction.SASmsReceiver;
import com.samsung.accessory.saproviders.samessage.utils.SAAccessoryPreference;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;
import com.samsung.accessory.saproviders.samessage.utils.SAMessagePermissionCheck;
import com.samsung.accessory.saproviders.samessage.utils.SAMessagePreference;
import com.samsung.accessory.saproviders.samessage.utils.SAMethodReflector;
import com.samsung.accessory.saproviders.samessage.utils.SAMiniMsgUtils;
import com.samsung.accessory.saproviders.samessage.utils.SAOsUtil;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SAStoreMessageToPhone;
import com.samsung.accessory.saproviders.samessage.utils.SASyncUtils;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.connectivitymanager.ConnectivityManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.devicepolicy.DevicePolicyManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Singleton reached through getInstance(). It receives channel strings as IncomingDataReader and
 * link state changes as SAPStateListener, and all of its queues, the retry map and the alarm
 * counter live in that one instance.
 */
public class SASapServiceManager implements SASapServiceSocket.IncomingDataReader, SASapStatusManager.SAPStateListener {
    private static final String TAG = "GM/SapServiceManager";
    /**
     * Name of the shared preferences file holding every PREF_ key below. initPrefMsgId seeds these
     * keys, both updatePrefMsgId methods lower or rewrite them, and updatePrefDate and
     * getFirstLaunchDate read and write PREF_SMS_DATE.
     */
    public static final String ACCESSORY_PREFERENCES = "AccessoryPreferences";
    /**
     * Keys for the last sent id per store. PREF_CHAT_ID and PREF_FT_ID are read from the im chat
     * and ft tables, filtered with type = 2.
     */
    public static final String PREF_SMS_ID = "sms_id";
    public static final String PREF_MMS_ID = "mms_id";
    public static final String PREF_CHAT_ID = "chat_id";
    public static final String PREF_FT_ID = "ft_id";
    /**
     * Keys for the last received id per store. They are written only when
     * SAAccessoryConfig.getEnableLastestReceivedMsg() is true, and chat and ft use type = 1 rows.
     */
    public static final String PREF_RECV_SMS_ID = "recv_sms_id";
    public static final String PREF_RECV_MMS_ID = "recv_mms_id";
    public static final String PREF_RECV_WAP_ID = "recv_wap_id";
    public static final String PREF_RECV_CMAS_ID = "recv_cmas_id";
    public static final String PREF_RECV_CB_ID = "recv_cb_id";
    public static final String PREF_RECV_SMS_DDM_ID = "recv_sms_ddm_id";
    public static final String PREF_RECV_CHAT_ID = "recv_chat_id";
    public static final String PREF_RECV_FT_ID = "recv_ft_id";
    public static final String PREF_GROUP_SMS_ID = "group_sms_id";
    /**
     * PREF_SMS_DATE is the only date key this class writes; it holds the first launch or initial
     * sync time in milliseconds. The other three date keys are only ever removed, on first attach.
     */
    public static final String PREF_SMS_DATE = "sms_date";
    public static final String PREF_MMS_DATE = "mms_date";
    public static final String PREF_CHAT_DATE = "chat_date";
    public static final String PREF_FT_DATE = "ft_date";
    /**
     * PREF_FIRST_ATTACH makes initPrefMsgId clear the date keys once. PREF_INSTALL_ATTACH and
     * PREF_INSTALL_ATTACH2 record that the sent and the received ids were already seeded.
     */
    public static final String PREF_FIRST_ATTACH = "first_attach";
    public static final String PREF_INSTALL_ATTACH = "install_attach";
    public static final String PREF_INSTALL_ATTACH2 = "install_attach2";
    /**
     * Milliseconds added to a retry item's scheduled time on each send. An item created at time T
     * is therefore retried at T+40000, T+80000 and so on, measured from its base time rather than
     * from the moment of sending.
     */
    private static final int ACKNOLEDGEMENT_WAIT_TIME = 40000;
    /**
     * Longer gap used only when a send_multisim_info item runs out of chances while the status is
     * still connected. Its count is refilled and it is rescheduled 60 s after its last scheduled
     * time.
     */
    private static final int NEXT_RETRY_WAIT_TIME = 60000;
    /**
     * takeAlarmWork runs work at once while mPendingAlarmCount is at most this value. Above it,
     * work waits in mPendingAlarmWork until releaseAlarmWork frees a slot.
     */
    private static final int MAX_ALARM_COUNT = 300;
    /**
     * Sends per retry item. sendMessage uses one, and each alarm that finds a count above zero
     * uses another. A value of 3 therefore gives one first send and two resends; the alarm that
     * then finds 0 gives the item up.
     */
    private static final int RETRY_SENDING_CHANCES = 3;
    /**
     * SDK levels compared with Build.VERSION.SDK_INT. In this class KITKAT gates the default-app
     * change and the read-update path.
     */
    public static final int KITKAT = 19;
    public static final int L = 21;
    public static final int LOLLIPOP_MR1 = 22;
    public static final int M = 23;
    public static final int OREO = 26;
    public static final int O_MR1 = 27;
    public static final int PEACE = 28;

    /**
     * NORMAL_THREAD_ID is the query parameter name used by isGroupChat. MESSAGING_PROTOCOL_VER is
     * the key passed to SASapNotificationCheckManager.isSupport when checking peer protocol
     * versions.
     */
    public static final String NORMAL_THREAD_ID = "normal_thread_id";
    public static final String MESSAGING_PROTOCOL_VER = "Messaging/ProtocolVer";

    /**
     * Values of the im_type column read by isGroupChat. Only GROUPCHAT yields true.
     */
    public static final int CLOSED_GROUPCHAT = 2;
    public static final int GROUPCHAT = 3;

    /**
     * Protocol versions passed to isSupport. WC1_PROTOCOL_VER makes handleAttachEvent seed stored
     * ids, and PONTE_PROTOCOL_VER allows multi-SIM info to be sent.
     */
    public static final int WC1_PROTOCOL_VER = 3;
    public static final int PONTE_PROTOCOL_VER = 2;
    /**
     * Sentinel in notificationClearRequest. It means the clear type matched none of the three
     * handled event types, so nothing is cancelled.
     */
    public static final int NOTIFICATION_ID_INVALID = -1;

    /**
     * Application context from SAProvidersApp. The receiver, preferences and content resolvers
     * used here all go through it.
     */
    private Context mContext;
    /**
     * Created per use in RetrySendSms and checkDuplicateSendId. checkDuplicateSendId sets it back
     * to null in its finally block.
     */
    private SASmsProvider mSmsProvider;
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static SASapServiceManager instance = null;
    /**
     * Agent delivered by mAgentCallback. It stays null until the first agent arrives and is set
     * back to null by an agent error. Every path that writes to the channel checks it first.
     */
    private SAMessageProviderImpl mSAPConnService = null;
    /**
     * Static holders for the string or model currently being processed by the incoming and sending
     * drains. Both are set back to null after each pass.
     */
    private static String mProcessingIncominggWork;
    private static SAModel mProcessingSendingWork;
    /**
     * Set when an agent is delivered and cleared on agent error or release. Together with a
     * non-null mSAPConnService it decides whether doBindServiceToAccessoryService reuses the agent
     * or requests a new one.
     */
    boolean mIsBound = false;
    /**
     * Receives the alarms scheduled by RetryDetails.startAlarmService. It is registered once, in
     * the constructor.
     */
    private static RetryAlarmReceiver mAlarmReceiver;
    /**
     * A retry alarm intent carries the item's send id and model action under these two extra keys.
     * handleRetryAlarm matches both against mPendingRetryItems.
     */
    private static final String RETRY_ALARM_ACTION = "RETRY_ALARM_ACTION";
    private static final String RETRY_ITEM_ACTION = "item_action";
    private static final String RETRY_ITEM_SEND_ID = "item_send_id";

    /**
     * Threads lookup used by getThread. ID_PROJECTION asks only for the thread _id column.
     */
    private static final Uri THREAD_ID_CONTENT_URI = Uri.parse("content://mms-sms/threadID");
    private static final String[] ID_PROJECTION = { "_id" };

    /**
     * Action of the intent that parseMssiChannelInformation starts on SATelephonyChangedService
     * when it decides a resync is needed.
     */
    public static final String ACTION_CHANGE_MMSI_CHANNEL = "com.samsung.accessory.saproviders.MMSI_CHANNEL_CHANGED";

    /**
     * Base URI for isGroupChat. The thread id is added to it as the normal_thread_id query
     * parameter.
     */
    public static final Uri URI_IM_THREAD_INFO_BY_THREAD_ID = Uri.parse("content://mms-sms/im-info-by-thread/");

    /**
     * In-memory outgoing models that need no acknowledgement. sendData appends them,
     * doProcessingSendingWork drains them oldest first, and any model whose send fails is appended
     * again.
     */
    private final ArrayList<SAModel> mPendingSendingWork = new ArrayList<SAModel>();
    /**
     * Raw incoming JSON strings. onDataAvailableonChannel appends them and
     * doProcessingIncomingwork drains them; a string is put back only while the user is still
     * locked.
     */
    private final ArrayList<String> mPendingIncomingWork = new ArrayList<String>();
    /**
     * Retry items in flight, keyed by send id. An entry is added when first sent. It is removed by
     * a matching acknowledgement, by running out of chances, or by action in
     * deleteFromPendingRetryItemAndPendingQueueTable.
     */
    private HashMap<Long, RetryDetails> mPendingRetryItems = new HashMap<Long, RetryDetails>();
    /**
     * Acknowledgement JSON strings waiting to be matched against mPendingRetryItems by
     * handleAcknowledge. The list is cleared whenever no retry item is pending.
     */
    private final ArrayList<String> mRetryAcknowledge = new ArrayList<String>();
    /**
     * Number of retry sends currently counted as running. takeAlarmWork raises it and
     * releaseAlarmWork lowers it, never below zero.
     */
    private int mPendingAlarmCount = 0;
    /**
     * Retry sends deferred because the count passed MAX_ALARM_COUNT. releaseAlarmWork replays one
     * of them per release, in arrival order.
     */
    private final Queue<Runnable> mPendingAlarmWork = new LinkedList<Runnable>();

    /**
     * Receives the agent requested through SAAgentV2.requestAgent. It stores the agent, registers
     * this manager as its data listener, and drains pending work at once when the agent is already
     * connected.
     */
    private SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
        public void onAgentAvailable(SAAgentV2 agent) {
            Log.d(TAG, "onAgentAvailable() ");
            mIsBound = true;
            try {
                // A failure in the cast or in registration is only logged. The connected check
                // below still runs on whatever mSAPConnService holds afterwards.
                mSAPConnService = (SAMessageProviderImpl)agent;
                mSAPConnService.registerDataListener(SASapServiceManager.this);
            } catch (Exception e) {
                Log.e(TAG, "mAgentCallback e : " + e.getMessage());
            }

            // When the delivered agent already has a live connection, onConnected drains the
            // pending table and the in-memory queues right away.
            if (mSAPConnService != null && mSAPConnService.isAlreadyConnected()) {
                SASapServiceManager.this.onConnected();
            }
        }

        // An agent error leaves no agent. The next send or connect event then goes back to
        // requestAgent.
        public void onError(int errorCode, String message) {
            Log.e(TAG, "Agent init onError() errorCode : " + errorCode + ", message : " + message);
            mIsBound = false;
            mSAPConnService = null;
        }
    };

    /**
     * Handles RETRY_ALARM_ACTION broadcasts. Each alarm is reposted to a Handler, so
     * handleRetryAlarm runs on the looper of the thread that delivered the first alarm; for a
     * receiver registered without a handler, that is the main thread.
     */
    private class RetryAlarmReceiver extends BroadcastReceiver {
        private Handler mRetryAlarmHandler = null;
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Created lazily on the first alarm so that it binds to the looper of the thread
            // calling onReceive.
            if (mRetryAlarmHandler == null) {
                mRetryAlarmHandler = new Handler();
            }

            final Intent alarmIntent = intent;
            mRetryAlarmHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleRetryAlarm(alarmIntent);
                }
            });
        }

        /**
         * Finds the tracked item whose send id and action both match the alarm's extras. It either
         * resends that item or, once the item's count is zero, runs the give-up handling.
         * releaseAlarmWork runs after every alarm, matched or not, balancing the count taken by
         * the send that scheduled it.
         */
        private void handleRetryAlarm(Intent intent) {
            // Both extras come from startAlarmService; a missing send id reads as 0.
            final long item_send_id = intent.getLongExtra(RETRY_ITEM_SEND_ID, 0);
            final String action = intent.getStringExtra(RETRY_ITEM_ACTION);
            Log.d(TAG, "onReceive send_id = " + item_send_id);
            Set<Long> keys = mPendingRetryItems.keySet();
            // Every matching branch ends in break. The removal done inside the loop is therefore
            // always followed by leaving the loop.
            for (Long k : keys) {
                long key = k.longValue();
                final RetryDetails item = mPendingRetryItems.get(key);
                if (item_send_id == item.getSendId() && action.equals(item.getModelAction())) {
                    Log.d(TAG, "SCS retry remain count = " + item.getRetryCount());
                    // Worked count: an item first sent with 3 chances has 2 left. The alarms that
                    // find 2 and 1 resend it, and the alarm that finds 0 takes the else branch.
                    if (item.getRetryCount() > 0) {
                        Log.d(TAG, "takeAlarmWork for send retry JSON");
                        takeAlarmWork(new Runnable() {
                            @Override
                            public void run() {
                                if (SAAccessoryConfig.isEngBuild()) {
                                    Log.v(TAG, "send retry JSON : " + item.getJsonString());
                                } else {
                                    Log.v(TAG, "send retry action : " + item.getModelAction() + ", sendId : " + item.getSendId());
                                }
                                if (mSAPConnService != null) {
                                    mSAPConnService.sendMessageToProvider(item.getJsonString());
                                }
                                // The next alarm is measured from the previous scheduled time, not
                                // from now. For an item created at T, alarms fire at T+40000,
                                // T+80000 and T+120000.
                                item.setTimerToRetryAt(item.getTimerToRetryAt() + ACKNOLEDGEMENT_WAIT_TIME);
                                item.startAlarmService();
                                item.setRetryCount(item.getRetryCount() - 1);
                                // Persisting the count lets an item reread by
                                // fillFromPendingQueueTable keep only the chances it has left.
                                updateRetryCountForPendingQueue(item.getSendId(), item.getRetryCount(), item.getModelAction());
                            }
                        });
                    } else {
                        // Give-up handling depends on the action. An alert notification broadcasts
                        // its item ids through handleUpdateNotiAck. A message status response sets
                        // its sync state back to false. Multi-SIM info is treated separately
                        // below, and every other action is simply deleted.
                        if ("AlertNotificationItemMessage".equals(item.getModelAction())) {
                            try {
                                handleUpdateNotiAck(item.getJsonString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if ("respond_message_status".equals(item.getModelAction())) {
                            final SAMessageTransactionDataModel.RespondMessageStatusModel respond = new SAMessageTransactionDataModel.RespondMessageStatusModel(item.getJsonString());
                            SAMiniMsgUtils.updateSyncState(mContext, respond.getId(), false);
                        } else if ("send_multisim_info".equals(item.getModelAction())) {
                            if (SASapStatusManager.getCurrentState() == SASapStatusManager.STATE_CONNECTED) {
                                Log.d(TAG, "takeAlarmWork for send_multisim_info");
                                takeAlarmWork(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "reset retry 3 times send_multisim_info, will restart after " + NEXT_RETRY_WAIT_TIME);
                                        if (mSAPConnService != null) {
                                            mSAPConnService.sendMessageToProvider(item.getJsonString());
                                        }
                                        item.setTimerToRetryAt(item.getTimerToRetryAt() + NEXT_RETRY_WAIT_TIME);
                                        item.startAlarmService();
                                        item.setRetryCount(RETRY_SENDING_CHANCES);
                                        updateRetryCountForPendingQueue(item.getSendId(), item.getRetryCount(), item.getModelAction());
                                    }
                                });

                                // These breaks leave the key loop before the common delete below,
                                // so a refilled multi-SIM item stays both tracked and in the
                                // table.
                                break;
                            } else {
                                Log.d(TAG, "remove retry action : send_multisim_info");
                                deleteFromPendingRetryItemAndPendingQueueTable(item.getModelAction());

                                break;
                            }
                        }
                        // For the remaining actions, both the table row (send id plus action) and
                        // the in-memory entry are removed, which ends all retries for that item.
                        deleteFromPendingQueueTable(item.getSendId(), item.getModelAction());
                        synchronized (mPendingRetryItems) {
                            mPendingRetryItems.remove(key);
                        }
                    }
                    break;
                }
            }
            releaseAlarmWork();
        }
    }

    /**
     * True only for read (NotificationCheckedMessage) and delete (DeletedMessageListInd)
     * indications, and only when read/delete acknowledgements were enabled by the peer's
     * support_features. Such models then take the retry path in sendData.
     */
    private boolean isRetrySupportReadDelete(SAModel model) {
        if (SAAccessoryConfig.getSupportReadDeleteACK() &&
                (model instanceof SAMessageNotiSyncModel.NotificationCheckedMessage
                        || model instanceof SAMessageNotiSyncModel.DeletedMessageListInd))
            return true;
        else
            return false;
    }

    /**
     * Private, so getInstance is the only way in. It registers the retry alarm receiver on the
     * application context and joins the status listeners, so onConnected and onDisconnected arrive
     * here.
     */
    private SASapServiceManager() {
        Log.d(TAG, "SASapServiceManager created");
        mAlarmReceiver = new RetryAlarmReceiver();
        mContext = SAProvidersApp.getApplication();

        IntentFilter filter = new IntentFilter();
        filter.addAction(RETRY_ALARM_ACTION);
        // Only this app's own retry alarms carry this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mAlarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mAlarmReceiver, filter);
        }

        SASapStatusManager.registerStateListener(this);
    }

    /**
     * Synchronized on the class, so concurrent first calls create one instance and register the
     * receiver once.
     */
    public static synchronized SASapServiceManager getInstance() {
        if (instance == null) {
            instance = new SASapServiceManager();
        }
        return instance;
    }

    /**
     * True only when an agent exists and reports a live connection. A bound agent without a
     * connection counts as not connected.
     */
    public boolean isConnectedServiceAndConsumer() {
        Log.d(TAG, "isConnectedServiceAndConsumer");
        if (mSAPConnService != null && mSAPConnService.isAlreadyConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reuses an existing bound agent by registering this listener on it again. Otherwise it asks
     * SAAgentV2 for an agent, whose answer arrives asynchronously in mAgentCallback, so callers
     * cannot expect a connection when this returns.
     */
    public void doBindServiceToAccessoryService() {
        Log.d(TAG, "doBindServiceToAccessoryService");
        if (mSAPConnService != null && mIsBound) {
            if (mSAPConnService != null) {
                if (mSAPConnService.isAlreadyConnected() == false) {
                    Log.d(TAG, "doBindServiceToAccessoryService make new connect");
                } else {
                    Log.d(TAG, "doBindServiceToAccessoryService already connected");
                }
                mSAPConnService.registerDataListener(this);
            }
        } else {
            Log.d(TAG, "doBindServiceToAccessoryService make service ");
            SAAgentV2.requestAgent(mContext, SAMessageProviderImpl.class.getName(), mAgentCallback);
        }
    }

    /**
     * Unregisters and releases the agent and clears mIsBound. mSAPConnService keeps its reference,
     * but the false flag makes the next doBindServiceToAccessoryService request a new agent.
     */
    private void doReleaseSapConnService() {
        Log.d(TAG, "doReleaseAgent");
        if (mSAPConnService != null) {
            mSAPConnService.unRegisterDataListener();
            mSAPConnService.releaseAgent();
        }
        mIsBound = false;
    }

    /**
     * Queues a model and tries to send it now. With SCS retry support, acknowledged models are
     * serialized into the pending queue table: alert notification, status response, multi-SIM
     * info, store response, reset request, and read/delete indications when enabled. Everything
     * else goes to mPendingSendingWork. Returns true only when the connection was up and the
     * matching queue was drained; false means the model waits for onConnected. A null model
     * returns false and queues nothing.
     */
    public boolean sendData(SAModel model) {
        Log.d(TAG, "***************** sendData *********************");
        boolean ret = false;
        if (model == null) {
            return ret;
        }

        Log.d(TAG, "action = " + model.getAction());
        // Without SCS retry support, every model takes the plain in-memory path with no resends,
        // including the acknowledged kinds.
        if (SAAccessoryConfig.isScsRetrySupported()) {
            if (model instanceof SAMessageNotiSyncModel.AlertNotificationItemMessage || model instanceof SAMessageTransactionDataModel.RespondMessageStatusModel
                || model instanceof SAMessageNotiSyncModel.SendMultiSimInfo || model instanceof SAMessageStoreItemModel.RespondStoreMessageItem
                || model instanceof SAMessageNotiSyncModel.ResetMsgReq) {
                String jsonString = null;
                try {
                    jsonString = model.toJSON().toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Each acknowledged model type carries its own send id. That id becomes the map
                // key and the alarm request code, and the acknowledgement must echo it.
                long send_id = 0;
                if (model instanceof SAMessageNotiSyncModel.AlertNotificationItemMessage) {
                    send_id = ((SAMessageNotiSyncModel.AlertNotificationItemMessage) model).getSendId();
                } else if (model instanceof SAMessageNotiSyncModel.SendMultiSimInfo) {
                    send_id = ((SAMessageNotiSyncModel.SendMultiSimInfo) model).getSendId();
                } else if (model instanceof SAMessageTransactionDataModel.RespondMessageStatusModel) {
                    send_id = ((SAMessageTransactionDataModel.RespondMessageStatusModel) model).getSendId();
                    // A message status response is marked synced when queued. If its retries later
                    // run out, handleRetryAlarm sets the state back to false.
                    SAMiniMsgUtils.updateSyncState(mContext, ((SAMessageTransactionDataModel.RespondMessageStatusModel) model).getId(), true);
                } else if (model instanceof SAMessageStoreItemModel.RespondStoreMessageItem) {
                    send_id = ((SAMessageStoreItemModel.RespondStoreMessageItem) model).getSendId();
                } else if (model instanceof SAMessageNotiSyncModel.ResetMsgReq) {
                    send_id = ((SAMessageNotiSyncModel.ResetMsgReq) model).getSendId();
                }
                // A new item starts with RETRY_SENDING_CHANCES and takes the current time as the
                // base for its first alarm.
                RetryDetails retry = new RetryDetails(mContext, this, jsonString, send_id, model.getAction());
                insertToPendingQueue(retry);
            } else if (isRetrySupportReadDelete(model)) {
                String jsonString = null;
                try {
                    jsonString = model.toJSON().toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                long send_id = 0;
                if (model instanceof SAMessageNotiSyncModel.NotificationCheckedMessage) {
                    send_id = ((SAMessageNotiSyncModel.NotificationCheckedMessage) model).getSendId();
                } else if (model instanceof SAMessageNotiSyncModel.DeletedMessageListInd) {
                    send_id = ((SAMessageNotiSyncModel.DeletedMessageListInd) model).getSendId();
                }
                RetryDetails retry = new RetryDetails(mContext, this, jsonString, send_id, model.getAction());
                insertToPendingQueue(retry);
            } else {
                // Synchronized on this, the lock the synchronized drain methods hold, so adding a
                // model does not interleave with a drain pass.
                synchronized (this) {
                    mPendingSendingWork.add(model);
                    Log.d(TAG, "**first** add pending work. pending size = " + mPendingSendingWork.size());
                }
            }
        } else {
            synchronized (this) {
                mPendingSendingWork.add(model);
                Log.d(TAG, "**first** add pending work. pending size = " + mPendingSendingWork.size());
            }
        }

        // With no agent, or no live connection, the model stays queued and a bind is started;
        // onConnected drains it later.
        if ((mSAPConnService == null) || ((mSAPConnService != null) && !mSAPConnService.isAlreadyConnected())) {
            Log.d(TAG, "sendMessageReq mSAPConnService is null or is not connected. Do binding service..");
            doBindServiceToAccessoryService();
            return ret;
        }

        // When the agent is connected but the status is not yet connected, the model also stays
        // queued and false is returned.
        if (SASapStatusManager.getCurrentState() != SASapStatusManager.STATE_CONNECTED) {
            if (mSAPConnService != null) {

            }
            return ret;
        }

        // Drains whichever queue the model went into; the type tests repeat the ones above.
        if (SAAccessoryConfig.isScsRetrySupported()) {
            if (model instanceof SAMessageNotiSyncModel.AlertNotificationItemMessage || model instanceof SAMessageNotiSyncModel.SendMultiSimInfo
                || model instanceof SAMessageTransactionDataModel.RespondMessageStatusModel || model instanceof SAMessageStoreItemModel.RespondStoreMessageItem
                || model instanceof SAMessageNotiSyncModel.ResetMsgReq) {
                doProcessingPendingScsWork();
            } else if (isRetrySupportReadDelete(model)){
                doProcessingPendingScsWork();
            } else {
                doProcessPendingWork();
            }
        } else {
            doProcessPendingWork();
        }

        ret = true;

        return ret;
    }

    /**
     * Runs a retry send at once and counts it, unless more than MAX_ALARM_COUNT are already
     * counted, in which case the work is queued. Example: at a count of 301 the work is queued.
     * One release drops the count to 300 and replays it; since 300 is not above 300, it runs and
     * the count returns to 301.
     */
    private void takeAlarmWork(Runnable work) {
        synchronized (mPendingAlarmWork) {
            Log.d(TAG, "takeAlarmWork(): alarmCount=" + mPendingAlarmCount + "/" + MAX_ALARM_COUNT);

            if (mPendingAlarmCount > MAX_ALARM_COUNT) {
                mPendingAlarmWork.add(work);
                return;
            } else {
                mPendingAlarmCount ++;
            }
        }
        Log.d(TAG, "takeAlarmWork(): Run the work");
        work.run();
    }

    /**
     * Lowers the count by one, clamped at zero, and replays at most one queued work item through
     * takeAlarmWork, which counts it again. Called once per handled alarm and once per alarm
     * cancelled by an acknowledgement.
     */
    private void releaseAlarmWork() {
        Runnable work = null;
        synchronized (mPendingAlarmWork) {
            Log.d(TAG, "releaseAlarmWork(): alarmCount=" + mPendingAlarmCount + "/" + MAX_ALARM_COUNT + ", mPendingAlarmWork.size()=" + mPendingAlarmWork.size());
            mPendingAlarmCount = Math.max(0, mPendingAlarmCount - 1);
            if (mPendingAlarmWork.size() > 0)
                work = mPendingAlarmWork.poll();
        }
        if (work != null)
            takeAlarmWork(work);
    }

    /**
     * Sends only while the status is connected. An item whose send id is already in
     * mPendingRetryItems is skipped, so rereading the table does not resend items still waiting
     * for their alarms. A new id is tracked first and then sent, which starts its alarm chain.
     */
    private void doProcessingSendingScsWork(ArrayList<RetryDetails> pendingList) {
        Log.d(TAG, "doProcessingSendingScsWork // SAPStatusManager.getCurrentState() = " + SASapStatusManager.getCurrentState());
        if (SASapStatusManager.getCurrentState() == SASapStatusManager.STATE_CONNECTED) {
            if (pendingList.size() > 0) {
                for (RetryDetails item : pendingList) {
                    RetryDetails info = mPendingRetryItems.get(item.getSendId());
                    if (info == null) {
                        synchronized (mPendingRetryItems) {
                            mPendingRetryItems.put(item.getSendId(), item);
                        }
                        mPendingRetryItems.get(item.getSendId()).sendMessage();
                    }
                }
            }
        }
    }

    /**
     * Reloads every row of the pending queue table and hands the list to
     * doProcessingSendingScsWork. Returns false only when the table is empty.
     */
    private synchronized boolean doProcessingPendingScsWork() {
        ArrayList<RetryDetails> pendingListFromDB = new ArrayList<RetryDetails>();
        pendingListFromDB = (ArrayList<RetryDetails>)fillFromPendingQueueTable().clone();
        if (pendingListFromDB.size() == 0) {
            Log.d(TAG, "There is no scs pending work just return.");
            if (mSAPConnService != null && mIsBound) {
                Log.d(TAG, "finish pending work call stop service");
            }
            return false;
        }
        doProcessingSendingScsWork(pendingListFromDB);
        if (mPendingRetryItems.size() == 0) {
            if (mSAPConnService != null && mIsBound) {
                Log.d(TAG, "finish scs pending work call stop service");
            }
        }

        return true;
    }

    /**
     * Drains the in-memory outgoing list, only while connected, and then the incoming list,
     * whatever the link state. Returns false only when both lists were empty at entry.
     * Synchronized on this, so a drain does not interleave with sendData's additions.
     */
    @RequiresApi(api = 19)
    private synchronized boolean doProcessPendingWork() {
        Log.d(TAG, "doProcessPendingWork // SAPStatusManager.getCurrentState() = " + SASapStatusManager.getCurrentState());
        if (mPendingSendingWork.size() == 0 && mPendingIncomingWork.size() == 0) {
            Log.d(TAG, "There is no pending work just return.");
            if (mSAPConnService != null && mIsBound) {
                Log.d(TAG, "finish pending work call stop service");
            }
            return false;
        }

        doProcessingSendingWork();
        doProcessingIncomingwork();

        if (mPendingSendingWork.size() == 0) {
            if (mSAPConnService != null && mIsBound) {
                Log.d(TAG, "finish pending work call stop service");
            }
        }

        return true;
    }

    /**
     * Matches queued acknowledgements against tracked retry items by send id and action. A match
     * cancels the item's alarm, drops the item from the map and from the table, and removes the
     * acknowledgement. One releaseAlarmWork per cancelled alarm then returns the slots those sends
     * held.
     */
    private void handleAcknowledge(String ACKType) {
        ArrayList<String> tempRetryAcknowledge;
        long notiSendId;
        String action;
        // With no tracked items, no acknowledgement can match, so the queue is emptied instead of
        // growing.
        if (mPendingRetryItems.size() == 0) {
            synchronized (mRetryAcknowledge) {
                mRetryAcknowledge.clear();
            }
            return;
        }

        if (mRetryAcknowledge.size() == 0) {
            return;
        }
        int canceledAlarms = 0;
        int countOfAcknowledge = mRetryAcknowledge.size();
        tempRetryAcknowledge = (ArrayList<String>) mRetryAcknowledge.clone();

        for (int i = 0; i < countOfAcknowledge; i++) {
            SAMessageNotiSyncModel.NotiReceiveAck notiReceive = new SAMessageNotiSyncModel.NotiReceiveAck();
            try {
                notiReceive.fromJSON(tempRetryAcknowledge.get(i));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            notiSendId = notiReceive.getNotiAckSendId();
            action = notiReceive.getModelAction();
            // A reset response acknowledges the request that was stored under the action
            // ResetMsgReq, so the action is rewritten before matching.
            if ("ResetMsgRsp".equals(ACKType)) {
                action = "ResetMsgReq";
            }
            Log.d(TAG, "handleAcknowledge receivedSendId = " + notiSendId + " action = " + action);

            Set<Long> keys = mPendingRetryItems.keySet();
            for (Long k : keys) {
                long key = k.longValue();
                RetryDetails item = mPendingRetryItems.get(key);
                if (notiSendId == item.getSendId() && action.equals(item.getModelAction())) {
                    Log.d(TAG, "matched remove item");
                    item.cancelAlarm();
                    canceledAlarms++;
                    synchronized (mPendingRetryItems) {
                        mPendingRetryItems.remove(key);
                    }
                    deleteFromPendingQueueTable(notiSendId, action);
                    synchronized (mRetryAcknowledge) {
                        mRetryAcknowledge.remove(i);
                        i--;
                    }
                    break;
                }
            }
        }

        for (int i = 0; i < canceledAlarms; i++) {
            releaseAlarmWork();
        }
    }

    /**
     * Parses the stored alert notification JSON and broadcasts UPDATE_NOTI_ACK with the database
     * id of every listed item. An empty list sends nothing. It is called when an alert's retries
     * run out.
     */
    private void handleUpdateNotiAck(String jsonString) throws JSONException {
        SAMessageNotiSyncModel.AlertNotificationItemMessage alert = new SAMessageNotiSyncModel.AlertNotificationItemMessage();
        alert.fromJSON(jsonString);

        ArrayList<Long> idArray = new ArrayList<Long>();
        List<SAMessageNotiSyncModel.AlertNotificationItemList> itemList = alert.getMsgAlertList();

        if (itemList.size() > 0) {
            long[] idList = new long[itemList.size()];
            for (int j = 0; j < itemList.size(); j++) {
                idList[j] = itemList.get(j).getItem_DB_ID();
            }
            if (idList != null && idList.length > 0) {
                Intent updateIntent = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTI_ACK");
                updateIntent.putExtra("NOTIFICATION_ITEM_ID", idList);
                BroadcastHelper.sendBroadcast(mContext, updateIntent);
            }
        }
    }

    /**
     * Sends up to the number of models queued at entry, oldest first. A failed send appends the
     * model at the tail, so it is not tried again in this pass but waits for the next drain. If
     * the agent is missing or unbound, the loop leaves the list untouched.
     */
    private void doProcessingSendingWork() {
        if (SASapStatusManager.getCurrentState() != SASapStatusManager.STATE_CONNECTED) {
            return;
        }

        int count = mPendingSendingWork.size();
        for (int i = 0; i < count; i++) {
            if (mSAPConnService != null && mIsBound) {
                mProcessingSendingWork = mPendingSendingWork.remove(0);
                if (mProcessingSendingWork == null) {
                    Log.d(TAG, "doProcessingSendingWork mProcessingSendingWork is null");
                } else {
                    try {
                        if (mProcessingSendingWork instanceof SAMessageNotiSyncModel.AlertNotificationItemMessage) {
                            Log.d(TAG, "doProcessingSendingWork JSON : " + mProcessingSendingWork.getAction()
                                    + " msgId : " + ((SAMessageNotiSyncModel.AlertNotificationItemMessage) mProcessingSendingWork).getMsgId()
                                    + " msgcount : " + ((SAMessageNotiSyncModel.AlertNotificationItemMessage) mProcessingSendingWork).getMsgCount()
                                    + " syncReason : " + ((SAMessageNotiSyncModel.AlertNotificationItemMessage) mProcessingSendingWork).getSyncReason()
                                    + " notiStatus : " + ((SAMessageNotiSyncModel.AlertNotificationItemMessage) mProcessingSendingWork).getNotificationStatus()
                                    + " aquainted : " + ((SAMessageNotiSyncModel.AlertNotificationItemMessage) mProcessingSendingWork).getAcquainted());
                        } else if (mProcessingSendingWork instanceof SAMessageTransactionDataModel.RespondMessageStatusModel) {
                            Log.d(TAG, "doProcessingSendingWork JSON : " + mProcessingSendingWork.getAction()
                                    + " id : " + ((SAMessageTransactionDataModel.RespondMessageStatusModel) mProcessingSendingWork).getId()
                                    + " sendId : " + ((SAMessageTransactionDataModel.RespondMessageStatusModel) mProcessingSendingWork).getSendId()
                                    + " status : " + ((SAMessageTransactionDataModel.RespondMessageStatusModel) mProcessingSendingWork).getStatus()
                                    + " itemId : " + ((SAMessageTransactionDataModel.RespondMessageStatusModel) mProcessingSendingWork).getItemId()
                                    + " msgType : " + ((SAMessageTransactionDataModel.RespondMessageStatusModel) mProcessingSendingWork).getMsgType());
                        } else {
                            Log.v(TAG, "doProcessingSendingWork JSON : " + mProcessingSendingWork.toJSON().toString());
                        }

                        // The model is serialized again for the actual send. If serialization
                        // throws, this model has already been taken off the list and is neither
                        // sent nor put back.
                        if (!mSAPConnService.sendMessageToProvider(mProcessingSendingWork.toJSON().toString())) {
                            Log.d(TAG, "**sending fail** add pending work. pending size = " + mPendingSendingWork.size());
                            mPendingSendingWork.add(mProcessingSendingWork);
                        } else {
                            // A status response that did go out is marked synced for its message
                            // id.
                            if(mProcessingSendingWork instanceof SAMessageTransactionDataModel.RespondMessageStatusModel) {
                                SAMiniMsgUtils.updateSyncState(mContext, ((SAMessageTransactionDataModel.RespondMessageStatusModel)mProcessingSendingWork).getId(), true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        mProcessingSendingWork = null;
    }

    /**
     * Processes the number of strings queued at entry. A string that fails, which happens only
     * while the user is locked, goes back to the tail for a later drain, so one pass never loops
     * on it.
     */
    @RequiresApi(api = 19)
    private void doProcessingIncomingwork() {
        int count = mPendingIncomingWork.size();
        for (int i = 0; i < count; i++) {
            mProcessingIncominggWork = mPendingIncomingWork.remove(0);
            if (!processsingIncommingWork(mProcessingIncominggWork)) {
                Log.d(TAG, "**incoming data handle fail** add pending work. pending size = " + mPendingIncomingWork.size());
                mPendingIncomingWork.add(mProcessingIncominggWork);
            }
        }
        mProcessingIncominggWork = null;
    }

    /**
     * Looks anywhere in the data for a quoted "action" key followed, after any characters and a
     * colon, by the given value in quotes. Example:
     * {"action":"enabled_channel","list":[{"action":"x"}]} matches even though the last action key
     * holds "x". SAAction is inserted into the pattern as is, so callers pass plain words.
     */
    private boolean isMatchAction(String data, String SAAction) {
        final String REG_EXPRE_FOR_ACTION = "\"action\"+.*?:+.*?\"" + SAAction + "\"";
        Pattern p = Pattern.compile(REG_EXPRE_FOR_ACTION);
        Matcher m = p.matcher(data);
        String action;
        while(m.find()) {
            action = m.group();
            if ((action != null) && action.contains(SAAction)){
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches one incoming JSON string by its action. Returns false only when the user is not
     * yet unlocked, which makes the caller requeue the string. Every other case returns true and
     * the string is dropped, including an unknown action.
     */
    @RequiresApi(api = 19)
    private boolean processsingIncommingWork(String data) {
        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "processsingIncommingWork, Device is locked");
            return false;
        }

        // Only the text after the last "action": key is searched, and the first branch whose word
        // it contains wins, so branch order matters. With no action key at all, the whole string
        // is searched.
        String[] tokens = data.split("\"action\":");
        String jSonString = tokens[tokens.length - 1];
        if (jSonString.contains("send_message")) {
            parseJsonDataAndSend(data);
        } else if (jSonString.contains("default_sms_application_request")) {
            Log.d(TAG, "Gear Request - default app");
            // A device that cannot send SMS counts as default, so it never reports a negative
            // answer.
            boolean isDefaultSmsApplication = SAMessageDefaultChecker.getInstance(mContext).isDefaultSmsApp() || !SAMiniMsgUtils.isSmsCapable(mContext);
            boolean isSecDevice = SAAccessoryConfig.isSecDevice();
            Log.d(TAG, "isDefaultSmsApplication = " + isDefaultSmsApplication + " isSecDevice = " + isSecDevice);

            // A reply goes out only when isSecDevice() is true and only when this app is not the
            // default. The positive answer is not sent from here.
            if (isSecDevice) {
                if (!isDefaultSmsApplication) {
                    sendData(new SAGearMessageSettingModel.defaultSmsApplicationResponse(isDefaultSmsApplication));
                }
            }
        } else if (jSonString.contains("change_sms_application_request")) {
            // The change is tried only when isSecDevice() is true and the SDK level is 19 or
            // later. With FeatureUtil.supportSem() it goes through the platform change-default
            // activity; otherwise through a reflected setDefaultApplication call with the message
            // package name.
            if (SAAccessoryConfig.isSecDevice() && KITKAT <= Build.VERSION.SDK_INT) {
                Log.d(TAG, "Gear Request -  change default app SDK version 18 or higher and sec device ... need to change the default sms app");
                Intent intent;
                boolean ret = false;
                if (FeatureUtil.supportSem()) {
                    intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.setPackage("com.android.settings");
                    intent.putExtra("package", "com.android.mms");
                    try {
                        mContext.startActivity(intent);
                        ret = true;
                    } catch (android.content.ActivityNotFoundException ex) {
                        Log.e(TAG, intent.getAction() + " doesn't exist.");
                    }
                } else {
                    Class<?> clsSmsApplication = SAMethodReflector.getClass("com.android.internal.telephony.SmsApplication");
                    Method setDefaultApp;
                    if (clsSmsApplication != null){
                        setDefaultApp = SAMethodReflector.getMethod(clsSmsApplication, "setDefaultApplication", new Class[]{String.class, Context.class});
                        if (setDefaultApp != null) {
                            SAMethodReflector.invoke(null, setDefaultApp, new Object[]{SAPackageInfo.getMessagePackageName(), mContext});
                            ret = true;
                        }
                    }
                }

                // After an attempt, the default app is checked again. A positive response is sent
                // only if this app is now default or SMS is unavailable; otherwise the failure is
                // just logged.
                if (ret) {
                    if (!SAMessageDefaultChecker.getInstance(mContext).isDefaultSmsApp() && SAMiniMsgUtils.isSmsCapable(mContext)) {
                        Log.d(TAG, "failed to change default app");
                    } else {
                        Log.d(TAG, "default sms application is samsung's");
                        sendData(new SAGearMessageSettingModel.changeDefaultSmsApplicationResponse(true));
                    }
                }
            }
        } else if (jSonString.contains("show_on_device_request")) {
            Log.d(TAG, "Gear Request - Show on Device");
            showOnDevice(data);
        } else if (jSonString.contains("NotificationUpdateParam")) {
            Log.i(TAG, "Gear Request - NOTIFICATION_CHECKED_IND");
            // The single update parameter is wrapped in a one-item list so it can use
            // handleUpdateNoti, which takes lists.
            final SAMessageNotiSyncModel.NotificationUpdateMessage notiUpdateMessage = new SAMessageNotiSyncModel.NotificationUpdateMessage();
            try {
                notiUpdateMessage.fromJSON(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SAMessageNotiSyncModel.NotificationUpdateParam param = (SAMessageNotiSyncModel.NotificationUpdateParam)notiUpdateMessage.getMsgNotiUpdateParam();
            List<SAMessageNotiSyncModel.NotificationUpdateParam> updateList = new ArrayList<SAMessageNotiSyncModel.NotificationUpdateParam>();
            updateList.add(param);
            handleUpdateNoti(updateList);
        } else if (jSonString.contains("send_retry_message")) {
            Log.d(TAG, "Gear Request - send retry message");
            parseJsonDataAndRetrySend(data);
        } else if (jSonString.contains("NotificationUpdatedListMessageRequest")) {
            Log.d(TAG, "Gear Request - NotificationUpdatedListMessageRequest");
            parseResyncDBFromGear(data);
        } else if (jSonString.contains("peer_attached") || jSonString.contains("support_features")) {
            Log.d(TAG, "Gear Request - get attach event from Gear");
            parseAttachedEventRequest(data);
        } else if (jSonString.contains("notification_ack_status")) {
            Log.d(TAG, "Gear Request - got notification ack status from Gear");
            // The raw ack JSON is queued and matched at once. An ack that matches nothing stays
            // queued until no retry item remains.
            synchronized (mRetryAcknowledge) {
                mRetryAcknowledge.add(data);
            }
            handleAcknowledge("notification_ack_status");
        } else if (jSonString.contains("notification_file_transfer_req")) {
            Log.d(TAG, "Gear Request - File Transfer Request");
            processFileTransfer(data);
        } else if (jSonString.contains("noti_clear_update")) {
            Log.d(TAG, "Gear Request - Notification clear request received");
            notificationClearRequest(data);
        } else if (jSonString.contains("RequestGroupChatRecipients")) {
            Log.d(TAG, "Gear Request - Request Groupchat recipient list");
            getAddressFromThreadId(data);
        } else if (jSonString.contains("StoreGearItemMessage") || isMatchAction(data, "StoreGearItemMessage")) {
            // StoreGearItemMessage, and enabled_channel below, are also found by isMatchAction
            // when a later action key hides them from the last-token test.
            Log.d(TAG, "Gear Request - Store Gear Message");
            storeGearItemMessage(data);
        } else if (jSonString.contains("notification_file_transfer_noti")) {
            Log.d(TAG, "Gear Request - Notification File Transfer");
            getNotificationFileTransfer(data);
        } else if (jSonString.contains("enabled_channel") || isMatchAction(data, "enabled_channel")) {
            Log.d(TAG, "Gear request - change MSSI channel");
            parseMssiChannelInformation(data);
        } else if (jSonString.contains("RequestGroupMessageEnable")) {
            Log.d(TAG, "Gear request - GroupMessage Enable");
            sendGroupMessageEnable();
        } else if (jSonString.contains("DeletedMessageListInd")) {
            Log.d(TAG, "Gear request - Delete Message List Noti");
            // With deleted-message sync off, the request is dropped but still counts as handled.
            if (!SAAccessoryConfig.getEnableDeletedMsgSync()) {
                Log.d(TAG, "dose not support delete message sync");
                return true;
            }
            parseJsonDataAndDeleteMsg(data);
        } else if (jSonString.contains("ResetMsgRsp")) {
            Log.d(TAG, "Gear request : ResetMsgRsp");
            synchronized (mRetryAcknowledge) {
                mRetryAcknowledge.add(data);
            }
            // The reset response first clears the matching ResetMsgReq retry item. It then wipes
            // the local sync tables and rebuilds the stored ids from the first launch date.
            handleAcknowledge("ResetMsgRsp");
            sendMesssageAfterReset(false);
        } else if (jSonString.contains("ResetMsgInd")) {
            Log.d(TAG, "Gear request : ResetMsgInd");
            // The peer's reset indication is answered with a reset request, which travels on the
            // acknowledged retry path.
            sendData(new SAMessageNotiSyncModel.ResetMsgReq(true));
        } else {
            Log.e(TAG, "***********************");
            Log.e(TAG, "received invalid action");
            Log.e(TAG, "***********************");
        }

        return true;
    }

    /**
     * Cancels the phone notification for three event types, chosen by the clear type's name at
     * indices 1, 3 and 5 of SAEventType.REAL_NAME. Any other type leaves the id at
     * NOTIFICATION_ID_INVALID, and nothing is cancelled.
     */
    private void notificationClearRequest (String jsonString) {
        SAMessageNotiSyncModel.NotiClearUpdate notiClearUpdate = new SAMessageNotiSyncModel.NotiClearUpdate();
        try {
            notiClearUpdate.fromJSON(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String notiClearType = notiClearUpdate.getNotiClearType();
        int notificationId = NOTIFICATION_ID_INVALID;

        if (SAEventType.REAL_NAME[1].equals(notiClearType)) {
            notificationId = SAEventType.NOTIFICATION_ID[1];
        } else if (SAEventType.REAL_NAME[3].equals(notiClearType)) {
            notificationId = SAEventType.NOTIFICATION_ID[3];
        } else if (SAEventType.REAL_NAME[5].equals(notiClearType)) {
            notificationId = SAEventType.NOTIFICATION_ID[5];
        }

        if (notificationId != NOTIFICATION_ID_INVALID) {
            SAMiniMsgUtils.cancelNotification(mContext, SAPackageInfo.getMessagePackageName(), notificationId);
            // On one sales code, the same notification id is also cancelled in a second package.
            if ("VZW".equals(SAMiniMsgUtils.getSalesCodeProperty())) {
                SAMiniMsgUtils.cancelNotification(mContext, "com.verizon.messaging.vzmsgs", notificationId);
            }
        }

        Log.d(TAG, "notificationClearRequest, notificationId = " + notificationId);
    }

    /**
     * Reads the per-device flag "<address>_is_initialed_watch". On M and later it comes from this
     * app's SASettingsProvider with "false" as default, and on earlier levels from
     * Settings.System. Only the exact string "true" counts.
     */
    private boolean isInitDevice(Context context, String currentDeviceAddr) {
        String fieldName = currentDeviceAddr + "_is_initialed_watch";
        String isInit;
        if (SAOsUtil.isAtLeastM()) {
            isInit = SASettingsProvider.System.getString(context.getContentResolver(), fieldName, "false");
        } else {
            isInit = Settings.System.getString(context.getContentResolver(), fieldName);
        }
        return ("true".equals(isInit));
    }

    /**
     * Chooses the initial sync time for this device and sends it to the peer as
     * InitialSyncTimeInd. For an init device it is now, saved per device and as PREF_SMS_DATE.
     * Otherwise it is the per-device saved time, or the first launch date when the saved value is
     * 0 or less. Returns true only when the clock is now earlier than the chosen time; both saved
     * times are then set to now.
     */
    private boolean needResetAfterUpdateTime(Context context, String currentDeviceAddr, boolean isInit) {
        boolean needReset;
        needReset = false;
        long getTime = getFirstLaunchDate();
        if (isInit) {
            Log.d(TAG, "isInit set current time");
            getTime = System.currentTimeMillis();
            SAAccessoryPreference.setMessageSyncTime(mContext, currentDeviceAddr, getTime);
            updatePrefDate(context, getTime);
        } else {
            long initSyncTime = SAAccessoryPreference.getMessageSyncTime(mContext, currentDeviceAddr);
            if (initSyncTime <= 0) {
                SAAccessoryPreference.setMessageSyncTime(mContext, currentDeviceAddr, getTime);
            } else {
                getTime = initSyncTime;
                updatePrefDate(context, getTime);
            }

            long currTime = System.currentTimeMillis();
            // Example: a saved time of 10,000 with a current time of 8,000 gives needReset true
            // and stores 8,000 in both places.
            if (currTime < getTime) {
                SAAccessoryPreference.setMessageSyncTime(mContext, currentDeviceAddr, currTime);
                updatePrefDate(context, currTime);
                needReset = true;
            }
        }

        SAGearMessageSettingModel.InitialSyncTimeInd syncTime =
                new SAGearMessageSettingModel.InitialSyncTimeInd(getTime);
        sendData(syncTime);

        return needReset;
    }

    /**
     * Handles peer_attached and support_features. It records the peer's feature flags, replies
     * with this side's supported list and sends the initial sync time. It then chooses between a
     * reset, an init-device resync and the normal attach path; only the normal path ends with
     * updatePrefMsgId.
     */
    @RequiresApi(api = 19)
    private void parseAttachedEventRequest(String jsonString) {
        SAGearMessageSettingModel.attachEventRequest actionRequest = new SAGearMessageSettingModel.attachEventRequest();
        try {
            actionRequest.fromJSON(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLiteException se) {
            se.printStackTrace();
        }

        int notiSyncConcept = -1;
        boolean enableSingleChatSend = true;
        boolean enableSupportGroupMMS = false;
        boolean enableDeletedMsgSync = false;
        boolean enableResetMsg = false;
        boolean enableReadDeleteAck = false;

        SAGearMessageSettingModel.SupportFeature supportFeature = actionRequest.getSupportFeature();
        // Feature flags are rewritten only when the request carries a support feature object.
        // Without one, the previously stored flags stay in force.
        if (supportFeature != null) {
            // The check manager and the preference both start at 0. The preference then gets -1,
            // or 1 when MessageSyncWONotification is listed; the manager stays at 0 unless that
            // feature is listed.
            SASapNotificationCheckManager.getInstance().setNewNotiSyncConcept(0);
            SAAccessoryPreference.setNewNotiSyncConcept(mContext, 0);

            ArrayList<String> featureList = supportFeature.getSupportFeatureList();
            if (featureList.size() > 0) {
                // Matching is by substring, and each entry takes the first branch it fits. A flag
                // that is not named keeps its default: single chat send on, the rest off.
                for (String feature : featureList) {
                    if (feature.contains("MessageSyncWONotification")) {
                        Log.d(TAG, "MessageSyncWONotification on");
                        notiSyncConcept = 1;
                        SASapNotificationCheckManager.getInstance().setNewNotiSyncConcept(1);
                    } else if (feature.contains("DisableSingleChatSend")) {
                        Log.d(TAG, "DisableSingleChatSend");
                        enableSingleChatSend = false;
                    } else if (feature.contains("GroupMessage")) {
                        Log.d(TAG, "GroupMessage");
                        enableSupportGroupMMS = true;
                    } else if (feature.contains("supportDeleteSync") && SAAccessoryConfig.isSupportDeleteSync()) {
                        // Delete sync is enabled only when this side supports it as well.
                        Log.d(TAG, "supportDeleteSync");
                        enableDeletedMsgSync = true;
                    } else if (feature.contains("supportResetMsg")) {
                        Log.d(TAG, "supportResetMsg");
                        enableResetMsg = true;
                    } else if (feature.contains("supportReadAndDeleteAck")) {
                        Log.d(TAG, "supportReadAndDeleteAck");
                        enableReadDeleteAck = true;
                    }
                }
            } else {
                Log.d(TAG, "supportFeature empty");
            }

            SAAccessoryPreference.setNewNotiSyncConcept(mContext, notiSyncConcept);
            SAAccessoryConfig.setEnableSingleChatSend(mContext, enableSingleChatSend);
            SAAccessoryConfig.setEnableSupportGroupMMS(mContext, enableSupportGroupMMS);
            SAAccessoryConfig.setEnableDeletedMsgSync(mContext, enableDeletedMsgSync);
            SAAccessoryConfig.setEnableResetMsg(mContext, enableResetMsg);
            SAAccessoryConfig.setSupportReadDeleteACK(mContext, enableReadDeleteAck);

            boolean isMmsDisabled = SAAccessoryConfig.getDisableMms();

            // The reply lists what this side offers: supportMMS unless MMS is disabled, group
            // messaging and read/delete ack as just negotiated, and delete sync as supported
            // locally.
            ArrayList<String> supportList = new ArrayList<String>();
            if (!isMmsDisabled) {
                supportList.add("supportMMS");
            }
            if (SAAccessoryConfig.getEnableSupportGroupMMS()) {
                supportList.add("supportGroupMessage");
            }

            if (SAAccessoryConfig.isSupportDeleteSync()) {
                supportList.add("supportDeleteSync");
            }
            if (SAAccessoryConfig.getSupportReadDeleteACK()) {
                supportList.add("supportReadAndDeleteAck");
            }

            SAGearMessageSettingModel.SupportFeature supportFeatureToGear = new SAGearMessageSettingModel.SupportFeature(supportList);
            sendData(supportFeatureToGear);
        }

        SASyncUtils.updateCmcPhase(mContext);
        SASyncUtils.updateCmcWatchActive(mContext);

        String currentDeviceAddr= SAAccessoryConfig.getCurrentConnectedDevice();
        boolean isInitDevice = isInitDevice(mContext, currentDeviceAddr);

        // Runs before the branch below because it both sends the sync time and reports whether the
        // clock went backwards.
        boolean needReset = needResetAfterUpdateTime(mContext, currentDeviceAddr, isInitDevice);

        // Outcomes: with no recorded device, the current one is recorded and the normal path
        // follows. On a reset, or on a different non-empty device, it is recorded and, when
        // isSecDevice() and reset are enabled, a reset request is sent and the method stops.
        // Otherwise an init device resyncs from scratch and the method stops.
        String lastConnectDevice = SAAccessoryPreference.getLastConnectDevice(mContext);
        if (TextUtils.isEmpty(lastConnectDevice)) {
            SAAccessoryPreference.setLastConnectDevice(mContext, currentDeviceAddr);
        } else if (needReset || (!TextUtils.isEmpty(currentDeviceAddr) && !currentDeviceAddr.equals(lastConnectDevice))) {
            SAAccessoryPreference.setLastConnectDevice(mContext, currentDeviceAddr);
            if (SAAccessoryConfig.isSecDevice() && SAAccessoryConfig.getEnableResetMsg()) {
                handleNewAttachEvent();
                return;
            }
        } else if (isInitDevice) {
            sendDefaultSmsApplication();
            sendMesssageAfterReset(true);
            return;
        }


        // Only attach status 1 runs the attach handling; other values still reach updatePrefMsgId.
        final int SAP_ATTACH = 1;
        if (actionRequest.getAttachStatus() == SAP_ATTACH) {
            Log.d(TAG, "handle attach event");
            handleAttachEvent();
        }

        updatePrefMsgId(mContext);
    }

    /**
     * Handles the peer's list of items updated on its side. It acknowledges the list when
     * read/delete acks are enabled, then forwards the listed ids as read updates when the count is
     * positive.
     */
    private void parseResyncDBFromGear(String jsonString) {
        SAMessageNotiSyncModel.NotificationUpdatedListMessageRequest updateRequest = new SAMessageNotiSyncModel.NotificationUpdatedListMessageRequest();
        try {
            updateRequest.fromJSON(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLiteException se) {
            se.printStackTrace();
        }

        if (SAAccessoryConfig.getSupportReadDeleteACK()) {
            long sendId = updateRequest.getSendId();
            String action = updateRequest.getAction();
            sendData(new SAMessageNotiSyncModel.NotiReceiveAck(sendId, action));
        }
        if (updateRequest.getMsgCount() > 0) {
            List<SAMessageNotiSyncModel.NotificationUpdatedList> readList = updateRequest.getMsgUpdatedList();
            handleUpdateRead (readList);
        }
    }

    /**
     * Groups the received ids into buckets by matching each package name against SAEventType.NAME,
     * then sends one UPDATE_NOTIFICATION_ITEM_GEAR broadcast per non-empty bucket with that type's
     * URI. Runs when isSecDevice() is true or the SDK level is below 19; otherwise the list is
     * ignored.
     */
    public void handleUpdateRead(List<SAMessageNotiSyncModel.NotificationUpdatedList> readList) {
        ArrayList<Integer> itemArray;

        Log.i(TAG, "handleUpdateRead");
        if (SAAccessoryConfig.isSecDevice() || KITKAT > Build.VERSION.SDK_INT) {
            if (readList.size() > 0) {
                ArrayList<Object> allArray = new ArrayList<Object>();
                // Nine buckets, one for each SAEventType index from 0 to 8.
                for (int i = 0; i < 9; i++) {
                    allArray.add(new ArrayList<Integer>());
                }

                for (int i = 0; i < readList.size(); i++) {
                    String pkgName = readList.get(i).getPkgName();
                    for (int j = 0; j < 9; j++) {
                        if (SAEventType.NAME[j].equalsIgnoreCase(pkgName)) {
                            long[] idList = readList.get(i).getItemID();
                            for (int k = 0; k < idList.length; k++) {
                                // ids above this offset are also reported for type 8 with the offset removed
                                if (j == 0) {
                                    // Example: id 1073741830 under type 0 adds 7 to bucket 8 and
                                    // still adds 1073741830 to bucket 0.
                                    int smsIdForDDM = 1073741823;
                                    if ((int)idList[k] > smsIdForDDM) {
                                        int dataInDB = (int)idList[k] - smsIdForDDM;
                                        itemArray = (ArrayList<Integer>)allArray.get(8);
                                        itemArray.add(dataInDB);
                                    }
                                }
                                // ids above this offset are also reported for type 7 with the offset removed
                                if (j == 1) {
                                    // The same split applies to type 1: 1073741830 also puts 7
                                    // into bucket 7.
                                    int chatIdForScloudNDDM = 1073741823;
                                    if ((int)idList[k] > chatIdForScloudNDDM) {
                                        int dataInDB = (int)idList[k] - chatIdForScloudNDDM;
                                        itemArray = (ArrayList<Integer>)allArray.get(7);
                                        itemArray.add(dataInDB);
                                    }
                                }
                                itemArray = (ArrayList<Integer>)allArray.get(j);
                                itemArray.add((int)idList[k]);
                            }
                        }
                    }

                }

                // Buckets are sent in type order, and an empty bucket produces no broadcast.
                for (int i = 0; i < 9; i++) {
                    itemArray = (ArrayList<Integer>)allArray.get(i);
                    int[] idList = new int[itemArray.size()];
                    for (int j = 0; j < itemArray.size(); j++) {
                        idList[j] = itemArray.get(j);
                    }
                    if (idList != null && idList.length > 0) {
                        Intent updateIntent = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM_GEAR");
                        updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", SAPackageInfo.getMessagePackageName());
                        updateIntent.putExtra("NOTIFICATION_ITEM_ID", idList);
                        updateIntent.putExtra("NOTIFICATION_ITEM_URI", SAEventType.TYPE[i].toString());
                        BroadcastHelper.sendBroadcast(SAProvidersApp.getContext(), updateIntent);
                    }
                }

            }
        } else {
            Log.e(TAG, "this is not sec device. ignore read update");
        }
    }

    /**
     * Same bucketing and broadcasts as handleUpdateRead, without the offset split, and only when
     * isSecDevice() is true.
     */
    public void handleUpdateNoti(List<SAMessageNotiSyncModel.NotificationUpdateParam> updateNotiItemList) {
        Log.i(TAG, "handleUpdateNoti");
        if (SAAccessoryConfig.isSecDevice()) {
            if (updateNotiItemList.size() > 0) {
                ArrayList<Object> allArray = new ArrayList<Object>();
                for (int i = 0; i < 9; i++) {
                    allArray.add(new ArrayList<Integer>());
                }

                for (int i = 0; i < updateNotiItemList.size(); i++) {
                    String pkgName = updateNotiItemList.get(i).getPkgName();
                    for (int j = 0; j < 9; j++) {
                        if (SAEventType.NAME[j].equalsIgnoreCase(pkgName)) {
                            long[] idList = updateNotiItemList.get(i).getItemID();
                            for (int k = 0; k < idList.length; k++) {
                                ArrayList<Integer> itemArray = (ArrayList<Integer>)allArray.get(j);
                                itemArray.add((int)idList[k]);
                            }
                        }
                    }
                }

                for (int i = 0; i < 9; i++) {
                    ArrayList<Integer> itemArray = (ArrayList<Integer>)allArray.get(i);
                    int[] idList = new int[itemArray.size()];
                    for (int j = 0; j < itemArray.size(); j++) {
                        idList[j] = itemArray.get(j);
                    }
                    if (idList != null && idList.length > 0) {
                        Intent updateIntent = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM_GEAR");
                        updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", SAPackageInfo.getMessagePackageName());
                        updateIntent.putExtra("NOTIFICATION_ITEM_ID", idList);
                        updateIntent.putExtra("NOTIFICATION_ITEM_URI", SAEventType.TYPE[i].toString());
                        BroadcastHelper.sendBroadcast(SAProvidersApp.getContext(), updateIntent);
                    }
                }
            }
        } else {
            Log.e(TAG, "this is not sec device. ignore read update");
        }
    }

    /**
     * Called by the socket for each received string. The string is queued and a drain runs at
     * once, so queued strings are processed in arrival order.
     */
    @Override
    public void onDataAvailableonChannel(String data, String SocketChannelId, SASapServiceSocket who) {
        String[] tokens = data.split("\"action\":");
        String jSonString = tokens[tokens.length - 1];
        // Send requests are logged without their content; every other string is logged in full
        // with its length.
        if (jSonString.contains("send_message")) {
            Log.d(TAG, "onDataAvailableonChannel Action : SEND_MESSAGE");
        } else {
            Log.v(TAG, "onDataAvailableonChannel onData(" + data + ") (" + data.length() + ")");
        }

        mPendingIncomingWork.add(data);

        doProcessPendingWork();
    }

    /**
     * For a positive id, sets that row's status column to 6 through SASmsProvider and broadcasts
     * SEND_MESSAGE explicitly to SASmsReceiver. An id of 0 or below does nothing.
     */
    private void RetrySendSms(int id) {
        Log.d(TAG, "RetrySendSms, id = " + id);
        if (id > 0) {
            mSmsProvider = new SASmsProvider(mContext);
            ContentValues values = new ContentValues();
            values.put("status", 6);
            mSmsProvider.update(values, "_id=" + id, null);
            mContext.sendBroadcast(new Intent("com.android.mms.transaction.SEND_MESSAGE", null, mContext, SASmsReceiver.class));
        }
    }

    /**
     * Parses the retry request and runs the resend on a new thread, so the provider update and the
     * broadcast happen off the caller's thread.
     */
    private void parseJsonDataAndRetrySend(String json) {
        Log.d(TAG, "parseJsonDataAndRetrySend");

        final SAMessageTransactionDataModel.SendRetryMessageRequestModel payload = new SAMessageTransactionDataModel.SendRetryMessageRequestModel(json);

        Thread lunchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RetrySendSms(payload.getId());
            }
        }, "retry_send_sms");
        lunchThread.start();
    }
    /**
     * A reply counts as a group reply when it names a positive thread id together with a session
     * id.
     */
    private boolean isGroupReply(SAMessageTransactionDataModel.SendMessageRequestModel payload) {
        Log.d(TAG, "isGroupReply() - " + "threadId = " + payload.getThreadId() + ", sessionId = " + payload.getSessionId());
        return payload.getThreadId() > 0 && payload.getSessionId() != null;
    }
    /**
     * Asks the device policy manager, through the factory wrapper, whether text messaging is
     * allowed. When isSecDevice() is true, the SMS path sends only if this returns true.
     */
    private boolean isDpmAllowTextMessaging(Context context){
        DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return DevicePolicyManagerFactory.get().getAllowTextMessaging(dpm, null);
    }
    /**
     * Handles a send request. It skips empty recipients, duplicate send ids and missing SMS read
     * permission, picks a thread id, then sends either as a chat or as SMS on a new thread. In
     * both cases the send id is acknowledged first.
     */
    private void parseJsonDataAndSend(String json) {
        Log.i(TAG, "parseJsonDataAndSend");

        final SAMessageTransactionDataModel.SendMessageRequestModel payload = new SAMessageTransactionDataModel.SendMessageRequestModel(json);

        long tId = 0;
        String sessionId = null;
        boolean hasMobileData = false;
        boolean wifiIsOn = false;
        boolean duplSendId = false;

        if (!TextUtils.isEmpty(payload.getRecipient())) {

            // The duplicate check runs only while SCS is connected.
            if (SAAccessoryConfig.isScsConnected()) {
                duplSendId = checkDuplicateSendId(payload.getSendId());
            }
            if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
                Log.i(TAG, "parseJsonDataAndSend hasSMSReadPermission false");
            }
            else if (duplSendId == false){
                // Becomes false when single chat send is disabled, which keeps the session lookup
                // below from running for a one-to-one send.
                boolean singleSendFreeMessage = true;
                if (SAAccessoryConfig.isSecDevice() && SAAccessoryConfig.getEnableFreeMessage(mContext)) {
                    if (isGroupReply(payload)) {
                        // A group reply resolves its thread through its session id with the "im"
                        // type.
                        tId = SAMiniMsgUtils.getOrCreateThreadId(mContext, payload.getRecipient(), payload.getSessionId(), null, false, false, "im");
                    } else {
                        String[] dest = TextUtils.split(payload.getRecipient(), ";");
                        // Several ';'-separated recipients outside a group reply are dropped
                        // without any acknowledgement.
                        if (dest != null && dest.length > 1) {
                            Log.d(TAG, "multiple recipients found even though it is not a group reply, so return");
                            return;
                        }
                        if (SAAccessoryConfig.getEnableSingleChatSend()) {
                            tId = SAMiniMsgUtils.getOrCreateThreadId(mContext, payload.getRecipient(), null, null, true, false, "normal");
                        } else {
                            singleSendFreeMessage = false;
                            // getOrCreateThreadId only looks up an existing thread
                            // (createthread=false), so unknown recipients give -1.
                            tId = getOrCreateThreadId(mContext, TextUtils.split(payload.getRecipient(), ";"));
                        }
                    }
                } else {
                    tId = getOrCreateThreadId(mContext, TextUtils.split(payload.getRecipient(), ";"));
                }

                // With free messaging on, a positive thread id yields its session id, which is
                // also written into the payload. Otherwise a group reply keeps its own session id
                // only if it equals the one stored for its thread.
                if (SAAccessoryConfig.getEnableFreeMessage(mContext) && singleSendFreeMessage) {
                    if (tId > 0) {
                        sessionId = SAMiniMsgUtils.getSessionIdByThreadId(mContext, tId);
                        payload.setSessionId(sessionId);
                        payload.setThreadId(tId);
                    } else {
                        // The first branch is empty: a non-group reply or a mismatching session
                        // leaves sessionId null, which forces the SMS path.
                        if ( !isGroupReply(payload) || !payload.getSessionId().equals(SAMiniMsgUtils.getSessionIdByThreadId(mContext, payload.getThreadId())) ) {
                        } else {
                            Log.d(TAG, "valid sessionId");
                            sessionId = payload.getSessionId();
                        }
                    }

                    ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The chat path needs either mobile data enabled or a connected Wi-Fi network.
                    hasMobileData = ConnectivityManagerFactory.get().isMobileDataEnabled(mContext);
                    NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiNetwork != null) {
                        wifiIsOn = wifiNetwork.isConnected();
                    }
                }

                Log.d(TAG, "getEnableFreeMessage() = " + SAAccessoryConfig.getEnableFreeMessage(mContext) +
                        ", sessionId = " + sessionId + ", isMobileDataEnabled = " + hasMobileData +
                        ", isWifiConnected = " + wifiIsOn + ", threadId = " + tId);

                final long threadIdPassToSend = tId;

                // Chat is chosen only with a session id and a usable network. Every other case
                // goes to SMS, including free messaging being off.
                if (!TextUtils.isEmpty(sessionId) && (hasMobileData || wifiIsOn)) {
                    // * send Chat message
                    Log.d(TAG, "Send chat");
                    Thread lunchThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendAck(payload.getSendId());
                            // The chat path reads the thread and session from the payload, which
                            // hold the resolved values only when a positive thread id was found
                            // above.
                            sendChat(payload.getRecipient(), payload.getMessage(), payload.getSendId(), payload.getMsgId(), payload.getThreadId(), payload.getSessionId());
                        }
                    }, "send_chat");
                    lunchThread.start();
                } else {
                    // * send SMS message
                    Log.i(TAG, "Send SMS");
                    Thread lunchThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendAck(payload.getSendId());
                            // When isSecDevice() is false the message is always sent; when it is
                            // true, only if device policy allows text messaging. Multi-SIM devices
                            // also pass the requested SIM id.
                            if (!SAAccessoryConfig.isSecDevice() || isDpmAllowTextMessaging(mContext)) {
                                if (SAAccessoryConfig.isMultiSimDevice()) {
                                    sendSms(payload.getRecipient(), payload.getMessage(), payload.getSendId(), payload.getMsgId(), payload.getSimId(), threadIdPassToSend, payload.getCorrelationTag(), payload.getObjectId(), payload.getCreator());
                                } else {
                                    sendSms(payload.getRecipient(), payload.getMessage(), payload.getSendId(), payload.getMsgId(), threadIdPassToSend, payload.getCorrelationTag(), payload.getObjectId(), payload.getCreator());
                                }
                            } else {
                                Log.i(TAG, "parseJsonDataAndSend isDpmAllowTextMessaging false");
                            }
                        }
                    }, "send_sms");
                    lunchThread.start();
                }
            }
        }
    }

    /**
     * Splits the recipients on ';' and sends through SASmsMessageSender for the given thread. Any
     * exception is logged and swallowed, so callers get no failure signal.
     */
    public void sendSms(String recipient, String message, long id, int msgId, long tId, String correlation_tag, String object_id, String creator) {
        String[] dests = TextUtils.split(recipient, ";");
        SASmsMessageSender smsMessageSender = new SASmsMessageSender(mContext, dests, message, tId, id,
                msgId, correlation_tag, object_id, creator);
        try {
            smsMessageSender.sendMessage(tId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send SMS message, threadId=" + tId, e);
        }
    }

    /**
     * Multi-SIM variant: identical, except that the sender is built with the requested SIM id.
     */
    public void sendSms(String recipient, String message, long id, int msgId, int simId, long tId, String correlation_tag, String object_id, String creator) {

        String[] dests = TextUtils.split(recipient, ";");
        SASmsMessageSender smsMessageSender = new SASmsMessageSender(mContext, dests, message, tId, id,
                msgId, simId, correlation_tag, object_id, creator);
        try {
            smsMessageSender.sendMessage(tId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send SMS message, threadId=" + tId, e);
        }
    }

    /**
     * Chat sends go through the shared SAFreeMessageSender instance, which is initialised again
     * with each message before sending.
     */
    private void sendChat(String recipient, String message, long id, int msgId,  long threadId, String sessionId) {
        SAFreeMessageSender sender = SAFreeMessageSender.getInstance();
        sender.init(mContext, recipient, message, id, msgId, threadId, sessionId);
        sender.sendMessage();
    }

    /**
     * Drops null entries and duplicates through a HashSet before the lookup; recipient order is
     * not kept.
     */
    private static long getOrCreateThreadId(Context context, String[] dests) {

        HashSet<String> recipients = new HashSet<String>();
        for (String str : dests) {
            if (str != null) {
                recipients.add(str);
            }
        }
        return getThread(context, recipients);
    }

    /**
     * Builds a threads query with createthread=false and one recipient parameter per address, with
     * e-mail addresses reduced to their addr-spec. Returns the first row's id. No row, a null
     * cursor or a SecurityException all give -1.
     */
    public static long getThread(Context context, HashSet<String> recipients) {
        Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
        uriBuilder.appendQueryParameter("createthread", String.valueOf("false"));

        for (String recipient : recipients) {
            if (SAMiniMsgUtils.isEmailAddress(recipient)) {
                recipient = SAMiniMsgUtils.extractAddrSpec(recipient);
            }

            uriBuilder.appendQueryParameter("recipient", recipient);
        }

        Uri uri = uriBuilder.build();
        try {
            Cursor cursor = context.getContentResolver().query(uri, ID_PROJECTION, null,
                    null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getLong(0);
                    } else {
                        Log.d(TAG, "getOrCreateThreadId returned no rows!");
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "SAMsgDdHelper getThread fail. permission issue");
        }
        return -1;
    }

    @Override
    public void onError(int SocketChannelId, String ErrorString, int Error, SASapServiceSocket who) {
        Log.d(TAG, "onError");
        return;
    }

    /**
     * Ignored while the user is locked. Otherwise only error code 521 releases the agent; any
     * other code leaves it bound.
     */
    @Override
    public void onServiceConnectionLost(int errorCode, SASapServiceSocket who) {
        Log.d(TAG, "onServiceConnectionLost errorCode = " + errorCode);

        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
            return;
        }

        if (errorCode == 521) {
            Log.d(TAG, "device detached kill service");
            doReleaseSapConnService();
        }
    }

    /**
     * If the agent is missing or not connected, a bind starts, and mAgentCallback calls this
     * method again when the agent arrives connected. Otherwise the pending table is drained before
     * the in-memory queues. Over SCS, unsynced responses are also sent and the telephony service
     * starts with ACTION_ATTACHED; handleAttachEvent does the same when SCS is not connected.
     */
    @Override
    public void onConnected() {
        Log.d(TAG, "onConnected");
        if ( (mSAPConnService == null) || ((mSAPConnService != null) && !mSAPConnService.isAlreadyConnected())) {
            Log.d(TAG, "get connect event but no binding service, try new binding..");
            doBindServiceToAccessoryService();
        } else {
            doProcessingPendingScsWork();
            doProcessPendingWork();
            if (SAAccessoryConfig.isScsConnected()) {
                SAMiniMsgUtils.getUnsyncResponseAndSend(SAProvidersApp.getContext());
                Intent intent = new Intent("com.samsung.accessory.saproviders.samessage.ACTION_ATTACHED");
                intent.setClass(SAProvidersApp.getContext(), SATelephonyChangedService.class);
                SATelephonyChangedServiceHandler.beginStartingService(SAProvidersApp.getContext(), intent);
            }
        }
    }

    /**
     * Stops the free message sender's looper thread if the sender was ever created. Queued work
     * and retry items are kept for the next connection.
     */
    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected");
        SAFreeMessageSender sender = SAFreeMessageSender.getInstanceIfExist();
        if(sender != null)
        {
            sender.quitThreadHanderLooper();
        }
    }

    @Override
    public void onConnectionFailed() {
        Log.d(TAG, "onConnectionFailed");
    }

    /**
     * Turns the screen on and keeps it on for up to 5 seconds. The timed acquire releases itself,
     * so no release call is needed.
     */
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock showOnDeviceLock =
                pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "message provider show on device LCD on");
        showOnDeviceLock.acquire(5000L);
    }

    /**
     * Opens the message the peer asks to show. A thread id is resolved from the message id and
     * type, or from a phone number. Then either the cover missed-message activity or the
     * conversation view is started, with a plain messaging fallback when no activity matches.
     */
    @RequiresApi(api = 19)
    private void showOnDevice(String jsonString) {
        long msgId = 0;
        String msgType = "";
        String number = "";
        Intent intent = null;
        Log.d(TAG, "showOnDevice");
        acquireWakeLock();
        if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
            Log.d(TAG, "showOnDevice fail");
        } else {
            SAMessageNotiSyncModel.ShowOnDeviceRequest showOnDevRequest = new SAMessageNotiSyncModel.ShowOnDeviceRequest();
            try {
                showOnDevRequest.fromJSON(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLiteException se) {
                se.printStackTrace();
            }

            msgId = showOnDevRequest.getShowOnDeviceMessgeId();
            msgType = showOnDevRequest.getShowOnDeviceMessageType();

            // Converted ids belong to the chat and ft stores, so sms becomes chat and mms becomes
            // ft.
            if (SATelephonyDbUtils.needToUpdateMsgId(msgId)) {
                msgId = SATelephonyDbUtils.convertMsgIdIfNeeded(msgId);

                if ("sms".equalsIgnoreCase(msgType)) {
                    msgType = "chat";
                } else if ("mms".equalsIgnoreCase(msgType)) {
                    msgType = "ft";
                }
            }

            long threadId = 0;
            // getMsgUri may return null. threadId then stays 0 and the list opens, unless the
            // cover branch below returns first.
            Uri msgUri = SATelephonyDbUtils.getMsgUri(msgId, msgType);
            if (msgUri == null) {
                Log.d(TAG, "showOnDevice(): msgUri is null, open list");
            } else {
                threadId = SATelephonyDbUtils.getThreadId(mContext, msgUri, msgType);
            }

            number = showOnDevRequest.getShowOnDeviceNumber();
            // With no message id but a number, the thread is looked up by that number; an unknown
            // number gives -1, which opens the list.
            if (msgId <= 0 && !TextUtils.isEmpty(number)) {
                threadId = getOrCreateThreadId(mContext, new String[] {number});
            }
            intent = new Intent();

            if (threadId > 0) {
                intent.putExtra("thread_id", threadId);
            }

            // The cover path needs a closed cover on a cover-capable device and the cover activity
            // installed in the message package.
            boolean isCoverClosed = SASyncStateManager.isSupportSViewCoverMode() && SASyncStateManager.isSCoverClosed();
            if (isCoverClosed && SAPackageInfo.isInstalledActivity(mContext, SAPackageInfo.getMessagePackageName(), "com.android.mms.cover.MissedMsgActivity")) {
                // With no message URI, the cover path returns without launching anything.
                String tempUri = msgUri != null ? msgUri.toString() : null;
                int dotPos;
                String msgTypeUri;
                Log.d(TAG, "dismissKeyguardOnNextActivity not called");
                // strip the last path segment
                if (tempUri == null || tempUri.length() < 1) {
                    Log.d(TAG, "Invalid uri return");
                    return;
                }
                // Example: a URI ending in .../inbox/12 is cut to .../inbox.
                dotPos = tempUri.lastIndexOf('/');
                msgTypeUri = tempUri.substring(0, dotPos);
                intent.setAction("com.android.mms.cover.MissedMsgActivity");
                intent.putExtra("msg_id", msgId);
                intent.putExtra("NOTIFICATION_ITEM_URI", msgTypeUri);
            } else {
                // A known thread opens with ACTION_VIEW on that thread; otherwise ACTION_MAIN with
                // thread 0 opens the list.
                if (threadId > 0) {
                    intent.setData(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId));
                    intent.setAction(Intent.ACTION_VIEW);
                } else {
                    intent.setData(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, 0));
                    intent.setAction(Intent.ACTION_MAIN);
                }
                String defaultSmsApp = SAMessageDefaultChecker.getInstance(mContext).getDefaultSmsPackage();
                String mmsAppName = SAPackageInfo.getMessagePackageName();
                // The conversation class is named explicitly only when the message package is the
                // current default SMS app and isSecDevice() is true.
                if (mmsAppName != null && mmsAppName.equals(defaultSmsApp) && SAAccessoryConfig.isSecDevice()) {
                    intent.setClassName(mmsAppName, "com.android.mms.ui.ConversationComposer");
                }
                Log.d(TAG, "dismissKeyguard");
                KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                WindowManagerFactory.get().dismissKeyguard(km);
            }

            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context,
            // and FLAG_ACTIVITY_CLEAR_TASK replaces whatever that task showed before.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException activityex) {
                Log.d(TAG, "showOnDevice ActivityNotFoundException");
                // Fallback: an sms: URI with the thread's address, or the generic messaging
                // launcher category when there is no thread.
                try {
                    Intent smsIntent = new Intent();
                    if (threadId > 0) {
                        String address = SAMiniMsgUtils.getAddressByThreadId(mContext, threadId);
                        smsIntent.setAction(Intent.ACTION_VIEW);
                        android.net.Uri phoneUri = android.net.Uri.fromParts("sms", address, null);
                        smsIntent.setData(phoneUri);
                        smsIntent.putExtra("address", address);
                    } else {
                        smsIntent.setAction(Intent.ACTION_MAIN);
                        smsIntent.addCategory("android.intent.category.APP_MESSAGING");
                    }
                    smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(smsIntent);
                } catch (Exception ex) {
                    Log.d(TAG, "showOnDevice exception : " + ex.getMessage());
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                Log.d(TAG, "showOnDevice exception : " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Normal attach handling. On WC1 peers the stored ids are seeded first. Then the default-app
     * state is sent, and SIM info too for multi-SIM PONTE peers with the feature on. Without SCS,
     * unsynced responses are pushed and the telephony service starts with ACTION_ATTACHED. The
     * address cache is reset last.
     */
    @RequiresApi(api = 19)
    private void handleAttachEvent() {
        Log.d(TAG, "do handle attach event");
        boolean isPonte = SASapNotificationCheckManager.getInstance().isSupport(MESSAGING_PROTOCOL_VER, PONTE_PROTOCOL_VER);
        boolean isWc1 = SASapNotificationCheckManager.getInstance().isSupport(MESSAGING_PROTOCOL_VER, WC1_PROTOCOL_VER);
        if (isWc1) {
            initPrefMsgId();
        }
        sendDefaultSmsApplication();
        if (SAAccessoryConfig.isMultiSimDevice() && SAAccessoryConfig.getEnableSendMultiSimInfo() && isPonte) {
            sendMultiSimInfo();
        }
        if (!SAAccessoryConfig.isScsConnected()) {
            SAMiniMsgUtils.getUnsyncResponseAndSend(SAProvidersApp.getContext());
            Intent intent = new Intent("com.samsung.accessory.saproviders.samessage.ACTION_ATTACHED");
            intent.setClass(SAProvidersApp.getContext(), SATelephonyChangedService.class);
            SATelephonyChangedServiceHandler.beginStartingService(SAProvidersApp.getContext(), intent);
        }
        SAAddressCache.init(true);
    }

    /**
     * Attach handling after a device change or after the clock went back. It sends the default-app
     * state and SIM info, then a reset request; the peer's ResetMsgRsp later clears local sync
     * data in sendMesssageAfterReset.
     */
    private void handleNewAttachEvent() {
        Log.d(TAG, "do handle new attach event");
        boolean isPonte = SASapNotificationCheckManager.getInstance().isSupport(MESSAGING_PROTOCOL_VER, PONTE_PROTOCOL_VER);
        sendDefaultSmsApplication();
        if (SAAccessoryConfig.isMultiSimDevice() && SAAccessoryConfig.getEnableSendMultiSimInfo() && isPonte) {
            sendMultiSimInfo();
        }
        sendData(new SAMessageNotiSyncModel.ResetMsgReq(true));
    }

    /**
     * Sends the default-app state only when isSecDevice() is true; not being SMS capable counts as
     * default.
     */
    private void sendDefaultSmsApplication() {
        boolean isDefaultSmsApplication = SAMessageDefaultChecker.getInstance(SAProvidersApp.getContext()).isDefaultSmsApp() || !SAMiniMsgUtils.isSmsCapable(mContext);
        boolean isSecDevice = SAAccessoryConfig.isSecDevice();
        Log.d(TAG, "isDefaultSmsApplication = " + isDefaultSmsApplication + " isSecDevice = " + isSecDevice);

        if (isSecDevice) {
            getInstance().sendData(new SAGearMessageSettingModel.defaultSmsApplicationResponse(isDefaultSmsApplication));
        }
    }

    /**
     * Multi-SIM info is an acknowledged model. sendData stores it in the pending queue, replacing
     * any older copy, and retries it.
     */
    private void sendMultiSimInfo() {
        boolean isSecDevice = SAAccessoryConfig.isSecDevice();
        Log.d(TAG, "sendMultiSimInfo, isSecDevice = " + isSecDevice);
        if (isSecDevice) {
            getInstance().sendData(new SAMessageNotiSyncModel.SendMultiSimInfo());
        }
    }

    /**
     * Acknowledges a send request's id. With read/delete acks enabled, the ack also names the
     * send_message action.
     */
    private void sendAck(long id) {
        Log.d(TAG, "Retry: sendAck sendID" + id);

        if (SAAccessoryConfig.getSupportReadDeleteACK()) {
            getInstance().sendData(new SAMessageNotiSyncModel.SmsSendAck(id, "send_message"));
        } else {
            getInstance().sendData(new SAMessageNotiSyncModel.SmsSendAck(id));
        }
    }

    /**
     * True when any SMS row already carries this send id, which makes parseJsonDataAndSend drop
     * the request. In every case the cursor is closed and the provider reference cleared.
     */
    private boolean checkDuplicateSendId(long sendId) {
        Cursor cursor = null;
        try {
            mSmsProvider = new SASmsProvider(mContext);
            cursor = mSmsProvider.query(SASmsProvider.PROJECTION, "send_id=" + sendId, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mSmsProvider = null;
        }
    }

    /**
     * Seeds the stored ids on attach for WC1 peers, when isSecDevice() is true and SMS read
     * permission is held. Each block runs once per flag: clearing dates on first attach, recording
     * the last sent ids, recording the last received ids, and setting the group SMS id while it is
     * still unset.
     */
    @RequiresApi(api = 19)
    private void initPrefMsgId() {
        if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
            Log.d(TAG, "initSentMsgId hasSMSReadPermission false");
        } else if(!SAAccessoryConfig.isSecDevice()) {
            Log.d(TAG, "initPrefMsgId not isSecDevice just return.");
            return;
        } else {
            SharedPreferences sPref = mContext.getApplicationContext().getSharedPreferences(ACCESSORY_PREFERENCES, Context.MODE_PRIVATE);
            // PREF_FIRST_ATTACH clears the date keys and itself, so this block acts only once.
            if (sPref.getBoolean(PREF_FIRST_ATTACH, false)) {
                // delete the sent Date
                SharedPreferences.Editor editor;
                editor = sPref.edit();
                editor.remove(PREF_SMS_DATE);
                editor.remove(PREF_MMS_DATE);
                editor.remove(PREF_CHAT_DATE);
                editor.remove(PREF_FT_DATE);
                editor.remove(PREF_FIRST_ATTACH);
                editor.commit();
            }

            if (!sPref.getBoolean(PREF_INSTALL_ATTACH, false)) {
                // set the sent id
                long msgId = 0;
                SharedPreferences.Editor editor;
                editor = sPref.edit();

                msgId = SAMsgDbHelper.getLastMessageId(mContext, Telephony.Sms.Sent.CONTENT_URI, null);
                // Ids are stored only when positive. An empty store keeps any older value, or the
                // getLong default of 0.
                if (msgId > 0) {
                    editor.putLong(PREF_SMS_ID, msgId);
                }
                msgId = SAMsgDbHelper.getLastMessageId(mContext, Telephony.Mms.Sent.CONTENT_URI, null);
                if (msgId > 0) {
                    editor.putLong(PREF_MMS_ID, msgId);
                }
                msgId = SAMsgDbHelper.getLastMessageId(mContext, Uri.parse("content://im/chat/"), "type = 2");
                if (msgId > 0) {
                    editor.putLong(PREF_CHAT_ID, msgId);
                }
                msgId = SAMsgDbHelper.getLastMessageId(mContext, Uri.parse("content://im/ft/"), "type = 2");
                if (msgId > 0) {
                    editor.putLong(PREF_FT_ID, msgId);
                }
                // The install time becomes now. getFirstLaunchDate and sendMesssageAfterReset read
                // it back as the start of syncing.
                editor.putLong(PREF_SMS_DATE, System.currentTimeMillis());
                editor.putBoolean(PREF_INSTALL_ATTACH, true);
                editor.commit();
            }

            if (SAAccessoryConfig.getEnableLastestReceivedMsg() && !sPref.getBoolean(PREF_INSTALL_ATTACH2, false)) {
                // set the lastly received msg id
                long msgId = 0;
                SharedPreferences.Editor editor;
                editor = sPref.edit();
                msgId = SAMsgDbHelper.getLastMessageId(mContext, Telephony.Sms.Inbox.CONTENT_URI, null);
                if (msgId > 0) {
                    editor.putLong(PREF_RECV_SMS_ID, msgId);
                }
                msgId = SAMsgDbHelper.getLastMessageId(mContext, Telephony.Mms.Inbox.CONTENT_URI, null);
                if (msgId > 0) {
                    editor.putLong(PREF_RECV_MMS_ID, msgId);
                }
                msgId = SAMsgDbHelper.getLastMessageId(mContext, Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "wap-push-messages"), null);
                if (msgId > 0) {
                    editor.putLong(PREF_RECV_WAP_ID, msgId);
                }
                msgId = SAMsgDbHelper.getLastMessageId(mContext, Telephony.Sms.Inbox.CONTENT_URI, null);
                if (msgId > 0) {
                    editor.putLong(PREF_RECV_CMAS_ID, msgId);
                }
                msgId = SAMsgDbHelper.getLastMessageId(mContext, Telephony.Sms.Inbox.CONTENT_URI, null);
                if (msgId > 0) {
                    editor.putLong(PREF_RECV_CB_ID, msgId);
                }
                // The received SMS DDM id is copied from the stored sent SMS id rather than
                // queried.
                msgId = sPref.getLong(PREF_SMS_ID, 0);
                if (msgId > 0) {
                    editor.putLong(PREF_RECV_SMS_DDM_ID, msgId);
                }
                msgId = SAMsgDbHelper.getLastMessageId(mContext, Uri.parse("content://im/chat/"), "type = 1");
                if (msgId > 0) {
                    editor.putLong(PREF_RECV_CHAT_ID, msgId);
                }
                msgId = SAMsgDbHelper.getLastMessageId(mContext, Uri.parse("content://im/ft/"), "type = 1");
                if (msgId > 0) {
                    editor.putLong(PREF_RECV_FT_ID, msgId);
                }
                editor.putBoolean(PREF_INSTALL_ATTACH2, true);
                editor.commit();
            }

            // A default of -1 marks the group SMS id as never set. Unlike the other ids, it is
            // stored whatever the query returns.
            long groupMsgId = sPref.getLong(PREF_GROUP_SMS_ID, -1);
            if (groupMsgId < 0) {
                SharedPreferences.Editor editor;
                editor = sPref.edit();
                groupMsgId = SAMsgDbHelper.getLastMessageId(mContext, Telephony.Sms.Sent.CONTENT_URI, null);
                editor.putLong(PREF_GROUP_SMS_ID, groupMsgId);
                editor.commit();
            }

            Log.d(TAG, "install time = " + sPref.getLong(PREF_SMS_DATE, 0));
        }
    }

    /**
     * Overwrites PREF_SMS_DATE, the date used as the initial sync time and as the lower bound for
     * messages gathered after a reset.
     */
    public static void updatePrefDate(Context context, long date) {
        Log.d(TAG, "update install time = " + date);
        SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(ACCESSORY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sPref.edit();
        editor.putLong(PREF_SMS_DATE, date);
        editor.commit();
    }

    /**
     * Returns PREF_SMS_DATE, or 0 when it was never written.
     */
    private long getFirstLaunchDate() {
        SharedPreferences sPref = mContext.getApplicationContext().getSharedPreferences(ACCESSORY_PREFERENCES, Context.MODE_PRIVATE);
        long launchTime = sPref.getLong(PREF_SMS_DATE, 0);
        Log.d(TAG, "first launch date = " + launchTime);

        return launchTime;
    }

    /**
     * Lowers each stored id that is higher than the current last id in its store; for example, a
     * stored sent SMS id of 120 with a last row of 95 becomes 95. Ids are never raised here. Runs
     * at the end of the normal attach path, when isSecDevice() is true and SMS read permission is
     * held.
     */
    @RequiresApi(api = 19)
    public void updatePrefMsgId(Context context) {
        if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
            Log.d(TAG, "initSentMsgId hasSMSReadPermission false");
        } else if (!SAAccessoryConfig.isSecDevice()) {
            Log.d(TAG, "initPrefMsgId not isSecDevice just return.");
            return;
        } else {
            SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(ACCESSORY_PREFERENCES, Context.MODE_PRIVATE);
            long oldId = 0;
            long currentId = 0;

            SharedPreferences.Editor editor;
            editor = sPref.edit();
            oldId = sPref.getLong(PREF_SMS_ID, 0);
            currentId = SAMsgDbHelper.getLastMessageId(context, Telephony.Sms.Sent.CONTENT_URI, null);
            if (oldId > currentId) {
                Log.d(TAG, "update sentSMS id old : " + oldId + " currentId : " + currentId);
                editor.putLong(PREF_SMS_ID, currentId);
                // The group SMS id follows the sent SMS id down.
                editor.putLong(PREF_GROUP_SMS_ID, currentId);
            }

            if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
                // The DDM received id is compared with the last sent SMS id just read, the same
                // source initPrefMsgId seeded it from.
                oldId = sPref.getLong(PREF_RECV_SMS_DDM_ID, 0);
                if (oldId > currentId) {
                    Log.d(TAG, "update recv_sms_ddm_id old : " + oldId + " currentId : " + currentId);
                    editor.putLong(PREF_RECV_SMS_DDM_ID, currentId);
                }
            }

            oldId = sPref.getLong(PREF_MMS_ID, 0);
            currentId = SAMsgDbHelper.getLastMessageId(context, Telephony.Mms.Sent.CONTENT_URI, null);
            if (oldId > currentId) {
                Log.d(TAG, "update sentMMS id old : " + oldId + " currentId : " + currentId);
                editor.putLong(PREF_MMS_ID, currentId);
            }
            oldId = sPref.getLong(PREF_CHAT_ID, 0);
            currentId = SAMsgDbHelper.getLastMessageId(context, Uri.parse("content://im/chat/"), "type = 2");
            if (oldId > currentId) {
                Log.d(TAG, "update sentChat id old : " + oldId + " currentId : " + currentId);
                editor.putLong(PREF_CHAT_ID, currentId);
            }
            oldId = sPref.getLong(PREF_FT_ID, 0);
            currentId = SAMsgDbHelper.getLastMessageId(context, Uri.parse("content://im/ft/"), "type = 2");
            if (oldId > currentId) {
                Log.d(TAG, "update sentFT id old : " + oldId + " currentId : " + currentId);
                editor.putLong(PREF_FT_ID, currentId);
            }

            if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
                // set the lastly received msg id
                oldId = sPref.getLong(PREF_RECV_SMS_ID, 0);
                currentId = SAMsgDbHelper.getLastMessageId(context, Telephony.Sms.Inbox.CONTENT_URI, null);
                if (oldId > currentId) {
                    Log.d(TAG, "update receivedSms id old : " + oldId + " currentId : " + currentId);
                    editor.putLong(PREF_RECV_SMS_ID, currentId);
                }
                oldId = sPref.getLong(PREF_RECV_MMS_ID, 0);
                currentId = SAMsgDbHelper.getLastMessageId(context, Telephony.Mms.Inbox.CONTENT_URI, null);
                if (oldId > currentId) {
                    Log.d(TAG, "update receivedMms id old : " + oldId + " currentId : " + currentId);
                    editor.putLong(PREF_RECV_MMS_ID, currentId);
                }
                oldId = sPref.getLong(PREF_RECV_WAP_ID, 0);
                currentId = SAMsgDbHelper.getLastMessageId(mContext, Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "wap-push-messages"), null);
                if (oldId > currentId) {
                    Log.d(TAG, "update receivedWap id old : " + oldId + " currentId : " + currentId);
                    editor.putLong(PREF_RECV_WAP_ID, currentId);
                }
                oldId = sPref.getLong(PREF_RECV_CMAS_ID, 0);
                currentId = SAMsgDbHelper.getLastMessageId(mContext, Telephony.Sms.Inbox.CONTENT_URI, null);
                if (oldId > currentId) {
                    Log.d(TAG, "update receivedCMAS id old : " + oldId + " currentId : " + currentId);
                    editor.putLong(PREF_RECV_CMAS_ID, currentId);
                }
                oldId = sPref.getLong(PREF_RECV_CB_ID, 0);
                currentId = SAMsgDbHelper.getLastMessageId(mContext, Telephony.Sms.Inbox.CONTENT_URI, null);
                if (oldId > currentId) {
                    Log.d(TAG, "update receivedCb id old : " + oldId + " currentId : " + currentId);
                    editor.putLong(PREF_RECV_CB_ID, currentId);
                }
                oldId = sPref.getLong(PREF_RECV_CHAT_ID, 0);
                currentId = SAMsgDbHelper.getLastMessageId(context, Uri.parse("content://im/chat/"), "type = 1");
                if (oldId > currentId) {
                    Log.d(TAG, "update receivedChat id old : " + oldId + " currentId : " + currentId);
                    editor.putLong(PREF_RECV_CHAT_ID, currentId);
                }
                oldId = sPref.getLong(PREF_RECV_FT_ID, 0);
                currentId = SAMsgDbHelper.getLastMessageId(context, Uri.parse("content://im/ft/"), "type = 1");
                if (oldId > currentId) {
                    Log.d(TAG, "update receivedFT id old : " + oldId + " currentId : " + currentId);
                    editor.putLong(PREF_RECV_FT_ID, currentId);
                }
            }
            // All changes are written in one commit at the end.
            editor.commit();
        }
    }

    /**
     * Writes one retry row (data, send_id, retry_count, action) to the pending queue table. The
     * in-memory map is filled later, when the table is drained.
     */
    private synchronized void insertToPendingQueue(RetryDetails retry) {
        Log.v(TAG, "insertToPendingQueue()");
        ContentValues values = new ContentValues();

        values.put("data", retry.getJsonString());
        values.put("send_id", retry.getSendId());
        values.put("retry_count", retry.getRetryCount());
        values.put("action", retry.getModelAction());

        // To make insert the lastest setting value, it deletes alredy inserted setting value in the queue.
        if ("send_multisim_info".equals(retry.getModelAction())) {
            deleteFromPendingRetryItemAndPendingQueueTable(retry.getModelAction());
        }
        mContext.getContentResolver().insert(SAPendingQueueProvider.CONTENT_URI, values);
    }

    /**
     * Rebuilds a RetryDetails for each table row, carrying the row's remaining retry count.
     * Columns are read by position (1 data, 2 send_id, 3 retry_count, 5 action), so they must
     * match SAPendingQueueProvider.PROJECTION. Any exception ends the read and returns what was
     * collected so far, possibly nothing.
     */
    public synchronized ArrayList<RetryDetails> fillFromPendingQueueTable() {
        Log.v(TAG, "fillFromPendingQueueTable()");
        String data;
        long send_id;
        int retry_count;
        String action;
        Cursor cursor = null;
        ArrayList<RetryDetails> pendindItems = new ArrayList<RetryDetails>();
        try {
            cursor = mContext.getContentResolver().query(SAPendingQueueProvider.CONTENT_URI, SAPendingQueueProvider.PROJECTION, null, null, null);
            if (null != cursor && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {
                    do {
                        data = cursor.getString(1);
                        if (SAAccessoryConfig.isEngBuild())
                            Log.v(TAG, "fillFromPendingQueueTable data : " + data);
                        else
                            Log.v(TAG, "fillFromPendingQueueTable data");
                        send_id = cursor.getLong(2);
                        retry_count = cursor.getInt(3);
                        action = cursor.getString(5);
                        RetryDetails retryItem = new RetryDetails(mContext, this, data, send_id, action, retry_count);
                        pendindItems.add(retryItem);
                    } while (cursor.moveToNext() && (cursor.getPosition() < cursor.getCount()));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "fillFromPendingQueueTable exception  : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pendindItems;
    }

    /**
     * Removes every row with the given action, whatever its send id.
     */
    private synchronized void deleteFromPendingQueueTable(String action) {
        int affectCount = mContext.getContentResolver().delete(SAPendingQueueProvider.CONTENT_URI,
                "action=?",
                new String[] { String.valueOf(action) });
        Log.d(TAG, "delete Pending Queue action = " + action + ", affectCount = " + affectCount);
        if (affectCount <= 0) {
            Log.d(TAG, "do not have action (" + action + ") item in the PendingQueueTable, deleteFromPendingQueueTable failed");
        }
    }

    /**
     * Removes the one item identified by send id and action. The id is concatenated into the
     * clause as a number, and the action is a bound argument.
     */
    private synchronized void deleteFromPendingQueueTable(long id, String action) {
        Log.d(TAG, "delete SCS Pending Queue id = " + id + " action = " + action);
        int check = mContext.getContentResolver().delete(SAPendingQueueProvider.CONTENT_URI,
                "send_id=" + id + " AND action=?",
                new String[] { String.valueOf(action) });
        if (check <= 0) {
            Log.d(TAG, "deleteFromPendingQueueTable failed");
        }
    }

    /**
     * Stores the remaining count for the row, so a reread of the table resumes with it.
     */
    private synchronized void updateRetryCountForPendingQueue(long id, int count, String action) {
        Log.d(TAG, "update SCS retry count id = " + id + " count = " + count + " action = " + action);

        ContentValues values = new ContentValues();
        values.put("retry_count", count);

        int check = mContext.getContentResolver().update(SAPendingQueueProvider.CONTENT_URI, values,
                "send_id=" + id + " AND action=?",
                new String[] { String.valueOf(action) });
        if (check <= 0) {
            Log.d(TAG, "update fail");
        }
    }

    /**
     * One acknowledged message: its JSON, send id, action, remaining sends and the time of its
     * next alarm. It sends through the owning manager, which also persists its count.
     */
    public static class RetryDetails {
        /**
         * Base time for the next alarm, in epoch milliseconds. It starts at creation time and
         * grows by the wait time on every send.
         */
        long mRetryAt;
        int mRetryCount;
        long mSendId;
        String mJsonString = null;
        String mModelAction = null;
        Context context;
        SASapServiceManager mServiceManager;

        public RetryDetails(Context ctx, SASapServiceManager manager, String jsonString, long send_id, String action) {
            mRetryAt = System.currentTimeMillis();
            mRetryCount = RETRY_SENDING_CHANCES;
            mServiceManager = manager;
            context = ctx;
            mJsonString = jsonString;
            mSendId = send_id;
            mModelAction = action;
        }

        /**
         * Restores an item from the table with the count it had left.
         */
        public RetryDetails(Context ctx, SASapServiceManager manager, String jsonString, long send_id, String action, int count) {
            this(ctx, manager, jsonString, send_id, action);
            mRetryCount = count;
        }

        /**
         * First send of a newly tracked item. It goes through takeAlarmWork so it is counted like
         * the resends, schedules the first alarm 40 s past the base time and uses up one chance.
         * With no manager, nothing is sent or scheduled.
         */
        public void sendMessage() {
            if (SAAccessoryConfig.isEngBuild())
                Log.v(TAG, "send retry first Send JSON : " + getJsonString());
            else
                Log.v(TAG, "send retry first Send action : " + getModelAction() + ", sendId : " + getSendId());
            if (mServiceManager == null) {
                Log.e(TAG, "sendMessage(), mServiceManager is null so return");
                return;
            }
            Log.v(TAG, "RetryDetails.sendMessage(): takeAlarmWork for send");
            mServiceManager.takeAlarmWork(new Runnable() {
                @Override
                public void run() {
                    if (mServiceManager.getSapService() != null) {
                        mServiceManager.getSapService().sendMessageToProvider(getJsonString());
                    }
                    setTimerToRetryAt(getTimerToRetryAt() + ACKNOLEDGEMENT_WAIT_TIME);
                    startAlarmService();
                    setRetryCount(getRetryCount() - 1);
                    mServiceManager.updateRetryCountForPendingQueue(getSendId(), getRetryCount(), getModelAction());
                }
            });
        }

        /**
         * Schedules a one-shot RTC alarm at mRetryAt that broadcasts RETRY_ALARM_ACTION with this
         * item's send id and action; the send id, cast to int, is the request code. RTC alarms do
         * not wake a sleeping device, so the alarm is delivered once the device wakes.
         */
        public void startAlarmService() {
            Log.d(TAG, "startAlarmService");

            Intent intent = new Intent(RETRY_ALARM_ACTION);
            intent.putExtra(RETRY_ITEM_SEND_ID, mSendId);
            intent.putExtra(RETRY_ITEM_ACTION, mModelAction);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)mSendId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.set(AlarmManager.RTC, mRetryAt, pendingIntent);
        }

        /**
         * Rebuilds the same PendingIntent (same action and request code), so AlarmManager.cancel
         * removes the alarm set by startAlarmService.
         */
        public void cancelAlarm() {
            Log.d(TAG, "clear alarm for " + mSendId + " " + mModelAction);
            Intent intent = new Intent(RETRY_ALARM_ACTION);
            intent.putExtra(RETRY_ITEM_SEND_ID, mSendId);
            intent.putExtra(RETRY_ITEM_ACTION, mModelAction);
            PendingIntent pi = PendingIntent.getBroadcast(context, (int)mSendId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        }

        public String getJsonString() {
            return mJsonString;
        }
        public long getTimerToRetryAt() {
            return mRetryAt;
        }
        public int getRetryCount() {
            return mRetryCount;
        }
        public String getModelAction() {
            return mModelAction;
        }
        public void setTimerToRetryAt(long timer) {
            mRetryAt = timer;
        }
        public void setRetryCount(int retry_count) {
            mRetryCount = retry_count;
        }
        public long getSendId() {
            return mSendId;
        }
    }

    /**
     * Parses a file transfer request and passes its path, name and message id to sendFiles.
     */
    public void processFileTransfer(String jsonString) {
        Log.v(TAG, "processFileTransfer");

        SAMessageNotiSyncModel.FileTransferRequest request = new SAMessageNotiSyncModel.FileTransferRequest();
        try {
            request.fromJSON(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLiteException se) {
            se.printStackTrace();
        }

        long id = request.getMsgId();
        String Path = request.getFilePath();
        String name = request.getFileName();

        Log.d(TAG, "msgid and Path is " + id + " " + Path);
        Log.d(TAG, "file name = " + name);
        sendFiles(Path, name, id);
    }

    /**
     * Starts SAFTService with the file's path, name and message id when the agent is connected.
     * Otherwise it starts a bind and returns false; the transfer is not queued.
     */
    public boolean sendFiles(String Path, String name, long msgId) {

        Log.v(TAG, "sendFiles");
        boolean isConnected = false;

        if ( (mSAPConnService == null) || ((mSAPConnService != null) && !mSAPConnService.isAlreadyConnected())) {
            Log.d(TAG, "sendMessageReq mSAPConnService is null or is not connected. Do binding service..");
            doBindServiceToAccessoryService();
        } else {
            isConnected = true;

            Intent intentToService = new Intent(mContext, SAFTService.class);
            intentToService.putExtra(SAFTService.INTENT_EXTRA_PATH, Path);
            intentToService.putExtra(SAFTService.INTENT_EXTRA_NAME, name);
            intentToService.putExtra(SAFTService.INTENT_EXTRA_MSG_ID, msgId);
            ServiceHelper.startService(mContext, intentToService);
        }
        return isConnected;
    }

    /**
     * Callers need a delivered agent, because mSAPConnService is dereferenced without a null
     * check.
     */
    public SAPeerAgent getPeerAgentFromService() {

        Log.v(TAG, "getPeerAgentFromService()");
        return mSAPConnService.getPeerAgent();
    }

    public SAAgentV2 getSAAgent() {
        Log.v(TAG, "getSAAgent()");
        return mSAPConnService;
    }

    /**
     * Removes every table row and every tracked item with the given action. The iterator's remove
     * lets the map shrink during the walk.
     */
    private synchronized void deleteFromPendingRetryItemAndPendingQueueTable(String action) {
        Log.d(TAG, "mPendingRetryItems.size = " + mPendingRetryItems.size());
        deleteFromPendingQueueTable(action);

        if (mPendingRetryItems.size() > 0) {
            synchronized (mPendingRetryItems) {
                Iterator<Long> keys = mPendingRetryItems.keySet().iterator();
                while (keys.hasNext()) {
                    long key = keys.next().longValue();
                    RetryDetails item = mPendingRetryItems.get(key);
                    if (action.equals(item.getModelAction())) {
                        keys.remove();
                    }
                }
            }
        }
    }

    public SAMessageProviderImpl getSapService(){
        return mSAPConnService;
    }
    /**
     * Replies to a group chat recipient request with addresses from SAAddressCache for the thread.
     * An uncached thread gets an empty number list, with chat marked unavailable.
     */
    private void getAddressFromThreadId(String jsonString) {
        Log.d(TAG, "getAddressFromThreadId");
        long threadId = 0;
        SAMessageNotiSyncModel.SyncGroupChatInfo msg = new SAMessageNotiSyncModel.SyncGroupChatInfo();
        try {
            msg.fromJSON(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLiteException se) {
            se.printStackTrace();
        }
        threadId = msg.getThreadId();
        List<String> addresses = SAAddressCache.get(threadId);
        if (addresses == null) {
            msg.setNumberList();
            msg.setChatAvailable(false);
        } else {
            msg.setNumberList(convertAddressesToNumberList(addresses));
            msg.setChatAvailable(isGroupChat(mContext, threadId));
        }
        msg.setThreadId(threadId);
        getInstance().sendData(msg);
    }

    /**
     * Wraps each address as a PhoneNumberList entry of type "number", keeping their order.
     */
    public static List<SAMessageNotiSyncModel.PhoneNumberList> convertAddressesToNumberList(List<String> addresses) {
        List<SAMessageNotiSyncModel.PhoneNumberList> list = new ArrayList<SAMessageNotiSyncModel.PhoneNumberList>();
        for (String address : addresses) {
            list.add(new SAMessageNotiSyncModel.PhoneNumberList(address, "number"));
        }
        return list;
    }

    /**
     * Reads im_type for the thread from the im-info-by-thread provider. True only for GROUPCHAT
     * (3); a closed group chat, any other type or no row gives false.
     */
    public static boolean isGroupChat(Context context, long threadId) {
        Cursor c = null;
        boolean isGroupChat = false;
        int threadType = 0;

        Uri threadsUri = URI_IM_THREAD_INFO_BY_THREAD_ID;
        Uri.Builder builder = threadsUri.buildUpon();
        builder.appendQueryParameter(NORMAL_THREAD_ID, Long.toString(threadId));
        threadsUri = builder.build();
        try {
            c = context.getContentResolver().query(threadsUri, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    threadType  = c.getInt(c.getColumnIndex("im_type"));
                    if (threadType == GROUPCHAT) {
                        isGroupChat = true;
                    } else if (threadType == CLOSED_GROUPCHAT) {
                        isGroupChat = false;
                    }
                    Log.d(TAG, "isGroupChat() normal_thread_id = " + threadId + ", getEnableFreeMessage = " +
                            SAAccessoryConfig.getEnableFreeMessage(context) + ", threadType = " + threadType + ", isGroupChat = " + isGroupChat);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
        return isGroupChat;
    }

    /**
     * Stores messages written on the peer. The store request's send id is acknowledged first. For
     * the sms type, each item is stored and the peer's message id is paired with the new phone id.
     * The result list, empty for other types, goes back as an acknowledged
     * RespondStoreMessageItem, followed by a store notification for the last stored id (-1 when
     * nothing was stored).
     */
    private void storeGearItemMessage(String jsonString) {
        Log.v(TAG, "storeGearItemMessage");
        long storeMsgId = -1L;
        List<SAMessageStoreItemModel.ResultRespondList> resultList = new ArrayList<SAMessageStoreItemModel.ResultRespondList>();

        if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
            Log.d(TAG, "storeGearItemMessage hasSMSReadPermission false");
            return;
        }

        SAMessageStoreItemModel.StoreMessageItemModel storeMsg = new SAMessageStoreItemModel.StoreMessageItemModel();
        try {
            storeMsg.fromJSON(jsonString);
            String jsonStore = storeMsg.toJSON().toString();
            Log.v(TAG, "storeGearItemMessage storeMsg = " + jsonStore);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SAMessageStoreItemModel.NotiStoreMessageItemAck ack = new SAMessageStoreItemModel.NotiStoreMessageItemAck(storeMsg.getStoreItemSendId());
        sendData(ack);

        String msgType = storeMsg.getStoreItemMsgType();
        Log.v(TAG, "storeGearItemMessage msgType = " + msgType);
        if (msgType.equalsIgnoreCase("sms")) {
            List<SAMessageStoreItemModel.StoreMessageItemList> itemList = new ArrayList<SAMessageStoreItemModel.StoreMessageItemList>();
            itemList = storeMsg.getStoreGearItemList();
            if (itemList.size() > 0) {
                try {
                    String jsonitemList = itemList.get(0).toJSON().toString();
                    Log.v(TAG, "storeGearItemMessage itemList = " + jsonitemList + "itemListSize = " + itemList.size());
                } catch (JSONException e) {
                    Log.v(TAG, "storeGearItemMessage itemList toJSON error");
                }
            }
            if (itemList.size() > 0) {
                for(int i = 0; i < itemList.size(); i++) {
                    SAMessageStoreItemModel.StoreMessageItemList item = itemList.get(i);
                    storeMsgId = SAStoreMessageToPhone.StoreSmsMessage(mContext, item);
                    SAMessageStoreItemModel.ResultRespondList result = new SAMessageStoreItemModel.ResultRespondList(item.getGearMsgId(), storeMsgId, "sms");
                    try {
                        String jsonResult = result.toJSON().toString();
                        Log.v(TAG, "storeGearItemMessage ResultRespondList = " + jsonResult);
                    } catch (JSONException e) {
                        Log.v(TAG, "storeGearItemMessage ResultRespondList toJSON error");
                    }
                    resultList.add(result);
                }
            }
        }
        SAMessageStoreItemModel.RespondStoreMessageItem respond = new SAMessageStoreItemModel.RespondStoreMessageItem();
        respond.setResultStoreMessageItemList(resultList);

        try {
            String jsonRespond = respond.toJSON().toString();
            Log.v(TAG, "storeGearItemMessage RespondStoreMessageItem = " + jsonRespond);
        } catch (JSONException e) {
            Log.v(TAG, "storeGearItemMessage RespondStoreMessageItem toJSON error");
        }
        sendData(respond);
        SAStoreMessageToPhone.sendStoreMessageNotification(mContext, "sms", storeMsgId);
    }

    /**
     * When connected, recreates the file transfer channel and requests the agent again, so the
     * callback registers this listener once more. It records the transfer type on the agent and
     * answers with NotificationFileTransferReady. When not bound, only a bind starts and the
     * request is not kept.
     */
    private void getNotificationFileTransfer(String jsonString) {
        String fileTransferType = null;

        if (!isConnectedServiceAndConsumer()) {
            Log.d(TAG, "getNotificationFileTransfer mSAPConnService is null or is not connected. Do binding service..");
            doBindServiceToAccessoryService();
        } else if ( SASapStatusManager.getCurrentState() == SASapStatusManager.STATE_CONNECTED) {
            if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
                Log.d(TAG, "getNotificationFileTransfer for save mms hasSMSReadPermission false");
                return;
            }
            mSAPConnService.recreateFileTransfer();
            SAAgentV2.requestAgent(mContext, SAMessageProviderImpl.class.getName(), mAgentCallback);

            SAFileTransferModel.NotificationFileTransfer notify = new SAFileTransferModel.NotificationFileTransfer();
            try {
                notify.fromJSON(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fileTransferType = notify.getType();
            mSAPConnService.setMessageProviderFtType(fileTransferType);

            SAFileTransferModel.NotificationFileTransferReady ready = new SAFileTransferModel.NotificationFileTransferReady(notify.getType(), notify.getMsgId());
            try {
                String jsonready = ready.toJSON().toString();
                Log.v(TAG, "NotificationFileTransferReady = " + jsonready);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendData(ready);
        }
    }

    /**
     * Applies the peer's channel states: stores the MDEC support value and sets the BT and SCS
     * channel flags. When connected, it starts the telephony service with
     * ACTION_CHANGE_MMSI_CHANNEL if sync has just become allowed or MDEC support was just decided.
     */
    private void parseMssiChannelInformation(String jsonString) {
        int mssiStatus = SASyncStateManager.MssiChannel.getMssiStatus();
        // Stays "NONE" when parsing fails before the value is read, and that default is still
        // stored.
        String mdecSupported = "NONE";
        String oldMdecSupport = SASyncStateManager.getMdecSupported();
        ArrayList<SAGearMessageSettingModel.MssiChannel> channelList = new ArrayList<SAGearMessageSettingModel.MssiChannel>();
        SAGearMessageSettingModel.MssiChannelList requestMssi = new SAGearMessageSettingModel.MssiChannelList();
        try {
            requestMssi.fromJSON(jsonString);
            channelList = requestMssi.getChannelList();
            mdecSupported = requestMssi.getMdecSupported();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SASyncStateManager.setMdecSupported(mdecSupported);
        Log.d(TAG, "oldMdecSupport = " + oldMdecSupport + " mdecSupported = " + mdecSupported);

        // Channel names other than BT and SCS are ignored.
        for (SAGearMessageSettingModel.MssiChannel channel : channelList) {

            if("BT".equals(channel.getChannelName())) {
                boolean btConnection = channel.getConnection();
                Log.d(TAG, "MSSI btConnection = " + btConnection);
                SASyncStateManager.MssiChannel.setBtChannelEnabled(btConnection);

            } else if ("SCS".equals(channel.getChannelName())) {
                boolean scsConnection = channel.getConnection();
                Log.d(TAG, "MSSI scsConnection = " + scsConnection);
                SASyncStateManager.MssiChannel.setScsChannelEnabled(scsConnection);
            }
        }
        int currentMssiState = SASyncStateManager.MssiChannel.getMssiStatus();
        Log.d(TAG, "old status = " + mssiStatus + " new status = " + currentMssiState);

        if (!isConnectedServiceAndConsumer()) {
            Log.d(TAG, "parseMssiChannelInformation mSAPConnService is null or is not connected. Do binding service..");
            doBindServiceToAccessoryService();
        } else if ( SASapStatusManager.getCurrentState() == SASapStatusManager.STATE_CONNECTED) {
            boolean isRequestedSync = false;
            // Resync cases: the status moved from MSSI_DISABLESYNC to MSSI_ENABLESYNC or
            // MSSI_NONE, or MDEC support moved from NOT_DECIDED to SUPPORTED or NOT_SUPPORTED.
            if (((currentMssiState == SASyncStateManager.MssiChannel.MSSI_ENABLESYNC) || (currentMssiState == SASyncStateManager.MssiChannel.MSSI_NONE)) &&
                    mssiStatus == SASyncStateManager.MssiChannel.MSSI_DISABLESYNC) {
                isRequestedSync = true;
            } else if ("NOT_DECIDED".equals(oldMdecSupport) && ("SUPPORTED".equals(mdecSupported) || "NOT_SUPPORTED".equals(mdecSupported))) {
                isRequestedSync = true;
            }
            if (isRequestedSync) {
                Intent channelChangeIntent = new Intent(ACTION_CHANGE_MMSI_CHANNEL);
                channelChangeIntent.setClass(mContext, SATelephonyChangedService.class);
                SATelephonyChangedServiceHandler.beginStartingService(mContext, channelChangeIntent);
            }
        }
    }

    /**
     * Answers the peer with the phone's current group MMS preference.
     */
    private void sendGroupMessageEnable() {
        boolean enableGroupMMS = SAMessagePreference.getGroupMMSStatus(mContext);
        Log.d(TAG, "sendGroupMessageEnable : enable :  " + enableGroupMMS);
        sendData(new SAGearMessageSettingModel.ResponseGroupMmsEnable(enableGroupMMS));
    }

    /**
     * Deletes messages the peer reports as deleted, in both the accessory event table and the
     * telephony stores. It acknowledges first when read/delete acks are enabled.
     */
    private void parseJsonDataAndDeleteMsg(String jsonString) {
        SAMessageNotiSyncModel.DeletedMessageListInd msgData = new SAMessageNotiSyncModel.DeletedMessageListInd();
        try {
            msgData.fromJSON(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (SAAccessoryConfig.getSupportReadDeleteACK()) {
            long sendId = msgData.getSendId();
            String action = msgData.getAction();
            sendData(new SAMessageNotiSyncModel.NotiReceiveAck(sendId, action));
        }

        int listCnt = msgData.getDeletedListCnt();
        Log.d(TAG, "deletedList cnt : " + listCnt);

        // listCnt is only the count field from the message; the loop itself walks the actual list
        // length.
        if (listCnt > 0) {
            ArrayList<SAMessageNotiSyncModel.DeletedList> deletedList = msgData.getDeleteMessageList();

            for (int i = 0, length = deletedList.size(); i < length; i++) {
                SAMessageNotiSyncModel.DeletedList item = deletedList.get(i);
                String application = item.getApplication();
                long[] itemIds = item.getDeletedItemId();

                if (itemIds == null || itemIds.length == 0) {
                    Log.d(TAG, "empty itemIds");
                    continue;
                }

                // An application name matching none of the nine SAEventType names falls back to
                // type 0.
                int msgType = 0;
                for (int j = 0; j < 9; j++) {
                    if (SAEventType.NAME[j].equalsIgnoreCase(application)) {
                        msgType = j;
                        break;
                    }
                }

                List<Long> msgIdList = new ArrayList<>();
                for (int j = 0; j < itemIds.length; j++) {
                    msgIdList.add(itemIds[j]);
                }

                int deletedCnt = SAAccessoryDbHelper.deleteEventByMsgIdList(mContext, msgType, msgIdList);
                Log.d(TAG, "Deleted ACC Msg msgType : " + application + " , deletedCnt : " + deletedCnt);

                deletedCnt = SATelephonyDbUtils.deleteMessage(mContext, msgType, itemIds);
                Log.d(TAG, "Deleted TP Msg msgType : " + application + " , deletedCnt : " + deletedCnt);
            }
        }
    }

    /**
     * Clears all local sync state: the messageProvider sms, mms and im tables, the accessory
     * events and the pending retry table. Then, when isSecDevice() is true, it rebuilds the stored
     * ids from the newest 300 messages since the first launch date and restarts syncing unless
     * sync is blocked under MDEC. attach selects ACTION_ATTACHED; otherwise the SCREEN_OFF action
     * is used.
     */
    private void sendMesssageAfterReset(boolean attach) {
        Log.d(TAG, "sendMesssageAfterReset");

        Uri uri;
        uri = Uri.parse("content://messageProvider.GearP/sms");
        mContext.getContentResolver().delete(uri, null, null);

        uri = Uri.parse("content://messageProvider.GearP/mms");
        mContext.getContentResolver().delete(uri, null, null);

        uri = Uri.parse("content://messageProvider.GearP/im");
        mContext.getContentResolver().delete(uri, null, null);
        SAAccessoryDbHelper.deleteAllEvents(mContext);
        mContext.getContentResolver().delete(SAPendingQueueProvider.CONTENT_URI, null, null);

        if (!SAAccessoryConfig.isSecDevice()) {
            Log.d(TAG, "non sec device, sendMesssageAfterReset return..");
            return;
        }

        long date = getFirstLaunchDate();
        ArrayList<MessageSet> allMsgList = new ArrayList<MessageSet>();

        for(int type = 0; type < 9; type++) {
            long initSyncTime = date;
            // type 0 is queried with the date in seconds
            if (type == 0) {
                // Example: a first launch date of 5,000 ms is passed as 5 for type 0.
                initSyncTime = date / 1000;
            }
            ArrayList<MessageSet> msgs = SAMsgDbHelper.getAllLatestMsg(mContext, type, initSyncTime);
            if (msgs != null) {
                allMsgList.addAll(msgs);
            }
        }
        // Newest first, so the first 300 entries are the most recent messages across all types.
        Collections.sort(allMsgList, new MessageSetDescComparator());

        int maxMessageCount = 300;
        int sendCount = maxMessageCount > allMsgList.size() ? allMsgList.size() : maxMessageCount;
        HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();

        for (int i = 0; i < sendCount; i++) {
            MessageSet msgSet = allMsgList.get(i);
            int msgType = msgSet.mMsgType;
            int itemId = msgSet.mItemId;
            // Later entries overwrite earlier ones, so each type keeps the id of its oldest
            // message within the 300. Example: type 1 ids 50, 40 and 30 in that order leave 30,
            // which is later stored as 29.
            idMap.put(msgType, itemId);

            Log.d(TAG, "msgType : " + msgType + ", itemId : " + itemId);
        }

        // Types missing from the map are filled by getMsgIdUpdatePref from the database's last id.
        updatePrefMsgId(mContext, idMap);

        if (!SASyncStateManager.getBlockSyncUnderMdec()) {
            Intent intent = new Intent();

            if (attach) {
                intent.setAction("com.samsung.accessory.saproviders.samessage.ACTION_ATTACHED");
            } else {
                intent.setAction("com.samsung.accessory.saproviders.SCREEN_OFF");
            }

            intent.setClass(SAProvidersApp.getContext(), SATelephonyChangedService.class);
            SATelephonyChangedServiceHandler.beginStartingService(SAProvidersApp.getContext(), intent);
        }

        SAAddressCache.init(true);
    }

    /**
     * Orders by date, newest first; Long.compare avoids the overflow that subtracting two long
     * dates could cause.
     */
    public static class MessageSetDescComparator implements Comparator<MessageSet> {
        @Override
        @RequiresApi(api = 19)
        public int compare(MessageSet obj1, MessageSet obj2) {
            return Long.compare(obj2.mDate, obj1.mDate);
        }
    }

    /**
     * One message found by getAllLatestMsg: its event type index, item id and date.
     */
    public static class MessageSet {
        public int mMsgType;
        public int mItemId;
        public long mDate;
    }

    /**
     * Type 5, and any type missing from the map, takes the store's last id from SAEventType.URI.
     * Otherwise the mapped item id minus one is used; for example, a mapped 30 gives 29.
     */
    private long getMsgIdUpdatePref(Context context, int msgType, HashMap<Integer, Integer> idList) {
        long msgId;
        // type 5, or a type without a stored item id, is read from the db
        if (msgType == 5 || !idList.containsKey(msgType)) {
            msgId = SAMsgDbHelper.getLastMessageId(context, SAEventType.URI[msgType], null);
        } else {
            //itemID is not last, it's last + 1
            msgId = idList.get(msgType) - 1;
        }

        Log.d(TAG, "updatePref msgType: " + msgType + ", id : " + msgId);

        return msgId;
    }

    /**
     * Rewrites the stored ids from a reset's map. Type 0 sets the MMS ids, type 1 the SMS and
     * group SMS ids, and type 5 the received DDM id. Types 2, 3 and 4 set the WAP, CMAS and CB ids
     * when received ids are enabled, type 7 sets the chat ids and type 8 the FT ids. Unlike the
     * other updatePrefMsgId, values may go up or down. A null map changes nothing.
     */
    public void updatePrefMsgId(Context context, HashMap<Integer, Integer> idList) {
        if (idList == null) {
            Log.d(TAG, "updatePrefMsgId idList is null");
            return;
        }

        SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(ACCESSORY_PREFERENCES, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor;
        editor = sPref.edit();
        long id = getMsgIdUpdatePref(context, 0, idList);
        Log.d(TAG, "updatePref mms id : " + id);
        editor.putLong(PREF_MMS_ID, id);

        if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
            editor.putLong(PREF_RECV_MMS_ID, id);
        }

        id = getMsgIdUpdatePref(context, 1, idList);
        Log.d(TAG, "updatePref sms id : " + id);
        editor.putLong(PREF_SMS_ID, id);
        editor.putLong(PREF_GROUP_SMS_ID, id);

        if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
            editor.putLong(PREF_RECV_SMS_ID, id);
        }
        id = getMsgIdUpdatePref(context, 5, idList);
        Log.d(TAG, "updatePref smsddm id : " + id);
        editor.putLong(PREF_RECV_SMS_DDM_ID, id);

        if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
            id = getMsgIdUpdatePref(context, 2, idList);
            Log.d(TAG, "updatePref wap id : " + id);
            editor.putLong(PREF_RECV_WAP_ID, id);

            id = getMsgIdUpdatePref(context, 3, idList);
            Log.d(TAG, "updatePref cmas id : " + id);
            editor.putLong(PREF_RECV_CMAS_ID, id);

            id = getMsgIdUpdatePref(context, 4, idList);
            Log.d(TAG, "updatePref cb id : " + id);
            editor.putLong(PREF_RECV_CB_ID, id);
        }

        id = getMsgIdUpdatePref(context, 7, idList);
        Log.d(TAG, "updatePref chat id : " + id);
        editor.putLong(PREF_CHAT_ID, id);

        if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
            editor.putLong(PREF_RECV_CHAT_ID, id);
        }

        id = getMsgIdUpdatePref(context, 8, idList);
        Log.d(TAG, "updatePref ft id : " + id);
        editor.putLong(PREF_FT_ID, id);

        if (SAAccessoryConfig.getEnableLastestReceivedMsg()) {
            editor.putLong(PREF_RECV_FT_ID, id);
        }

        editor.commit();
    }
}
