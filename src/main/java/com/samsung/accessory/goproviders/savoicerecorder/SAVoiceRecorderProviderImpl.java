/*
 * Connects to a paired accessory peer, trades JSON requests and replies with it over a socket,
 * receives audio files through the accessory file-transfer library and registers them in the
 * platform media store. Commands come in through onStartCommand: they send a request when a
 * connection exists, otherwise they queue the intent and start peer discovery. Peer data flows
 * from the socket's onReceive into onDataReceivedThroughChannel, which dispatches on substrings of
 * the payload. Speech-to-text text sent before a file is parked in mSttDataMap under the file
 * name, then written to the memo when that file's transfer completes. Nearly every event calls
 * sendEventServiceStop, which pushes back a 20-second idle check that releases the agent once
 * nothing is busy.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;
import com.sec.android.app.voicenote.common.util.TextData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent bound to SAVoiceMemoProviderConnection as its socket type; all timing goes through
 * mHandler, and connection state lives in vmProviderConn and mPeerAgent.
 */
public class SAVoiceRecorderProviderImpl extends SAAgentV2 {

    private static final String TAG = SAVoiceRecorderProviderImpl.class.getSimpleName();
    /**
     * Identity hash of the class object, so it is fixed for the life of the process;
     * startNotification and removeNotification must use this same value to show and cancel the one
     * notification.
     */
    private static final int NOTIFICATION_ID = SAVoiceRecorderProviderImpl.class.hashCode();
    /**
     * Static, so it outlives an instance: onTransferCompleted sets it, and the start-recorder
     * action reads it, falls back to the stored notification path when null, and then clears it.
     */
    private static String mLastReceiveFilePath = null;

    public static final String ACTION_VOICE_MEMO_AUTO_TRANSFER = "intent.action.voice.memo.auto.transfer";
    public static final String ACTION_VOICE_MEMO_START_VOICERECORDER = "com.sec.android.app.voicerecorderprovider4h.start.voicerecorder";
    public static final String ACTION_VOICE_MEMO_TRANSFER_NOW = "intent.action.voice.memo.transfer.now";
    public static final String COMPLETED_ACTION = "android.intent.action.VOICE_CONVERTING_COMPLETED";
    public static final String FINISHED_ACTION = "android.intent.action.VOICE_CONVERTING_FINISHED";
    public static final String STT_OPTION_CHANGED = "android.intent.action.STT_OPTION_CHANGED";
    public static final String KILL_PROCCESS_ACTION = "android.intent.action.KILL_PROCCESS_ACTION";
    public static final String VERSION_CHECK_ACTION = "android.intent.action.VERSION_CHECK_ACTION";
    /**
     * Channel used only by sendText for converted text; every other JSON message in this class is
     * sent on channel 2738.
     */
    public static final int VOICETEXT_CHANNEL_ID = 3737;

    /**
     * Used both as the shared-preferences file name and as the key inside it.
     */
    private static final String KEY_VERSION = "version";

    NotificationManager mNotifyManager;
    private SAPeerAgent mPeerAgent;

    /**
     * Created in onCreate and set to null in onDestroy, so WriteSttDatatofile checks it before
     * saving.
     */
    private SAVoiceRecorderMemoData mMemoData = null;

    private Toast mToast = null;

    private Context mContext;

    /**
     * Binder given to clients
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Class for clients to access.
     */
    public class LocalBinder extends Binder {
        public SAVoiceRecorderProviderImpl getService() {
            return SAVoiceRecorderProviderImpl.this;
        }
    }

    private static final Class<SAVoiceMemoProviderConnection> SASOCKET_CLASS = SAVoiceMemoProviderConnection.class;

    /**
     * Set only on a successful connection response and cleared when the connection is lost or the
     * agent is destroyed; a null value is what makes commands queue and reconnect.
     */
    private SAVoiceMemoProviderConnection vmProviderConn = null;
    /**
     * Intents that arrived while there was no connection; onServiceConnectionResponse rebroadcasts
     * them once connected and then empties the list.
     */
    private ArrayList<Intent> mEventArrayList = new ArrayList<Intent>();

    /**
     * File name (last path segment) to STT text; filled by responseAvalableMemory, and each entry
     * is removed the first time WriteSttDatatofile reads it.
     */
    private TreeMap<String, String> mSttDataMap = new TreeMap<String, String>();

    /**
     * Destination path of the receive in progress; on a failed transfer this is the file that gets
     * deleted, and it is reset after each completion.
     */
    private String mCurrentReceiveFilePath = null;

    private KeyguardManager mKeyguardManager = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    /**
     * True only while this class has disabled the keyguard itself, so the screen-off receiver
     * re-enables just a lock it turned off.
     */
    private boolean mIsUnLocked = false;
    
    private final int VERSION_NONE = -1;
    private final int VERSION_OLD = 0;
    private final int VERSION_NEW = 1;
    /**
     * Starts as VERSION_NONE; the stored version that decides stopping is read from preferences by
     * readVersion, not from this field.
     */
    private int mConsumerVersion = VERSION_NONE;        

