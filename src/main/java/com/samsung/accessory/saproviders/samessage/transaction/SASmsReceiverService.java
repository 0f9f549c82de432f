/*
 * Runs SMS sending work for a connected accessory away from the main thread. onStartCommand hands
 * each intent to a ServiceHandler on a background HandlerThread, and the handler picks a path by
 * action: send the oldest queued row from SASmsProvider, record the radio's sent result, or
 * recover outbox rows. The mSending flag lets only one message be in flight; handleSmsSent clears
 * it and may chain to the next queued row. getMsgInfo loads a row's address, body, accessory
 * message id and tags into instance fields, which the status reports to the accessory through
 * SASapServiceManager then send, so it must run before each report. A no-service failure on the
 * older-platform path registers SASmsReceiver for service-state broadcasts, and sending resumes
 * once the state is in service.
 */
package com.samsung.accessory.saproviders.samessage.transaction;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Telephony.Sms;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.utils.SAMessagePermissionCheck;
import com.samsung.accessory.saproviders.samessage.utils.SAMethodReflector;
import com.samsung.accessory.saproviders.samessage.utils.SAMiniMsgUtils;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;

import java.lang.reflect.Method;

/**
 * Started, unbound service. All intents are handled one at a time on a single background looper,
 * so the per-message fields below only hold data for the message currently being reported, and
 * each getMsgInfo call overwrites them.
 */
public class SASmsReceiverService extends Service {
    /**
     * This service essentially plays the role of a "worker thread", allowing us to handle
     * sent message results, update the database, etc. without blocking the
     * main thread that SASmsReceiver runs on.
     */
    private static final String TAG = "GM/SmsReceiverService";
    /**
     * Column order matters: sendStatusToConsumer reads index 0 as the telephony row id, 1 as its
     * date and 2 as its address.
     */
    private static final String[] SMS_PROJECTION = new String[] { Sms._ID, Sms.DATE, Sms.ADDRESS };

    /**
     * Intent action to send the first queued message.
     */
    public static final String ACTION_SEND_MESSAGE = "com.android.mms.transaction.SEND_MESSAGE";
    /**
     * Intent action to move outbox messages to the queue and send them.
     */
    public static final String ACTION_SEND_INACTIVE_MESSAGE =
            "com.android.mms.transaction.SEND_INACTIVE_MESSAGE";
    /**
     * Intent action reporting the result of a sent message.
     */
    public static final String MESSAGE_SENT_ACTION =
        "com.android.mms.transaction.MESSAGE_SENT";

    // Indicates next message can be picked up and sent out.
    public static final String EXTRA_MESSAGE_SENT_SEND_NEXT ="SendNextMsg";
    private static final String ACTION_SERVICE_STATE_CHANGED  = "android.intent.action.SERVICE_STATE";
    /**
     * Status codes placed in RespondMessageStatusModel for the accessory; 2 and 5 equal the
     * platform's Sms.MESSAGE_TYPE_SENT and MESSAGE_TYPE_FAILED values, and the rest are local
     * error codes.
     */
    public static final int SENT_RESULT_MESSAGE_TYPE_SENT = 2;
    public static final int SENT_RESULT_MESSAGE_TYPE_FAILED = 5;
    public static final int SENT_RESULT_ERROR_NO_SERVICE = 8;
    public static final int SENT_RESULT_ERROR_RADIO_OFF = 7;
    public static final int SENT_RESULT_ERROR_FDN_CHECK_FAILURE = 9;
    private static final String MSG_TYPE_SMS    = "sms";
    /**
     * Local result codes compared against the "result" extra of a sent intent; translateResultCode
     * also uses them to give log names.
     */
    private static final int RESULT_ERROR_LIMIT_EXCEEDED = 5;
    private static final int RESULT_ERROR_FDN_CHECK_FAILURE = 6;

    private static final String EXTRA_ADDRESS   = "extra_address";
    private static final String EXTRA_BODY  = "extra_body";

