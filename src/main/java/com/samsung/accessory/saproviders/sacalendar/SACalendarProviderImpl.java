/*
 * Runs a calendar accessory agent that keeps a connected accessory peer in step with the phone's
 * calendar over a socket channel. Broadcast intents arrive through onStartCommand and are handled
 * one at a time on a background HandlerThread, which builds update, alert, first-day-of-week and
 * timezone messages and pushes them through send. Peer requests arrive through the socket's
 * onReceive, are matched by key string in onDataAvailableOnChannel and answered on the connection
 * they came from. Messages that cannot go out yet wait in mSendMessages, keyed by command, until
 * completed() or a new service connection flushes them through sendMsgRetry. mConnectionStatus,
 * mRetryCount and mConnectionsMap track peer discovery and connection across these callbacks. A
 * single delayed stop runnable, re-armed by every socket send, releases the agent after a quiet
 * period.
 */
package com.samsung.accessory.saproviders.sacalendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.sacalendar.db.DBUtils;
import com.samsung.accessory.saproviders.sacalendar.db.DifferenceChecker;
import com.samsung.accessory.saproviders.sacalendar.db.EventContentProviderRepository;
import com.samsung.accessory.saproviders.sacalendar.db.SQLiteManager;
import com.samsung.accessory.saproviders.sacalendar.message.AlertActionReq;
import com.samsung.accessory.saproviders.sacalendar.message.ChangeReq;
import com.samsung.accessory.saproviders.sacalendar.message.CommonRsp;
import com.samsung.accessory.saproviders.sacalendar.message.DateChangedReq;
import com.samsung.accessory.saproviders.sacalendar.message.GearChangeReq;
import com.samsung.accessory.saproviders.sacalendar.message.IntentReq;
import com.samsung.accessory.saproviders.sacalendar.message.ListWithOptionReq;
import com.samsung.accessory.saproviders.sacalendar.message.SendMessage;
import com.samsung.accessory.saproviders.sacalendar.message.SequenceRsp;
import com.samsung.accessory.saproviders.sacalendar.message.StartDayOfWeekInd;
import com.samsung.accessory.saproviders.sacalendar.message.StartDayOfWeekRsp;
import com.samsung.accessory.saproviders.sacalendar.message.TimezoneInd;
import com.samsung.accessory.saproviders.sacalendar.message.TimezoneRsp;
import com.samsung.accessory.saproviders.sacalendar.model.ReceivedEventModel;
import com.samsung.accessory.saproviders.sacalendar.utils.CalendarPrefsUtils;
import com.samsung.accessory.saproviders.sacalendar.utils.CommonUtils;
import com.samsung.accessory.saproviders.sacalendar.utils.GearInfo;
import com.samsung.accessory.saproviders.sacalendar.utils.Log;
import com.samsung.accessory.saproviders.sacalendar.utils.SAHostManager;
import com.samsung.accessory.saproviders.sacalendar.utils.SAPrefsUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the child class of SAAgentV2. <br>
 * This class takes care of:<br>
 * 1. Finding Service peer agents,<br>
 * 2. Connect to the peer agent<br>
 * 3. Receive and send the message over channel.<br>
 * 4. Monitor the Calendar database changes.<br>
 * 5. Send the Alert to the peer.<br>
 */
public class SACalendarProviderImpl extends SAAgentV2 implements SAHostManager.ConnectionCompleteListener {

    private static final String TAG = "SACalendarProviderImpl";
    private static final boolean DEBUG = false;

    /**
     * Handed out by onBind so that a local caller can reach this instance through getService().
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Shared timer for delayed work: stop runnable, ack retries keyed by command number, and the
     * FIND_PEER and SERVICE_CONNECTION retries.
     */
    private final SACalendarRetryHandler mRetryHandler = new SACalendarRetryHandler(this);
    /**
     * Open connections keyed by their socket id, which is the same id passed as peerId to
     * sendMessage.
     */
    private final HashMap<Integer, SACalendarProviderConnection> mConnectionsMap = new HashMap<>();

    private static final Class<SACalendarProviderConnection> SASOCKET_CLASS = SACalendarProviderConnection.class;
    /**
     * Only data arriving on this channel is read, and every outgoing message is written to it.
     */
    private static final int CALENDAR_DATA_CHANNEL_ID = 101;
    private static final int FIND_PEER_DELAY = 3000;
    private static final int RETRY_SERVICE_ACK_DELAY = 1000;
    private static final int STOP_SERVICE_DELAY = 1000;

    private static final int DELAY_HANDLE_INTENT = 1000;

    /**
     * Messages waiting for a connection, keyed by command number, so a later message for the same
     * command replaces an earlier one.
     */
    private final SparseArrayCompat<String> mSendMessages =
            new SparseArrayCompat<>();

    private Context mContext;
    private SAHostManager mHostManager;
    private GearInfo mGearInfo;

    /**
     * Id of the most recent connection; send(String, ...) always writes here, while request
     * handlers answer on the requesting connection's id.
     */
    private int mPeerId;

    /**
     * Static, so the 1000 ms alert window in receivedIntentQuickly is measured across instances.
     */
    private static long sPrevTimeInMillis = 0;
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    /**
     * the peer agent instance for retrying
     */
    private SAPeerAgent mPeerAgent = null;
    /**
     * When true, processAlertAck sends nothing; processSendAlert clears it and processAlertAck
     * sets it after one send.
     */
    private boolean mSkipResponse = false;
    /**
     * True while ServiceHandler is inside onHandleIntent, so the stop runnable does not release
     * the agent in the middle of an intent.
     */
    private AtomicBoolean mIsThreadRunning = new AtomicBoolean(false);