    /**
     * Runs onCreate directly because the agent has no platform lifecycle; any exception is printed
     * and swallowed, which can leave later fields unset.
     */
    public SAVoiceRecorderProviderImpl(Context context) {
        super("SAVoiceMemoProviderImpl", context, SASOCKET_CLASS);

        try {
            mContext = context;
            onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onDestroy runs before the superclass release so the socket is closed and the receiver
     * unregistered while the agent is still valid.
     */
    @Override
    public void releaseAgent() {
        Log.d(TAG, "releaseAgent()");
        onDestroy();
        super.releaseAgent();
    }

    /**
     * Returns the LocalBinder, whose getService hands back this same instance.
     */
    public IBinder onBind() {
        return mBinder;
    }

    /**
     * Order of setup: notification controller, keyguard lock, screen-off receiver, file-transfer
     * listener, memo data, then a version check 3 s later. The check message is removed first so
     * repeated calls leave only one pending.
     */
    public void onCreate() {
        Log.d(TAG, "On Create of VM Provider Service");

        SAVoiceRecorderNotificationController.onInit();

        // The lock object is only created here; the keyguard is disabled later, in the
        // start-recorder action, and only when an activity was launched over a locked screen.
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock(Context.KEYGUARD_SERVICE);
        }
        mIsUnLocked = false;

        registerScreenStateReceiver();

        registerForFileTransfer();
        mMemoData = new SAVoiceRecorderMemoData(mContext);

        if (mHandler.hasMessages(CHECK_VERSION)) {
            mHandler.removeMessages(CHECK_VERSION);
        }
        mHandler.sendEmptyMessageDelayed(CHECK_VERSION, 3000);
    }

    /**
     * Listens only for screen-off and uses it to undo a keyguard disable made by this class, then
     * clears mIsUnLocked so a second screen-off does nothing.
     */
    private BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.d(TAG, "ACTION_SCREEN_OFF starts");                
                if (mKeyguardLock != null) {
                    if (mIsUnLocked == true) {
                        mKeyguardLock.reenableKeyguard();
                        mIsUnLocked = false;
                    }
                }
                Log.d(TAG, "ACTION_SCREEN_OFF ends");
            }
        }
    };

    /**
     * Tears down in this order: drop the file-transfer object, close the socket, unregister the
     * receiver, then cancel and null the handler. sendEventServiceStop checks for a null handler,
     * so after this it schedules nothing.
     */
    public void onDestroy() {
        unregisterForFileTransfer();

        if (vmProviderConn != null) {
            vmProviderConn.close();
            vmProviderConn = null;
        }

        unregisterScreenStateReceiver();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        // mSttDataMap becomes null here, so any later put or get on it would throw.
        mMemoData = null;
        mSttDataMap = null;

        Log.d(TAG, "Service Stopped.");
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        Log.e(TAG, "onError(" + errorCode + ", " + errorMessage + ")");
    }

    /**
     * Dispatches on the first substring test that matches, in the order written; channelId and
     * connectionId are only logged. Replies all go on channel 2738.
     */
    public void onDataReceivedThroughChannel(int connectionId, int channelId, String data) {
        Log.d(TAG, " This is response received" + " channelId:" + channelId + " data:" + data + " connectionId" + connectionId);

        // The auto-transfer setting is read with AUTO_TRANSFER_ALWAYS as the default and sent back
        // as the reply; nothing is sent when there is no connection.
        if (data.contains("voicememo-autotransfer-req")) {
            if (vmProviderConn != null) {
                int state = SAVoiceRecorderSettings.getSettings("voicerecorder_auto_transfer", SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS);
                Log.d(TAG, "state : " + state);

                SAVoiceRecorderModelImpl.AutoTransferResMsg msg = new SAVoiceRecorderModelImpl.AutoTransferResMsg(state);
                try {
                    try {
                        final int chId = 2738;
                        vmProviderConn.send(chId, msg.toJSON().toString().getBytes());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (data.contains("voicememo-autotransfer_cnt-rsp")) {
            String strToUpdateUI = new String(data);
            JSONObject obj;
            try {
                obj = new JSONObject(strToUpdateUI);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "Cannot Convert to Json");
                return;
            }
            SAVoiceRecorderModelImpl.TransferCntResMsg msg = new SAVoiceRecorderModelImpl.TransferCntResMsg();
            try {
                msg.fromJSON(obj);
            } catch (JSONException e) {
                Log.w(TAG, "Cannot Convert to Json2");
                e.printStackTrace();
                return;
            }
            int cnt = msg.getTransferFileCount();
            SAVoiceRecorderNotificationController.onReady(cnt);

            SAVoiceRecorderModelImpl.TransferOkReqMsg atfOkMsg = new SAVoiceRecorderModelImpl.TransferOkReqMsg();
            try {
                try {
                    final int chId = 2738;
                    vmProviderConn.send(chId, atfOkMsg.toJSON().toString().getBytes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (data.contains("voicememo-cancel_transfer-req")) {
            SAVoiceRecorderNotificationController.onCanceled();
        } else if (data.contains("voicememo-autotransfer_filesize-req")) {
            // Restarts the idle timer before the storage reply so the agent is not released while
            // the peer waits for it.
            sendEventServiceStop();
            responseAvalableMemory(data);

        } else if (data.contains("voicememo-transfer_no_files-res")) {
            showTransferNoFilesToast(data);

        } else if (data.contains("voicememo-service-stop-req-rsp")) {
            sendEventServiceStop();
        } else if (data.contains("voicememo-emergency-req")) {
            // Emergency request: the idle timer is restarted and a fixed emergency reply is sent
            // on channel 2738.
            sendEventServiceStop();
            SAVoiceRecorderModelImpl.EmergencyRespJson msg = new SAVoiceRecorderModelImpl.EmergencyRespJson();
            try {
                try {
                    final int chId = 2738;
                    vmProviderConn.send(chId, msg.toJSON().toString().getBytes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers a file-size request with the result of
     * SAVoiceRecorderStorageManager.getAvailableStorage for that size, and keeps any STT text sent
     * along with it. A negative size is clamped to 0, for example -5 becomes 0, before the storage
     * check.
     */
    public void responseAvalableMemory(String data) {
        Log.v(TAG, "responseAvalableMemory()");
        JSONObject obj;
        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w(TAG, "responseAvalableMemory : Cannot Convert to Json");
            return;
        }
        SAVoiceRecorderModelImpl.TransferFileSizeReqMsg msg = new SAVoiceRecorderModelImpl.TransferFileSizeReqMsg();
        try {
            // A parse failure here is logged but does not return, so the reply is built from
            // whatever the message object holds.
            msg.fromJSON(obj);
        } catch (JSONException e) {
            Log.w(TAG, "responseAvalableMemory : Cannot Convert to Json2");
            e.printStackTrace();
        }

        long transferFileSize = msg.getTransferFileSize();
        if (transferFileSize < 0) {
            Log.w(TAG, "responseAvalableMemory : file size is wrong : " + transferFileSize);
            transferFileSize = 0;
        }
        
        String path = msg.getTransferFilePath();
        if (path == null) {
            Log.d(TAG, "responseAvalableMemory : path is null");
        }

        long avalableStorage = SAVoiceRecorderStorageManager.getAvailableStorage(transferFileSize);

        // A negative storage value posts the memory-full toast through the handler, but the value
        // is still sent to the peer unchanged.
        if (avalableStorage < 0) {
            mHandler.sendEmptyMessage(MEMORY_FULL_TOAST);
        }

        String sttData = msg.getSttData();
        // STT text is kept only when it comes with a path and the storage check returned a
        // positive value. It is keyed by the file name of that path.
        if (sttData != null && path != null && avalableStorage > 0) {
            mSttDataMap.put(getFileName(path), sttData);
        }
        // The reply is always sent, even when path is null or storage is negative, so the peer
        // always gets an answer.
        sendAvalableMemToConsumer(path, avalableStorage);
    }

    /**
     * The stored-file count rides in arg1 of the message so the toast is built on the handler's
     * thread.
     */
    private void showTransferNoFilesToast(String data) {
        Log.v(TAG, "showTransferNoFilesToast()");
        JSONObject obj;
        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w(TAG, "showTransferNoFilesToast : Cannot Convert to Json");
            return;
        }
        SAVoiceRecorderModelImpl.TransferNoFilesResMsg msg = new SAVoiceRecorderModelImpl.TransferNoFilesResMsg();
        try {
            msg.fromJSON(obj);
        } catch (JSONException e) {
            Log.w(TAG, "showTransferNoFilesToast : Cannot Convert to Json2");
            e.printStackTrace();
            return;
        }
        int quantity = msg.getStoredFileCount();
        Log.v(TAG, "showTransferNoFilesToast : TRANSFER_NO_FILES");
        mHandler.sendMessage(Message.obtain(null, TRANSFER_NO_FILES, quantity, 0));
    }

    /**
     * Sends the path and storage value as one JSON reply on channel 2738; I/O and JSON failures
     * are only printed.
     */
    public void sendAvalableMemToConsumer(String filePath, long transferRestMemory) {
        SAVoiceRecorderModelImpl.TransferAvalableMemoryResMsg msg = new SAVoiceRecorderModelImpl.TransferAvalableMemoryResMsg(
                filePath, transferRestMemory);
        try {
            final int chId = 2738;
            vmProviderConn.send(chId, msg.toJSON().toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only result 0 goes on; every other code is just logged. A connection that succeeds while the
     * user is still locked (direct boot) is ignored entirely, so no socket is kept.
     */
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket uSocket, int result) {
        Log.d(TAG, this.getClass().getSimpleName() + " - onServiceConnectionResponse");

        if (1028 == result) {
            Log.d(TAG, "CONNECTION_FAILURE_DEVICE_UNREACHABLE : " + result);
        } else if (1030 == result) {
            Log.d(TAG, "CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE : " + result);
        } else if (1033 == result) {
            Log.d(TAG, "CONNECTION_FAILURE_INVALID_PEERAGENT : " + result);
        } else if (1280 == result) {
            Log.d(TAG, "CONNECTION_FAILURE_NETWORK : " + result);
        } else if (1031 == result) {
            Log.d(TAG, "CONNECTION_FAILURE_PEERAGENT_REJECTED : " + result);
        } else if (1029 == result) {
            Log.d(TAG, "CONNECTION_ALREADY_EXIST : " + result);
        } else if (result == 0) {
            if (result == 0) {
                Log.d(TAG, "CONNECTION_SUCCESS : " + result);
            }

            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                Log.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
                return;
            }

            // Casting null is allowed in Java, so the null test below still decides which branch
            // runs.
            SAVoiceMemoProviderConnection localConnection = (SAVoiceMemoProviderConnection) uSocket;
            if (uSocket != null) {
                // The idle timer restarts before the queued intents are replayed so the agent is
                // not released during the replay.
                sendEventServiceStop();
                vmProviderConn = localConnection;
                mPeerAgent = vmProviderConn.getConnectedPeerAgent();
                Log.d(TAG, "Connection established for VM");

                int eventCount = mEventArrayList.size();
                for (int i = 0; i < eventCount; i++) {
                    Intent intent = mEventArrayList.get(i);
                    String action = intent.getAction();
                    Uri data = intent.getData();

                    // The replayed intent carries only the action and data of the queued one, so
                    // any extras are dropped.
                    Intent sendIntent = new Intent();
                    if (action != null) {
                        sendIntent.setAction(action);
                    }
                    if (data != null) {
                        sendIntent.setData(data);
                    }

                    Log.d(TAG, "intent : " + intent.toString());
                    Log.d(TAG, "sendIntent : " + sendIntent.toString());
                    BroadcastHelper.sendBroadcast(mContext, sendIntent);
                }

                // Removing from the end keeps earlier indices valid; only the entries counted
                // before the loop are removed.
                for (int i = (eventCount - 1); i >= 0; i--) {
                    mEventArrayList.remove(i);
                }

                if (mHandler != null) {
                    // Queued text files are sent 5 s after the connection, when
                    // CONNECTION_ESTABLISHED runs sendTextInQueue.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECTION_ESTABLISHED), 5000);
                }

            } else {
                Log.d(TAG, "uSocket is null");
            }
        } else {
            Log.d(TAG, "Connection failed : " + result);
        }
    }

    /**
     * Asks for a connection to each peer found; with several peers, mPeerAgent ends up as the last
     * one in the array.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        if (1794 == result) {
            Log.d(TAG, "FINDPEER_SERVICE_NOT_FOUND : " + result);
        } else if (1793 == result) {
            Log.d(TAG, "FINDPEER_DEVICE_NOT_CONNECTED : " + result);
        } else if (result == 0) {
            Log.d(TAG, "PEER_AGENT_FOUND : " + result);
        }

        if (peerAgents != null) {
            for (SAPeerAgent peerAgent : peerAgents) {
                Log.d(TAG, "PeerAgent getPeerId() : " + peerAgent.getPeerId());
                mPeerAgent = peerAgent;
                this.requestServiceConnection(mPeerAgent);
            }
        } else {
            Log.d(SAVoiceRecorderProviderImpl.class.getSimpleName(), "Voice memo: No matching peer");
        }

        Log.d("Voice memo", "!@ SAP Connection end");
    }

    /**
     * Walks the text-queue rows, taking the path from column 0: files that exist are sent, and
     * rows for missing files are removed from the queue. Any exception stops the walk, and the
     * cursor is always closed.
     */
    private void sendTextInQueue() {
        SAVoiceRecorderDB db = SAVoiceRecorderDB.get(mContext);
        Cursor cursor = null;
        try {
            cursor = db.getTextQueueCursor();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String pathToSend = cursor.getString(0);
                    if (SAVoiceRecorderUtils.isFileExist(pathToSend)) {
                        sendText(pathToSend);
                    } else {
                        db.removeTxtSendPath(pathToSend);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the text file line by line and joins the lines with '\n' without a trailing newline,
     * so a file "a\nb\n" becomes "a\nb". A read failure leaves whatever was read, and an empty
     * file sends "".
     */
    private void sendText(String textFile) {
        String fileName = getFileName(textFile);

        File file = new File(textFile);
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        StringBuffer strBuffer = new StringBuffer();

        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            boolean isFirst = true;

            String strBuf = null;
            while ((strBuf = bufferedReader.readLine()) != null) {
                if (isFirst == true) {
                    isFirst = false;
                } else {
                    strBuffer.append('\n');
                }
                strBuffer.append(strBuf);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String text = "";
        if (strBuffer != null && strBuffer.length() > 0) {
            text = strBuffer.toString();
        }

        SAVoiceRecorderModelImpl.ConvertDataTransferReqMsg msg = new SAVoiceRecorderModelImpl.ConvertDataTransferReqMsg(
                fileName, text);
        byte[] bytes = new byte[] {};
        try {
            // If JSON building fails, bytes stays the empty array and that empty payload is still
            // sent.
            bytes = msg.toJSON().toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (vmProviderConn != null) {
                final int chId = VOICETEXT_CHANNEL_ID;
                vmProviderConn.send(chId, bytes);
                // A non-empty mSendTextArray keeps isPossibleToStopService from allowing a stop.
                // The name is removed once its send has returned, so the agent can be released
                // 20 s after the last text.
                boolean isContain = mSendTextArray.contains(fileName);
                if (false == isContain) {
                    mSendTextArray.add(fileName);
                    sendEventServiceStop();
                }
                mSendTextArray.remove(fileName);
                Log.d(TAG, "sendText - vmProviderConn.send text : " + text);
            } else {
                Log.d(TAG, "sendText - vmProviderConn is null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last '/'; with no slash lastIndexOf gives -1, so the whole string
     * is returned, e.g. "/x/rec.m4a" gives "rec.m4a" and "rec.m4a" stays the same.
     */
    private String getFileName(String file) {
        return file.substring(file.lastIndexOf("/") + 1);
    }

    /**
     * Only a file that exists and has STT text stored under its name gets a memo. The map entry is
     * removed as soon as it is read, so each text is applied at most once.
     */
    private void WriteSttDatatofile(String filePath) {
        if (filePath == null) {
            Log.d(TAG, "filePath is null");
        } else if (mMemoData == null) {
            Log.d(TAG, "mMemoData is null");
        } else {
            File saveFile = new File(filePath);
            if (saveFile == null || (saveFile != null && saveFile.exists() == false)) {
                Log.d(TAG, "saveFile is not exist");
            } else {
                String filename = getFileName(filePath);
                String sttData = mSttDataMap.get(filename);
                mSttDataMap.remove(filename);

                if (sttData == null) {
                    Log.d(TAG, "STT data is null");
                } else {
                    // The ongoing notification is shown while the memo is saved and the media row
                    // updated, and removed after both calls return.
                    startNotification();
                    setMemoData(sttData);

                    mMemoData.saveMemoData(filePath);
                    updateSTTValueInDB(filePath);

                    removeNotification();
                }
            }
        }
    }

    /**
     * Resets the shared memo data and puts in one text entry stamped with the current time,
     * elapsed time 0, and the whole STT text at index 0.
     */
    private void setMemoData(String sttData) {
        long time = System.currentTimeMillis();

        mMemoData.initMemoData();
        TextData textData = new TextData();

        textData.timeStamp = time;
        textData.elapsedTime = 0L;
        textData.mText[0] = sttData;

        SAVoiceRecorderMemoData.addSingleTextData(textData);
        SAVoiceRecorderMemoData.sortCollections();
    }

    /**
     * Registers a received audio file in the external audio media store, or asks the media scanner
     * to pick it up when no row URI is obtained. Duration comes from the file's metadata and
     * defaults to "0".
     */
    private void updateMediaDB(String filePath) {
        if (filePath == null) {
            Log.d(TAG, "filePath is null");
        } else {
            File saveFile = new File(filePath);
            if (saveFile != null && saveFile.exists() == false) {
                Log.d(TAG, "saveFile is not exist");
            } else {
                String durationStr = "0";
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                if (retriever != null) {
                    retriever.setDataSource(filePath);
                    try {
                        final int METADATA_KEY_DURATION = 9;
                        // extractMetadata can return null; the DURATION value below then falls
                        // back to 0.
                        durationStr = retriever.extractMetadata(METADATA_KEY_DURATION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try { // release() declares IOException on this platform
                    retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                String filename = filePath.substring(filePath.lastIndexOf("/") + 1);

                final String ALBUM_NAME = "Gear";
                String title = "";
                if (filename != null) {
                    // The title is the file name without its last extension, e.g. "rec.m4a" gives
                    // "rec"; a name with no dot is used whole.
                    title = filename.lastIndexOf(".") >= 0 ? filename.substring(0, filename.lastIndexOf(".")) : filename;
                }

                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.Audio.Media.TITLE, title);
                String mimetype = null;
                try {
                    if (filename != null) {
                        // A name without a dot makes substring(-1) throw; the empty catch leaves
                        // mimetype null, which then becomes audio/mp4. So "rec.amr" maps to
                        // audio/amr and "rec" or "rec.m4a" to audio/mp4.
                        if (".amr".equals(filename.substring(filename.lastIndexOf('.')))) {
                            mimetype = "audio/amr";
                        } else {
                            mimetype = "audio/mp4";
                        }
                    }
                } catch (Exception e) {
                }
                if (mimetype == null) {
                    mimetype = "audio/mp4";
                }
                contentValues.put(MediaStore.Audio.Media.MIME_TYPE, mimetype);
                contentValues.put(MediaStore.Audio.Media.DATA, filePath);
                contentValues.put(MediaStore.Audio.Media.DURATION, durationStr != null ? Long.parseLong(durationStr) : 0L);
                contentValues.put(MediaStore.Audio.Media.SIZE, saveFile.length());
                // DATE_MODIFIED is in seconds while datetaken keeps milliseconds, hence the
                // division only on the first.
                contentValues.put(MediaStore.Audio.Media.DATE_MODIFIED, saveFile.lastModified() / 1000);
                contentValues.put("datetaken", saveFile.lastModified());
                // recordingtype 1 is also the condition updateSTTValueInDB puts in its update, so
                // rows inserted here are the ones it can change.
                contentValues.put("recordingtype", 1);
                contentValues.put(MediaStore.Audio.Media.TRACK, 0);
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, 0);
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, 0);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, 0);
                contentValues.put(MediaStore.Audio.Media.IS_PODCAST, 0);
                contentValues.put(MediaStore.Audio.Media.ALBUM, ALBUM_NAME);

                // add to media DB
                StringBuilder where = new StringBuilder();
                where.append(MediaStore.Audio.Media.DATA).append(" = ?");
                String[] cols = new String[] {
                    MediaStore.Audio.Media._ID
                };

                ContentResolver contentResolver = mContext.getContentResolver();
                Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                // Looks for an existing row with the same path so a file received twice is not
                // inserted twice.
                Cursor c = contentResolver.query(baseUri, cols, where.toString(), new String[] {
                    filePath
                }, null);
                if (c != null) {
                    Uri uri = null;
                    if (c.getCount() == 0) {
                        Log.v(TAG, "saved file is not inserted to DB yet");
                        baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        try {
                            uri = mContext.getContentResolver().insert(baseUri, contentValues);
                        } catch (IllegalArgumentException e) {
                            // A media store that does not take a file path (_data) refuses the row.
                            Log.e(TAG, "mediaDB insert refused : " + e.getMessage());
                        }
                        Log.v(TAG, "mediaDB insert complete");
                    } else {
                        Log.v(TAG, "saved file is inserted to DB already");
                        c.moveToFirst();
                        uri = Uri.parse("content://media" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath() + "/"
                                + c.getLong(0));
                    }
                    c.close();

                    // A null uri means the insert returned nothing or was refused. The media
                    // scanner is then asked to pick the file up instead.
                    if (uri == null) {
                        Log.v(TAG, "Content Resolver insert failed");
                        uri = Uri.parse("file://" + filePath);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(uri);
                        BroadcastHelper.sendBroadcast(mContext, intent);
                    }
                }
            }
        }
    }

    /**
     * Finds the media row id before deleting the file, since the lookup is by path. Returns true
     * whenever the file itself was deleted, even if no media row existed; a missing path or a
     * directory returns false.
     */
    public boolean deleteFile(String filePath) {
        ContentResolver cr = mContext.getContentResolver();
        File fileFromPath = new File(filePath);
        boolean result = false;

        if (fileFromPath != null && fileFromPath.exists() && fileFromPath.isFile()) {
            String[] projection = new String[] {
                    MediaStore.Audio.AudioColumns._ID
            };
            String selection = MediaStore.Audio.AudioColumns.DATA + " = ?";
            String[] selectionArgs = new String[] {
                filePath
            };

            int musicId = -1;
            Cursor musicCursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, null);
            if (musicCursor != null) {
                if (musicCursor.getCount() > 0) {
                    // file is in DB
                    musicCursor.moveToFirst();
                    musicId = musicCursor.getInt(musicCursor
                            .getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                }
                musicCursor.close();
            }
            boolean isFileDeleted = fileFromPath.delete();

            if (isFileDeleted) {
                if (musicId != -1) {
                    // The row is deleted by its _ID only after the file delete succeeded.
                    cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Audio.AudioColumns._ID + "=" + musicId, null);
                    result = true;
                    Log.i(TAG, "Delete complete");
                } else {
                    result = true;
                    Log.i(TAG, "file : delete complete, DB : delete fail");
                }
            } else {
                result = false;
                Log.i(TAG, "file : delete fail");
            }
        } else {
            result = false;
            Log.i(TAG, "target is not exists and target is not file");
        }

        return result;
    }

    /**
     * File names whose text is being sent; isPossibleToStopService refuses a stop while it is
     * non-empty.
     */
    private ArrayList<String> mSendTextArray = new ArrayList<String>();

    /**
     * Handles command intents; a null intent or null action does nothing, and every non-null
     * intent restarts the idle timer first.
     */
    public void onStartCommand(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "onStartCommand : " + action);

            sendEventServiceStop();
            boolean isStartActivity = false;

            if (action != null) {
                // Restore turns into an auto-transfer broadcast rather than acting directly.
                if ("android.intent.watchmanager.action.RESTORE".equals(action)) {
                    Intent i = new Intent(ACTION_VOICE_MEMO_AUTO_TRANSFER);
                    BroadcastHelper.sendBroadcast(mContext, i);

                } else if (ACTION_VOICE_MEMO_TRANSFER_NOW.equals(action)) {
                    // With no connection the intent is queued and a connection is started;
                    // onServiceConnectionResponse later rebroadcasts it.
                    if (vmProviderConn == null) {
                        Log.d(TAG, "vmProviderConn is null");
                        addEvent(intent);
                        connectSAP();
                    } else {
                        SAVoiceRecorderModelImpl.TransferNowReqMsg msg = new SAVoiceRecorderModelImpl.TransferNowReqMsg();
                        try {
                            try {
                                sendEventServiceStop();
                                final int chId = 2738;
                                vmProviderConn.send(chId, msg.toJSON().toString().getBytes());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (ACTION_VOICE_MEMO_AUTO_TRANSFER.equals(action)) {
                    // Same queue-or-send pattern as transfer-now, but the reply carries the stored
                    // auto-transfer setting.
                    if (vmProviderConn == null) {
                        Log.d(TAG, "vmProviderConn is null");
                        addEvent(intent);
                        connectSAP();
                    } else {
                        int state = SAVoiceRecorderSettings.getSettings("voicerecorder_auto_transfer", SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS);
                        SAVoiceRecorderModelImpl.AutoTransferResMsg msg = new SAVoiceRecorderModelImpl.AutoTransferResMsg(
                                state);
                        try {
                            try {
                                sendEventServiceStop();
                                final int chId = 2738;
                                vmProviderConn.send(chId, msg.toJSON().toString().getBytes());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (ACTION_VOICE_MEMO_START_VOICERECORDER.equals(action)) {
                    try {
                        Intent intent2 = new Intent("voicenote.intent.action.suggest");
                        ComponentName componentName = new ComponentName("com.sec.android.app.voicenote",
                                "com.sec.android.app.voicenote.activity.SimpleActivity");
                        intent2.setComponent(componentName);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (mLastReceiveFilePath == null) {                        	
                        	mLastReceiveFilePath = SAVoiceRecorderVRUtils.readNotificationFilePath();
                        }

                        intent2.putExtra("intent_extra_data_key", SAVoiceRecorderVRUtils.getLastReceiveFileID(mContext, mLastReceiveFilePath));

                        mContext.startActivity(intent2); 
                        isStartActivity = true;
                    } catch (ActivityNotFoundException activityEx) {
                        try {
                            Intent intent2 = new Intent("voicenote.intent.action.suggest");
                            ComponentName componentName = new ComponentName("com.sec.android.app.voicenote",
                                    "com.sec.android.app.voicenote.main.VNMainActivity");
                            intent2.setComponent(componentName);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            if (mLastReceiveFilePath == null) {                            	
                            	mLastReceiveFilePath = SAVoiceRecorderVRUtils.readNotificationFilePath();
                        	}

                            intent2.putExtra("intent_extra_data_key", SAVoiceRecorderVRUtils.getLastReceiveFileID(mContext, mLastReceiveFilePath));

                            mContext.startActivity(intent2);
                            isStartActivity = true;
                        } catch (ActivityNotFoundException ex) {
                            Log.w(TAG, "catch exception : " + ex);
                            try {
                                String dirPath;
                                // Opens the directory of the last received file, e.g. "/x/y/a.m4a"
                                // gives "/x/y", or the default sounds directory when there is no
                                // last path.
                                if (mLastReceiveFilePath != null) {                                	
                                	dirPath = mLastReceiveFilePath.substring(0, mLastReceiveFilePath.lastIndexOf('/'));
                                } else {
                                	dirPath = Environment.getExternalStorageDirectory().getPath() + "/Sounds/Gear";                            	
                                }

                                Intent intent2 = new Intent();
                                intent2.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                File dir = new File(dirPath);
                                // The start path extra is added only when that directory exists,
                                // so the file manager otherwise opens at its own default.
                                if ((dir != null && dir.exists())) {
                                    intent2.putExtra("samsung.myfiles.intent.extra.START_PATH", dirPath);
                                }
                                mContext.startActivity(intent2);
                                isStartActivity = true;
                            } catch (ActivityNotFoundException exception) {
                                Log.w(TAG, "catch exception 2 : " + exception);
                            }
                        }
                    }
                    // The last path is cleared whether or not anything launched, so the next
                    // launch reads the stored notification path again.
                    mLastReceiveFilePath = null;
                    sendEventServiceStop();
                    // The keyguard is disabled only after a successful launch over a locked
                    // screen; mIsUnLocked lets the screen-off receiver re-enable it.
                    if (isStartActivity) {
                        if (mKeyguardManager != null) {
                            if (mKeyguardManager.isKeyguardLocked()) {
                                mKeyguardLock.disableKeyguard();
                                mIsUnLocked = true;
                            }
                        }
                    }
                } else if (VERSION_CHECK_ACTION.equals(action)) {
                    // The version request is sent only when already connected; unlike the transfer
                    // actions, it is not queued and no connection is started.
                    if (vmProviderConn == null) {
                        Log.d(TAG, "vmProviderConn is null");
                    } else {
                        SAVoiceRecorderModelImpl.VersionCheckReqMsg msg = new SAVoiceRecorderModelImpl.VersionCheckReqMsg();
                        try {
                            try {
                                final int chId = 2738;
                                vmProviderConn.send(chId, msg.toJSON().toString().getBytes());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (KILL_PROCCESS_ACTION.equals(action)) {
                    // Only restarts the idle timer, so the release check runs 20 s from now if
                    // nothing else arrives.
                    sendEventServiceStop();
                }

            }
        }
    }

    /**
     * Sets recording_mode to 4 on the media row of the path returned by
     * SAVoiceRecorderUtils.getOriginalM4APath for this file, but only when that row has
     * recordingtype 1. When no row matches the path, the id is 0.
     */
    private void updateSTTValueInDB(String FilePath) {
        long id = getIDFromFilePath(SAVoiceRecorderUtils.getOriginalM4APath(FilePath));

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("recording_mode", 4);
            String whereString = MediaStore.Audio.Media._ID + " == " + "?" + " AND " + "recordingtype" + " == "
                    + "'1'";
            String[] selectionArgs = {
                Long.toString(id)
            };

            int updated = mContext.getContentResolver().update(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    contentValues, whereString, selectionArgs);

            Log.d(TAG, "Updated STT Value In DB: " + updated + " For file: " + FilePath);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the _ID of the first media row whose DATA equals the path, or 0 when there is no
     * match or the query returns null.
     */
    public long getIDFromFilePath(String path) {
        long findId = 0;
        String[] cols = new String[] {
            MediaStore.Audio.Media._ID
        };

        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.DATA + " = ?");

        ContentResolver contentResolver = mContext.getContentResolver();
        Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = contentResolver.query(baseUri, cols, where.toString(), new String[] {
            path
        }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                findId = c.getLong(0);
            }
        }
        if (c != null) {
            c.close();
        }
        return findId;
    }

    private void registerScreenStateReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mScreenStateReceiver, intentFilter);
    }

    /**
     * Exceptions are swallowed so teardown continues even when the receiver was never registered.
     */
    private void unregisterScreenStateReceiver() {
        try {
            mContext.unregisterReceiver(mScreenStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no known peer, discovery runs and its response requests the connection; with a peer but
     * no socket, the connection is requested directly; with both, nothing happens.
     */
    private void connectSAP() {
        if (mPeerAgent == null) {
            this.findPeerAgents();
        } else if (vmProviderConn == null) {
            this.requestServiceConnection(mPeerAgent);
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructed this agent; every delayed action in this class goes through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECTION_ESTABLISHED:
                    sendTextInQueue();
                    break;
                case MEMORY_FULL_TOAST:
                    SAVoiceRecorderStorageManager.showMemoryFullToast();
                    break;
                // Cancels any toast still on screen so repeated replies do not stack; a count of 0
                // shows the no-data text, otherwise the plural already-downloaded text with the
                // count.
                case TRANSFER_NO_FILES: {
                    Log.v(TAG, "handleMessage : TRANSFER_NO_FILES");
                    int quantity = msg.arg1;

                    if (mToast != null) {
                        mToast.cancel();
                    }

                    if (quantity == 0) {
                        mToast = Toast.makeText(mContext, mContext.getResources().getString(R.string.no_data),
                                Toast.LENGTH_SHORT);
                    } else {
                        mToast = Toast.makeText(mContext, mContext.getResources().getQuantityString(
                                R.plurals.already_downloaded, quantity, quantity),
                                Toast.LENGTH_SHORT);
                    }

                    if (mToast != null) {
                        mToast.show();
                    }

                    sendEventServiceStop();
                }
                    break;
                // Runs 20 s after the last sendEventServiceStop; if nothing is busy it drops the
                // file transfer, closes the socket and releases the agent, which also runs
                // onDestroy.
                case CHECK_BEING_USED_SERVICE:
                    if (isPossibleToStopService()) {
                        unregisterForFileTransfer();

                        if (vmProviderConn != null) {
                            vmProviderConn.close();
                        }
                        releaseAgent();
                    }
                    break;
                // Runs once, 3 s after onCreate, and only while not connected and no version is
                // stored. For example, the first run finds -1, stores VERSION_OLD or VERSION_NEW
                // and starts discovery; later runs find the stored value and skip discovery.
                case CHECK_VERSION:
                    if (vmProviderConn == null) {
                        if (readVersion() == -1) {
                            Log.d(TAG, "CHECK VERSION");
                            if (mContext != null) {
                                if (SAVoiceRecorderVRUtils.isWearableGear1(mContext)) {
                                    saveVersion(VERSION_OLD);
                                } else {
                                    saveVersion(VERSION_NEW);
                                }
                            } else {
                                saveVersion(VERSION_NEW);
                            }
                            findPeerAgents();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * When SAVoiceRecorderVRUtils.isWearableGear1 is true and the stored version is not
     * VERSION_NEW this always returns false. Otherwise it allows a stop only if the converter
     * service is not running, no top activity belongs to this package, and no text send is in
     * progress.
     */
    private boolean isPossibleToStopService() {
        Log.d(TAG, "mConsumerVersion : " + mConsumerVersion);
        boolean isStopPossible = false;
        if (!SAVoiceRecorderVRUtils.isWearableGear1(mContext) || (readVersion() == VERSION_NEW)) {
            if (isServiceRunning() == false && isActivityRunning() == false && (mSendTextArray.size() == 0)) {
                isStopPossible = true;
            }
        }
        return isStopPossible;
    }

    private void addEvent(Intent intent) {
        Log.d(TAG, "intent : " + intent.toString());
        mEventArrayList.add(intent);
    }

    private static final int CONNECTION_ESTABLISHED = 99;
    private static final int MEMORY_FULL_TOAST = 100;
    private static final int TRANSFER_NO_FILES = 101;
    private static final int CHECK_BEING_USED_SERVICE = 102;
    private static final int CHECK_VERSION = 104;

    /**
     * Postpones the stop check rather than stopping: any pending check is removed and a new one is
     * set 20 s out. Calls at 0 s and 15 s give one check at 35 s.
     */
    private void sendEventServiceStop() {
        if (mHandler != null) {
            if (mHandler.hasMessages(CHECK_BEING_USED_SERVICE)) {
                mHandler.removeMessages(CHECK_BEING_USED_SERVICE);
            }
            final int CHECK_BEING_USED_SERVICE_TIMEOUT = 20 * 1000;
            mHandler.sendEmptyMessageDelayed(CHECK_BEING_USED_SERVICE, CHECK_BEING_USED_SERVICE_TIMEOUT);

        }
    }

    /**
     * commit writes synchronously, so the value is stored before the following discovery starts;
     * the preferences come from the context returned by FileEncryptionUtils.getEncryptionContext.
     */
    public void saveVersion(int version) {
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(mContext)
             .getSharedPreferences(KEY_VERSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_VERSION, version);
        editor.commit();
    }

    /**
     * Returns VERSION_NONE (-1) when nothing has been stored yet, which is what CHECK_VERSION
     * tests for.
     */
    public int readVersion() {
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(mContext)
             .getSharedPreferences(KEY_VERSION, Context.MODE_PRIVATE);
        return pref.getInt(KEY_VERSION, VERSION_NONE);
    }

    /**
     * Matches the converter service by exact class name among all running services.
     */
    public boolean isServiceRunning() {
        final String FULL_SERVICE_NAME = "com.samsung.accessory.goproviders.savoicerecorder.SAVoiceRecorderConverterService";

        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = mActivityManager.getRunningServices(Integer.MAX_VALUE);

        if (services != null) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (runningServiceInfo.service.getClassName().equals(FULL_SERVICE_NAME)) {
                    Log.d(TAG, "isServiceRunning : true");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches by package text contained in each running task's top activity class name, not by
     * exact equality.
     */
    public boolean isActivityRunning() {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(Integer.MAX_VALUE);

        final String PACKAGE_NAME = "com.samsung.accessory.goproviders.savoicerecorder";

        if (task != null) {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : task) {
                if (runningTaskInfo.topActivity.getClassName().contains(PACKAGE_NAME)) {
                    Log.d(TAG, "isActivityRunning : true");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Socket type the SDK creates for each connection (passed in the constructor as
     * SASOCKET_CLASS); it also tracks progress stalls for the transfer listener.
     */
    public class SAVoiceMemoProviderConnection extends SASocket {
        int mConnectionId;
        private long mLastProgress = 0;
        private int mCntSameProgress = 0;
        private static final int MAX_PAUSED_PROGRESS_CNT = 5;

        public SAVoiceMemoProviderConnection() {
            super(SAVoiceMemoProviderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorMessage, int error) {
            Log.e(TAG, "Connection is not alive ERROR: " + errorMessage + "  " + error);
        }

        /**
         * Each incoming payload restarts the idle timer, then is decoded as UTF-8 and dispatched.
         */
        @Override
        public void onReceive(int channelId, byte[] data) {
            try {
                sendEventServiceStop();
                onDataReceivedThroughChannel(mConnectionId, channelId, new String(data, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * In direct boot the lost event is ignored and vmProviderConn is left as it was; otherwise
         * clearing it makes later commands queue and reconnect.
         */
        @Override
        protected void onServiceConnectionLost(int reason) {
            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
                return;
            }

            if (513 == reason) {
                Log.d(TAG, "CONNECTION_LOST_PEER_DISCONNECTED for peer = " + mConnectionId + ", error code = " + reason);
            } else if (521 == reason) {
                Log.d(TAG, "CONNECTION_LOST_DEVICE_DETACHED for peer = " + mConnectionId + ", error code = " + reason);
            } else if (512 == reason) {
                Log.d(TAG, "CONNECTION_LOST_UNKNOWN_REASON for peer = " + mConnectionId + ", error code = " + reason);
            } else {
                Log.d(TAG, "onServiceConectionLost  for peer = " + mConnectionId + ", error code = " + reason);
            }
            vmProviderConn = null;
        }
        
        /**
         * Counts consecutive reports of the same progress strictly between 0 and 100; any other
         * value, or 0 or 100, resets the count. Seven reports of 40 in a row give counts 0 to 6,
         * so the seventh returns true, and later repeats keep returning true.
         */
        private boolean isProgressPaused(long progress) {
            boolean result = false;
            if (progress > 0 && progress < 100 && mLastProgress == progress) {
                mCntSameProgress++;
            } else {
                mLastProgress = progress;
                mCntSameProgress = 0;
            }
            if (mCntSameProgress > MAX_PAUSED_PROGRESS_CNT) {
                result = true;
            }
            return result;
        }
    }

    /**
     * Builds the listener once and keeps it, initializes the file-transfer package only when no
     * transfer object exists, then creates a new transfer object with the listener. An
     * unsupported-SDK error stops setup except for type 4.
     */
    public void registerForFileTransfer() {        
        if (mCallback == null) {
            mCallback = new SAFileTransfer.EventListener() {

                @Override
                public void onTransferRequested(int id, String nodeName) {
                    Log.d(TAG, "sending request from remote peer");
                    sendEventServiceStop();

                    // Without storage permission only the permission notification is shown
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Storage permission is not Granted - cancelFileTransfer ");                        
                        SAVoiceRecorderPermissionsNoti.isShowNotification(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    } else {                        
                        final String EMERGENCY_VOICE_PATH = "/Emergency";
                        final String NORMAL_VOICE_PATH = "/Sounds/Gear";

                        // Names ending in .amr go to EMERGENCY_VOICE_PATH and their id is tracked
                        // in mSafetyVoices; any other name clears the tracked ids. The size is
                        // read after that change, so an .amr request always sees at least 1.
                        synchronized (mSafetyVoiceSyncKey) {
                        	String dirName = NORMAL_VOICE_PATH;
                        	if (nodeName.endsWith(".amr")) {
                            	mSafetyVoices.add(Integer.valueOf(id));
                            	dirName = EMERGENCY_VOICE_PATH;
                        	} else {
                            	mSafetyVoices.clear();
                        	}
                        	final int size = mSafetyVoices.size();
                                                	
                            String dirPath = null;
                            String filePath = null;
                            String internalDir = Environment.getExternalStorageDirectory().getPath();
                            dirPath = internalDir + dirName;

                            if (dirPath != null) {
                                // Only the last path segment of the remote name is kept, so
                                // "/a/b/rec.m4a" lands at the external storage path +
                                // NORMAL_VOICE_PATH + "/rec.m4a".
                                String nodeNameFromRemote = nodeName.substring(nodeName.lastIndexOf('/') + 1);

                                filePath = dirPath + '/' + nodeNameFromRemote;

                                File dir = new File(dirPath);
                                if ((dir != null && dir.exists() == false && dir.isDirectory() == false)) {
                                    dir.mkdirs();
                                }

                                if (filePath != null) {
                                    File file = new File(filePath);
                                    if (file != null && file.exists()) {
                                        // An existing file of the same name is removed together
                                        // with its media row before the new one is received.
                                        deleteFile(filePath);
                                        Log.d(TAG, "received file already exist");
                                    } else {
                                        Log.d(TAG, "received file is not exist");
                                    }
                                }

                                if (vmProviderConn != null && mSAFileTransfer != null && filePath != null) {
                                    // The ready notification is shown only when no .amr transfer
                                    // is tracked.
                                    if (size == 0) {
                                    	SAVoiceRecorderNotificationController.onReady(1);	
                                    }
                                    receiveFile(id, filePath, true);
                                    mCurrentReceiveFilePath = filePath;
                                    sendEventServiceStop();
                                } else {
                                    Log.d(TAG, "vmProviderConn is null");
                                }
                            }
                        }
                    }
                }

                @Override
                public void onTransferCompleted(int id, String filePath, int error) {
                    sendEventServiceStop();
                    int size;
                	synchronized (mSafetyVoiceSyncKey) {
                		size = mSafetyVoices.size();
                		if (size > 0) {                			
                    		mSafetyVoices.remove(Integer.valueOf(id));
                		}
                	}

                    Log.d(TAG, "onReceiveComplete : " + error + " , size : " + size);
                    if (error == 0) {
                        if (size == 0) {
                            updateMediaDB(filePath);
                            WriteSttDatatofile(filePath);
                            SAVoiceRecorderNotificationController.onCompleted();
                        } else {
                        	updateMediaDB(filePath);
                            return;                            	
                        }

                        // The path saved at request time wins over the callback's path for the
                        // notification text and the later recorder launch.
                        if (mCurrentReceiveFilePath != null) {
                            mLastReceiveFilePath = mCurrentReceiveFilePath;
                        }
                        if (mLastReceiveFilePath == null) {
                            if (filePath == null) {
                                SAVoiceRecorderNotificationController.onCanceled();
                            } else {
                                SAVoiceRecorderNotificationController.setContentText(mContext, filePath);
                                mLastReceiveFilePath = filePath;
                            }
                        } else {
                            SAVoiceRecorderNotificationController.setContentText(mContext, mLastReceiveFilePath);
                        }

                    } else {
                        // On any error the file at the saved destination path is deleted when
                        // present, and the notification is cancelled.
                        if (mCurrentReceiveFilePath != null) {
                            File file = new File(mCurrentReceiveFilePath);

                            if (file.exists()) {
                                boolean deleted = file.delete();
                                Log.d(TAG, "onReceiveComplete - file deleted : " + deleted);
                            } else {
                                Log.d(TAG, "onReceiveComplete - file is not exist");
                            }
                        } else {
                            Log.d(TAG, "onReceiveComplete - mCurrentReceiveFilePath is null");
                        }
                        SAVoiceRecorderNotificationController.onCanceled();
                    }
                    mCurrentReceiveFilePath = null;
                }

                @Override
                public void onProgressChanged(int id, int progress) {
                    Log.d(TAG, "onFileProgress : " + id + ", " + progress);

                    // A permission revoked mid-transfer cancels that transfer.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Storage permission is not Granted - onProgressChanged cancelFileTransfer ");
                        cancelFileTransfer(id);
                    } else {                        
                        synchronized (mSafetyVoiceSyncKey) {
                        	// Progress is shown only while no .amr transfer is tracked.
                        	if (mSafetyVoices.size() == 0) {                            
                            	SAVoiceRecorderNotificationController.onProgressing(progress);
                        	}
                    	}
                        
                        sendEventServiceStop();

                        if (vmProviderConn == null) {
                            // do nothing
                        } else {
                            // Storage is checked only after progress has stalled; if it is
                            // negative, the memory-full toast is posted and the transfer
                            // cancelled.
                            if (vmProviderConn.isProgressPaused(progress)) {
                                if (SAVoiceRecorderStorageManager.getAvailableStorage() < 0) {
                                    mHandler.sendEmptyMessage(MEMORY_FULL_TOAST);
                                    cancelFileTransfer(id);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelAllCompleted(int error) {
                    Log.e(TAG, "onCancelAllCompleted: Error Code " + error);
                }

            };
        }

        if (mSAFileTransfer == null) {
            // Initialization is tried only while no transfer object exists; a general failure
            // returns before a transfer object is created.
            SAft mSAFileTransferPkg = new SAft();
            try {
                mSAFileTransferPkg.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                // try to handle SsdkUnsupportedException
                if (processUnsupportedException(e) == true) {
                    return;
                }
            } catch (Exception e1) {
                Log.e(TAG, "Cannot initialize, SAFileTransfer.");
                e1.printStackTrace();
                return;
            }
        }
        if (mCallback != null) {
            mSAFileTransfer = new SAFileTransfer(this, mCallback);
        } else {
            Log.d(TAG, "mCallback is null");
        }

    }

    /*
     * Returns true when file transfer can not be set up.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        boolean retVal = true;
        Log.d(TAG, "processUnsupportedException");
        e.printStackTrace();
        int errType = e.getType();
        if (errType == 0 || errType == 1) {
            Log.e(TAG, "This device does not support SAccessory.");
        } else if (errType == 2) {
            Log.e(TAG, "You need to install SAccessory package to use this application.");
        } else if (errType == 3) {
            Log.e(TAG, "You need to update SAccessory package to use this application");
        } else if (errType == 4) {
            Log.e(TAG, "We recommend that you update your Samsung Accessory software before using this application.");
            retVal = false;
        }

        return retVal;
    }

    /**
     * Only drops the transfer object; mCallback is kept, so a later registerForFileTransfer reuses
     * the same listener.
     */
    public void unregisterForFileTransfer() {
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
        }
    }

    private SAFileTransfer.EventListener mCallback = null;
    private SAFileTransfer mSAFileTransfer = null;

    /**
     * bAccept is only logged; the transfer is accepted whenever a transfer object exists, and any
     * exception from receive is logged.
     */
    public void receiveFile(int transId, String path, boolean bAccept) {
        Log.d(TAG, "receiving file : " + "transId: " + transId + " bAccept: " + bAccept);
        try {
            if (mSAFileTransfer != null) {
                mSAFileTransfer.receive(transId, path);
            }
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
    }

    public void cancelFileTransfer(int transId) {
        if (mSAFileTransfer != null) {
            mSAFileTransfer.cancel(transId);
        }
    }

    /**
     * Ongoing notification shown while STT data is written; on platform O and later it is given a
     * channel id.
     */
    private void startNotification() {
        CharSequence contentTitle = mContext.getResources().getText(R.string.voicerecorder_setting_app_name);
        CharSequence tickerText = mContext.getResources().getText(
                R.string.converting_service_notification_title);

        Notification.Builder builder = new Notification.Builder(mContext)
                .setTicker(tickerText)
                .setOngoing(true)
                .setContentTitle(contentTitle)
                .setContentText(tickerText)
                .setSmallIcon(R.drawable.b_home_screen_voice_memo_90x90);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }
        getNotificationManager().notify(NOTIFICATION_ID, builder.build());
    }

    private void removeNotification() {
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    /**
     * Looks up the system service once and reuses it afterwards.
     */
    private NotificationManager getNotificationManager() {
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return mNotifyManager;
    }

    /**
     * Static, so one lock is shared by all instances while mSafetyVoices belongs to each instance;
     * it guards the list across the request, progress and completion callbacks.
     */
    final private static Object mSafetyVoiceSyncKey = new Object();
    /**
     * Transfer ids of .amr files received into the emergency directory; while it is non-empty,
     * ready and progress notifications are suppressed and completion skips STT and notification
     * updates.
     */
    private final ArrayList<Integer> mSafetyVoices = new ArrayList<Integer>();
}