    private static final String ACTION_RESPONSE_INDICATION = "com.samsung.android.communicationservice.ACTION_RESPONSE_INDICATION";
    private static final String ACTION_MSG_SEND_NOTIFY = "com.samsung.android.messaging.ACTION_MSG_SEND_NOTIFY";
    private static final String EXTRA_NOTIFICATION_TYPE = "extra_notification_type";
    private static final String EXTRA_AMBS_TYPE = "extra_ambs_type";
    private static final String EXTRA_MESSAGE_URI = "extra_msg_uri";
    /**
     * Put under EXTRA_NOTIFICATION_TYPE in the broadcast built by sendIntentForMsgServerSync.
     */
    private static final int MESSAGE_AMBS_EVENT_NOTI = 0x2f;
    private static final String PERMISSION_BROADCAST_NOTIFICATION = "com.samsung.android.communicationservice.permission.BROADCAST_NOTIFICATION";

    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    /**
     * True from a successful sender.sendMessage call until handleSmsSent reports a result; while
     * true, sendFirstQueuedMessage returns without sending, so no second message starts.
     */
    private boolean mSending;
    private int mResultCode;
    /**
     * SIM slot taken from the last sent intent, or -1 if the extra is absent; slot 0 is replaced
     * by 1 when no SIM is inserted in slot 0. Multi-SIM status reports carry it.
     */
    private int mSentSimId;
    /**
     * mAccMsgId through mCorrTag are filled only by getMsgInfo, which first resets them to 0 or
     * null, so a missing row leaves them empty in later reports.
     */
    private int mAccMsgId;
    private String mTextBody;
    private String mAddress;
    private String mObjectId;
    private String mCorrTag;

    @Override
    public void onCreate() {
        // Background-priority thread; its looper keeps intents in arrival order and keeps database
        // and send work off the main thread.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }
    @Override
    public int onStartCommand(Intent intent,int flags, int startId) {
        String action = null;
        int resultCode = 0;
        if (intent != null) {
            action = intent.getAction();
           // The result code is only logged here. handleSmsSent reads it again from the intent on
           // the handler thread.
           if (MESSAGE_SENT_ACTION.equals(action)) {
               resultCode = intent.getIntExtra("result", 0);
           }
        }
        if (resultCode != 0) {
            Log.i(TAG, "onStart: #" + startId + " mResultCode: " + resultCode +
                      " = " + translateResultCode(resultCode) + ", action = " +
                      action);
        }
        // The intent may be null here; handleMessage still finishes that startId in that case.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        return Service.START_NOT_STICKY;
    }

    /**
     * Used only for logging. The chained comparisons return the first name that matches, for
     * example 5 gives "SmsManager.RESULT_ERROR_LIMIT_EXCEEDED", and any unmatched code gives
     * "Unknown error code".
     */
    private static String translateResultCode(int resultCode) {
        return resultCode == Activity.RESULT_OK ? "Activity.RESULT_OK" :
            resultCode == SmsManager.RESULT_ERROR_GENERIC_FAILURE ?
            "SmsManager.RESULT_ERROR_GENERIC_FAILURE" :
            resultCode == SmsManager.RESULT_ERROR_RADIO_OFF ?
            "SmsManager.RESULT_ERROR_RADIO_OFF" :
            resultCode == SmsManager.RESULT_ERROR_NULL_PDU ?
            "SmsManager.RESULT_ERROR_NULL_PDU" :
            resultCode == SmsManager.RESULT_ERROR_NO_SERVICE ?
            "SmsManager.RESULT_ERROR_NO_SERVICE" :
            resultCode == RESULT_ERROR_LIMIT_EXCEEDED ?
            "SmsManager.RESULT_ERROR_LIMIT_EXCEEDED" :
            resultCode == RESULT_ERROR_FDN_CHECK_FAILURE ?
            "SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE" :
            "Unknown error code";
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "stop sms receiver service");
        // Quitting the looper ends the background thread, and any intents still queued on it are
        // dropped.
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a ServiceState from the broadcast extras by calling ServiceState.newFromBundle
     * through reflection. Only STATE_IN_SERVICE triggers a send. In any other state nothing
     * happens, and the receiver stays registered until a send succeeds and unregisters it.
     */
    private void handleServiceStateChanged(Intent intent) {

        Method methodNewFromBundle = SAMethodReflector.getMethod(ServiceState.class, "newFromBundle", Bundle.class);
        ServiceState serviceState = (ServiceState)SAMethodReflector.invoke(null, methodNewFromBundle, intent.getExtras());
        if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
           sendFirstQueuedMessage();
        }
    }



    /**
     * Checks mSending first only to log and skip early; sendFirstQueuedMessage checks it again
     * itself.
     */
    private void handleSendMessage() {
        Log.d(TAG, "handleSendMessage mSending ="+mSending);
        if (!mSending) {
            sendFirstQueuedMessage();
        }
    }

    private void handleSendInactiveMessage() {
        // Messages left in the outbox are moved to the queue so they get sent.
        moveOutboxMessagesToQueuedBox();

        // The oldest queued row may now be one that was just moved from the outbox.
        sendFirstQueuedMessage();

    }