    /**
     * Queued changes are flushed to the database even when release is skipped because an intent is
     * still being handled.
     */
    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "stopSelf service");
            try {
                updateDBChanges();

                if (!mIsThreadRunning.get()) {
                    releaseAgent();
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception on mStopRunnable : " + e.getMessage());
            }
        }
    };

    /**
     * Counts list-with-option answers sent since the last change request; it is persisted only
     * when it reaches 3, which marks the initial sync as finished.
     */
    private int mListWithOptionRspCount;
    /**
     * -1 means unknown; loadPreferences and processLocaleChanged replace it with a real first day
     * before it is sent.
     */
    private int mFirstDayOfWeek = -1;

    /**
     * Message codes posted to mRetryHandler for the find-peer and service-connection retries.
     */
    private static final int FIND_PEER_ATTEMPT = 0;
    private static final int SERVICE_CONNECTION = 1;
    private static final int FIND_PEER = 2;

    /**
     * Shared by peer discovery and service connection retries; a successful find resets it to 0
     * before the connection is requested.
     */
    private int mRetryCount = 0;
    /**
     * -1 idle, 1 finding peers, 2 connection requested by this side, 3 connection requested by the
     * peer or being retried, 4 connected.
     */
    private int mConnectionStatus = -1;

    private final static int STOP_SELF_SERVICE_DELAY = 60000;
    private final static int RETRY_SERVICE_DELAY = 15000;

    /**
     * Only runs when the peer has reported sync support through a change request.
     */
    private void updateDBChanges() {
        if (mGearInfo != null && mGearInfo.isSupportSync()) {

            // isChanged() answers true while no change is queued, so queued changes are written to
            // the database before the stored entries are checked against the calendar.
            if (!DifferenceChecker.getInstance().isChanged()) {
                // Moves queued changes into the stored data first so the following updateDBChanges
                // compares against them.
                DifferenceChecker.getInstance().updateChanges(mContext);
            }

            DifferenceChecker.getInstance().updateDBChanges(mContext, mGearInfo);
        }
    }

    @Override
    public void releaseAgent() {
        Log.d(TAG, "releaseAgent()");
        onDestroy();
        super.releaseAgent();
    }

    /**
     * Package-private so the retry handler can reset the ack gate as well.
     */
    void setSkipResponse(boolean skip) {
        mSkipResponse = skip;
    }

    public SACalendarProviderImpl(Context context) {
        // Any failure in onCreate is only printed, so the instance may exist without a host
        // manager or worker thread.
        super("CalendarProviderImplService", context, SASOCKET_CLASS);

        try {
            mContext = context;
            onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This creates all the required basic objects for the service.
     */
    public void onCreate() {
        // Sets up the host binding, the database, preferences and the worker thread, then arms the
        // 60 s stop timer so an idle agent is released.
        Log.i(TAG, "onCreate of Provider Service");

        /**
         * Instantiating Host Manager to handle the Host related changes
         */
        mHostManager = new SAHostManager(mContext, this);

        /**
         * Bind SAAgent services with the HostManager, gives a callback completed when the
         * binding is done.
         */
        mHostManager.bindServices();

        /**
         * initialize the SQLiteManager for event handling.
         */
        SQLiteManager.getInstance().connect(mContext);

        loadPreferences();
        mGearInfo = new GearInfo(mContext);
        // Intents are handled here instead of on the caller's thread because handling may sleep in
        // waitForDataSyncComplete and query the database.
        HandlerThread serviceThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();
        mServiceLooper = serviceThread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        // The first outgoing send or intent cancels or re-arms this timer.
        runStopHandler(STOP_SELF_SERVICE_DELAY);
    }

    @SuppressLint("WrongConstant")
    private void loadPreferences() {
        // With no stored value the default 99 is at least 3, so waitForDataSyncComplete does not
        // wait on a fresh install.
        mListWithOptionRspCount = SAPrefsUtils.getSharedPreference(mContext, "ListWithOptionCount", 99);

        if (CommonUtils.supportSamsungFeature()) {
            mFirstDayOfWeek = CalendarPrefsUtils.getPreference(mContext,
                    "preferences_week_start_day", -1);
        }

        // The calendar preference wins; -1 from it, or no preference read, falls back to the
        // locale's first day, for example Calendar.SUNDAY (1) in a US locale.
        if (mFirstDayOfWeek == -1) {
            Calendar cal = Calendar.getInstance();
            mFirstDayOfWeek = cal.getFirstDayOfWeek();
        }

        Log.d(TAG, "first day of week : " + mFirstDayOfWeek);
    }

    /**
     * Destroy the service's instance and nullify its references.
     */
    public void onDestroy() {
        // Connections are closed first so no socket callback runs against a released host manager.
        closeConnection();

        if (mHostManager != null) {
            /**
             * Disconnecting from the host manager.
             */
            mHostManager.disConnect();
            mHostManager = null;
        }

        // Clears every pending retry and the stop runnable.
        mRetryHandler.removeCallbacksAndMessages(null);

        Log.d(TAG, "onDestroy");

        // quit() drops intents still queued on the service handler without handling them.
        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private class LocalBinder extends Binder {
        public SACalendarProviderImpl getService() {
            return SACalendarProviderImpl.this;
        }
    }

    /**
     * Forwards the intent to the worker thread; a null intent is ignored and startId is carried
     * but not read by the handler.
     */
    public void onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                Message msg = mServiceHandler.obtainMessage();
                msg.arg1 = startId;
                msg.obj = intent;
                mServiceHandler.sendMessage(msg);
            } catch (Exception e) {
                Log.d(TAG, "Exception on onStartCommand : " + e.getMessage());
            }

        }
    }

    /**
     * Runs each intent on the worker looper and keeps mIsThreadRunning set for the length of the
     * call.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                mIsThreadRunning.set(true);
                onHandleIntent((Intent) msg.obj);
            } catch (Exception e) {
                // Exceptions from any branch, such as a non-numeric preference value, stop here
                // and do not kill the worker thread.
                Log.d(TAG, "Exception onHandleIntent : " + e.getMessage());
            } finally {
                mIsThreadRunning.set(false);
            }
        }
    }

    /**
     * This method receives the intent for various functionalities including
     * provider changes, locale changes, alerts and preference changes.
     */
    private void onHandleIntent(Intent intent) {
        // Actions are compared ignoring case; an action that matches no branch is dropped.
        String action = intent.getAction();
        Log.d(TAG, "[new] onHandleIntent : " + action);

        if (Intent.ACTION_PROVIDER_CHANGED.equalsIgnoreCase(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equalsIgnoreCase(action) ||
                "com.samsung.android.calendar.EVENT_CONTENT_URI_CHANGED".equalsIgnoreCase(action)) {
            // A negative sequence means no sync has been set up yet, so calendar and preference
            // changes are not forwarded.
            if (mGearInfo.getSequence() < 0) {
                Log.d(TAG, "gearInfo sequence : " + mGearInfo.getSequence());
            } else {
                processProviderChanged();
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equalsIgnoreCase(action)) {
            processLocaleChanged();
        } else if ("com.android.calendar.SEND_ALERTINFO_ACTION".equalsIgnoreCase(action)) {
            // The alert is processed either way; this check only logs and advances the timestamp.
            if (receivedIntentQuickly()) {
                Log.d(TAG, "No need to handle the received message quickly, action = " + action);
            }
            processSendAlert(intent);
        } else if ("com.android.calendar.NEED_UPDATE_ACTION".equalsIgnoreCase(action)) {
            processAlertAck();
        } else if ("com.sec.android.intent.CHANGE_SHARE".equalsIgnoreCase(action)) {
            if (mGearInfo.getSequence() < 0) {
                Log.d(TAG, "gearInfo sequence : " + mGearInfo.getSequence());
            } else {
                processPreferenceChanged(intent);
            }
        }
    }

    /**
     * Returns true when the last accepted call was under 1000 ms ago; only a false result moves
     * sPrevTimeInMillis, so at 0 ms, 400 ms and 1200 ms the answers are false, true, false.
     */
    private boolean receivedIntentQuickly() {
        long currentTime = System.currentTimeMillis();
        boolean ret;

        if ((currentTime - sPrevTimeInMillis) < DELAY_HANDLE_INTENT) {
            ret = true;
        } else {
            sPrevTimeInMillis = currentTime;
            ret = false;
        }

        return ret;
    }

    /**
     * If the calendar events are updated, then below code will be called
     */
    private void processProviderChanged() {
        // Keeps the agent alive while the update is built and sent; send or stopService arms the
        // timer again.
        cancelStopHandler();
        waitForDataSyncComplete();

        // A null result means there is nothing to send, and the stop timer is re-armed only when
        // no connection is active.
        SendMessage updateData = DBUtils.getUpdateIndMessage(mContext, mGearInfo);
        if (updateData != null) {
            send(updateData, 6);
        } else {
            stopService();
        }
    }

    private void processLocaleChanged() {
        Calendar cal = Calendar.getInstance();
        int firstDayOfWeek = cal.getFirstDayOfWeek();
        // Same precedence as loadPreferences: a stored preference other than -1 replaces the
        // locale default.
        if (CommonUtils.supportSamsungFeature()) {
            int result = CalendarPrefsUtils.getPreference(mContext,
                    "preferences_week_start_day", -1);
            if (result != -1) {
                firstDayOfWeek = result;
            }
        }
        mFirstDayOfWeek = firstDayOfWeek;

        waitForDataSyncComplete();

        StartDayOfWeekInd startDayOfWeekInd = new StartDayOfWeekInd(Integer.toString(firstDayOfWeek));
        // Sent under command 7, which calendar-firstdayofweek-ack clears.
        send(startDayOfWeekInd, 7);
    }

    /**
     * If the calendar Alert is raised, then below code will be invoked
     *
     * @param intent contains event and notification info
     */
    private void processSendAlert(@NonNull Intent intent) {
        // An alert resets the ack gate so the next NEED_UPDATE intent is answered once again.
        cancelStopHandler();

        setSkipResponse(false);
        // Missing extras give event id 0, notification id 0 and an event alert.
        long eventId = intent.getLongExtra("eventid", 0);
        int notifyId = intent.getIntExtra("notificationid", 0);
        boolean isEvent = intent.getBooleanExtra("isEventAlert", true);
        Log.i(TAG, "Event notification received: EventID" + eventId + " isEventAlert " + isEvent + " notificationID "
                + notifyId);

        // Only event alerts are forwarded, under command 5, cleared by calendar-action-ack.
        if (isEvent) {
            SendMessage msg = DBUtils.getActionIndMessage(mContext, eventId, notifyId, mGearInfo);
            if (msg != null) {
                send(msg, 5);
            }
        }
    }

    private void processAlertAck() {
        cancelStopHandler();

        if (mSkipResponse) {
            Log.d(TAG, "skip MSG_ACTION_UPDATE_SET");
        } else {
            // Posts message 3 after 1000 ms, then sends the action-update indication under command
            // 4, cleared by calendar-actionupdate-ack.
            mRetryHandler.sendEmptyMessageDelayed(3, RETRY_SERVICE_ACK_DELAY);

            setSkipResponse(true);
            CommonRsp response =
                    new CommonRsp("calendar-actionupdate-ind", "success", 100);
            send(response, 4);
        }
    }

    private void processPreferenceChanged(@NonNull Intent intent) {
        cancelStopHandler();

        String key = intent.getStringExtra("key");
        if ("preferences_week_start_day".equalsIgnoreCase(key)) {
            String data = intent.getStringExtra("value");

            // Integer.valueOf throws on a null or non-numeric value, which ends the intent in
            // ServiceHandler's catch.
            int mFirstDayOfWeekTemp = Integer.valueOf(data);

            // -1 in the preference means the locale default, the same fallback used at load time.
            if (mFirstDayOfWeekTemp == -1) {
                Calendar cal = Calendar.getInstance();
                mFirstDayOfWeekTemp = cal.getFirstDayOfWeek();
            }
            mFirstDayOfWeek = mFirstDayOfWeekTemp;
            waitForDataSyncComplete();

            StartDayOfWeekInd startDayOfWeekInd = new StartDayOfWeekInd(Integer.toString(mFirstDayOfWeekTemp));
            send(startDayOfWeekInd, 7);
        } else if ("preferences_home_tz_enabled".equalsIgnoreCase(key)
                || "preferences_home_tz".equalsIgnoreCase(key)
                || "preferences_today_tz".equalsIgnoreCase(key)) {
            waitForDataSyncComplete();

            TimezoneInd timezoneInd = new TimezoneInd(mContext);
            send(timezoneInd, 8);
            Log.d(TAG, "Calendar Lock Timezone setting is changed");
        } else {
            // Every other key is treated like a calendar change and sends a full update
            // indication.
            waitForDataSyncComplete();

            SendMessage updateData = DBUtils.getUpdateIndMessage(mContext, mGearInfo);
            if (updateData != null) {
                send(updateData, 6);
            } else {
                stopService();
            }
        }
    }

    private void stopService() {
        // Only schedules the stop when no connection is active or being set up; otherwise the
        // connection's own traffic keeps re-arming it.
        if (mConnectionStatus == -1) {
            Log.d(TAG, "No service connection, stop " + mConnectionStatus);
            runStopHandler(STOP_SELF_SERVICE_DELAY);
        }
    }

    private void runStopHandler(int delay) {
        // Removing before posting keeps at most one pending stop, so each call pushes the deadline
        // out rather than adding another.
        mRetryHandler.removeCallbacks(mStopRunnable);
        mRetryHandler.postDelayed(mStopRunnable, delay);
        Log.i(TAG, "Service will stop after. Delay : " + delay);
    }

    private void cancelStopHandler() {
        mRetryHandler.removeCallbacks(mStopRunnable);
    }

    private void waitForDataSyncComplete() {
        // Blocks the worker thread one second for each list answer still missing: a count of 1
        // sleeps 2000 ms, a count of 3 or more not at all.
        if (mListWithOptionRspCount < 3) {
            Log.d(TAG, "Need to wait for sync. mListWithOptionRspCount : " + mListWithOptionRspCount);
            try {
                Thread.sleep((3 - mListWithOptionRspCount) * 1000L);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
                Log.e(TAG, "Sleep InterruptedException");
            }
        }
    }

    private void initializeSyncDB() {
        Log.d(TAG, "initializeSyncDB");
        // Drops the stored sync data so the new sync starts from an empty database.
        SQLiteManager.getInstance().connectAndReset(mContext);
    }

    private void initializeSyncPreferences() {
        Log.d(TAG, "initializeSyncPreferences");
        mListWithOptionRspCount = 0;
        SAPrefsUtils.setSharedPreference(mContext, "ListWithOptionCount", 0);

        // Start Long.MAX_VALUE and end 0 make the first list request's range replace both bounds,
        // since start only moves down and end only up.
        mGearInfo.setStartTime(Long.MAX_VALUE);
        mGearInfo.setEndTime(0);
        // Sequence 0 lets onHandleIntent forward calendar and preference changes again.
        mGearInfo.setSequence(0);
    }

    private void syncCompleted() {
        // Change tracking is cleared only for peers that support sync; otherwise nothing is kept
        // to clear.
        if (mGearInfo.isSupportSync()) {
            DifferenceChecker.getInstance().clearChanges();

            SQLiteManager sqliteManager = SQLiteManager.getInstance();
            sqliteManager.connect(mContext);
            sqliteManager.deleteAllModificationData();
        }
    }

    private void sendDateChangedResponse(String jsonReceived, int peerId) {
        DateChangedReq uRequestReceived;

        try {
            // An end time of 0 means no list request has set a range since the last reset, so the
            // date change is refused.
            if (mGearInfo.getEndTime() == 0) {
                sendErrorMsg("calendar-datechanged-rsp", peerId);
            } else {
                uRequestReceived = new DateChangedReq();
                try {
                    uRequestReceived.fromJSON(jsonReceived);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    sendErrorMsg("calendar-datechanged-rsp", peerId);
                    return;
                }

                // The success answer goes out before the range is replaced, and the update
                // indication built from the new range follows on the same connection.
                sendMessage(new CommonRsp("calendar-datechanged-rsp", "success", 0), peerId);

                mGearInfo.setStartTime(uRequestReceived.getStartTime());
                mGearInfo.setEndTime(uRequestReceived.getEndTime());

                SendMessage updateData = DBUtils.getUpdateIndMessage(mContext, mGearInfo);
                if (updateData != null) {
                    sendMessage(updateData, peerId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void sendSequenceResponse(int peerId) {
        // The sequence answer is always sent; the first day follows only when it differs from the
        // value last sent to the peer.
        sendMessage(new SequenceRsp(mGearInfo.getSequence()), peerId);

        // The stored default is the current value, so when nothing has been sent yet no first-day
        // answer is added.
        if (mFirstDayOfWeek != SAPrefsUtils.getSharedPreference(mContext,
                "preferences_week_start_day_in_gear", mFirstDayOfWeek)) {
            sendFirstDayOfWeekUpdateResponse(peerId);
        }
    }

    private void sendEventListWithOptionResponse(String jsonReceived, int peerId) {
        try {
            ListWithOptionReq uRequestReceived = new ListWithOptionReq();
            try {
                uRequestReceived.fromJSON(jsonReceived);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                sendErrorMsg("calendar-listwithoption-rsp", peerId);
            }

            int maxEventCnt = uRequestReceived.getMaxEventCnt();
            int maxAllDayEventCnt = uRequestReceived.getMaxAlldayEventCnt();

            // A request is accepted only with a positive event limit at least as large as the
            // all-day limit, for example 10 and 5 but not 5 and 10.
            if (maxEventCnt > 0 && maxEventCnt >= maxAllDayEventCnt) {
                mGearInfo.setMaxEventCount(maxEventCnt);
                mGearInfo.setMaxAllDayEventCount(maxAllDayEventCnt);
                mGearInfo.setSupportReminder(uRequestReceived.getReminder());

                long startTime = uRequestReceived.getStartTime();
                // The stored range only widens: stored 100..200 with a request of 50..150 becomes
                // 50..200, while the answer covers just 50..150.
                if (mGearInfo.getStartTime() > startTime) {
                    mGearInfo.setStartTime(startTime);
                }

                long endTime = uRequestReceived.getEndTime();
                if (mGearInfo.getEndTime() < endTime) {
                    mGearInfo.setEndTime(endTime);
                }

                SendMessage updateData = DBUtils.getListWithOptionRspMessage(mContext, startTime, endTime, mGearInfo);

                // Only a successful send counts toward the sync; the third success persists the
                // count and clears change tracking, and later answers do not repeat this.
                if (sendMessage(updateData, peerId)) {
                    if (++mListWithOptionRspCount == 3) {
                        Log.e(TAG, "All data sync is completed.");
                        SAPrefsUtils
                                .setSharedPreference(mContext, "ListWithOptionCount", mListWithOptionRspCount);

                        syncCompleted();
                    }
                }
            } else {
                Log.d(TAG, "Event Count Error : " + maxEventCnt + ", " + maxAllDayEventCnt);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Resets the sync state for a new sync and answers the change request.
     *
     * @param jsonReceived Received JSON from the SAP peer agent.
     * @param peerId       id of the connection to answer on
     */
    private void sendChangeResponse(String jsonReceived, int peerId) {
        // A change request starts a fresh sync, so queued messages from the previous one are
        // dropped.
        mSendMessages.clear();

        ChangeReq changeReq = new ChangeReq();
        try {
            changeReq.fromJSON(jsonReceived);
            boolean isSupportSync = changeReq.isSupportSync();

            // If parsing fails, the previous sync-support value stays, and the reset and success
            // answer still happen.
            mGearInfo.setSupportSync(isSupportSync);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        // initialize values for new sync
        mListWithOptionRspCount = 0;
        // Pending retries for commands 7, 6 and 8 are cancelled; alert retries 4 and 5 are kept.
        mRetryHandler.removeMessages(7);
        mRetryHandler.removeMessages(6);
        mRetryHandler.removeMessages(8);

        // The database reset must come before the preference reset so that both describe the same
        // empty sync state.
        initializeSyncDB();
        initializeSyncPreferences();

        sendMessage(new CommonRsp("calendar-change-rsp", "success", 0),
                peerId);
    }

    private void sendEventActionResponse(String jsonReceived, int peerId) {
        AlertActionReq request = new AlertActionReq();

        try {
            request.fromJSON(jsonReceived);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            sendErrorMsg("calendar-action-rsp", peerId);
            return;
        }

        sendMessage(new CommonRsp("calendar-action-rsp", "success", 0),
                peerId);

        long eventId = request.getEventId();
        int notificationId = request.getNotifyId();
        boolean isEventAlert = request.isEvent();
        // Any action text containing "dis" is treated as a dismiss; everything else as the other
        // alert action.
        boolean bDismiss = request.getMessageAction().contains("dis");

        final Intent intent = CommonUtils.getAlertIntent(mContext, eventId, notificationId, isEventAlert, bDismiss);
        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    private void sendFirstDayOfWeekUpdateResponse(int peerId) {
        StartDayOfWeekRsp startDayRsp = new StartDayOfWeekRsp(Integer.toString(mFirstDayOfWeek));
        sendMessage(startDayRsp, peerId);

        // Records what the peer now has, which sendSequenceResponse compares against.
        SAPrefsUtils.setSharedPreference(mContext, "preferences_week_start_day_in_gear", mFirstDayOfWeek);
    }

    private void sendHomeTimezoneUpdateResponse(int peerId) {
        sendMessage(new TimezoneRsp(mContext), peerId);
    }

    private void sendGearChangeResponse(String jsonReceived, int peerId) {
        GearChangeReq gearChangeReq = new GearChangeReq();

        try {
            gearChangeReq.fromJSON(jsonReceived);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            sendErrorMsg("calendar-gearchange-rsp", peerId);
            return;
        }

        // The peer gets its success answer before the events are written.
        sendMessage(new CommonRsp("calendar-gearchange-rsp", "success", 0),
                peerId);

        applyToCalendarDB(gearChangeReq.getEvents());
    }

    private void sendReconnectGearChangeResponse(String jsonReceived, int peerId) {
        GearChangeReq gearChangeReq = new GearChangeReq();

        try {
            gearChangeReq.fromJSON(jsonReceived);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            sendErrorMsg("calendar-reconnect-gearchange-rsp", peerId);
            return;
        }

        // Handled the same way as a gear change, only answered under the reconnect response name.
        sendMessage(new CommonRsp("calendar-reconnect-gearchange-rsp", "success",
                0), peerId);

        applyToCalendarDB(gearChangeReq.getEvents());
    }

    private void applyToCalendarDB(List<ReceivedEventModel> eventList) {
        // Without calendar read permission the received events are dropped; the peer was already
        // answered with success.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Calendar Read Permission is not granted");
        } else {
            // Any pending update retry is cancelled because processProviderChanged below sends a
            // new update.
            mRetryHandler.removeMessages(6);
            // Changes already queued are written before the peer's events are applied, so they are
            // kept apart from the edits made here.
            updateDBChanges();

            EventContentProviderRepository ecp = new EventContentProviderRepository(mContext);
            ecp.applyToCalendarDB(eventList);

            processProviderChanged();
        }
    }

    private void sendIntentResponse(String jsonReceived, int peerId) {
        IntentReq intentReq = new IntentReq();

        try {
            intentReq.fromJSON(jsonReceived);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            sendErrorMsg("calendar-intent-rsp", peerId);
            return;
        }

        sendMessage(new CommonRsp("calendar-intent-rsp", "success", 0),
                peerId);

        CommonUtils.showEvent(mContext, intentReq.getEventId(), intentReq.getStartTime(), intentReq.getEndTime());
    }

    /**
     * Converts the message to JSON and sends it to the current peer; a failed conversion sends
     * nothing and queues nothing.
     */
    private void send(SendMessage sendObject, int retryCmd) {
        if (sendObject != null) {
            try {
                JSONObject jsonObject = sendObject.toJSON();
                if (jsonObject != null) {
                    send(jsonObject.toString(), retryCmd, 0);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Synchronized with closeConnection and sendMessage so the connection map is not changed
     * during a send.
     */
    synchronized void send(String message, int retryCmd, int apId) {
        Log.i(TAG, "JSON Message to send");

        if (TextUtils.isEmpty(message)) {
            Log.i(TAG, "Message is empty.");
        } else if (mHostManager != null && mHostManager.isHostManagerConnected()) {
            // When no accessory is connected, the message is dropped and only the stop timer is
            // re-armed.
            if (mHostManager.isGearDeviceConnected()) {
                // alert messages are only sent while calendar notifications are enabled
                boolean baseCondition = (retryCmd != 5
                        && retryCmd != 4);

                // Non-alert commands go out regardless of the notification setting.
                if (baseCondition || mHostManager.isCalendarNotificationEnabled()) {
                    if (sendMessage(message, mPeerId)) {
                        // Replaces any earlier retry for this command with one carrying the latest
                        // payload; the matching ack removes it.
                        mRetryHandler.removeMessages(retryCmd);

                        Message msg = new Message();
                        msg.what = retryCmd;
                        msg.obj = message;
                        msg.arg1 = apId;

                        mRetryHandler.sendMessageDelayed(msg, RETRY_SERVICE_ACK_DELAY);

                        runStopHandler(STOP_SELF_SERVICE_DELAY);
                    } else {
                        Log.i(TAG, "Message is added to sendMessage list. and find Peer");
                        // With the host bound but no usable connection, the message waits while a
                        // peer search starts.
                        mSendMessages.put(retryCmd, message);
                        findPeer();
                    }
                } else {
                    Log.d(TAG, "Calendar Notification does not enabled");
                    runStopHandler(STOP_SELF_SERVICE_DELAY);
                }
            } else {
                Log.d(TAG, "Not bt connection");
                runStopHandler(STOP_SELF_SERVICE_DELAY);
            }
        } else {
            // Host is not connected.
            // Send message when host is connected.
            Log.i(TAG, "Message is added to sendMessage list.");
            // Kept until completed() or a new connection flushes it; one message per command
            // survives.
            mSendMessages.put(retryCmd, message);
        }
    }

    /**
     * @param response Received response type from the SAP peer agent.
     * @param peerId   id of the connection to answer on
     */
    private void sendErrorMsg(String response, int peerId) {
        // Answers the request name with a failure status on the connection that asked.
        sendMessage(new CommonRsp(response, "failure", 0), peerId);
    }

    /*
     * Find the nearby Peer Agents, based on the state of the connection.
     */
    private boolean findPeer() {
        // Returns true only when a new peer search was started; false means a search is already
        // running or a connection exists.
        boolean ret = true;

        if (mConnectionsMap.isEmpty()) {
            // Only idle (-1) or status 0 starts a search; statuses 1 to 4 mean discovery or
            // connection is already in progress.
            if (mConnectionStatus < 1) {
                mConnectionStatus = 1;
                findPeerAgents();
            } else {
                ret = false;
                Log.d(TAG, "already try to find peer , mConnectionStatus = " + mConnectionStatus);
            }
        } else {
            ret = false;
            Log.e(TAG, "ERROR !!  Already connected ");
        }

        return ret;
    }

    void callFindPeerAgents() {
        findPeerAgents();
    }

    @Override
    /*
     * This function is invoked when a peer agent requests a service connection.
     */
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        // A peer-initiated connection cancels the stop timer; the result arrives in
        // onServiceConnectionResponse.
        Log.i(TAG, "onServiceConnectionRequested : " + peerAgent + " mConnectionStatus" + mConnectionStatus);
        cancelStopHandler();
        mConnectionStatus = 3;

        /**
         * Since Service connection is requested by the peer agent,
         * Accepting  the connection
         */
        super.acceptServiceConnectionRequest(peerAgent);
    }

    @Override
    /*
     * This is a callback function for the findPeerAgents() call.
     * It is invoked with the found peer agents or with the reason of the failure.
     */
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        Log.d(TAG, "onFindPeerAgentResponse : " + result);
        // Result 0 clears the retry count and picks the first peer with transport type 2; if none
        // matches, the status stays -1.
        if (result == 0) {

            /**
             * If any peer agent is found,
             * scans for available accessory peer agent and try to connect only to a
             * BT connected accessory peer agent.
             */
            Log.i(TAG, "SAPeerAgent found");
            mRetryCount = 0;
            mConnectionStatus = -1;

            if (peerAgents != null) {
                for (SAPeerAgent peerAgent : peerAgents) {
                    int type = peerAgent.getAccessory().getTransportType();

                    if (type == 2) {
                        Log.d(TAG, "SAPeerAgent is connected by BT.");

                        mConnectionStatus = 2;
                        // The peer is remembered so retryRequestService can ask again after a
                        // failed connection.
                        requestServiceConnection(peerAgent);
                        mPeerAgent = peerAgent;
                        break;
                    }
                }
            }
        } else if (result == 1793) {
            mPeerAgent = null;

            if (++mRetryCount < 3) {
                Log.i(TAG, "Peer Agents are not found, retry = " + mRetryCount);
                mConnectionStatus = 1;

                mRetryHandler.sendEmptyMessageDelayed(FIND_PEER, FIND_PEER_DELAY);
                return;
            } else {
                Log.i(TAG, "Peer Agents are not found, no accessory device connected.");
            }

            mConnectionStatus = -1;
            mRetryCount = 0;
            // Giving up drops queued alerts (commands 4 and 5) but keeps the other queued
            // messages.
            removeNotificationMessageFromQueue();
        } else {
            Log.d(TAG, "No Peer Agent Found, Reason: " + result);

            mConnectionStatus = -1;
            mRetryCount = 0;
            removeNotificationMessageFromQueue();
        }
    }

    private void sendMsgRetry() {
        // Works on a copy because send may put a message back into mSendMessages when it still
        // cannot be delivered.
        SparseArrayCompat<String> pending = mSendMessages.clone();
        for (int i = 0; i < pending.size(); ++i) {
            String message = pending.valueAt(i);
            int type = pending.keyAt(i);
            // Each entry is removed before sending, so an alert skipped while notifications are
            // disabled is dropped rather than kept.
            mSendMessages.delete(type);

            switch (type) {
                case 4:
                case 5:
                    if (!mHostManager.isCalendarNotificationEnabled()) {
                        break;
                    }
                    Log.d(TAG, "try to send message after connection");
                    Log.d(TAG, "type : " + type);
                    send(message, type, 0);
                    break;
                case 6:
                case 7:
                case 8:
                    Log.d(TAG, "try to send message after connection");
                    Log.d(TAG, "type : " + type);
                    send(message, type, 0);
                    break;
                // Commands other than 4 to 8 are discarded without sending.
                default:
                    break;
            }
        }
    }

    @Override
    /*
     * Callback for requested and accepted service connections; on success the
     * connection is stored and the pending messages are sent.
     */
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket uThisConnection, int result) {
        Log.d(TAG, getClass().getSimpleName() + " - onServiceConnectionResponse result = " + result);

        // While the user is still locked, the result is ignored entirely and no state changes.
        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
            return;
        }

        cancelStopHandler();

        // Result 1029 is handled like success; other results retry twice, 1000 ms apart, while no
        // connection exists.
        if (result != 0 && result != 1029) {
            if (++mRetryCount < 3) {
                Log.i(TAG, "onServiceConnectionResponse() Error = " + result + " retry = " + mRetryCount);

                if (mConnectionsMap.isEmpty()) {
                    mRetryHandler.sendEmptyMessageDelayed(SERVICE_CONNECTION, RETRY_SERVICE_ACK_DELAY);
                    mConnectionStatus = 3;
                } else {
                    Log.d(TAG, "Connection was already connected, do not try to connect");
                }
            } else {
                Log.i(TAG, "Service is not connected.");

                // After the last retry every queued message is dropped and the agent is set to
                // stop after 60 s.
                mConnectionStatus = -1;
                mRetryCount = 0;

                mRetryHandler.removeMessages(FIND_PEER_ATTEMPT);
                mSendMessages.clear();
                runStopHandler(STOP_SELF_SERVICE_DELAY);
            }
        } else {
            mRetryHandler.removeMessages(SERVICE_CONNECTION);
            if (uThisConnection != null) {
                mConnectionStatus = 4;
                mRetryCount = 0;

                SACalendarProviderConnection connection = (SACalendarProviderConnection) uThisConnection;
                // The id is the low 8 bits of the clock, 0 to 255; at 1000 ms past a multiple of
                // 1024 it is 1000 & 255 = 232.
                connection.mSocketId = (int) (System.currentTimeMillis() & 255);
                mPeerId = connection.mSocketId;

                // A later connection that lands on the same id replaces the stored entry.
                mConnectionsMap.put(mPeerId, connection);
                Log.d(TAG, "getConnectedPeerAgent.AppName = " + connection.getConnectedPeerAgent().getAppName());
                Log.d(TAG, "mConnectionsMap size = " + mConnectionsMap.size());

                // Queued messages go to the new connection as soon as it is stored.
                sendMsgRetry();
            }
        }

        Log.d(TAG, "mPeerId = " + mPeerId);
    }

    /*
     * Close the connections with its Service Connections.
     */
    private synchronized void closeConnection() {
        Log.d(TAG, "closeConnection called. mConnectionStatus : " + mConnectionStatus);
        mConnectionStatus = -1;

        if (!mConnectionsMap.isEmpty()) {
            // Keys are copied first because removing from the map while walking its key set would
            // throw ConcurrentModificationException.
            List<Integer> listConnections = new ArrayList<>(mConnectionsMap.keySet());
            for (Integer uConnection : listConnections) {
                mConnectionsMap.get(uConnection).close();
                mConnectionsMap.remove(uConnection);
            }
        } else {
            Log.d(TAG, "mConnectionsMap is null");
        }
    }

    /**
     * This is the service connection exposed to the peer agent(Accessory)
     */
    private class SACalendarProviderConnection extends SASocket {

        public SACalendarProviderConnection() {
            super(SACalendarProviderConnection.class.getName());
        }

        /**
         * Set once in onServiceConnectionResponse and used as this connection's key in
         * mConnectionsMap.
         */
        private int mSocketId;
        private static final String TAG = "ServiceConnection";

        /**
         * Handling function to get the actual message from the peer agent.<br>
         * Data on the calendar channel is passed on for processing.
         */
        @Override
        public void onReceive(int channelId, byte[] data) {
            if (channelId == CALENDAR_DATA_CHANNEL_ID) {
                // Bytes are decoded with the platform default charset, matching getBytes() in
                // sendMessage.
                final String receivedData = new String(data);
                onDataAvailableOnChannel(mSocketId, receivedData);
            }
        }

        @Override
        public void onError(int channelId, String ErrorString, int Error) {
            Log.e(TAG, "onError. SocketId : " + mSocketId + " ERROR : " + Error + " ErrorString : " + ErrorString);
        }

        @Override
        /**
         * When the service connection is lost, its connection instance will be removed from
         * the connection maps
         */
        protected void onServiceConnectionLost(int errorCode) {
            Log.e(TAG, "onServiceConnectionLost. SocketId : " + mSocketId + " ErrorCode : " + errorCode);
            // While the user is still locked, the map and status are left unchanged.
            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
                return;
            }

            mConnectionsMap.remove(mSocketId);

            mConnectionStatus = -1;
            // Releases the agent sooner, after 15 s, unless something re-arms the timer.
            runStopHandler(RETRY_SERVICE_DELAY);
        }
    }

    /**
     * Received the data from socket connection<br>
     * Analyse the data received from the peer agent (Accessory) and calls proper method of
     * loading and sending the data.<br><br>
     */
    private void onDataAvailableOnChannel(int uConnectedPeerId, String uJsonReceived) {
        // Any received data marks the agent as connected and cancels the stop timer; the answer
        // re-arms it.
        mConnectionStatus = 4;
        cancelStopHandler();

        Log.i(TAG, " This is received data, uConnectedPeerId = " + uConnectedPeerId + ", mPeerId" +
                " = " + mPeerId + "," + uJsonReceived);
        String message = uJsonReceived;

        try {
            // Keys are matched by substring in this order and only the first match is handled.
            if (message.contains("calendar-action-req")) {
                // Alert actions are answered only when CommonUtils reports the feature; otherwise
                // the request gets no answer.
                if (CommonUtils.supportSamsungFeature()) {
                    sendEventActionResponse(message, uConnectedPeerId);
                }
            } else if (message.contains("calendar-change-req")) {
                sendChangeResponse(message, uConnectedPeerId);
            } else if (message.contains("calendar-listwithoption-req")) {
                sendEventListWithOptionResponse(message, uConnectedPeerId);
            } else if (message.contains("calendar-firstdayofweek-req")) {
                sendFirstDayOfWeekUpdateResponse(uConnectedPeerId);
            } else if (message.contains("calendar-datechanged-req")) {
                sendDateChangedResponse(message, uConnectedPeerId);
            } else if (message.contains("calendar-sequence-req")) {
                sendSequenceResponse(uConnectedPeerId);
            } else if (message.contains("calendar-home-timezone-req")) {
                sendHomeTimezoneUpdateResponse(uConnectedPeerId);
            } else if (message.contains("calendar-gearchange-req")) {
                sendGearChangeResponse(message, uConnectedPeerId);
            } else if (message.contains("calendar-reconnect-gearchange-req")) {
                sendReconnectGearChangeResponse(message, uConnectedPeerId);
            } else if (message.contains("calendar-intent-req")) {
                sendIntentResponse(message, uConnectedPeerId);
            } else if (message.contains("calendar-action-ack")) {
                mRetryHandler.removeMessages(5);
            } else if (message.contains("calendar-update-ack")) {
                // An update ack cancels the update retry and clears change tracking, as a finished
                // list sync does.
                mRetryHandler.removeMessages(6);
                syncCompleted();
            } else if (message.contains("calendar-actionupdate-ack")) {
                mRetryHandler.removeMessages(4);
            } else if (message.contains("calendar-firstdayofweek-ack")) {
                mRetryHandler.removeMessages(7);
            } else if (message.contains("calendar-home-timezone-ack")) {
                mRetryHandler.removeMessages(8);
            }
        } catch (NullPointerException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * A message that cannot be turned into JSON is passed on as null.
     */
    private boolean sendMessage(SendMessage sendObject, int peerId) {
        String message = null;

        if (sendObject != null) {
            try {
                JSONObject jsonObject = sendObject.toJSON();
                if (jsonObject != null) {
                    message = jsonObject.toString();
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return sendMessage(message, peerId);
    }

    /**
     * Input data is sent to service connection over.<br>
     * So that service connection interface at the peer agent (Accessory) side
     * will receive the input data.<br><br>
     * <b>peerId</b> peer agent id
     */
    private synchronized boolean sendMessage(String message, int peerId) {
        boolean result = false;
        // An unknown peer id sends nothing and returns false, which callers such as send treat as
        // a reason to queue and search.
        SACalendarProviderConnection uHandler = mConnectionsMap.get(peerId);
        if (uHandler != null) {
            try {
                uHandler.send(CALENDAR_DATA_CHANNEL_ID, message.getBytes());
                Log.i(TAG, "Message sent to air, via framework");

                result = true;
            } catch (IOException e) {
                Log.e(TAG, "Channel IO error while send");
                Log.e(TAG, e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException, Connection is empty");
            }
        }

        // Every attempt, successful or not, pushes the stop deadline back to 60 s.
        runStopHandler(STOP_SELF_SERVICE_DELAY);
        return result;
    }

    @Override
    public void completed(boolean result) {
        if (result && mHostManager.isGearDeviceConnected()) {
            if (mSendMessages.size() != 0) {
                if (mConnectionStatus == -1) {
                    // When idle, a new search starts; if one cannot start because a connection
                    // exists, the queue is flushed over it.
                    if (!findPeer() && !mConnectionsMap.isEmpty()) {
                        mConnectionStatus = 4;
                        sendMsgRetry();
                    }
                } else if (mConnectionStatus == 4) {
                    sendMsgRetry();
                } else {
                    // Statuses 1 to 3 leave the queue for the connection callback to flush.
                    Log.d(TAG, "Check here mConnectionStatus = " + mConnectionStatus);
                }
            } else {
                stopService();
            }
        } else {
            Log.d(TAG, "Not bt connection, it will be finished");
            // Without a host binding or accessory, queued alerts are dropped and the stop timer is
            // set if idle.
            removeNotificationMessageFromQueue();
            stopService();
        }
    }

    /**
     * Removes commands 4 and 5 from the queue and leaves any others.
     */
    private void removeNotificationMessageFromQueue() {
        mSendMessages.delete(4);
        mSendMessages.delete(5);
    }

    void retryRequestService() {
        // Only a remembered peer with transport type 2 is asked again; a peer of any other type is
        // ignored without logging.
        if (mPeerAgent != null && mPeerAgent.getAccessory().getTransportType() == 2) {
            Log.i(TAG, "requestServiceConnection() " + mRetryCount + " " + mPeerAgent);
            requestServiceConnection(mPeerAgent);
        } else if (mPeerAgent == null) {
            Log.d(TAG, "mPeerAgent is null");
        }
    }
}
