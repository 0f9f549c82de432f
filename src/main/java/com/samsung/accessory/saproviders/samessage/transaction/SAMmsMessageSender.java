/*
 * Turns an MMS send request, stored by the accessory as a JSON file, into a message handed to a
 * background sender service, then reports the outcome back to the accessory. initData must run
 * before startMmsSenderBindService: it parses recipients, body, SIM slot and Base64 attachments
 * into per-request fields, acknowledges the request and decodes the attachment into Downloads.
 * Binding is asynchronous, so requests arriving while a bind is pending are queued and drained in
 * onConnected. The service's verdict comes through the callback binder's onResponse and is posted
 * to a HandlerThread. There MsgSenderHandler looks up the stored row, sends a status model to the
 * accessory, deletes the JSON file and unbinds once no sends remain in flight.
 */
package com.samsung.accessory.saproviders.samessage.transaction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.mms.transaction.IMessageBackgroundSender;
import com.android.mms.transaction.ISnsRemoteService;
import com.android.mms.transaction.ISnsRemoteServiceCallback;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageSendMmsModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class SAMmsMessageSender {

    /**
     * Only this value from the sender service's onResponse counts as success; any other value is
     * handled as a failed send.
     */
    private static final int RESULT_SENDING_SUCCESS = 1;
    /**
     * Status codes placed in RespondMessageStatusModel for the accessory; the failure code is also
     * used by messageFailedToSend.
     */
    private static final int RESULT_GEAR_SENDING_SUCCESS = 2;
    private static final int RESULT_GEAR_SENDING_FAIL = 5;
    private static final String TAG = "GM/SAMmsMessageSender";
    /**
     * Passed with every sendMessage call to the service; onResponse ignores callbacks carrying any
     * other app id, so only this sender's results are handled.
     */
    public static final int REQUEST_APP_ID = 100609;
    /**
     * Attachments are decoded into this directory, and writeFile refuses any name whose canonical
     * path falls outside it.
     */
    private static final String STORE_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
    public static final String BACK_GROUND_MSG_SENDING = "com.android.mms.transaction.Send.BACKGROUND_MSG";

    /**
     * The Message what code that onResponse posts and MsgSenderHandler handles.
     */
    private static final int RECEIVE_MESSAGE = 100;

    private Context mContext;
    private HandlerThread mThreadHandler;
    private Looper mServiceLooper;
    /**
     * Set in mServiceConn's onServiceConnected and cleared on disconnect; sendMessage only sends
     * while it is non-null.
     */
    private IMessageBackgroundSender mServiceBinder = null;
    private ISnsRemoteService mCallbackBinder;
    /**
     * Together with mCallbackConnected, decides in startMmsSenderBindService whether a new bind is
     * needed or the send can go out directly.
     */
    private boolean mIsServiceConnected = false;
    private boolean mCallbackConnected;
    /**
     * Per-request state filled by initData and read by sendMessage; it holds just one request at a
     * time, which is why requests are queued while a bind is pending.
     */
    private String mJsonFile = "";
    private String mFileName = "";
    private String mContentType = "";
    private String mCorrelationTag;
    private String mObjectId;
    private String mCreator;
    private String[] mRecipients = null;
    private String mBody = "";
    private long mSendId;
    private Uri mMediaUri = null;

    private int mGearMsgId;
    private int mSimId;
    private MsgSenderHandler mMsgSenderHandler;
    private SASmsProvider mSmsProvider;
    /**
     * Sends handed to the service whose response has not been handled yet. Two sends give 2; the
     * first response brings it to 1 and the binding stays; the second brings it to 0 and both
     * services are unbound.
     */
    private int mRunningCounter = 0;
    /**
     * True from a bind that bindService reported as started until onConnected runs; while set,
     * initData queues new requests and startMmsSenderBindService returns at once.
     */
    private boolean mBindPending = false;
    /**
     * JSON paths of requests that arrived during a pending bind, kept in arrival order.
     */
    private final ArrayList<String> mWaitingJsonFiles = new ArrayList<String>();
    private static SAMmsMessageSender sInstance = null;

    /**
     * Lazily creates the shared instance; synchronized on the class so concurrent first calls
     * still get one object.
     */
    public static synchronized SAMmsMessageSender getInstance() {
        if (sInstance == null) {
            sInstance = new SAMmsMessageSender();
        }
        return sInstance;
    }

    /**
     * Returns null when getInstance has never been called, without creating anything.
     */
    public static synchronized SAMmsMessageSender getInstanceIfExist() {
        return sInstance;
    }

    // Implement a ServiceConnection to get IMessageBackgroundSender object when the service is connected
    ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected()");
            // startListening is called before onConnected so the service is listening before the
            // first send goes out.
            mServiceBinder = IMessageBackgroundSender.Stub.asInterface(service);
            mIsServiceConnected = true;

            try {
                if (mServiceBinder != null)
                    mServiceBinder.startListening();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Sends the request that was waiting for this connection, then any queued ones.
            onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected()");
            try {
                mServiceBinder.stopListening();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Clearing the binder makes sendMessage skip sending until a new connection arrives.
            mServiceBinder = null;
            mIsServiceConnected = false;
        }
    };

    /**
     * The second binding; its only job is to register mSnsCallback so send results arrive through
     * onResponse.
     */
    public ServiceConnection mCallbackConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e(TAG, "callback onServiceConnected Called !!!!");

            mCallbackBinder = ISnsRemoteService.Stub.asInterface(service);
            mCallbackConnected = true;
            try {
                if (mCallbackBinder != null)
                    mCallbackBinder.registerCallback(mSnsCallback);
                else
                    Log.d(TAG, "callback onServiceConnected mCallbackBinder is null");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.e(TAG, "callback onServiceDisconnected Called !!!!");
            try {
                mCallbackBinder.unregisterCallback(mSnsCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mCallbackBinder = null;
            mCallbackConnected = false;

        }
    };

    /**
     * Runs on a binder thread, so the result is posted to MsgSenderHandler, with the value in arg1
     * and the provider row id in arg2, and handled on the HandlerThread.
     */
    private ISnsRemoteServiceCallback mSnsCallback = new ISnsRemoteServiceCallback.Stub() {
        @Override
        public void onResponse(int appId, int msgID, int valuse) {
            if (appId == REQUEST_APP_ID) {
                Log.e(TAG, "onResponse from PIC Message service: appid[" + appId + "] msgID[" + msgID + "]   valuse[" + valuse + "]");
                mMsgSenderHandler.sendMessage(mMsgSenderHandler.obtainMessage(RECEIVE_MESSAGE, valuse, msgID));
            }
        }
    };

    /**
     * Acknowledges receipt of the request to the accessory using its send id; initData calls it
     * after parsing and before any attachment is written.
     */
    private void sendAck(long sendId) {
        Log.d(TAG, "Retry: sendAck sendID" + sendId);

        SAMessageNotiSyncModel.SmsSendAck response = new SAMessageNotiSyncModel.SmsSendAck(sendId);
        SASapServiceManager.getInstance().sendData(response);
    }

    /**
     * Every per-request field is reset first, so a missing file or bad JSON leaves nothing from an
     * earlier request; mRecipients then stays null and sendMessage reports failure. While the
     * sender service is still being bound, the fields belong to the request waiting for it, so a
     * new request only waits in line and is read once that one has been sent.
     */
    public synchronized void initData(Context context, String fileName) {
        Log.d(TAG, "send mms initData fileName = " + fileName);
        // The path is read later by onConnected, after the current request has been sent.
        if (mBindPending) {
            mWaitingJsonFiles.add(fileName);
            return;
        }
        mJsonFile = fileName;
        mFileName = "";
        mContentType = "";
        mBody = "";
        // -1 means no slot chosen yet; the SIM checks further down replace it.
        mSimId = -1;
        mGearMsgId = 0;
        mSendId = 0;
        mCorrelationTag = null;
        mObjectId = null;
        mCreator = null;
        mRecipients = null;
        mMediaUri = null;
        mContext = context;

        File file = new File(fileName);
        if (file != null && file.exists() == true) {
            // Reads the whole file as UTF-8; an IO error gives null, which isEmpty treats like an
            // empty file, so nothing is parsed.
            String jsonData = readFileToString(fileName, file.length());
            if (!TextUtils.isEmpty(jsonData)) {
                SAMessageSendMmsModel.RequsestSendMmsModel requestSendMms = new SAMessageSendMmsModel.RequsestSendMmsModel();
                try {
                    requestSendMms.fromJSON(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returning here also skips sendAck, so a request with bad JSON is not
                    // acknowledged.
                    return;
                }

                // With group MMS each number list entry becomes one recipient; otherwise the
                // single recipients string is used as the only entry.
                if (SAAccessoryConfig.getEnableSupportGroupMMS()) {
                    List<SAMessageSendMmsModel.PhoneNumberList> numberList = requestSendMms.getNumberList();
                    int recipientCnt = numberList.size();
                    mRecipients = new String[recipientCnt];
                    for (int i = 0; i < recipientCnt; i++) {
                        mRecipients[i] = numberList.get(i).getMsgNumber();
                    }
                } else {
                    String reciver = requestSendMms.getRecipients();
                    mRecipients = new String[1];
                    mRecipients[0] = reciver;
                }
                mBody = requestSendMms.getBody();
                mGearMsgId = requestSendMms.getMsgId();
                mSimId = requestSendMms.getSimId();
                mSendId = requestSendMms.getSendId();
                // Correlation tag, object id and creator are only read when MDC is enabled;
                // otherwise they stay null from the reset above.
                if (SAAccessoryConfig.getEnableMDC()) {
                    mCorrelationTag = requestSendMms.getCorrelationTag();
                    mObjectId = requestSendMms.getObjectId();
                    mCreator = requestSendMms.getCreator();
                }

                sendAck(mSendId);

                SAMessageSendMmsModel.AttachmentList attachmentList = requestSendMms.getAttachmentList();
                int attachementCnt = attachmentList.getFileNumber();
                List<SAMessageSendMmsModel.FileList> fileList = attachmentList.getFileList();
                String fileData;

                // Each pass overwrites mFileName, mContentType and mMediaUri, so with two files
                // the second one's uri and type are what sendMessage uses.
                for (int i = 0; i < attachementCnt; i++) {
                    mFileName = fileList.get(i).getFileName();
                    mContentType = fileList.get(i).getFileType();
                    fileData = fileList.get(i).getFileData();
                    mMediaUri = writeFile(mContext, mFileName, fileData);
                }

                // A slot without an inserted SIM is reset to -1 so the fallbacks below pick one.
                if (SAAccessoryConfig.getSimSlotInserted(mSimId) == false) {
                    mSimId = -1;
                }

                // Multi-SIM on newer devices falls back to the call default slot; single SIM falls
                // back to slot 0. A single-SIM request for slot 1 with no SIM there becomes -1 and
                // then 0.
                if (SAAccessoryConfig.isMultiSimDevice()) {
                    if (SAAccessoryConfig.isOverLollipopDevice() && mSimId == -1) {
                        mSimId = SAAccessoryConfig.getCallDefaultSimSlot();
                    }
                } else {
                    // In Single SIM mode
                    if (mSimId == -1) {
                        mSimId = 0;
                    }
                }

                if (mMediaUri == null) {
                    Log.d(TAG, "initData mMediaUri is null");
                }

                // The HandlerThread is reused across requests and created only when absent or no
                // longer running, for example after quitThreadHanderLooper.
                if (mThreadHandler == null || mThreadHandler.isAlive() == false) {
                    mThreadHandler = new HandlerThread("SAMsgSender", Process.THREAD_PRIORITY_BACKGROUND);
                    mThreadHandler.start();
                }
                mServiceLooper = mThreadHandler.getLooper();
                // A new handler is made per request on the same looper; onResponse always posts to
                // the latest one.
                mMsgSenderHandler = new MsgSenderHandler(context, mServiceLooper);
            }
        } else {
            Log.d(TAG, "send mms file not exist file = " + fileName);
        }
    }

    /**
     * Reports a failure without a system message id, time or message ids, using only the accessory
     * message id and SIM slot.
     */
    private void messageFailedToSend() {
        Log.d(TAG, "messageFailedToSend mGearMsgId = " + mGearMsgId);
        SASapServiceManager
                .getInstance()
                .sendData(
                        new SAMessageTransactionDataModel.RespondMessageStatusModel(mGearMsgId, -1L, RESULT_GEAR_SENDING_FAIL,
                                "mms", mSimId, 0L, "0", "0"));
    }

    /**
     * Resolves the sender service to an explicit component. The interface class name is tried as
     * the action first, then the second action string; the first match wins, and null is returned
     * when neither resolves.
     */
    public static Intent getExplicitIntentMsgSender(Context context) {
        String action1 = IMessageBackgroundSender.class.getName();
        String action2 = "com.samsung.mms.transaction.IMessageBackgroundSender";
        Intent explicitIntent = new Intent(action1);
        Intent explicitIntent2 = new Intent(action2);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(explicitIntent, 0);
        List<ResolveInfo> resolveInfoList2 = pm.queryIntentServices(explicitIntent2, 0);

        // Only an empty first result switches to the fallback list and its action, so the action
        // set below always matches the list that resolved.
        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            // fall back to the com.samsung.mms action
            resolveInfoList = resolveInfoList2;
            action1 = action2;
        }

        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            ResolveInfo resolveInfo = resolveInfoList.get(0);
            String packageName = resolveInfo.serviceInfo.packageName;
            String className = resolveInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            explicitIntent = new Intent();
            explicitIntent.setComponent(component);
            explicitIntent.setAction(action1);
        } else {
            Log.d(TAG, "getExplicitIntentMsgSender fail. requery ");
            explicitIntent = null;
        }
        return explicitIntent;
    }

    /**
     * Same resolution as getExplicitIntentMsgSender, applied to the callback service's two action
     * names.
     */
    public static Intent getExplicitIntentCallBack(Context context) {
        String action1 = ISnsRemoteService.class.getName();
        String action2 = "com.samsung.mms.transaction.ISnsRemoteService";
        Intent explicitIntent = new Intent(action1);
        Intent explicitIntent2 = new Intent(action2);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(explicitIntent, 0);
        List<ResolveInfo> resolveInfoList2 = pm.queryIntentServices(explicitIntent2, 0);

        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            // fall back to the com.samsung.mms action
            resolveInfoList = resolveInfoList2;
            action1 = action2;
        }

        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            ResolveInfo resolveInfo = resolveInfoList.get(0);
            String packageName = resolveInfo.serviceInfo.packageName;
            String className = resolveInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            explicitIntent = new Intent();
            explicitIntent.setComponent(component);
            explicitIntent.setAction(action1);
        } else {
            Log.d(TAG, "getExplicitIntentCallBack fail. requery ");
            explicitIntent = null;
        }
        return explicitIntent;
    }

    /**
     * Any exception, including the one from binding a null intent, is logged and reported to the
     * watch as a failed send; a failure on the first bind also skips the callback bind.
     */
    private void bindSenderService() {
        Log.d(TAG, "bindSenderService()");
        try {
            Intent intent = getExplicitIntentMsgSender(mContext);
            // A bind that does not start leaves mBindPending false, so later requests are not
            // queued behind a connection that will never come.
            mBindPending = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
            Intent callbackintent = getExplicitIntentCallBack(mContext);
            // The callback bind's result is not kept; mCallbackConnected only becomes true in its
            // onServiceConnected.
            mContext.bindService(callbackintent, mCallbackConn, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Log.d(TAG, "bindSenderService fail : " + ex.getMessage());
            messageFailedToSend();
        }
    }

    /**
     * Synchronized like initData, so a request arriving during the drain cannot overwrite the
     * per-request fields between a read and its send.
     */
    private synchronized void onConnected() {
        Log.d(TAG, "onConnected()");
        // Cleared before draining so the initData calls below parse their files instead of
        // queueing them again.
        mBindPending = false;
        sendMessage();
        // Requests that came in while binding are read and sent now, in the order they came.
        while (!mWaitingJsonFiles.isEmpty()) {
            initData(mContext, mWaitingJsonFiles.remove(0));
            sendMessage();
        }
    }

    /**
     * Binding happens only when neither connection is up; otherwise the send goes straight out
     * over the existing binder. While a bind is pending, the request waits for onConnected.
     */
    public synchronized void startMmsSenderBindService() {
        if (mBindPending) {
            return;
        }
        if (mIsServiceConnected == false && mCallbackConnected == false) {
            bindSenderService();
        } else {
            sendMessage();
        }
    }

    /**
     * Not synchronized itself; every caller shown here (startMmsSenderBindService, onConnected)
     * already holds the instance lock.
     */
    private void sendMessage() {
        Log.d(TAG, "sendMessage()");
        try {
            // Null recipients means initData found no file or could not parse it, so the accessory
            // is told the send failed.
            if (mRecipients == null) {
                Log.e(TAG, "sendMessage mRecipients is null return");
                messageFailedToSend();
                return;
            }

            if (mServiceBinder != null) {
                // Stores the request in the accessory's own provider; the last path segment of the
                // returned uri is the row id. A uri ending in 42 gives msgId 42, which the service
                // echoes in onResponse so the handler can query _id = 42.
                mSmsProvider = new SASmsProvider(mContext);
                Uri uri;
                String filePath = "";
                if (mMediaUri != null) {
                    filePath = mMediaUri.toString();
                }

                if (SAAccessoryConfig.getEnableMDC()) {
                    Log.d(TAG, "sendMessage correlationTag : " + mCorrelationTag);
                    uri = mSmsProvider.InsertMms(mRecipients, mBody, mSendId, mGearMsgId, mJsonFile, filePath,
                            mCorrelationTag, mObjectId, mCreator);
                } else {
                    uri = mSmsProvider.InsertMms(mRecipients, mBody, mSendId, mGearMsgId, mJsonFile, filePath);
                }

                int msgId = Integer.valueOf(uri.getLastPathSegment());

                Intent intent = new Intent(BACK_GROUND_MSG_SENDING);
                intent.putExtra("recipients", mRecipients);
                // The MIME type is that of the last attachment decoded in initData, or empty when
                // there was none.
                intent.setType(mContentType);
                intent.putExtra("message", mBody);
                intent.putExtra("sim_slot", mSimId);
                intent.putExtra(Intent.EXTRA_STREAM, mMediaUri);
                intent.putExtra("forcemms", true);
                // These relay extras are added only on devices for which isOverPeaceDevice returns
                // true.
                if (SAAccessoryConfig.isOverPeaceDevice()) {
                    intent.putExtra("correlation_tag", mCorrelationTag);
                    intent.putExtra("object_id", mObjectId);
                    intent.putExtra("cmc_prop", "relayAccessory");
                }

                mServiceBinder.sendMessage(REQUEST_APP_ID, msgId, intent);
                synchronized (this) {
                    // Counted only after the service call returns without a RemoteException, so a
                    // failed send never waits for a response.
                    mRunningCounter++;
                }
            }
        } catch (RemoteException e) {
            Log.d(TAG, "sendMessage e = " + e.getMessage());
            messageFailedToSend();
        }
    }

    public void doUnbindService() {
        Log.d(TAG, "unbind called");
        if (mContext != null) {
            // Each flag is cleared before unbindService, so even if the unbind throws, the next
            // startMmsSenderBindService sees both flags false and binds again.
            if (mIsServiceConnected) {
                try {
                    mIsServiceConnected = false;
                    Log.d(TAG, "do unbind mServiceConn");
                    mContext.unbindService(mServiceConn);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }

            if (mCallbackConnected) {
                try {
                    mCallbackConnected = false;
                    Log.d(TAG, "do unbind mCallbackConn");
                    mContext.unbindService(mCallbackConn);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * This method stops the looper of the HandlerThread (mThreadHandler).
     */
    public void quitThreadHanderLooper() {
        if (mThreadHandler != null) {
            mThreadHandler.getLooper().quit();
            // Nulling the field makes the next initData create and start a fresh HandlerThread.
            mThreadHandler = null;
        }
    }

    /**
     * Runs on the HandlerThread and turns one service response into a status report, a record in
     * the local DB and cleanup.
     */
    public class MsgSenderHandler extends Handler {

        /**
         * Shadows the outer mContext with the context passed when the handler was built.
         */
        private Context mContext;

        private MsgSenderHandler(Context context, Looper looper) {
            super(looper);
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            boolean result = false;
            int valuse = msg.arg1;
            int msgId = msg.arg2;
            switch (msg.what) {
                case RECEIVE_MESSAGE: {

                    int gearMsgId = -1;
                    String jsonName = "";
                    String number = "";
                    Cursor cursor = null;
                    Log.d(TAG, "result = " + valuse + ", msgId = " + msgId);

                    if (valuse == RESULT_SENDING_SUCCESS) {
                        result = true;
                    }
                    mSmsProvider = new SASmsProvider(mContext);
                    try {
                        // Looks up the row inserted in sendMessage for the accessory message id,
                        // JSON path and number; if no row is found, gearMsgId stays -1 and
                        // jsonName stays empty, so no file is deleted.
                        String where = "_id = " + msgId;

                        cursor = mSmsProvider.query("mms",
                                new String[]{"accMsgId, json_name, number"}, where, null, null);
                        if (cursor != null && cursor.moveToNext()) {
                            gearMsgId = cursor.getInt(0);
                            jsonName = cursor.getString(1);
                            number = cursor.getString(2);

                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }

                    // Without MDC the row is removed once its result is known; with MDC it is left
                    // in place.
                    if (!SAAccessoryConfig.getEnableMDC()) {
                        mSmsProvider.delete("mms", "_id=" + msgId);
                    }

                    String msg_id = "";
                    String tr_id = "";
                    long id = 0;
                    // Defaults to now in seconds; the status model gets milliseconds through time
                    // * 1000, and a found row's date replaces it.
                    long time = System.currentTimeMillis() / 1000;
                    int simSlot = 0;

                    // The system MMS store is searched on success, and on devices older than M for
                    // any result, for the newest row with this app id and message id.
                    if (result == true || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Uri mmsMessageUri = Uri.parse("content://mms");
                        String selection = "app_id = " + REQUEST_APP_ID + " AND msg_id = " + msgId;
                        // The base columns form a single comma-joined entry; sim_slot is appended
                        // only when that column exists, and is then read at index 4.
                        List<String> fieldList = new ArrayList<>(Arrays.asList("_id, date, m_id, tr_id"));

                        if (SAAccessoryConfig.getExistSimSlotColumn(0)) {
                            fieldList.add("sim_slot");
                        }
                        String[] projection = fieldList.toArray(new String[fieldList.size()]);

                        try {
                            cursor = mContext.getContentResolver().query(mmsMessageUri, projection, selection, null, "_id DESC LIMIT 1");
                            if (cursor != null && cursor.moveToNext()) {
                                id = cursor.getLong(0);
                                time = cursor.getLong(1);
                                msg_id = cursor.getString(2);
                                tr_id = cursor.getString(3);
                                if (SAAccessoryConfig.getExistSimSlotColumn(0)) {
                                    simSlot = cursor.getInt(4);
                                }
                            }
                        } catch (Exception ex) {
                            Log.d(TAG, "handleMessage exception = " + ex.getMessage());
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // The message is recorded for deleted-message sync only when a system row was
                    // found, since id stays 0 otherwise.
                    if (SAAccessoryConfig.getEnableDeletedMsgSync() && id > 0) {
                        SAAccessoryDbHelper.insertMsgRequestByGear(mContext, 0, id, 2, number, time, msg_id, null);
                    }
                    // With no system row, the report carries id 0, the current time and empty
                    // message ids.
                    SASapServiceManager.getInstance().sendData(
                            new SAMessageTransactionDataModel.RespondMessageStatusModel(gearMsgId, id, (result ? RESULT_GEAR_SENDING_SUCCESS : RESULT_GEAR_SENDING_FAIL),
                                    "mms", simSlot, time * 1000, msg_id, tr_id));

                    // Locks the outer instance, the same lock as the increment in sendMessage, so
                    // the count and the unbind check do not race with a new send.
                    synchronized (SAMmsMessageSender.this) {
                        mRunningCounter--;
                        if (mRunningCounter <= 0) {
                            doUnbindService();
                        }
                    }

                    // The request's JSON file is deleted only after the status has been reported,
                    // using the path stored in the row.
                    if (!TextUtils.isEmpty(jsonName)) {
                        File file = new File(jsonName);
                        if (file != null && file.exists() == true) {
                            boolean deleted = file.delete();
                            Log.d(TAG, "sendMms finish.. delete file = " + jsonName + "success " + deleted);
                        }
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * @param fileSize : Pass in the file-size to make a byte array of exact length
     */
    public static String readFileToString(String filePath, long fileSize) {
        // Stays null on any IOException; callers check the result with TextUtils.isEmpty.
        String content = null;
        InputStream inputStream = null;
        ByteArrayOutputStream arrayOutputStream = null;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(filePath));
            // fileSize only presizes the buffer; the loop reads 4 KB chunks until end of stream,
            // so the result does not depend on it being exact.
            arrayOutputStream = new ByteArrayOutputStream((int) fileSize);

            byte[] buffer = new byte[4096];
            int size = 0;

            while ((size = inputStream.read(buffer, 0, buffer.length)) != -1) {
                arrayOutputStream.write(buffer, 0, size);
            }

            arrayOutputStream.flush();
            content = new String(arrayOutputStream.toByteArray(), "UTF-8");

        } catch (IOException e) {
            Log.e(TAG, "readFileToString(): file reading error");

        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (arrayOutputStream != null) {
                    arrayOutputStream.close();
                }
            } catch (IOException ex) {
                // exception closing streams
            }

        }

        return content;
    }


    /**
     * Canonical paths resolve ".." and symbolic links, and the appended separator requires the
     * file to lie strictly inside the directory. A name like "../x.jpg" resolves to the parent and
     * is rejected, as is a sibling whose name only begins with the directory's name.
     */
    private static boolean isInsideStoreDir(File file) throws IOException {
        String basePath = new File(STORE_DIR).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * Returns a file uri for the decoded data, or null when the name leaves the store directory or
     * anything throws. An existing file of the same name is deleted and rewritten, and null data
     * leaves an empty file that still gets a uri.
     */
    public Uri writeFile(Context objContext, String fileName, String strData) {
        Uri fileUri = null;
        FileOutputStream fos = null;

        try {
            File objFile = new File(STORE_DIR + fileName);
            if (!isInsideStoreDir(objFile)) {
                Log.e(TAG, "writeFile(): file name outside of store directory");
                return null;
            }
            if (objFile != null && objFile.exists()) {
                objFile.delete();
            }

            fos = new FileOutputStream(objFile);
            if (strData != null) {
                // Base64.decode throws on malformed input; the Throwable catch then makes the
                // method return null.
                byte[] byteArray = Base64.decode(strData, Base64.DEFAULT);
                fos.write(byteArray);
            }
            fileUri = Uri.fromFile(objFile);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioex) {
                    Log.e(TAG, "Couldn't close fileoutputstream");
                } catch (Exception e) {
                }
            }
        }

        return fileUri;
    }
}