    /**
     * Send the oldest queued message, unless a message is already being sent.
     */
    public synchronized void sendFirstQueuedMessage() {
        Log.i(TAG, "sendFirstQueuedMessage mSending = " + mSending);
         // Stays true unless sender.sendMessage throws, including when no queued row exists, so in
         // those cases the service-state receiver is unregistered below.
         boolean lsuccess = true;

        if (mSending) {
            Log.i(TAG, "sendFirstQueuedMessage mSending True .just return.");
            return;
        } else {
            SASmsProvider provider = new SASmsProvider(getApplicationContext());

            // Rows whose status column equals the queued type, oldest id first, so messages go out
            // in the order they were queued.
            Cursor c = provider.query(null,
                new StringBuilder("status=").append(Sms.MESSAGE_TYPE_QUEUED).toString(), null,
                "_id ASC");
            if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            // Get the details of the message.
                            String msgText = c.getString(2);
                            String address = c.getString(1);
                            int threadId = 0;
                            // threadId and registerReport are fixed at 0, so every sender is built
                            // with no thread and without a delivery-report request.
                            int registerReport = 0;
                            int id = c.getInt(0);
                            Uri msgUri = Uri.parse(new StringBuilder("content://sms/").append(id).toString());
                            SASmsMessageSender sender = null;

                            if (SAAccessoryConfig.isMultiSimDevice()){
                                int simId = c.getInt(7);
                                Log.d(TAG, "sendFirstQueuedMessage simId = " + simId);
                                // A stored slot of -1 means no slot was chosen; on Lollipop and
                                // later the default call SIM slot is used instead.
                                if (SAAccessoryConfig.isOverLollipopDevice() && simId == -1) {
                                    simId = SAAccessoryConfig.getCallDefaultSimSlot();

                                }
                                sender = new SASmsSingleRecipientSender(this, address, msgText, threadId,
                                        registerReport != 0, msgUri, simId);
                                Log.d(TAG, "sendFirstQueuedMessage " + msgUri + ", threadId: " + threadId + ", simId "+ simId);
                             }
                             else{
                                 sender = new SASmsSingleRecipientSender(this, address, msgText, threadId,
                                         registerReport != 0, msgUri);
                                 Log.i(TAG, "sendFirstQueuedMessage " + msgUri + ", threadId: " + threadId);
                             }
                            try {
                                // mSending is set only after sendMessage returns, so an exception
                                // leaves it false and the row can be tried again.
                                sender.sendMessage(-1L);
                                mSending = true;
                            } catch (Exception e) {
                                Log.e(TAG, "sendFirstQueuedMessage: failed to send message "
                                        + msgUri + ", caught ", e);
                                mSending = false;
                                // getMsgInfo has to run before messageFailedToSend, because it
                                // fills mAccMsgId and mTextBody, which the failure report sends.
                                // The fields come from the row of the failed message, id.
                                getMsgInfo(getApplicationContext(), id, false);

                                // Marks row id as failed in the provider and, if exactly one row
                                // changed, reports the failure to the accessory with -1 as the
                                // telephony item id.
                                messageFailedToSend(id, -1L);
                                lsuccess = false;
                                // Sending current message fails. Try to send more pending messages
                                // if there is any.
                                sendBroadcast(new Intent(SASmsReceiverService.ACTION_SEND_MESSAGE,
                                        null, this, SASmsReceiver.class));
                            }
                        }
                    } finally {
                        c.close();
                    }
                }

                // A successful send, or nothing to send, means waiting for service is no longer
                // needed.
                if (lsuccess){
                     unRegisterForServiceStateChanges();
                }
        }

    }

    /**
     * Handle the various states of message sending.
     *
     * @param intent the Intent received onStart().
     */

    private void handleSmsSent(Intent intent, int error) {

        // A sent intent without data is ignored entirely; mSending is not cleared in that case.
        Uri uri = intent.getData();

        if (uri != null) {
            String sentMsgUri = null;
            long itemId = -1;
            // On these devices the "uri" extra names the matching row in the platform SMS store,
            // and its last path segment becomes itemId, for example ".../17" gives 17; otherwise
            // itemId stays -1. updateSmsAppId returns early on a null URI.
            if (SAAccessoryConfig.isSecDevice() == true) {
                sentMsgUri = intent.getStringExtra("uri");
                updateSmsAppId(sentMsgUri);
                if (!TextUtils.isEmpty(sentMsgUri)) {
                    Uri itemUri = Uri.parse(sentMsgUri);
                    itemId = Long.valueOf(itemUri.getLastPathSegment()).longValue();
                    Log.d(TAG, "handleSmsSent itemId : " + itemId);
                }
            }

            // Cleared before any chaining below so sendFirstQueuedMessage is not blocked.
            mSending = false;
            mResultCode = intent.getIntExtra("result", 0);
            boolean sendNextMsg = intent.getBooleanExtra(EXTRA_MESSAGE_SENT_SEND_NEXT,false);
            int dbId = Integer.parseInt(uri.getPathSegments().get(0));

            // Must come before updateRelatedCmc, the server-sync broadcast and every status
            // report, all of which read the fields it fills.
            getMsgInfo(getApplicationContext(), dbId, false);

            if (!TextUtils.isEmpty(sentMsgUri) && SAAccessoryConfig.isSecDevice() == true && SAAccessoryConfig.isOverPeaceDevice() == true){
                updateRelatedCmc(sentMsgUri);
            }

            if (!TextUtils.isEmpty(sentMsgUri) && SAAccessoryConfig.getmStoreEnabled()) {
                sendIntentForMsgServerSync(getApplicationContext(), sentMsgUri, mAddress, mTextBody);
            }

            if (SAAccessoryConfig.isMultiSimDevice()) {
                if (SAAccessoryConfig.isOverLollipopDevice()) {
                    // The slot extra has a different key before and after Lollipop.
                    mSentSimId = intent.getIntExtra("phone", -1);
                    Log.d(TAG, "handleSmsSent mSentSimid getIntExtra phone" + mSentSimId);
                }else
                    mSentSimId = intent.getIntExtra("simSlot", -1);

                if (mSentSimId == 0
                        && SAAccessoryConfig.getSimSlotInserted(mSentSimId) == false) {
                    Log.d(TAG, "mSentSimId = " + mSentSimId + " is not inserted");
                    mSentSimId = 1;    //use second sim instead of first one.
                }
                Log.d(TAG, "mSentSimId: " + mSentSimId);
            }

            Log.i(TAG, "handleSmsSent uri: " + uri + " sendNextMsg: " + sendNextMsg + " mResultCode: "+
                    mResultCode + " = " + translateResultCode(mResultCode) + " error: " + error);

            // Success: the row becomes sent, the next message may be chained, and the accessory is
            // told.
            if (mResultCode == Activity.RESULT_OK) {
                Log.i(TAG, "handleSmsSent move message to sent folder uri: " + uri);
                int successCount = 0;
                if (SAAccessoryConfig.isMultiSimDevice()) {
                    successCount = SATelephonyDbUtils.updateSmsStatus(getApplicationContext(),
                            dbId, Sms.MESSAGE_TYPE_SENT, mSentSimId, itemId);
                }
                else{
                    successCount = SATelephonyDbUtils.updateSmsStatus(getApplicationContext(),
                            dbId, Sms.MESSAGE_TYPE_SENT, itemId);
                }
                if (successCount == 0) {
                    Log.e(TAG, "handleSmsSent: failed to move message " + uri + " to sent folder");
                }
                if (sendNextMsg && (uri != null)) {
                    sendFirstQueuedMessage();
                    // sendFirstQueuedMessage can call getMsgInfo for a different row when its send
                    // throws; reloading dbId restores the fields so the reports below describe
                    // this message.
                    getMsgInfo(getApplicationContext(), dbId, false);
                }

                // Before KitKat, insert the sent message into the Sent box directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    forceInsertSentMsg(mAddress, mTextBody);

                /* After updating the database, send the message status to the consumer */
                if (successCount == 1) {
                    Log.i(TAG, "need to send status to the consumer");
                    sendStatusToConsumer(getApplicationContext(), SENT_RESULT_MESSAGE_TYPE_SENT);
                } else {
                    Log.e(TAG, "invalid uri. cursor count is not 1.");
                }
                if (SAAccessoryConfig.isSecDevice() == true && SAAccessoryConfig.getEnableSupportCallLogs() == true) {
                    SAMiniMsgUtils.updateHistoryForSms(this, mAddress, mTextBody);
                }
            }
            else if ((mResultCode == SmsManager.RESULT_ERROR_NO_SERVICE)||
                     (mResultCode == SmsManager.RESULT_ERROR_RADIO_OFF)) {
                Log.i(TAG, "handleSmsSent: no service, queuing message w/ uri: " + uri);
                // From Lollipop MR1 on, no service is treated as a plain failure: the row is
                // marked failed and is not requeued or watched for service.
                if (SAAccessoryConfig.isOverLollipopMR1Device()) {
                    Log.d(TAG, "over LMR1 handle faile not queueing");
                    if (SAAccessoryConfig.isMultiSimDevice()) {
                        messageFailedToSend(dbId, mSentSimId,itemId);
                    } else {
                        messageFailedToSend(dbId, itemId);
                    }

                    if (sendNextMsg) {
                        sendFirstQueuedMessage();
                    }
                } else {
                    // We got an error with no service, put the message on queued box to retry later.
                    if (SAAccessoryConfig.isMultiSimDevice()) {
                        // On older platforms the row goes back to the queue to be retried later.
                        SATelephonyDbUtils.updateSmsStatus(getApplicationContext(), dbId, Sms.MESSAGE_TYPE_QUEUED, mSentSimId, itemId);
                    } else {
                        SATelephonyDbUtils.updateSmsStatus(getApplicationContext(), dbId, Sms.MESSAGE_TYPE_QUEUED, itemId);
                    }
                    // This reloads the reported fields from the requeued row, dbId.
                    getMsgInfo(getApplicationContext(), dbId, false);

                    /* After updating the database, send the message status to the consumer */
                    if (mResultCode == SmsManager.RESULT_ERROR_RADIO_OFF) {
                        sendStatusToConsumer(getApplicationContext(), SENT_RESULT_ERROR_RADIO_OFF);
                    } else if (mResultCode == SmsManager.RESULT_ERROR_NO_SERVICE) {
                        sendStatusToConsumer(getApplicationContext(), SENT_RESULT_ERROR_NO_SERVICE);
                        // Only no service waits for service-state broadcasts; radio off is
                        // requeued and reported but nothing here triggers a retry.
                        registerForServiceStateChanges();
                    }
                }
            }
            // FDN check failure is reported to the consumer with its own error code.
            else if (mResultCode == RESULT_ERROR_FDN_CHECK_FAILURE) {
                // The row is marked failed and reported with SENT_RESULT_ERROR_FDN_CHECK_FAILURE;
                // this branch does not chain to the next queued message even when sendNextMsg is
                // set.
                Log.i(TAG, "handleSmsSent FDN Check Fail uri: " + uri + " error: " + error);
                // we will place the message to failed SMS Box and sent for display
                if (SAAccessoryConfig.isMultiSimDevice()) {
                    SATelephonyDbUtils.updateSmsStatus(getApplicationContext(),
                            dbId, Sms.MESSAGE_TYPE_FAILED, mSentSimId, itemId);
                }
                else {
                    SATelephonyDbUtils.updateSmsStatus(getApplicationContext(),
                            dbId, Sms.MESSAGE_TYPE_FAILED, itemId);
                }
                sendStatusToConsumer(getApplicationContext(), SENT_RESULT_ERROR_FDN_CHECK_FAILURE);
            } else {
                // Any other code, such as a generic failure or a null PDU, marks the row failed
                // and may go on to the next queued message.
                Log.i(TAG, "messageFailedToSend msg failed uri: " + uri + " error: " + error);

                if (SAAccessoryConfig.isMultiSimDevice()) {
                    messageFailedToSend(dbId, mSentSimId, itemId);
                } else {
                    messageFailedToSend(dbId, itemId);
                }
                if (sendNextMsg) {
                    sendFirstQueuedMessage();
                }
            }

        }

    }

    /**
     * Writes a new row into the platform Sent box from the address and body passed in, which
     * callers take from getMsgInfo's fields.
     */
    private void forceInsertSentMsg(String address, String textbody) {
        // Put the message in the SMS Sent box.
        SATelephonyDbUtils.addMessageToUri(getApplicationContext().getContentResolver(),
                Sms.Sent.CONTENT_URI, address, textbody, null,
                System.currentTimeMillis(),
                true,  // read
                false, // not delivery_report
                0L);
    }

    /**
     * Single-SIM failure path: updates the row's status to failed and reports only when exactly
     * one row changed. The report uses mAccMsgId and mTextBody from the latest getMsgInfo call,
     * itemId as the telephony id and date 0.
     */
    private void messageFailedToSend(int msgId, long itemId) {
        // After updating the database, send the message status to the consumer
        int successCount = SATelephonyDbUtils.updateSmsStatus(getApplicationContext(), msgId,
                Sms.MESSAGE_TYPE_FAILED, itemId);
        if (successCount == 1) {
            if (SAAccessoryConfig.isMultiSimDevice()) {
                SASapServiceManager
                        .getInstance()
                        .sendData(
                                new SAMessageTransactionDataModel.RespondMessageStatusModel(
                                        mAccMsgId, SENT_RESULT_MESSAGE_TYPE_FAILED,
                                        mTextBody, itemId, MSG_TYPE_SMS, 0L, mSentSimId));
            } else {
                SASapServiceManager
                        .getInstance()
                        .sendData(
                                new SAMessageTransactionDataModel.RespondMessageStatusModel(
                                        mAccMsgId, SENT_RESULT_MESSAGE_TYPE_FAILED,
                                        mTextBody, itemId, MSG_TYPE_SMS, 0L));
            }
        } else {
            Log.e(TAG, "invalid uri. cursor count is not 1.");
        }

    }

    /**
     * Same as the two-argument overload but stores simId with the status; the report's SIM field
     * comes from mSentSimId.
     */
    private void messageFailedToSend(int msgId, int simId, long itemId) {
        // After updating the database, send the message status to the consumer
        int successCount = SATelephonyDbUtils.updateSmsStatus(getApplicationContext(), msgId,
                Sms.MESSAGE_TYPE_FAILED, simId, itemId);
        if (successCount == 1) {
            if (SAAccessoryConfig.isMultiSimDevice()) {
                SASapServiceManager
                        .getInstance()
                        .sendData(
                                new SAMessageTransactionDataModel.RespondMessageStatusModel(
                                        mAccMsgId, SENT_RESULT_MESSAGE_TYPE_FAILED,
                                        mTextBody, itemId, MSG_TYPE_SMS, 0L, mSentSimId));
            } else {
                SASapServiceManager
                        .getInstance()
                        .sendData(
                                new SAMessageTransactionDataModel.RespondMessageStatusModel(
                                        mAccMsgId, SENT_RESULT_MESSAGE_TYPE_FAILED,
                                        mTextBody, itemId, MSG_TYPE_SMS, 0L));
            }
        } else {
            Log.e(TAG, "invalid uri. cursor count is not 1.");
        }

    }

    /**
     * Resets the shared fields, then loads them from the row with id dbId. With isPending true,
     * dbId is replaced by the newest queued row, for example queued ids 3, 5 and 8 give 8. If no
     * row matches, the fields stay reset.
     */
    private void getMsgInfo(Context context, int dbId, boolean isPending) {
        mAccMsgId = 0; mTextBody = null; mAddress = null; mCorrTag = null; mObjectId = null;

        Cursor cursor = null;
        SASmsProvider provider = new SASmsProvider(context);
        int msgId = dbId;

        if (isPending == true) {
            Cursor c = provider.query(null,
                    new StringBuilder("status=").append(Sms.MESSAGE_TYPE_QUEUED).toString(), null,
                    "_id DESC");
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        // Get the details of the message.
                        msgId = c.getInt(0);
                    }
                } finally {
                       if (c != null)
                           c.close();
                }
            }
        }

        try {
            cursor = provider.query(SASmsProvider.PROJECTION_FOR_RESPOND,
                    new StringBuilder("_id=").append(msgId).toString(),
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // PROJECTION_FOR_RESPOND is read by position for address, body and accessory
                // message id, while the two tag columns are looked up by name.
                mAddress = cursor.getString(1);
                mTextBody = cursor.getString(2);
                mAccMsgId = cursor.getInt(3);
                mCorrTag = cursor.getString(cursor.getColumnIndex("correlationTag"));
                mObjectId = cursor.getString(cursor.getColumnIndex("objectId"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Finds the platform SMS row matching mAddress and mTextBody to learn its id, date and
     * address, then reports msgStatus to the accessory. When no row is found or a SQLiteException
     * occurs, the report uses id -1, date 0 and mAddress.
     */
    private void sendStatusToConsumer(Context context, int msgStatus) {
        /* After updating the database, send the message status to the consumer */
        Cursor cursor = null;
        long dbId = -1;
        long dbDate = 0;
        String dbAddr = mAddress;
        try {
            cursor = SAMiniMsgUtils.getTelephonyCursor(context, context.getContentResolver(), SMS_PROJECTION,
                    mAddress, mTextBody);
            if (cursor != null && cursor.moveToFirst()) {
                dbId = cursor.getLong(0);
                dbDate = cursor.getLong(1);
                dbAddr = cursor.getString(2);
            }
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (SAAccessoryConfig.isSecDevice() == true && SAAccessoryConfig.getEnableDeletedMsgSync() == true) {
            // Only a found row (id above 0) with a sent status is recorded in the accessory
            // database.
            if (dbId > 0 && msgStatus == SENT_RESULT_MESSAGE_TYPE_SENT)
                SAAccessoryDbHelper.insertMsgRequestByGear(context, 1, dbId,
                    2, dbAddr, dbDate, null, null);
        }

        // Multi-SIM reports also carry mSentSimId.
        if (SAAccessoryConfig.isMultiSimDevice()) {
            SASapServiceManager
                    .getInstance()
                    .sendData(
                            new SAMessageTransactionDataModel.RespondMessageStatusModel(
                                    mAccMsgId, msgStatus, mTextBody, dbId,
                                    MSG_TYPE_SMS, dbDate, mSentSimId));
        } else {
            SASapServiceManager
                    .getInstance()
                    .sendData(
                            new SAMessageTransactionDataModel.RespondMessageStatusModel(
                                    mAccMsgId, msgStatus, mTextBody, dbId,
                                    MSG_TYPE_SMS, dbDate));
        }
    }

    private void handleBootCompleted() {
        // Some messages may get stuck in the outbox if they were in the middle of being sent while
        // the device powered down. Now that we're booting, move those messages to the
        // failed box, then send whatever is still queued.
        moveOutboxMessagesToFailedBox();

        sendFirstQueuedMessage();

    }

    /**
     * Bulk update of every row whose status is outbox; returns how many rows changed.
     */
    private int moveOutboxMessagesToQueuedBox() {
        SASmsProvider provider = new SASmsProvider(getApplicationContext());
        ContentValues values = new ContentValues(1);
        values.put(Sms.STATUS, Sms.MESSAGE_TYPE_QUEUED);
        int messageCount = provider.update(
                values,
                new StringBuilder("status=").append(Sms.MESSAGE_TYPE_OUTBOX).toString(),
                null);
        Log.d(TAG, "moveOutboxMessagesToQueuedBox messageCount: " + messageCount);
        return messageCount;
    }

    /**
     * Same bulk update as above but to the failed type.
     */
    private int moveOutboxMessagesToFailedBox() {
        SASmsProvider provider = new SASmsProvider(getApplicationContext());
        ContentValues values = new ContentValues(1);
        values.put(Sms.STATUS, Sms.MESSAGE_TYPE_FAILED);
        int messageCount = provider.update(
                values,
                new StringBuilder("status=").append(Sms.MESSAGE_TYPE_OUTBOX).toString(),
                null);
        Log.d(TAG, "moveOutboxMessagesToQueuedBox messageCount: " + messageCount);
        return messageCount;
    }

    private void registerForServiceStateChanges() {
               Context context = getApplicationContext();
               // Unregistering first keeps repeated calls from registering the same receiver
               // instance twice.
               unRegisterForServiceStateChanges();

               IntentFilter intentFilter = new IntentFilter();
               intentFilter.addAction(ACTION_SERVICE_STATE_CHANGED);
              // Use the same IntentReceiver class to receive different events.
               Log.d(TAG, "registerForServiceStateChanges");
               context.registerReceiver(SASmsReceiver.getInstance(),intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that case is swallowed so this can be called at any time.
     */
    private void unRegisterForServiceStateChanges() {
        Log.d(TAG, "unRegisterForServiceStateChanges");
        try {
            Context context = getApplicationContext();
            context.unregisterReceiver( SASmsReceiver.getInstance()    );
        } catch (IllegalArgumentException e)  {
            // Allow un-matched register-unregister calls
        }
    }

    /**
     * Sets app_id to -1 on the platform row named by sentMsgUri. handleSmsSent ignores the
     * returned value.
     */
    private boolean updateSmsAppId(String sentMsgUri) {
        ContentValues values = new ContentValues();
        if (sentMsgUri == null) {
            Log.d(TAG, "updateSmsAppId uri is null");
            return false;
        }
        values.put("app_id", -1);
        int cnt = getContentResolver().update(Uri.parse(sentMsgUri), values, null, null);
        Log.i(TAG, "updateSmsAppId: " + cnt);
        if (cnt > 1) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Copies the correlation tag and object id loaded by getMsgInfo onto the platform row, so it
     * must run after getMsgInfo. Update exceptions are only logged.
     */
    private boolean updateRelatedCmc(String sentMsgUri) {
        ContentValues values = new ContentValues();
        if (sentMsgUri == null) {
            Log.d(TAG, "updateSmsAppId uri is null");
            return false;
        }
        int cnt = 0;
        try {

            values.put("correlation_tag", mCorrTag);
            values.put("object_id", mObjectId);
            values.put("cmc_prop", "relayAccessory");

            cnt = getContentResolver().update(Uri.parse(sentMsgUri), values, null, null);
            Log.i(TAG, "updateRelatedCmc: " + cnt);
        } catch (Exception e ) {
            Log.e(TAG, "updateRelatedCmc e : " + e.getMessage() );
        }
        if (cnt > 1) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Broadcasts the sent message's URI, address and body to the message package. The action, and
     * whether a receiver permission is required, depend on isNewMessageClientInstalled.
     */
    private void sendIntentForMsgServerSync(Context context, String sentMsgUri, String address, String body) {
        Log.d(TAG, "sendIntentForMsgServerSync uri : " + sentMsgUri);
        Bundle data = new Bundle();
        data.putInt(EXTRA_NOTIFICATION_TYPE, MESSAGE_AMBS_EVENT_NOTI);
        data.putInt(EXTRA_AMBS_TYPE, 1);
        data.putString(EXTRA_MESSAGE_URI, sentMsgUri);
        data.putString(EXTRA_ADDRESS, address);
        data.putString(EXTRA_BODY, body);

        String action = ACTION_RESPONSE_INDICATION;

        if (isNewMessageClientInstalled(context)) {
            action = ACTION_MSG_SEND_NOTIFY;
        }
        Intent notiIntent = new Intent(action);
        notiIntent.setPackage(SAPackageInfo.getMessagePackageName());
        notiIntent.putExtras(data);
        if (isNewMessageClientInstalled(context)) {
            context.sendBroadcast(notiIntent);
        } else {
            context.sendBroadcast(notiIntent, PERMISSION_BROADCAST_NOTIFICATION);
        }
    }

    /**
     * Returns true only on API 23 or later when the message package exists with a versionCode at
     * or above the threshold; a missing package manager, a missing package or any lookup error
     * gives false.
     */
    private boolean isNewMessageClientInstalled(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                Log.e(TAG, "isNewMessageClientInstalled : pm = null");
                return false;
            }
            boolean isMessageBoxInstalled = false;
            try {
                PackageInfo info = pm.getPackageInfo(SAPackageInfo.getMessagePackageName(), 0);
                if (info != null && info.versionCode >= 500000000) {
                    isMessageBoxInstalled = true;
                    Log.d(TAG, "isNewMessageClientInstalled : " + info.versionCode);
                }
            } catch (Exception err) {
                Log.e(TAG, "isNewMessageClientInstalled : can't get package info of message");
            }
            Log.d(TAG, "isNewMessageClientInstalled : " + isMessageBoxInstalled);
            return isMessageBoxInstalled;
        }
        return false;
    }

    /**
     * The Handler that keeps the intents ordered and not blocking the main thread.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        // we override the parent's handleMessage method so we can process an Intent
        // and return the startID, since we are extending Service directly instead of
        // IntentService
        @Override
        public void handleMessage(Message msg) {
            int serviceId = msg.arg1;
            Intent intent = (Intent) msg.obj;
            Log.d(TAG, "handleMessage serviceId: " + serviceId + " intent: " + intent);
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    int error = intent.getIntExtra("errorCode", 0);
                    Log.i(TAG, "handleMessage action: " + action + " error: " + error);
                    if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
                        Log.i(TAG, "handleMessage hasSMSReadPermission false");
                        return;
                    }
                    // Intents with an action not listed here are ignored but still finished.
                    if (MESSAGE_SENT_ACTION.equals(intent.getAction())) {
                        handleSmsSent(intent, error);
                    } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                        handleBootCompleted();
                    } else if (ACTION_SERVICE_STATE_CHANGED.equals(action)) {
                        handleServiceStateChanged(intent);
                    } else if (ACTION_SEND_MESSAGE.equals(action)) {
                        handleSendMessage();
                    } else if (ACTION_SEND_INACTIVE_MESSAGE.equals(action)) {
                        handleSendInactiveMessage();
                    }
                } finally {
                    SASmsReceiver.finishStartingService(SASmsReceiverService.this, serviceId);
                }
            } else {
                SASmsReceiver.finishStartingService(SASmsReceiverService.this, serviceId);
            }
        }
    }

}
