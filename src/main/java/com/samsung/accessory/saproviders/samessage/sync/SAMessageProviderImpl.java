/*
 * Connects this provider to a peer accessory agent, passes channel data on to a pluggable reader,
 * sends text to the peer, receives files from it, and forwards message-app notification lists to
 * it. Connecting starts in onFindPeerAgentsResponse, which calls establishConnection for each peer
 * found. onServiceConnectionResponse then keeps the socket, or retries with a doubling delay using
 * static counters shared by every instance. Socket callbacks come back to this object and go on to
 * datareader, which is usually the SASapServiceManager instance. File transfers go from
 * onTransferRequested to receiveFile, which chooses the target path, and onTransferCompleted
 * handles the result; releaseAgent undoes the constructor's registrations.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel;
import com.samsung.accessory.saproviders.samessage.transaction.SAMmsMessageSender;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SAStoreMessageToPhone;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SAMessageProviderImpl extends SAAgentV2 implements SASapServiceSocket.IncomingDataReader, SAFileTransfer.EventListener {
    public static final String TAG = "GM/MessageProviderImpl";

    public static final String ACTION_ATTACHED = "com.samsung.accessory.saproviders.samessage.ACTION_ATTACHED";

    private static final int ACTION_SACCESSORY_ATTACHED = 1;
    private static final int ACTION_SACCESSORY_DETACHED = 2;
    private static final int TTP_CHANNEL_ID = 674;
    private static final String UTF8 = "UTF8";
    private static final int WAIT_FACTOR = 2;

    private static final int SERVICE_CONNECTION_RESULT_OK = 0;

    /**
     * Most connection requests per peer before giving up; establishConnection counts the first
     * request, so four more are made as retries.
     */
    private static int MAX_ATTEMPTS = 5;
    /**
     * Retry delay in milliseconds, doubled before each retry, so the retries wait 4000, 8000,
     * 16000 and 32000 ms; resetRetryLogic puts it back to 2000.
     */
    private static int waitTime = 2000;
    private static int connRetryAttempts = 0;
    private SASapServiceSocket mConnectionSocket;
    /**
     * Receives every socket callback this class forwards; replaced with the SASapServiceManager
     * instance when peers are found or a connection is made, so a listener registered earlier is
     * overwritten then.
     */
    private SASapServiceSocket.IncomingDataReader datareader;
    private Context mContext;
    /**
     * Peer used by delayed retries; resetRetryLogic clears it, which makes any retry still pending
     * do nothing.
     */
    private SAPeerAgent connectingPeer;

    /**
     * Target path chosen by the latest receiveFile call; a failed transfer deletes this path, so
     * only the latest path is tracked.
     */
    private String mFileNamePath;

    private static final String ACTION_SEND_SBN_OBJECT = "com.samsung.accessory.goproviders.sanotificationservice.ACTION_SEND_SBN_OBJECT";
    private static final int EVENT_SEND_SBN_OBJECT = 1;
    private static final int ACTION_SACCESSORY_INSTALLED = 3;

    private SAFileTransfer mSAFileTransfer = null;

    /**
     * Built with no looper argument, so retries run on the looper of the thread that constructed
     * this agent.
     */
    private final Handler retryHandler = new Handler();

    /**
     * A single worker thread runs sends one at a time, in the order sendMessageToProvider queued
     * them.
     */
    private final ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();

    private NotificationHandler sNotificationHandler = new NotificationHandler();

    /**
     * Non-JSON files received from the peer are stored under the lower-cased Downloads folder of
     * external storage.
     */
    private static final String STORE_DIR = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS.toLowerCase();

    /**
     * Set through setMessageProviderFtType; the value "send_mms" (any case) makes a received JSON
     * file be sent as MMS instead of stored.
     */
    private String mFtType = "";

    private static class NotificationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int event = msg.what;
            StatusBarNotification[] data = (StatusBarNotification[]) msg.obj;
            switch (event) {
                case EVENT_SEND_SBN_OBJECT:
                    handleMessageNotification(data);
                    break;
            }
        }

        /**
         * Keeps only notifications posted by the message package and maps their ids to labels: 123
         * to "sms", 888 to "ddm", 1052 or 777 to "cmas"; other ids are skipped. A null array
         * yields an empty list.
         */
        private void handleMessageNotification(StatusBarNotification[] sbns) {
            List<SAMessageNotiSyncModel.NotiList> notiList = new ArrayList<>();
            if (sbns != null) {
                for (StatusBarNotification sbn : sbns) {
                    if (sbn.getPackageName() != null && sbn.getPackageName().equals(SAPackageInfo.getMessagePackageName())) {
                        Log.d(TAG, "notification  list has message's");
                        if (sbn.getId() == 123) {
                            notiList.add(new SAMessageNotiSyncModel.NotiList("sms"));
                        } else if (sbn.getId() == 888) {
                            notiList.add(new SAMessageNotiSyncModel.NotiList("ddm"));
                        } else if (sbn.getId() == 1052 || sbn.getId() == 777) {
                            notiList.add(new SAMessageNotiSyncModel.NotiList("cmas"));
                        }
                    }
                }
            }
            if (notiList != null) {
                // The list is sent even when it is empty, so the peer also gets a list with no
                // entries when no matching notification is present.
                SAMessageNotiSyncModel.CurrentNotiList curNotiList = new SAMessageNotiSyncModel.CurrentNotiList(notiList);
                SASapServiceManager.getInstance().sendData(curNotiList);
            }
        }
    }

    public SAMessageProviderImpl(Context context) {
        super("MessageProvider", context, SASapServiceSocket.class);
        mContext = context;
        Log.d(TAG, "SAMessageProviderImpl init");

        // The file transfer object is created before any transfer request can arrive; if this
        // fails, receiveFile tries again later.
        createFileTransfer();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SEND_SBN_OBJECT);
        // Registered on the application context's local broadcast manager; releaseAgent must
        // unregister it with that same context.
        LocalBroadcastManager.getInstance(SAProvidersApp.getContext()).registerReceiver(mNotiInfoReceiver, filter);
    }

    @Override
    public void onTransferRequested(int id, final String fileName) {
        Log.d(TAG, "onTransferRequested(), transId = " + id + " path = " + fileName);
        // Only the last path segment of the sender's path is kept, so files always land in this
        // device's own folders.
        receiveFile(id, stripFileName(fileName));
    }

    @Override
    public void onCancelAllCompleted(int id) {
        Log.d(TAG, "onCancelAllCompleted(), errorCode = " + id);
    }

    @Override
    public void onProgressChanged(int id, int progress) {
        Log.d(TAG, "onProgressChanged(), transId = " + id + " progress = " + progress);
    }

    /**
     * Status 0 means success; then a JSON file is either sent as MMS or stored as a message, and
     * any other file is passed to the media scanner.
     */
    @Override
    public void onTransferCompleted(int id, String fileName, int status) {
        Log.d(TAG, "onTransferCompleted(), transId = " + id + " fileName = " + fileName + " result = " + status);

        if (status == 0) {
            Uri uri = Uri.parse("file://" + fileName);
            Log.d(TAG, "onTransferCompleted(), uri = " + uri);

            // If this is json file, try to send or add message.
            if (fileName != null && fileName.endsWith(".json")) {
                if (mFtType.equalsIgnoreCase("send_mms")) {
                    Log.d(TAG, "onTransferCompleted(), try to send mms = " + fileName);
                    SAMmsMessageSender sender = SAMmsMessageSender.getInstance();
                    // initData must be called before the bind service starts, so the sender has
                    // the JSON path when it runs.
                    sender.initData(SAProvidersApp.getContext(), fileName);
                    sender.startMmsSenderBindService();
                } else {
                    SAStoreMessageToPhone.StoreMmsMessage(SAProvidersApp.getContext(), fileName);
                }
            } else {
                // The scan request makes a downloaded file such as an image visible to other apps'
                // media queries.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(uri);
                BroadcastHelper.sendBroadcast(mContext, intent);
            }
        } else {
            // On failure the file at the latest chosen path is deleted so a partly written file is
            // not left behind.
            if (mFileNamePath != null) {
                File file = new File(mFileNamePath);
                if (file != null && file.exists()) {
                    Log.d(TAG, "onTransferCompleted(), mFileNamePath = " + mFileNamePath + " file exists");
                    file.delete();
                }
            }
        }
    }

    public void registerDataListener(SASapServiceSocket.IncomingDataReader ta) {
        datareader = ta;
    }

    public void unRegisterDataListener() {
        datareader = null;
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peers, int result) {
        Log.d(TAG, "onFindPeerAgentResponse : result = " + result);
        if (peers != null) {
            if (result == 0) {
                for (SAPeerAgent peer : peers) {
                    Log.d(TAG, "onFindPeerAgentResponse : PEER_AGENT_FOUND \n" + " appName = " + peer.getAppName() + " deviceName = " + peer.getAccessory().getName() + " productId = " + peer.getAccessory().getProductId()
                            + " profileVersion = " + peer.getProfileVersion() + " vendorId = " + peer.getAccessory().getVendorId());

                    // Transport type 16 stores 1 in SAAccessoryConfig and any other value stores
                    // 0, the same mapping used after a connection is made.
                    if (peer.getAccessory().getTransportType() == 16) {
                        Log.d(TAG, "SCS connected");
                        SAAccessoryConfig.setTransportType(1);
                    } else {
                        Log.d(TAG, "BT connected");
                        SAAccessoryConfig.setTransportType(0);
                    }

                    // Set before connecting so callbacks that arrive during setup already reach
                    // the service manager.
                    datareader = SASapServiceManager.getInstance();

                    // Each peer starts a fresh connection and cancels the previous peer's pending
                    // retries, so with several peers only the last one keeps retrying.
                    establishConnection(peer);
                }
            }
        } else {
            Log.e(TAG, "onFindPeerAgentResponse : No matching peers found for Message provider consumer");
            SASapStatusManager.updateState(SASapStatusManager.STATE_CONNECTION_FAILED_NO_PROVIDER);
        }
    }

    /**
     * Drops pending retries and resets the counters, then counts this request as attempt 1, so
     * each new peer gets the full retry budget.
     */
    public void establishConnection(SAPeerAgent peer) {
        if (peer != null) {
            retryHandler.removeCallbacksAndMessages(null);
            resetRetryLogic();
            Log.d(TAG, "Making peer connection");
            connRetryAttempts++;
            connectingPeer = peer;
            requestServiceConnection(peer);
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peer, SASocket connection, int result) {
        Log.d(TAG, this.getClass().getSimpleName() + " - onServiceConnectionResponse result = " + result);

        // While the user is still locked, the response is ignored: no socket is kept and the
        // status is not changed.
        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
            return;
        }

        if (result == SERVICE_CONNECTION_RESULT_OK) {
            if (connection != null) {
                mConnectionSocket = (SASapServiceSocket) connection;

                if (mConnectionSocket.getConnectedPeerAgent() != null) {
                    SAPeerAgent peerAgent = mConnectionSocket.getConnectedPeerAgent();

                    if (peerAgent.getAccessory().getTransportType() == 16) {
                        Log.d(TAG, "SCS connected");
                        SAAccessoryConfig.setTransportType(1);
                    } else {
                        Log.d(TAG, "BT connected");
                        SAAccessoryConfig.setTransportType(0);
                    }
                    // The accessory address is saved only when it is non-empty, so an empty value
                    // keeps the previously stored device.
                    String deviceAddress = peerAgent.getAccessory().getAddress();
                    if (!TextUtils.isEmpty(deviceAddress)) {
                        SAAccessoryConfig.setCurrentConnectedDevice(deviceAddress);
                    }
                }

                // Socket callbacks come to this object first, which forwards them to datareader,
                // so the reader can be swapped without touching the socket.
                mConnectionSocket.setDataReader(this);
                datareader = SASapServiceManager.getInstance();
                SASapStatusManager.updateState(SASapStatusManager.STATE_CONNECTED);
            } else {
                Log.d(TAG, "SASocket object is null");
            }
            // Resetting after success clears connectingPeer, so a retry already posted finds no
            // peer and does nothing.
            resetRetryLogic();
        } else if (result == 1029) {
            // Connection already exists
            Log.d(TAG, "Service connection establishment already connected code=" + result + " arg1=" + connection + " already=" + mConnectionSocket);
            // The existing socket is forced back to valid so that sends and isAlreadyConnected
            // accept it again.
            if (mConnectionSocket != null && !mConnectionSocket.isValidSocket()) {
                Log.w(TAG, "Socket is invalid. Force set a socket to force valid.");
                mConnectionSocket.setSocketValid(true);
            }
            SASapStatusManager.updateState(SASapStatusManager.STATE_CONNECTED);
            datareader = SASapServiceManager.getInstance();
        } else if (result == 1031 || result == 1030) {
            // Retryable failures: back off and request the connection again
            if (connRetryAttempts == MAX_ATTEMPTS) {
                Log.e(TAG, "Maximum connection attempts exhausted..Connection failed");
                resetRetryLogic();
            } else {
                // Example: after the first request fails, connRetryAttempts is 1, so waitTime
                // becomes 4000 and attempt 2 is posted; after the fifth request fails, the count
                // equals MAX_ATTEMPTS and the retries stop.
                waitTime *= WAIT_FACTOR;
                Log.w(TAG, "Connection attempt:" + connRetryAttempts + " has failed error " + result + ".. trying again..after " + waitTime / 1000 + "s");
                connRetryAttempts++;
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A retry is skipped when the status is already connected or the retry
                        // state was reset in the meantime.
                        if (SASapStatusManager.getCurrentState() != SASapStatusManager.STATE_CONNECTED && connectingPeer != null) {
                            requestServiceConnection(connectingPeer);
                        }
                    }
                }, waitTime);
            }
        } else {
            // Any other result code marks the connection failed without retrying.
            Log.d(TAG, "onServiceConnectionResponse result error =" + result);
            SASapStatusManager.updateState(SASapStatusManager.STATE_CONNECTION_FAILED);
        }
    }

    private void resetRetryLogic() {
        connRetryAttempts = 0;
        waitTime = 2000;
        connectingPeer = null;
    }

    /**
     * Returns true in every case; if close throws IllegalArgumentException the socket reference is
     * kept.
     */
    public boolean closeConnection() {
        Log.d(TAG, "closeConnection");
        if (mConnectionSocket != null) {
            try {
                mConnectionSocket.close();
                mConnectionSocket = null;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.toString());
            }
        }
        return true;
    }

    final private BroadcastReceiver mNotiInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "mNotiInfoReceiver - action : " + action);
            Bundle bd = intent.getExtras();
            // The array is read from the "sbnData" extra before the action is checked.
            StatusBarNotification[] sbns = (StatusBarNotification[]) bd.get("sbnData");
            if (ACTION_SEND_SBN_OBJECT.equals(action) == true) {
                // The notification list is only handled on API level 26 and above; below that the
                // broadcast is logged and dropped.
                if (Build.VERSION.SDK_INT >= 26) {
                    Message msg = sNotificationHandler.obtainMessage(EVENT_SEND_SBN_OBJECT, sbns);
                    sNotificationHandler.sendMessage(msg);
                }
            }
        }
    };

    @Override
    public void onDataAvailableonChannel(String data, String channelId, SASapServiceSocket message) {
        // Data that arrives while no reader is registered is dropped.
        if (datareader != null) {
            datareader.onDataAvailableonChannel(data, channelId, message);
        }
    }

    @Override
    public void onError(int channelId, String message, int error, SASapServiceSocket arg0) {
        Log.d(TAG, "onError");
        // The status is set to disconnected before the reader sees the error.
        SASapStatusManager.updateState(SASapStatusManager.STATE_DISCONNECTED);

        if (datareader != null) {
            datareader.onError(channelId, message, error, arg0);
        }
    }

    @Override
    public void onServiceConnectionLost(int errorCode, SASapServiceSocket who) {
        Log.d(TAG, "onServiceConnectionLost");

        // While the user is locked, a lost connection is ignored: the socket reference and the
        // status stay as they are.
        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
            return;
        }

        if (datareader != null) {
            datareader.onServiceConnectionLost(errorCode, who);
        }
        // The field is cleared only if the lost socket is the current one, so a newer connection
        // survives a late callback for an old socket.
        if (mConnectionSocket == who) {
            mConnectionSocket = null;
        }
        SASapStatusManager.updateState(SASapStatusManager.STATE_DISCONNECTED);
    }

    @Override
    public void releaseAgent() {
        // Teardown undoes the constructor: drops the transfer object, stops the MMS sender's
        // thread, unregisters the receiver and stops the send executor, then lets the base class
        // release the agent.
        unregisterSAFileTransfer();

        // Quit the MMS sender's handler thread if it exists.
        SAMmsMessageSender sender = SAMmsMessageSender.getInstanceIfExist();
        if (sender != null) {
            sender.quitThreadHanderLooper();
        }

        LocalBroadcastManager.getInstance(SAProvidersApp.getContext()).unregisterReceiver(mNotiInfoReceiver);

        // After shutdown, new sends are rejected; sendMessageToProvider catches this and returns
        // false.
        mSendExecutor.shutdown();

        Log.d(TAG, "releaseAgent");
        super.releaseAgent();
    }

    private void unregisterSAFileTransfer() {
        Log.d(TAG, "unregisterSAFilteTransfer");

        // Only the reference is dropped, so the next createFileTransfer call builds a new transfer
        // object.
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
        }
    }

    /**
     * Returns true once the send is queued, not once the data has gone out. The message is
     * sent as UTF-8 bytes on channel TTP_CHANNEL_ID.
     */
    public boolean sendMessageToProvider(final String msg) {
        // The result is false when no socket exists or the executor refuses the task.
        boolean txResult = false;
        if (mConnectionSocket != null) {
            Log.d(TAG, "Sending Msg to Phone : *********************");

            try {
                mSendExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The socket is checked again on the worker thread because it may have
                        // been closed or invalidated after the task was queued; an invalid socket
                        // closes the connection.
                        if (mConnectionSocket != null && mConnectionSocket.isValidSocket() && msg != null) {
                            try {
                                mConnectionSocket.send(TTP_CHANNEL_ID, msg.getBytes(UTF8));
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, e.toString());
                            } catch (UnsupportedEncodingException e) {
                                Log.e(TAG, e.toString());
                            } catch (IOException e) {
                                Log.e(TAG, "sendMessageToProvider e : " + e.getMessage());
                            } catch (NullPointerException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        } else {
                            Log.w(TAG, "mConnectionSocket is invalid. do closeConnection");
                            closeConnection();
                        }
                    }
                });
                txResult = true;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.e(TAG, "Requested when no connection");
        }

        return txResult;
    }

    /**
     * Returns true only for a valid socket with a connected peer, and then also sets the status to
     * connected.
     */
    public boolean isAlreadyConnected() {
        boolean retval = false;
        if (mConnectionSocket == null) {
        } else {
            if (mConnectionSocket.isValidSocket() == false) {
                Log.d(TAG, "mConnectionSocket is not a valid socket.");
            } else {
                SAPeerAgent peer = mConnectionSocket.getConnectedPeerAgent();

                if (peer != null) {
                    SASapStatusManager.updateState(SASapStatusManager.STATE_CONNECTED);
                    retval = true;
                }
            }
        }
        return retval;
    }

    /**
     * Returns null when no socket exists or the socket is invalid.
     */
    public SAPeerAgent getPeerAgent() {
        SAPeerAgent retval = null;
        if (mConnectionSocket == null) {
        } else {
            if (mConnectionSocket.isValidSocket() == false) {
                Log.d(TAG, "mConnectionSocket is not a valid socket.");
            } else {
                retval = mConnectionSocket.getConnectedPeerAgent();
            }
        }
        return retval;
    }

    /**
     * Replaces the transfer object with a new one built by createFileTransfer.
     */
    public void recreateFileTransfer() {
        unregisterSAFileTransfer();
        createFileTransfer();
    }

    /**
     * Returns true at once if a transfer object exists; otherwise it initializes the transfer SDK
     * and returns false, leaving the field null, if that throws.
     */
    private boolean createFileTransfer() {
        boolean result = false;

        if (mSAFileTransfer == null) {
            SAft mSA = new SAft();
            try {
                mSA.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                if (e.getType() == 1) {
                    Log.e(TAG, "SsdkUnsupportedException DEVICE_NOT_SUPPORTED");
                } else if (e.getType() == 2) {
                    Log.e(TAG, "SsdkUnsupportedException LIBRARY_NOT_INSTALLED");
                } else {
                    Log.e(TAG, "SsdkUnsupportedException e.getType() : " + e.getType());
                }
                e.printStackTrace();
                return result;
            } catch (Exception e1) {
                e1.printStackTrace();
                return result;
            }

            // This agent is both the owner and the listener, so transfer events come back to the
            // onTransfer methods above.
            mSAFileTransfer = new SAFileTransfer(this, this);
            Log.e(TAG, "createFileTransfer(), mSAFileTransfer = " + mSAFileTransfer);
        }

        return true;
    }

    /**
     * Chooses a free target path, accepts the transfer there and saves the path in mFileNamePath
     * for cleanup after a failure.
     */
    private void receiveFile(int id, String fileName) {
        Log.d(TAG, "receiveFile(), transId: " + id + ", fileName: " + fileName);
        String store_full_path = "";

        if (mSAFileTransfer == null) {
            Log.d(TAG, "mSAFileTransfer is null");

            // recreate mSAFileTransfer.
            if (createFileTransfer() == false) {
                return;
            }
        }

        // JSON files go to the app's private files folder and other files go to STORE_DIR.
        if (fileName != null && fileName.endsWith(".json")) {
            // store json file to internal storage.
            store_full_path = mContext.getFilesDir().toString() + File.separator + fileName;
        } else {
            store_full_path = STORE_DIR + File.separator + fileName;
        }

        try {
            File dir_path = new File(store_full_path).getParentFile();
            if (dir_path != null && !dir_path.exists() && !dir_path.isDirectory()) {
                Log.d(TAG, "create target dir :  " + dir_path);
                // mkdir creates only the last folder, so the method returns if a parent of it is
                // missing as well.
                dir_path.mkdir();

                if (dir_path.exists() == false) {
                    Log.e(TAG, "there is no target dir : mkdir error " + dir_path);
                    return;
                }
            }

            int index = 0;
            File file = new File(store_full_path);
            // Example: if "a.jpg" exists, "a(0).jpg" is tried next, then "a(1).jpg", until a free
            // name is found in the same folder.
            while (file.exists()) {
                // If the same file name exists, add a numbers of duplicates after a file name.
                Log.d(TAG, "Received file name duplicated");
                String extracted_name = getFileName(fileName);
                String tailoredName = extracted_name + "(" + index + ")." + getFileExtension(fileName);
                index++;
                store_full_path = file.getParent() + File.separator + tailoredName;
                file = new File(store_full_path);
            }
        } catch (Exception ex) {
            // Any exception while preparing the path is only logged, and the transfer is still
            // accepted at the path reached so far.
            ex.printStackTrace();
        }

        if (mSAFileTransfer != null) {
            try {
                mSAFileTransfer.receive(id, store_full_path);
            } catch (Exception e) {
                Log.e(TAG, "fc e :" + e.getMessage());
                Log.e(TAG, "transId : " + id + ", filePath :  " + store_full_path);
            }
        } else {
            Log.e(TAG, "mSAFileTransfer is null");
        }

        // The path is saved even when receive threw, so a later failure report deletes it if it
        // exists.
        mFileNamePath = store_full_path;
    }

    /**
     * Example: "/a/b/c.jpg" becomes "c.jpg"; a path with no slash is returned whole because
     * lastIndexOf gives -1.
     */
    private String stripFileName(String fullpath) {
        Log.d(TAG, "stripFileName from " + fullpath);
        int ind = fullpath.lastIndexOf("/");
        String filename = fullpath.substring(ind + 1);
        Log.d(TAG, "stripFileName filename = " + filename);
        return filename;
    }

    /**
     * Removes the text from the last dot on: "photo.tar.gz" gives "photo.tar", and a name with no
     * dot is returned whole.
     */
    private static String getFileName(String filePath) {
        int index = filePath.lastIndexOf(".");
        String fileName = index < 0 ? filePath : filePath.substring(0, index);
        return fileName;
    }

    /**
     * Returns the text after the last dot; with no dot, index is -1 and the whole string is
     * returned.
     */
    private static String getFileExtension(String filePath) {
        int index = filePath.lastIndexOf(".");
        String fileExtention = filePath.substring(index + 1);
        return fileExtention;
    }

    /**
     * Must be set before a JSON transfer completes, as onTransferCompleted reads it only then.
     */
    public void setMessageProviderFtType(String ftType) {
        mFtType = ftType;
    }
}
