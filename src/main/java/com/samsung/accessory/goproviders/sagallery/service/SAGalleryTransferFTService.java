/*
 * Sends gallery images from the phone to a connected accessory peer, chosen by the user or asked
 * for by the peer's auto-sync, and runs a JSON control protocol over an accessory socket beside
 * the file transfer. A manual pick goes through checkSendList, CheckSendListTask and
 * performManualSend. An auto-sync list arrives as a send-req in onDataAvailableOnChannel. Both
 * fill mLocalImages and call sendFiles, which finds a BT peer, may switch to Wi-Fi Direct through
 * WifiDirectManager, announces the transfer and then sends one file per SEND_REQUEST, with each
 * onTransferCompleted scheduling the next. The steps share mSendStatus, mSendMode, the file
 * counters and mSendId, and report to the UI through local broadcasts and notification id 1. When
 * duplicates are found, the calling thread blocks on mRunnable until the dialog's broadcast answer
 * wakes it; a 60 s self-stop timer and a delayed socket close release the agent when idle.
 */
package com.samsung.accessory.goproviders.sagallery.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryAutoSyncImages;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryFaceData;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImage;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImageList;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryThumbnailTask;
import com.samsung.accessory.goproviders.sagallery.datamodel.SAGalleryTransferServiceImpl;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryDialogActivity;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryLoggerUtil;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryResizeUtil;
import com.samsung.accessory.goproviders.sagallery.utils.SAGallerySameNameCheckUtil;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferDailogUtility;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the accessory agent and is also its own SAFileTransfer listener, so per-file progress
 * and completion callbacks arrive in onProgressChanged and onTransferCompleted of this same
 * object.
 */
public class SAGalleryTransferFTService extends SAAgentV2 implements SAFileTransfer.EventListener {
    /**
     * Local broadcast actions sent by notifyFileProgress to the sending UI: UPDATEIMAGELIST
     * follows each per-file state change, UPDATEDIALOG follows progress, FINISH ends a transfer,
     * and LOWMEMDIALOG and SENDFAILDIALOG report low peer space and failure.
     */
    public final static String ACTION_UPDATEDIALOG = "com.samsung.accessory.gallerytransferprovider.action_updatedialog";
    public final static String ACTION_DISMISSDIALOG = "com.samsung.accessory.gallerytransferprovider.action_dismissdialog";
    public final static String ACTION_LOWMEMDIALOG = "com.samsung.accessory.gallerytransferprovider.action_lowmemdialog";
    public final static String ACTION_FINISH = "com.samsung.accessory.gallerytransferprovider.action_activityfinish";
    public final static String ACTION_SENDFAILDIALOG = "com.samsung.accessory.gallerytransferprovider.action_sendfaildialog";
    public final static String ACTION_UPDATEIMAGELIST = "com.samsung.accessory.gallerytransferprovider.action_updateimagelist";
    public final static String ACTION_SHOWSENDING = "com.samsung.accessory.gallerytransferprovider.action_showsending";
    public final static String ACTION_HIDESENDING = "com.samsung.accessory.gallerytransferprovider.action_hidesending";
    private final static String TAG = SAGalleryTransferFTService.class.getSimpleName();
    /**
     * Base profile versions compared by isWiFiSupport (strictly greater) and
     * isDuplicateReplaceSupport (greater or equal); each is multiplied by 10 for every digit the
     * dot-less version string has beyond two.
     */
    private final static int GALLERY_TRANSFER_VERSION = 0x00000014;
    private final static int GALLERY_TRANSFER_VERSION3 = 30;

    /**
     * What codes shared by several handlers; SEND_REQUEST also serves as the plain trigger for
     * mSendFileHandler, mRetryHandler and mServicePeerCommandHandler.
     */
    private final static int SEND_REQUEST = 0;
    private final static int SEND_FILES_TO_PEER_WIFI = 1;
    private final static int SEND_FILES_TO_PEER_BT = 2;
    /**
     * Gap between one file's completion and the next send, chosen in onTransferCompleted from the
     * current peer's transport type: 50 ms over BT, 3 s otherwise.
     */
    public final static long SENDING_DELAY_MILLIS_BT = 50;
    public final static long SENDING_DELAY_MILLIS_WIFI = 3000;

    /**
     * What codes for mStartAutoTransferHandler: START_IND sends a start indication to the peer,
     * START_RSP answers a start request that came from the peer.
     */
    private final static int MSG_START_IND = 1;
    private final static int MSG_START_RSP = 2;

    /**
     * AUTO_RETRY_DELAY_MILLIS_DEFAULT is both the wait before an auto-sync retry and the delay
     * before closeConnection closes the socket; AUTO_TRANSFER_DELAY_TIME is the debounce used by
     * performAutoTransfer.
     */
    private static final long AUTO_RETRY_DELAY_MILLIS_DEFAULT = 2000;
    private static final int AUTO_TRANSFER_DELAY_TIME = 1000;
    private SocketThread socketThread;
    // Runs socket writes one at a time in call order. The worker thread ends when idle.
    private final ThreadPoolExecutor mSocketWriteExecutor = new ThreadPoolExecutor(0, 1, 0L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private Context mContext;
    private CheckSendListTask mCheckSendListTask;
    /**
     * Images of the current transfer, sent in list order and indexed by mUISendingFileCount;
     * replaced by a new list in performManualSend and on a peer send-req, and shrunk by
     * filterLocalImages.
     */
    private List<SAGalleryLocalImage> mLocalImages;
    /**
     * Local images the peer reported as already present, filled from the manual-start response and
     * walked by filterLocalImages.
     */
    private List<SAGalleryLocalImage> mExistInGearImages;
    /**
     * Whether a service connection has succeeded; the Wi-Fi failure path uses it to choose between
     * opening a connection and sending over BT at once.
     */
    private boolean isServConnected;

    /**
     * Values of mSendStatus. setSendStatus releases the wake lock on CANCELED, COMPLETED,
     * LOW_MEMORY and FAILED; the self-stop timer keeps the agent while PREPARING, SENDING,
     * SHOWING_REPLACE_DIALOG, LOW_MEMORY, FAILED or AUTOCHECKING holds.
     */
    public interface TransferState {
        int IDLE = 1;
        int PREPARING = 2;
        int SENDING = 3;
        int COMPLETED = 4;
        int CANCELED = 5;
        int LOW_MEMORY = 6;
        int FAILED = 7;
        public static final int AUTOCHECKING = 8;
        public static final int SHOWING_REPLACE_DIALOG = 9;
    }

    /**
     * Values of mSendMode. performManualSend sets MANUAL, an auto start sets AUTO_CONNECTING, the
     * peer's accepted list sets AUTO_SENDING, and a user cancel returns it to IDLE. The auto modes
     * enable retries in handleErrorProcess.
     */
    public interface TransferMode {
        int IDLE = 1;
        int MANUAL = 2;
        public static final int AUTO_CONNECTING = 3;
        public static final int AUTO_SENDING = 4;
    }

    private interface WiFiConnectionResult {
        int SUCCESS = 1;
        int FAILURE = 2;
    }

    /**
     * Commands parked in mCommandQueue while a peer is searched for, then replayed by
     * mServicePeerCommandHandler once the service connection is up.
     */
    private interface ServiceCommand {
        int FIND_PEER = 1;
        int SEND_FILE = 2;
        int WRITE_START_IND = 3;
    }

    public interface PeerAgentType {
        int WIFI = 1;
        int BT = 2;
    }

    /**
     * Transport wanted by the pending findPeerAgents call, read by onFindPeerAgentsResponse and
     * onPeerFound and reset to DEFAULT after each response. BT makes onPeerFound open a service
     * connection; any other value routes the found peer to sending.
     */
    public interface FindPeerRequestMode {
        int DEFAULT = -1;
        int WIFI = 1;
        int BT = 2;
    }

    private interface WifiCommandType {
        int DEFAULT = 1;
        int CONNECT = 2;
        int DISCONNECT = 3;
    }

    private interface ErrorType {
        int SOCKET = 1;
        int FIND_PEER = 2;
        int SERVICE_CONNECT = 3;
        int FILE_TRANSFER = 4;
    }

    private int mSendStatus = TransferState.IDLE;
    private SAFileTransfer mSAFileTransfer = null;
    private SASocket mSocket;
    private SAPeerAgent mPeerAgent;
    private int mFindPeerRequestMode = FindPeerRequestMode.DEFAULT;

    private WifiDirectManager mWifiDirectManager;
    /**
     * Set when Wi-Fi Direct failed before any service connection existed, so the queued SEND_FILE
     * is sent over BT instead of going through send() again.
     */
    private boolean mSendFilesAsBT = false;
    /**
     * True while the one-file-at-a-time loop runs; onTransferCompleted posts the next SEND_REQUEST
     * only while it is set.
     */
    private boolean mSendFilesByOne = false;
    /**
     * Keeps sendFilesToPeer from starting the same transfer twice; sendFiles, retrySendFiles and
     * finishTransfer clear it.
     */
    private boolean mAlreadySentFile = false;
    /**
     * Peer profile supports Wi-Fi transfer, from isWiFiSupport; re-evaluated for every found peer
     * and on every service connection.
     */
    private boolean mSupportWiFiTransfer = false;

    /**
     * Peer found over Wi-Fi after Wi-Fi Direct connects; WifiDirectManager.disconnect clears it,
     * and retrySendFiles prefers it over mPeerAgent while set.
     */
    private SAPeerAgent mWifiPeerAgent;
    private SAPeerAgent curPeerAgent;
    /**
     * Maps each SAFileTransfer id to the path it sent. Every access holds this map's lock, so the
     * cancel loops, progress checks and completion removal see one consistent set. Progress for
     * ids not in the map is ignored.
     */
    HashMap<Integer, String> mSendId = new HashMap<Integer, String>();
    /**
     * mSentFileCount counts successful files; mUISendingFileCount indexes the next image in
     * mLocalImages. Both rise together on each success, and mTotalcount is the list size when
     * sending began or after files were added.
     */
    int mSentFileCount;
    int mUISendingFileCount;
    /**
     * Id of the latest onTransferCompleted call; the cancel loops skip it because that transfer
     * has already ended. Holds Integer.MIN_VALUE before the first completion.
     */
    int mFileCmpltdID = Integer.MIN_VALUE;

    private int mProgress;
    private String mSendFile;
    private Class mSendingClass;
    /**
     * Created on first use by scheduleSelfStop; mSelfStopTimer runs on its looper, and destroy
     * quits it.
     */
    private HandlerThread mSelfStopHandlerThread = null;
    private Handler mSelfStopHandler = null;
    int mTotalcount;
    /**
     * Set from the start-auto-sync broadcast; when the current transfer ends, finishTransfer
     * starts another auto-sync indication.
     */
    private boolean mNeedStartAutoSyncAfterCompleted = false;

    int mSendMode = TransferMode.IDLE;
    private LocalBroadcastManager mLocalBroadCastManager;
    NotificationManager mNotifyManager;
    /**
     * Set by a replace_all or cancel_all answer; filterLocalImages then stops showing dialogs and
     * applies isNeedReplace to the remaining duplicates.
     */
    private boolean isApplyToAll = false;

    Notification.Builder mNotifyBuilder;

    /**
     * Transaction id stamped on outgoing control messages. It is taken from a peer start request
     * or read from settings, and cancel-req and send-req carrying another id are dropped. It is -1
     * until first set.
     */
    private int mCurrentTransactionId = -1;
    /**
     * Whether an end response may tear the socket down and whether the delayed close runnable
     * acts; sendFiles clears it so the connection survives a running transfer.
     */
    private boolean isNeedCloseConnection = true;
    /**
     * Once a terminal notification is posted, showNotification posts nothing more until a file
     * completes or sendFiles clears this flag.
     */
    private boolean hasShowFinishNotification = false;

    /**
     * Answer to the last replace dialog, and the flag that makes filterLocalImages stop; the flag
     * is set by a user cancel, closeConnection, connection loss and a cancel_send answer.
     */
    protected boolean isNeedReplace = false;
    protected boolean cloceRunnableReplace = false;
    /**
     * Peer used by mSendFileHandler for every SAFileTransfer.send; set in sendFilesToPeerByOne.
     */
    private SAPeerAgent mCurrentPeerAgent;

    /**
     * Set by the power-saving broadcast so a user cancel shows the power-saving toast; any
     * auto-sync broadcast clears it.
     */
    private boolean isPowerSavingMode = false;
    private Handler mCloseSocketHandler = null;
    private SharedPreferences mSettings;
    private SAGalleryResizeUtil mImageResizeUtil;
    private SAGallerySameNameCheckUtil mSameNameCheckUtil;
    private Toast mToast;

    private final static int SELF_STOP_TIMEOUT_PERIODICALLY = (1 * 60 * 1000); // 60s

    /**
     * FIFO of ServiceCommand values offered by findPeers and polled one per message by
     * mServicePeerCommandHandler.
     */
    private Queue<Integer> mCommandQueue;

    /**
     * Local start and stop auto-sync broadcasts. Each one first rearms the 60 s self-stop timer.
     * Start stores whether to restart after the current transfer and debounces an indication
     * through performAutoTransfer; stop is handled 100 ms later by mStopAutoTransferHandler.
     */
    private BroadcastReceiver mTransferFTServiceRec = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            isPowerSavingMode = false;
            scheduleSelfStop(SELF_STOP_TIMEOUT_PERIODICALLY);
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            Log.i(TAG, "action : " + action);

            if ("com.samsung.accessory.goproviders.sagallery.start_image_auto_sync".equals(action)) {
                mNeedStartAutoSyncAfterCompleted = intent.getBooleanExtra("needStartAutoSyncAfterCompleted", false);
                performAutoTransfer(MSG_START_IND);

            } else if ("com.samsung.accessory.goproviders.sagallery.stop_image_auto_sync".equals(action)) {
                mStopAutoTransferHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    private Handler mServiceCommandHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Removing pending messages with the same what turns a burst of requests into a single
            // send.
            removeMessages(msg.what);

            switch (msg.what) {
                case SEND_REQUEST:
                    send(mPeerAgent);
                    break;
                case SEND_FILES_TO_PEER_WIFI:
                    sendFilesToPeer(mWifiPeerAgent);
                    break;
                case SEND_FILES_TO_PEER_BT:
                    sendFilesToPeer(mPeerAgent);
                    break;
                default:
                    break;
            }

        };
    };

    /**
     * Sends the image at mUISendingFileCount, one file per SEND_REQUEST; onTransferCompleted posts
     * the next request, so files go out strictly one after another. A request that arrives after
     * the index reached mTotalcount marks the transfer COMPLETED and resets the counters.
     */
    private Handler mSendFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeMessages(SEND_REQUEST);

            int _id = 0;
            Log.d(TAG, "sendFilesToPeer mTotalCount : " + mTotalcount);
            Log.d(TAG, "sendFilesToPeer mSentFileCount : " + mSentFileCount);
            if (mUISendingFileCount >= mTotalcount) {
                // all files are sent.
                Log.e(TAG, "mSentFileCount is larger than mTotalCount");
                setSendStatus(TransferState.COMPLETED);
                mSentFileCount = 0;
                mUISendingFileCount = 0;
                mSendFilesByOne = false;
                showNotification(TransferState.COMPLETED);
                notifyFileProgress(SAGalleryTransferFTService.ACTION_FINISH);
            } else if (mLocalImages.size() == 0) {
                Log.e(TAG, "images list is null");
            } else if (mSendStatus == TransferState.CANCELED) {
                showNotification(TransferState.CANCELED);
            } else {
                Log.w(TAG, "mSAFileTransfer : " + mSAFileTransfer);
                // Nothing is sent until sendFilesToPeerByOne has set the peer and created the
                // transfer object; the check repeats before send because resizing and the face
                // lookup run in between.
                if(mCurrentPeerAgent != null && mSAFileTransfer != null) {
                    synchronized (mSendId) {
                        try {
                            Log.d(TAG, "Send file name : " + mLocalImages.get(mUISendingFileCount).path);
                            String imagePath = mLocalImages.get(mUISendingFileCount).path;
                            File srcFile = new File(imagePath);
                            // A missing source file ends the whole transfer through
                            // finishTransfer; it does not skip on to the next image.
                            if(!srcFile.exists()){
                                Log.d(TAG, "file not exist");
                                finishTransfer();
                            }else {
                                // resizeImage returns true when it produced a scaled copy; then
                                // that copy's path is sent and face rectangles are scaled by the
                                // same rate. Otherwise the path returned by
                                // mSameNameCheckUtil.checkSameName is sent at rate 1.0.
                                if (mImageResizeUtil.resizeImage(mLocalImages.get(mUISendingFileCount).path, mLocalImages.get(mUISendingFileCount).size)) {
                                    imagePath = mImageResizeUtil.getResizedImagePath();
                                    float scaledRate = mImageResizeUtil.getmScaledRate();
                                    // The face-info control message is queued on the socket before
                                    // the file is handed to SAFileTransfer.
                                    sendMessageFaceInfo(mLocalImages.get(mUISendingFileCount).path, imagePath, true, scaledRate);
                                } else {
                                    imagePath = mSameNameCheckUtil.checkSameName(imagePath);
                                    sendMessageFaceInfo(mLocalImages.get(mUISendingFileCount).path, imagePath, false, 1.0f);
                                }
                                if(mCurrentPeerAgent != null && mSAFileTransfer != null) {
                                    _id = mSAFileTransfer.send(mCurrentPeerAgent, imagePath);
                                }
                                Log.d(TAG, "send id : " + _id);
                                // Recording the id lets onProgressChanged accept its callbacks and
                                // lets the cancel loops cancel it.
                                mSendId.put(_id, imagePath);
                                // STATE_SENDING marks a file handed to SAFileTransfer.
                                // onTransferCompleted sets it to STATE_SENT on success.
                                mLocalImages.get(mUISendingFileCount).sendState = SAGalleryLocalImage.STATE_SENDING;
                                String file = mLocalImages.get(mUISendingFileCount).path; // start send file
                                // Keeps only the part after the last slash for display, e.g.
                                // /DCIM/Camera/a.jpg becomes a.jpg.
                                file = file.substring(file.lastIndexOf("/") + 1);
                                setSendFile(file);
                                // The count in the title is 1-based, so the first image shows as 1
                                // of the total.
                                updateProgressNotification(getSendFile(), mUISendingFileCount + 1, getSendProgress());
                                SAGalleryTransferFTService.this.notifyFileProgress(SAGalleryTransferFTService.ACTION_UPDATEIMAGELIST);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        };
    };

    /**
     * Runs on the self-stop thread every 60 s: while a transfer is active or waiting on the user
     * it reposts itself; otherwise it releases the agent.
     */
    private final Runnable mSelfStopTimer = new Runnable() {
        @Override
        public void run() {
            if (mSelfStopHandler != null
                    && (getSendStatus() == TransferState.PREPARING
                    || getSendStatus() == TransferState.SENDING
                    || getSendStatus() == TransferState.SHOWING_REPLACE_DIALOG
                    || getSendStatus() == TransferState.LOW_MEMORY
                    || getSendStatus() == TransferState.FAILED
                    || getSendStatus() == TransferState.AUTOCHECKING)) {

                Log.d(TAG, "mSelfStopTimer - Sending status. Wait for " + SELF_STOP_TIMEOUT_PERIODICALLY + "ms");
                mSelfStopHandler.postDelayed(mSelfStopTimer, SELF_STOP_TIMEOUT_PERIODICALLY);
            } else {
                Log.d(TAG, "mSelfStopTimer - Not Sending status. Stop service");
                releaseAgent();
            }
        }
    };

    /**
     * Posted by closeConnection after AUTO_RETRY_DELAY_MILLIS_DEFAULT. A new service connection
     * removes it, and if a new send has cleared isNeedCloseConnection it does nothing; otherwise
     * it closes the socket, runs destroy, releases the agent and forgets the peer.
     */
    private Runnable mCloseSocketRunnable = new Runnable() {
        @Override
        public void run() {
            if (isNeedCloseConnection) {
                if(mSocket != null) {
                    mSocket.close();
                    mSocket = null;
                }

                SAGalleryTransferFTService.this.destroy();
                releaseAgent();
                mPeerAgent = null;
                mCloseSocketHandler = null;
            }
        }
    };

    private Handler mRetryHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Retries only while SAGalleryAppFeatures.isBTConnected and isAutoOn both hold.
            // Otherwise it cancels: with full cleanup if a send had started, or by just marking
            // CANCELED and finishing the UI.
            if (SAGalleryAppFeatures.isBTConnected(mContext)
                    && SAGalleryAppFeatures.isAutoOn(mContext)) {
                Log.d(TAG, "mRetryHandler - retryCount : " + mRetryCount);
                retrySendFiles();
                // mRetryCount is compared with RETRY_MAX_COUNT in handleErrorProcess; sendFiles
                // and each successful file reset it to 0.
                mRetryCount++;
            } else {
                Log.e(TAG, "mRetryHandler - It is not charging or AutoOn");
                if (mAlreadySentFile) {
                    cancelSendOperation();
                } else {
                    setSendStatus(TransferState.CANCELED);
                    notifyFileProgress(ACTION_FINISH);
                }
            }
            removeMessages(SEND_REQUEST);
        };
    };

    private final static int RETRY_MAX_COUNT = 5;
    private int mRetryCount = 0;
    /**
     * Orders auto-sync images oldest first by modifyDate.
     */
    private final Comparator<SAGalleryLocalImage> mDateComparator = new DateComparator();
    /**
     * Stops a running or connecting auto-sync: cancels queued transfers without user toasts, tells
     * the peer stop and end, and clears the list. isNeedCloseConnection is cleared first, so the
     * peer's end response leaves the socket open.
     */
    private Handler mStopAutoTransferHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.d(TAG, "mStopAutoTransferHandler - mSendMode : " + mSendMode);
            if (mSendMode == TransferMode.AUTO_SENDING
                    || mSendMode == TransferMode.AUTO_CONNECTING) {
                Log.e(TAG, "stop AutoSync");
                isNeedCloseConnection = false;
                cancelFileTransfer(false);
                sendMessageSendStopIndication("cancel");
                sendMessageSendEndIndication();

                showNotification(TransferState.CANCELED);
                if (mLocalImages != null) {
                    mLocalImages.clear();
                }
            }
        };
    };

    /**
     * Starts auto-sync only when no transfer, failure, low-memory state, replace dialog or auto
     * check is in progress. With auto-sync on it sets AUTO_CONNECTING and sends the indication or
     * response named by msg.what; with it off it closes the connection.
     */
    private Handler mStartAutoTransferHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.d(TAG, "mStartAutoTransferHandler - mSendStatus : " + mSendStatus);
            if (mSendStatus != TransferState.SENDING
                    && mSendStatus != TransferState.FAILED
                    && mSendStatus != TransferState.LOW_MEMORY
                    && mSendStatus != TransferState.SHOWING_REPLACE_DIALOG
                    && mSendStatus != TransferState.AUTOCHECKING) {
                mNeedStartAutoSyncAfterCompleted = false;
                if (SAGalleryAppFeatures.isAutoOn(mContext)) {
                    mSendMode = TransferMode.AUTO_CONNECTING;
                    switch (msg.what) {
                        case MSG_START_RSP:
                            sendMessageStartResponse();
                            break;
                        case MSG_START_IND:
                            sendMessageStartIndication();
                            break;
                        default:
                            break;
                    }
                } else {
                    closeConnection();
                }
            } else {
                // A busy service drops the request; mNeedStartAutoSyncAfterCompleted survives only
                // while auto-sync stays on, so finishTransfer can restart it later.
                Log.e(TAG, "start indication is not sendable because of files are sending already or device is not connected yet");
                if (!SAGalleryAppFeatures.isAutoOn(mContext)) {
                    mNeedStartAutoSyncAfterCompleted = false;
                }
            }
        };
    };

    /**
     * Replays commands parked before the service connection existed, one per message, and reposts
     * itself every 100 ms after each command until the queue is empty. SEND_FILE goes through
     * send() when Wi-Fi is usable; after a Wi-Fi failure it goes straight to the BT sender and
     * clears that flag.
     */
    private Handler mServicePeerCommandHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mCommandQueue != null && !mCommandQueue.isEmpty()) {
                Integer command = mCommandQueue.poll();
                if (command == null) {
                    Log.w(TAG, "command is not exist");
                } else {
                    String commandMsg = null;
                    switch (command) {
                        case ServiceCommand.FIND_PEER:
                            break;
                        case ServiceCommand.WRITE_START_IND:
                            commandMsg = "WRITE_START_IND";
                            sendMessageStartIndication();
                            break;
                        case ServiceCommand.SEND_FILE:
                            commandMsg = "SEND_FILE";
                            if (!mSendFilesAsBT && mSupportWiFiTransfer) {
                                if (mServiceCommandHandler != null) {
                                    mServiceCommandHandler.sendEmptyMessage(SEND_REQUEST);
                                }
                            } else {
                                mSendFilesAsBT = false;
                                if (mServiceCommandHandler != null) {
                                    mServiceCommandHandler.sendEmptyMessage(SEND_FILES_TO_PEER_BT);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    Log.d(TAG, "mServicePeerCommandHandler - command : " + commandMsg);
                    if (mServicePeerCommandHandler != null) {
                        mServicePeerCommandHandler.removeMessages(SEND_REQUEST);
                        mServicePeerCommandHandler.sendEmptyMessageDelayed(SEND_REQUEST, 100);
                    }
                }
            } else {
                Log.w(TAG, "commandQueue is null");
            }
        }
    };

    /**
     * Registers the power-saving, duplicate-file and auto-sync receivers. destroy unregisters
     * them.
     */
    public SAGalleryTransferFTService(Context mContext) {
        // FTSenderConnection is the socket class handed to the agent for its service connections.
        super(SAGalleryTransferFTService.class.getName(), mContext, FTSenderConnection.class);
        Log.d(TAG, "onCreate");

        this.mContext = mContext;
        mCommandQueue = new LinkedList<Integer>();
        // These preferences hold the transaction id and last auto-sync time read and written
        // through SAGallerySettings.
        mSettings = this.mContext.getSharedPreferences("SAGalleryTransferPreference", Context.MODE_PRIVATE);
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyBuilder = new Notification.Builder(mContext);
        mImageResizeUtil = new SAGalleryResizeUtil(mContext);
        mSameNameCheckUtil = new SAGallerySameNameCheckUtil(mContext);

        this.mContext.registerReceiver(mPowerSavingModeReceiver, new IntentFilter(
                "com.samsung.android.gearoplugin.wearable.upsmode"));
        registerDuplicateFileReceiver();
        registerTransferFTServiceRecv();
    }

    /**
     * Compares the peer's profile version with GALLERY_TRANSFER_VERSION (20) after removing the
     * dots. For strings longer than two digits the base gains a factor of 10 per extra digit, so
     * both numbers have the same length. Examples: "2.1" gives 21 > 20, true; "2.0.0" gives 200,
     * not above 200, false; a null peer or version gives false.
     */
    private boolean isWiFiSupport(SAPeerAgent agent) {
        boolean bRet = false;
        String version = null;
        int iBaseVersion = GALLERY_TRANSFER_VERSION;

        if (agent == null) {
            bRet = false;
        } else {
            version = agent.getProfileVersion();
            if (version == null) {
                bRet = false;
            } else {
                Log.d(TAG, "isWiFiSupport: version is " + version);

                String temp = version.replaceAll("\\.", "");
                if (temp.length() > 2) {
                    double pow = Math.pow(10, temp.length() - 2);
                    iBaseVersion = ((int) pow) * GALLERY_TRANSFER_VERSION;
                }
                // Characters other than digits left after removing dots make parseInt throw
                // NumberFormatException to the caller.
                int iVersion = Integer.parseInt(temp);
                if (iVersion > iBaseVersion) {
                    bRet = true;
                }
            }
        }

        Log.d(TAG, "isWiFiSupport: bRet is " + bRet);

        return bRet;
    }

    /**
     * Same scaling as isWiFiSupport against GALLERY_TRANSFER_VERSION3 (30), but inclusive: "3.0"
     * gives 30 >= 30, true; "2.9.5" gives 295 < 300, false. True lets a manual send first ask the
     * peer which files it already holds.
     */
    private boolean isDuplicateReplaceSupport(SAPeerAgent agent) {
        boolean bRet = false;
        String version = null;
        int iBaseVersion = GALLERY_TRANSFER_VERSION3;
        if (agent == null) {
            bRet = false;
        } else {
            version = agent.getProfileVersion();
            if (version == null) {
                bRet = false;
            } else {
                Log.d(TAG, "isDuplicateReplaceSupport: version is " + version);

                String temp = version.replaceAll("\\.", "");
                if (temp.length() > 2) {
                    double pow = Math.pow(10, temp.length() - 2);
                    iBaseVersion = ((int) pow) * GALLERY_TRANSFER_VERSION3;
                }
                int iVersion = Integer.parseInt(temp);
                if (iVersion >= iBaseVersion) {
                    bRet = true;
                }
            }
        }

        Log.d(TAG, "isDuplicateReplaceSupport: bRet is " + bRet);

        return bRet;
    }

    private void registerTransferFTServiceRecv() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.samsung.accessory.goproviders.sagallery.start_image_auto_sync");
        intentFilter.addAction("com.samsung.accessory.goproviders.sagallery.stop_image_auto_sync");

        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mTransferFTServiceRec, intentFilter);
    }

    @Override
    public void releaseAgent() {
        super.releaseAgent();
    }

    /**
     * Tears the service down: handlers are emptied and set to null, so code that checks them for
     * null skips later posts; the transfer task is cancelled, receivers are unregistered with
     * exceptions swallowed, and the wake lock is released. It does not close the socket;
     * mCloseSocketRunnable does that before calling it.
     */
    public void destroy() {
        Log.d(TAG, "onDestroy");

        unregisterSAFileTransfer();

        if (mSelfStopHandlerThread != null) {
            mSelfStopHandlerThread.getLooper().quit();
            mSelfStopHandlerThread = null;
        }

        if (mWifiDirectManager != null) {
            mWifiDirectManager.release();
        }

        if (mSendFileHandler != null) {
            mSendFileHandler.removeCallbacksAndMessages(null);
            mSendFileHandler = null;
        }
        if (mServiceCommandHandler != null) {
            mServiceCommandHandler.removeCallbacksAndMessages(null);
            mServiceCommandHandler = null;
        }

        if (mServicePeerCommandHandler != null) {
            mServicePeerCommandHandler.removeCallbacksAndMessages(null);
            mServicePeerCommandHandler = null;
        }

        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
            mRetryHandler = null;
        }
        if (mStartAutoTransferHandler != null) {
            mStartAutoTransferHandler.removeCallbacksAndMessages(null);
            mStartAutoTransferHandler = null;
        }

        if (mReplaceHandler != null) {
            mReplaceHandler.removeCallbacksAndMessages(null);
            mReplaceHandler = null;
        }

        if (mCheckSendListTask != null) {
            // cancel(true) also interrupts the task's worker thread if doInBackground is running.
            mCheckSendListTask.cancel(true);
        }

        try {
            if (mPowerSavingModeReceiver != null) {
                this.mContext.unregisterReceiver(mPowerSavingModeReceiver);
            }

            if (mDuplicateFileReceiver != null) {
                LocalBroadcastManager.getInstance(this.mContext)
                        .unregisterReceiver(mDuplicateFileReceiver);
            }

            if (mTransferFTServiceRec != null) {
                LocalBroadcastManager.getInstance(this.mContext)
                        .unregisterReceiver(mTransferFTServiceRec);
            }
        } catch (Exception e) {
        }

        SAGalleryThumbnailTask.clean();
        WakeLock.release();
    }

    /**
     * Cancels the previous toast so a new one replaces it instead of queueing behind it.
     */
    private void showToast(int strResId) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(mContext, strResId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void showToast(String strMsg) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Each found peer is checked: when BT was requested, other transports are skipped; every other
     * peer gets its Wi-Fi support recorded and goes to onPeerFound. Per its comment, result 3085
     * is a duplicate request and is only logged; every other failure goes to handleErrorProcess.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        if( (peerAgents != null) && (result == 0) ) {
            for(SAPeerAgent peerAgent : peerAgents) {
                Log.i(TAG, "onFindPeerAgentResponse: peerAgent type : " + peerAgent.getAccessory().getTransportType());
                Log.i(TAG, "onFindPeerAgentResponse:mFindRequestMode : " + mFindPeerRequestMode);
                Log.d(TAG,"PEER_AGENT_FOUND");
                if (mFindPeerRequestMode == FindPeerRequestMode.BT
                        && peerAgent != null
                        && peerAgent.getAccessory().getTransportType() != PeerAgentType.BT) {
                    Log.d(TAG, "ignore found peer, because request BT type but found WIFI type");
                    continue;
                }
                mSupportWiFiTransfer = isWiFiSupport(peerAgent);
                this.onPeerFound(peerAgent);
            }
        } else if (result == 3085) {
            // duplicated find request
            Log.e(TAG, "onFindPeerAgentResponse - duplicated request / result:" + result + ", mFindPeerRequestMode : " + mFindPeerRequestMode);
        } else {
            Log.e(TAG, "onFindPeerAgentResponse errorCode : " + result);
            handleErrorProcess(ErrorType.FIND_PEER, result);
        }
        // Reset after the loop, so onPeerFound still saw the mode that was requested.
        mFindPeerRequestMode = FindPeerRequestMode.DEFAULT;
    }

    /**
     * For a BT request it stores the peer and opens a service connection; queued commands then run
     * from onServiceConnectionResponse. Otherwise it sends over BT when the peer lacks Wi-Fi
     * support, or over Wi-Fi when the peer itself is a Wi-Fi peer; a BT peer with Wi-Fi support is
     * not acted on here.
     */
    private void onPeerFound(SAPeerAgent peerAgent) {
        if(peerAgent != null) {
            int type = peerAgent.getAccessory().getTransportType();
            Log.i(TAG, "onPeerFound: peerAgentType is " + type);
            Log.i(TAG, "onPeerFound: mFindPeerRequestMode is " + mFindPeerRequestMode);

            switch (mFindPeerRequestMode)  {
                case FindPeerRequestMode.BT:
                    mPeerAgent = peerAgent;
                    requestServiceConnection(peerAgent);
                    break;
                case FindPeerRequestMode.DEFAULT:
                default:
                    if (mServiceCommandHandler == null) {
                        Log.d(TAG, "mServiceCommandHandler is null");
                        closeConnection();
                    } else if(!mSupportWiFiTransfer){
                        // If wifi is not supported, send files via bt.
                        Log.d(TAG, "onPeerFound: wifi not support!!");
                        mServiceCommandHandler.sendEmptyMessage(SEND_FILES_TO_PEER_BT);
                    }else if(type == PeerAgentType.WIFI){
                        mWifiPeerAgent = peerAgent;
                        mServiceCommandHandler.sendEmptyMessage(SEND_FILES_TO_PEER_WIFI);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        Log.d(TAG, getClass().getSimpleName() + " - onServiceConnectionResponse result = " + result);

        // Nothing is done before the user unlocks the device, while credential storage is
        // unavailable.
        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
            return;
        }

        // connected, or connection already exists
        if (result == 0 || result == 1029) {
            Log.d(TAG, "onServiceConnectionResponse result : " + result);
            if(socket != null) {
                // A fresh connection cancels any pending delayed socket close, and the new
                // socket's own peer replaces mPeerAgent.
                if(mCloseSocketHandler != null){
                    mCloseSocketHandler.removeCallbacks(mCloseSocketRunnable);
                }

                this.mSocket = socket;
                this.mPeerAgent = mSocket.getConnectedPeerAgent();
                int type = mPeerAgent.getAccessory().getTransportType();
                Log.i(TAG, "onServiceConnectionResponse: peerAgentType is " + type);
            }
            isServConnected = true;
            mSupportWiFiTransfer = isWiFiSupport(mPeerAgent);
            // Replay of queued commands starts 100 ms after the connection, only if something is
            // waiting.
            if(mServicePeerCommandHandler != null && !mCommandQueue.isEmpty()){
                mServicePeerCommandHandler.sendEmptyMessageDelayed(SEND_REQUEST, 100);
            }
        } else {
            Log.e(TAG, "onServiceConnectionResponse errorCode : " + result);
            handleErrorProcess(ErrorType.SERVICE_CONNECT, result);
        }
    }

    /**
     * A running auto-sync is stopped and the peer sent stop and end before the manual list takes
     * over. The input is copied into a new list, so the caller's list is not the queue being sent,
     * and a null input gives an empty transfer.
     */
    public void performManualSend(List<SAGalleryLocalImage> localImages) {
        if (mSendMode == TransferMode.AUTO_SENDING) {
            cancelFileTransfer(false);
            sendMessageSendStopIndication("cancel");
            sendMessageSendEndIndication();
            if (mLocalImages != null) {
                mLocalImages.clear();
            }
        }

        mLocalImages = new ArrayList<SAGalleryLocalImage>();
        if (localImages != null) {
            mLocalImages.addAll(localImages);
        }
        mSendMode = TransferMode.MANUAL;
        sendFiles();
    }

    /**
     * Resets counters, progress and retries, posts the first notification and marks SENDING before
     * send(). Removing the self-stop timer and clearing isNeedCloseConnection keep the agent and
     * socket alive while files go out.
     */
    private void sendFiles() {
        isNeedCloseConnection = false;
        mSentFileCount = 0;
        mUISendingFileCount = 0;
        mSendFilesByOne = false;
        mTotalcount = 0;
        mRetryCount = 0;
        if (mLocalImages != null) {
            mTotalcount = mLocalImages.size();
        }
        setProgress(0);
        setSendFile("");
        showNotification(TransferState.SENDING);
        hasShowFinishNotification = false;
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d(TAG, "sendFiles mSocket : " + mSocket);
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
        }
        mAlreadySentFile = false;
        setSendStatus(TransferState.SENDING);

        send(mPeerAgent);
    }
    /**
     * During a manual send, the images are appended to the live list and the total grows, and the
     * running loop reaches them by index. During auto-sync they start a new manual send instead.
     */
    public void addSendFiles(List<SAGalleryLocalImage> localImages) {
        if(mSendMode == TransferMode.AUTO_SENDING){
            performManualSend(localImages);
            return;
        }

        Log.d(TAG, "addSendFiles()");
        if (mLocalImages != null && localImages != null) {
            mLocalImages.addAll(localImages);
            mTotalcount = mLocalImages.size();
            showNotification(mSendStatus);
            notifyFileProgress(ACTION_UPDATEIMAGELIST);
        }
    }

    /**
     * Takes the wake lock, then picks a route: no peer yet starts a BT peer search with SEND_FILE
     * queued; no Wi-Fi support or an existing Wi-Fi peer sends directly; otherwise Wi-Fi Direct is
     * set up and sending continues from its result.
     */
    private void send(SAPeerAgent peerAgent) {
        WakeLock.acquire(this.mContext);
        if (peerAgent == null) {
            findPeers(FindPeerRequestMode.BT, ServiceCommand.SEND_FILE);
        } else {
            int type = peerAgent.getAccessory().getTransportType();
            Log.i(TAG, "send: peerAgent type is " + type);

            if(!mSupportWiFiTransfer) {
                // If wifi is not supported, send files via bt.
                sendFilesToPeer(mPeerAgent);
            } else if(type == PeerAgentType.WIFI) {
                Log.i(TAG, "WIFI is already connected");
                sendFilesToPeer(peerAgent);
            } else {
                // Create Wifi Direct Manager.
                if (mWifiDirectManager == null) {
                    mWifiDirectManager = new WifiDirectManager();
                }

                // Connect via WifiDirectManager
                mWifiDirectManager.connect(peerAgent);
            }
        }
    }

    /**
     * FIND_PEER needs no follow-up and is not queued; any other command waits in mCommandQueue
     * until the service connection is made.
     */
    private void findPeers(int requestMode, int serviceCommand) {
        Log.i(TAG, "findPeers: requestMode is " + requestMode);
        mFindPeerRequestMode = requestMode;
        if (serviceCommand != ServiceCommand.FIND_PEER) {
            mCommandQueue.offer(serviceCommand);
        }
        findPeerAgents();
    }

    /**
     * Announces the transfer start first; write drops that message when no socket exists yet. A
     * null peer falls back to mPeerAgent. Without a socket, or once a send has started, nothing
     * more happens. A manual send to a peer that supports duplicate checks asks the peer for
     * existing files first; otherwise files go straight out.
     */
    private void sendFilesToPeer(SAPeerAgent peerAgent) {
        sendMessageSendStartIndication();
        curPeerAgent = peerAgent;
        if (curPeerAgent == null) {
            if (mPeerAgent == null) {
                Log.d(TAG, "sendFilesToPeer: peearAgent is null");
                return;
            }
            curPeerAgent = mPeerAgent;
        }

        int type = curPeerAgent.getAccessory().getTransportType();
        Log.i(TAG, "sendFilesToPeer: peerAgentType is " + type);

        if (mSocket == null) {
            Log.e(TAG, "sendFilesToPeer: mSocket is nill, wait get value");
        } else if (mAlreadySentFile) {
            Log.e(TAG, "sendFilesToPeer: sent already requested!!");
        } else {
            mAlreadySentFile = true;

            Log.i(TAG, "sendFilesToPeer: send file to WIFI / BT!! - type : " + type);
            if (mSendMode == TransferMode.MANUAL && isDuplicateReplaceSupport(curPeerAgent)) {
                sendMessageManualStartIndication();
            } else {
                sendFilesToPeerByOne(curPeerAgent);
            }
        }
    }

    /**
     * Starts the one-at-a-time loop: creates SAFileTransfer if needed and posts the first
     * SEND_REQUEST. An empty list is marked COMPLETED at once, and a failed SDK init is reported
     * as a file-transfer error.
     */
    private void sendFilesToPeerByOne(SAPeerAgent peerAgent) {
        if (peerAgent != null) {
            mSendFilesByOne = true;
            if (mLocalImages != null && mLocalImages.size() > 0) {
                mTotalcount = mLocalImages.size();
                mCurrentPeerAgent = peerAgent;
                createFileTransfer();
                if (mSAFileTransfer == null) {
                    handleErrorProcess(ErrorType.FILE_TRANSFER, 0);
                    return;
                }
                setSendStatus(TransferState.SENDING);
                if (mSendFileHandler != null) {
                    mSendFileHandler.sendEmptyMessage(SEND_REQUEST);
                }
            } else {
                setSendStatus(TransferState.COMPLETED);
            }
        }
    }

    /**
     * Creates SAFileTransfer once. If SDK initialization fails, it stays null and the caller
     * handles it as a transfer error.
     */
    private void createFileTransfer() {
        Log.e(TAG, "createFileTransfer()");
        if (mSAFileTransfer == null) {
            SAft SAftPkg = new SAft();
            try {
                SAftPkg.initialize(mContext);
            } catch (SsdkUnsupportedException e1) {
                if (e1.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                    Log.e(TAG, "SsdkUnsupportedException DEVICE_NOT_SUPPORTED");
                } else if (e1.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                    Log.e(TAG, "SsdkUnsupportedException LIBRARY_NOT_INSTALLED");
                } else {
                    Log.e(TAG, "SsdkUnsupportedException e.getType() : " + e1.getType());

                }
                e1.printStackTrace();
                return;
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }

            // The service is passed as both agent and event listener, so transfer callbacks land
            // in this class.
            mSAFileTransfer = new SAFileTransfer(this, this);
        }
    }

    /**
     * Cancels every outstanding transfer id except the one that just completed, clears the ids and
     * drops the next queued send. A user cancel also shows a toast if sending, logs an auto-sync
     * failure, stops the duplicate loop, notifies the peer and returns to IDLE; an internal cancel
     * only sets CANCELED.
     */
    public void cancelFileTransfer(boolean byUser) {
        synchronized (mSendId) {
            if (mSAFileTransfer != null) {
                if (!mSendId.isEmpty()) {
                    for (int key : mSendId.keySet()) {
                        Log.w(TAG, "cancel id : " + key);
                        try {
                            if (key != mFileCmpltdID) {
                                mSAFileTransfer.cancel(key);
                            }
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "wrong id : " + key);
                        }
                    }
                }
            }
            mSendId.clear();
        }

        if (mSendFileHandler != null) {
            mSendFileHandler.removeMessages(SEND_REQUEST);
        }
        if (byUser) {
            if (mSendStatus == TransferState.SENDING) {
                if (isPowerSavingMode) {
                    mToastHandler.sendEmptyMessage(R.string.sagallery_image_turn_off_power_saving_toast);

                } else {
                    mToastHandler.sendEmptyMessage(R.string.sagallery_image_cancel_copying_toast);
                }
            }

            if (mSendMode == TransferMode.AUTO_SENDING) {
                Log.d(TAG, "Logging autosync failed");
                SAGalleryLoggerUtil.insertLog(mContext, "G037", null, "FAIL");
            }
            cloceRunnableReplace = true;
            cancelSendOperation();
            sendMessageSendStopIndication("cancel");
            sendMessageSendEndIndication();
            mSendMode = TransferMode.IDLE;
        } else {
            setSendStatus(TransferState.CANCELED);
        }
    }

    /**
     * Posts or replaces notification id 1. With a total of 0 it cancels the notification; after a
     * terminal notification it stays silent until hasShowFinishNotification is cleared. COMPLETED
     * and CANCELED swap the sending activity for an empty Intent as the content intent.
     */
    private void showNotification(int state) {
        Log.d(TAG, "showNotification : " + state);
        if (mTotalcount == 0 && mNotifyManager != null) {
            mNotifyManager.cancel(1);
            Log.d(TAG, "showNotification return 1");
        } else if (mNotifyManager != null && hasShowFinishNotification == false) {
            String contentText = getContentText(state);
            Log.d(TAG, "showNotification content text " + contentText);

            String name = mContext.getResources().getString(R.string.sagallery_image_copy_notification);

            if (mSendingClass == null) {
                mSendingClass = SAGalleryTransferSendActivity.class;
            }
            Intent i = new Intent(mContext, mSendingClass);
            PendingIntent launch = PendingIntent.getActivity(mContext, 1,
                    i, 0);
            switch (state) {
                case TransferState.COMPLETED:
                case TransferState.CANCELED:
                    hasShowFinishNotification = true;
                    Log.d(TAG, "showNotification : have hasShowFinishNotification = true");
                    Intent nullIntent = new Intent();
                    launch = PendingIntent.getActivity(mContext, 1,
                            nullIntent, 0);
                    break;
                case TransferState.LOW_MEMORY:
                    hasShowFinishNotification = true;
                    Log.d(TAG, "LOW_MEMORY : have hasShowFinishNotification = true");
                    break;
                case TransferState.FAILED:
                    hasShowFinishNotification = true;
                    Log.d(TAG, "FAILED : have hasShowFinishNotification = true");
                    break;
                default:
                    break;
            }

            mNotifyBuilder = new Notification.Builder(mContext);
            mNotifyBuilder.setContentTitle(name).setContentText(contentText)
                    .setSmallIcon(R.drawable.indicator_gallery)
                    .setOngoing(false).setAutoCancel(true)
                    .setContentIntent(launch);

            // On API 26 and later a notification needs a channel id to be posted.
            if(Build.VERSION.SDK_INT >= 26){
                mNotifyBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
            }

            // The public version is what a secure lock screen shows in place of the file details.
            if (SAGalleryAppFeatures.isOverLollipopVersion()) {
                Notification.Builder publicNotifyBuilder = new Notification.Builder(mContext);

                publicNotifyBuilder.setContentTitle(mContext.getString(R.string.notification_public_content_title))
                        .setContentText(mContext.getString(R.string.notification_public_content_text))
                        .setSmallIcon(R.drawable.indicator_gallery)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setContentIntent(launch)
                        .setOnlyAlertOnce(true);

                if(Build.VERSION.SDK_INT >= 26){
                    publicNotifyBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
                }
                mNotifyBuilder.setPublicVersion(publicNotifyBuilder.build());
            }

            if (mNotifyManager != null) {
                mNotifyManager.notify(1, mNotifyBuilder.build());
            }
        } else {
            Log.d(TAG, "showNotification return 2");
        }

    }

    /**
     * Picks the summary for terminal states from the counts: none sent uses the failed plural with
     * the total, all sent the success plural, otherwise the partial string, e.g. 2 and 5 for two
     * of five. Other states return an empty string.
     */
    private String getContentText(int state) {

        String contentText = "";

        switch (state) {
            case TransferState.COMPLETED:
            case TransferState.CANCELED:
            case TransferState.LOW_MEMORY:
            case TransferState.FAILED:
                if (mSentFileCount == 0) {
                    contentText = mContext.getResources()
                            .getQuantityString(
                                    R.plurals.sagallery_image_one_other_failed,
                                    mTotalcount, mTotalcount);
                } else if (mSentFileCount == mTotalcount) {
                    contentText = mContext
                            .getResources()
                            .getQuantityString(
                                    R.plurals.sagallery_image_one_other_successful,
                                    mSentFileCount, mSentFileCount);
                } else {
                    contentText = mContext.getResources().getString(
                            R.string.sagallery_image_part_successful,
                            mSentFileCount, mTotalcount);
                }
                break;
            case TransferState.IDLE:
            case TransferState.PREPARING:
            default:
                break;
        }

        return contentText;
    }

    /**
     * Turns the current builder into an ongoing 0 to 100 progress notification; the title shows
     * count/total and the info shows the percent, e.g. (2/5) and 40%.
     */
    private void updateProgressNotification(String title, int count,
                                            int progress) {
        Log.d(TAG, "updateProgressNotification : progress : " + progress);
        Intent i = new Intent(mContext, mSendingClass);
        PendingIntent launch = PendingIntent.getActivity(mContext, 1,
                i, 0);

        mNotifyBuilder.setProgress(100, progress, false);
        mNotifyBuilder.setContentText(title)
                .setContentInfo(String.format("%d%%", progress))
                .setOngoing(true).setAutoCancel(false)
                .setContentIntent(launch)
                .setContentTitle(String.format("%s (%d/%d)",mContext.getResources().getString(R.string.sagallery_image_copying_progress_title),
                        count, mTotalcount));
        mNotifyBuilder.setOnlyAlertOnce(true);

        if(Build.VERSION.SDK_INT >= 26){
            mNotifyBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }

        if (mNotifyManager != null) {
            mNotifyManager.notify(1, mNotifyBuilder.build());
        }
    }

    /**
     * Shared cleanup for a cancel, a peer reject and finishTransfer: allows the socket to close,
     * marks CANCELED, tells the UI to finish, disconnects Wi-Fi Direct and clears the same-name
     * list and the resize temp directory.
     */
    private void cancelSendOperation() {
        Log.e(TAG," cancelSendOperation()");
        isNeedCloseConnection = true;
        setSendStatus(TransferState.CANCELED);
        notifyFileProgress(ACTION_FINISH);
        showNotification(TransferState.CANCELED);

        if (mWifiDirectManager != null) {
            mWifiDirectManager.disconnect();
        }

        mSameNameCheckUtil.clear();

        if (SAGalleryAppFeatures.isSupoorResize()) {
            mImageResizeUtil.deleteTempDir();
        }
    }

    /**
     * Same cancel loop as cancelFileTransfer, then LOW_MEMORY, which keeps the self-stop timer
     * from releasing the agent while the low-memory dialog is up.
     */
    private void notifyLowMemory() {
        synchronized (mSendId) {
            if (mSAFileTransfer != null) {
                if (!mSendId.isEmpty()) {
                    for (int key : mSendId.keySet()) {
                        Log.w(TAG, "cancel id : " + key);
                        try {
                            if (key != mFileCmpltdID) {
                                mSAFileTransfer.cancel(key);
                            }
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "wrong id : " + key);
                        }
                    }
                }
            }

            mSendId.clear();
        }

        setSendStatus(TransferState.LOW_MEMORY);
        notifyFileProgress(ACTION_LOWMEMDIALOG);
    }

    /**
     * returns current status.
     *
     * @return current status. ( TransferState's status)
     */
    public int getSendStatus() {

        return mSendStatus;
    }

    /**
     * 1-based number of the file in flight, capped at the total: with 5 files and 2 sent it
     * returns 3; with all 5 sent it returns 5.
     */
    public int getSendFileCount() {
        return (mTotalcount < mSentFileCount + 1) ? mTotalcount : mSentFileCount + 1;
    }

    /**
     * Every terminal state releases the wake lock taken in send().
     */
    private void setSendStatus(int status) {
        Log.d(TAG, "setSendStatus : " + status);
        mSendStatus = status;
        if (mSendStatus == TransferState.CANCELED
                || mSendStatus == TransferState.COMPLETED
                || mSendStatus == TransferState.LOW_MEMORY
                || mSendStatus == TransferState.FAILED) {
            WakeLock.release();
        }
    }

    private void notifySendingStatus(String action) {
        if (mLocalBroadCastManager == null) {
            mLocalBroadCastManager = LocalBroadcastManager.getInstance(mContext);
        }

        Intent intent = new Intent(action);
        mLocalBroadCastManager.sendBroadcast(intent);
    }

    private void setProgress(int progress) {
        mProgress = progress;
    }

    /**
     * returns send progress.
     *
     * @return send progress (%).
     */
    public int getSendProgress() {

        return mProgress;
    }

    private void setSendFile(String file) {
        mSendFile = file;
    }

    /**
     * returns send file name.
     *
     * @return send file name.
     */
    public String getSendFile() {

        return mSendFile;
    }

    /**
     * Counts the live list, which can differ from mTotalcount after filterLocalImages removed
     * duplicates.
     */
    public int getSendTotal() {
        return mLocalImages != null ? mLocalImages.size() : 0;
    }

    public void setSendingClass(Class cls) {
        mSendingClass = cls;
    }

    /**
     * Only drops the reference; the next send creates a new one through createFileTransfer.
     */
    void unregisterSAFileTransfer() {
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
        }
    }

    /**
     * Pushes the self-stop deadline 60 s out on each socket write and each received message; does
     * nothing until scheduleSelfStop has created the handler.
     */
    private void resetSelfStopTimer() {
        if(mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
            mSelfStopHandler.postDelayed(mSelfStopTimer, SELF_STOP_TIMEOUT_PERIODICALLY);
        }
    }

    /**
     * Creates the self-stop thread and handler on first use and arms the timer for the given
     * delay, except while the status is LOW_MEMORY or FAILED.
     */
    private void scheduleSelfStop(int timeout) {
        Log.w(TAG, "scheduleSelfStop - timeout : " + timeout);
        if (mSelfStopHandlerThread == null || mSelfStopHandler == null) {
            mSelfStopHandlerThread = new HandlerThread("THR:SAGalleryTransferHandlerThread");
            mSelfStopHandlerThread.start();

            Looper looper = mSelfStopHandlerThread.getLooper();
            if (looper != null) {
                mSelfStopHandler = new Handler(looper);
            }
        }

        if ((mSelfStopHandler != null) && (getSendStatus() != SAGalleryTransferFTService.TransferState.LOW_MEMORY)
                && (getSendStatus() != SAGalleryTransferFTService.TransferState.FAILED)) {
            Log.w(TAG, "call selfstop");
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
            mSelfStopHandler.postDelayed(mSelfStopTimer, timeout);
        } else {
            Log.w(TAG, "can't call selfstop - getSendStatus() : " + getSendStatus());
        }
    }

    private void notifyFileProgress(String action) {
        if (mLocalBroadCastManager == null) {
            mLocalBroadCastManager = LocalBroadcastManager.getInstance(mContext);
        }
        Intent intent = new Intent(action);
        mLocalBroadCastManager.sendBroadcast(intent);
    }

    /**
     * Turns one file's percent into overall progress: (files sent × 100 + progress) / total, with
     * integer division. Example: 2 of 5 sent and the third at 50% gives (200 + 50) / 5 = 50. Only
     * ids in mSendId count and only while SENDING, and an unchanged value skips the UI update.
     */
    @Override
    public void onProgressChanged(int id, int progress) {
        Log.i(TAG, "onProgressChanged transId : " + id + ", Progress : " + progress);

        if (getSendStatus() != TransferState.SENDING) {
            Log.w(TAG, "mSendStatus : " + mSendStatus);
            return;
        }
        synchronized (mSendId) {
            if (!mSendId.containsKey(id)) {
                Log.w(TAG, "mSendId is stranger");
                return;
            }
        }

        if (mTotalcount == 0) {
            Log.w(TAG, "Empty send list");
            return;
        }
        int currentProgress = (mSentFileCount * 100 + progress) / mTotalcount;
        Log.i(TAG, "currentProgress : " + currentProgress + ", mSentFileCount : " + mSentFileCount + "Tot " + mTotalcount);

        if (getSendProgress() == currentProgress) {
            return;
        }
        setProgress(currentProgress);
        updateProgressNotification(getSendFile(), mSentFileCount + 1, currentProgress);
        notifyFileProgress(SAGalleryTransferFTService.ACTION_UPDATEDIALOG);
    }

    /**
     * Result for one file. Success marks the image SENT, records its name for same-name checks,
     * advances both counters, and then finishes or schedules the next file. Code 11 (space not
     * available, per its log) stops for low memory, 9 (peer rejected) cancels, and any other code
     * goes to the error path. The id leaves mSendId in every case.
     */
    @Override
    public void onTransferCompleted(int id, String file, int errorCode) {
        Log.d(TAG,"onTransferCompleted id : " + id + ", result : " + errorCode);
        // Stored first so the cancel loops this callback may trigger skip the id that just ended.
        mFileCmpltdID = id;
        // The Wi-Fi delay is used when no current peer is set.
        int type = PeerAgentType.WIFI;

        if (SAGalleryAppFeatures.isSupoorResize()) {
            mImageResizeUtil.deleteTempFile(file);
        }

        if (errorCode == 0) {
            String name;
            name = file.substring(file.lastIndexOf("/") + 1, file.length());
            mSameNameCheckUtil.addFileName(name);
            mLocalImages.get(mUISendingFileCount).sendState = SAGalleryLocalImage.STATE_SENT;

            long imageLocalTime = mLocalImages.get(mUISendingFileCount).modifyDate;
            // Auto-sync stores each sent image's modify date; the list was sorted oldest first, so
            // the stored time rises with each file.
            if ((mSendMode == TransferMode.AUTO_SENDING) && (imageLocalTime > 0)) {
                SAGallerySettings.getAlbumSettings(mSettings).writeLastAutoSyncTimeLocked(imageLocalTime);
            }
            SAGalleryTransferFTService.this.notifyFileProgress(SAGalleryTransferFTService.ACTION_UPDATEIMAGELIST);

            mSentFileCount++;
            mUISendingFileCount++;

            hasShowFinishNotification = false;
            Log.d(TAG, "showNotification : have hasShowFinishNotification = false need update noti");

            Log.d(TAG, "SUCCESS mSentFileCount : " + mSentFileCount + ", mTotalcount : " + mTotalcount);
            Log.d(TAG, "mSendFilesByOne is " + mSendFilesByOne);
            mRetryCount = 0;

            // Reaching the total on either counter ends the transfer, logs auto-sync success and
            // shows the success toast.
            if ((mSentFileCount == mTotalcount)||(mUISendingFileCount == mTotalcount)) {
                if (mSendMode == TransferMode.AUTO_SENDING) {
                    Log.d(TAG, "Logging autosync success");
                    SAGalleryLoggerUtil.insertLog(mContext, "G038", null, String.valueOf(mTotalcount));
                    SAGalleryLoggerUtil.insertLog(mContext, "G037", null, "SUCCESS");
                }

                finishTransfer();
                showToast(mContext.getResources().getQuantityString(R.plurals.sagallery_image_one_other_successful_toast, mSentFileCount, mSentFileCount));
            } else {
                if (mCurrentPeerAgent != null) {
                    type = mCurrentPeerAgent.getAccessory().getTransportType();
                }
                if (mSendFilesByOne) {
                    // send the next file after a transport-dependent delay
                    if (type == PeerAgentType.BT) {
                        if (mSendFileHandler != null) {
                            mSendFileHandler.sendEmptyMessageDelayed(SEND_REQUEST, SENDING_DELAY_MILLIS_BT);
                        }
                    } else {
                        if (mSendFileHandler != null) {
                            mSendFileHandler.sendEmptyMessageDelayed(SEND_REQUEST, SENDING_DELAY_MILLIS_WIFI);
                        }
                    }
                }
            }
        } else if (errorCode == 11) {
            Log.d(TAG, "ERROR_SPACE_NOT_AVAILABLE");
            showNotification(TransferState.LOW_MEMORY);
            notifyLowMemory();
        } else if (errorCode == 9) {
            Log.d(TAG, "ERROR_PEER_AGENT_REJECTED");
            showNotification(TransferState.CANCELED);
            cancelSendOperation();
        } else {
            Log.e(TAG, "onTransferCompleted ErrorCode : " + errorCode);
            handleErrorProcess(ErrorType.FILE_TRANSFER, errorCode);
        }
        synchronized (mSendId) {
            mSendId.remove(id);
        }
    }

    @Override
    public void onTransferRequested(int id, String file) {
        Log.d(TAG, "onTransferRequested");
    }

    @Override
    public void onCancelAllCompleted(int errorCode) {
        Log.e(TAG, "onCancelAllCompleted: Error Code " + errorCode);
    }

    /**
     * Closes the socket after 2 s, not at once, so a new service connection or send can cancel the
     * close; also wakes a thread waiting on the replace dialog.
     */
    private void closeConnection() {
        Log.d(TAG, "closeConnection");

        // close the socket after a delay
        if (mSocket != null) {
            if(mCloseSocketHandler == null){
                mCloseSocketHandler = new Handler();
                mCloseSocketHandler.postDelayed(mCloseSocketRunnable, AUTO_RETRY_DELAY_MILLIS_DEFAULT);
            }else{
                mCloseSocketHandler.postDelayed(mCloseSocketRunnable, AUTO_RETRY_DELAY_MILLIS_DEFAULT);
            }
        }

        releaseReplaceDialog();
    }

    /**
     * The abort flag is set before notify so the woken filterLocalImages returns instead of
     * showing the next dialog.
     */
    private void releaseReplaceDialog() {
        if (mRunnable != null) {
            cloceRunnableReplace = true;
            synchronized (mRunnable) {
                try {
                    mRunnable.notify();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void setNeedCloseConnection(boolean bNeedCloseConnection) {
        isNeedCloseConnection = bNeedCloseConnection;
    }

    /**
     * Failure path for socket, peer search, service connection and file transfer errors. An active
     * transfer is disconnected and cancelled first. Auto-sync retries after 2 s while mRetryCount
     * is below RETRY_MAX_COUNT; otherwise an active transfer becomes FAILED, the UI gets the
     * failure dialog and the agent is released.
     */
    private void handleErrorProcess(int errorType, int errorCode) {
        Log.d(TAG, "handleErrorProcess - error : " + errorType + ", errorCode : " + errorCode);
        // Captured before cancelFileTransfer sets CANCELED, so the later branch still sees whether
        // a transfer was running.
        boolean isTransferWorking = (mSendStatus != TransferState.IDLE) &&
                (mSendStatus != TransferState.CANCELED) && (mSendStatus != TransferState.COMPLETED);

        Log.e(TAG, "handleErrorProcess - isTransferWorking :" + isTransferWorking);

        if (isTransferWorking) {
            if (mWifiDirectManager != null) {
                mWifiDirectManager.disconnect();
            }
            cancelFileTransfer(false); // To set TransferState.CANCELED
        }

        // Auto transfer is retried up to RETRY_MAX_COUNT times.
        if ((mSendMode == TransferMode.AUTO_CONNECTING || mSendMode == TransferMode.AUTO_SENDING) && mRetryCount < RETRY_MAX_COUNT) {
            showNotification(TransferState.CANCELED);
            if (mRetryHandler != null) {
                mRetryHandler.sendEmptyMessageDelayed(SEND_REQUEST, AUTO_RETRY_DELAY_MILLIS_DEFAULT);
            }
        } else {
            if (isTransferWorking) {
                showNotification(TransferState.FAILED);
                notifyFileProgress(ACTION_SENDFAILDIALOG);
                setSendStatus(TransferState.FAILED);
                releaseAgent();
                Log.d(TAG, "handleErrorProcess. stop this service.");
            }
        }
    }

    /**
     * Prefers the Wi-Fi peer. Restores SENDING for manual or auto-sending and IDLE while still
     * connecting, clears the send guards and sends again; without a socket it forgets the peer, so
     * send() starts a fresh BT peer search.
     */
    public void retrySendFiles() {
        SAPeerAgent peerAgent = mWifiPeerAgent != null ? mWifiPeerAgent : mPeerAgent;
        Log.d(TAG, new StringBuilder().append("retrySendFiles - mSocket : ").append(mSocket).append(", peerAgent type : ").append(peerAgent != null ? peerAgent.getAccessory().getTransportType() : "null").toString());

        if (mSendMode == TransferMode.MANUAL || mSendMode == TransferMode.AUTO_SENDING) {
            setSendStatus(TransferState.SENDING);
        } else {
            setSendStatus(TransferState.IDLE);
        }

        mAlreadySentFile = false;
        mSendFilesByOne = false;
        if (mSocket != null) {
            send(peerAgent);
        } else {
            mPeerAgent = null;
            send(mPeerAgent);
        }
    }

    public List<SAGalleryLocalImage> getImagesList() {
        return mLocalImages;
    }

    /**
     * Messages go out one at a time on a single writer thread, in call order, and refresh the
     * self-stop timer. Null data or a missing socket is logged and dropped.
     */
    private void write(final String data) {
        if (data != null && mSocket != null) {
            resetSelfStopTimer();
            socketThread = new SocketThread(data);
            mSocketWriteExecutor.execute(socketThread);
        } else {
            Log.e(TAG, "write failed - data : " + data + ", socket : " + mSocket);
        }
    }
    /**
     * Work item for mSocketWriteExecutor, run on the executor's single worker, not started as a
     * thread of its own. Sends the string's bytes on channel id 4444; failures are only logged.
     */
    class SocketThread extends Thread {
        private String mData;

        public SocketThread(String data) {
            super("THR:SAGallerySocketTransferThread ");
            mData = data;
        }

        @Override
        public void run() {
            super.run();
            try {
                Log.d(TAG, "mConnectionHandler connected : " + mSocket.isConnected());
                mSocket.send(4444, mData.getBytes());
                Log.d(TAG, "Send data : " + mData);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without a socket or peer it queues WRITE_START_IND behind a BT peer search and returns; the
     * command calls back here once connected. Otherwise it collects auto-sync candidates, restores
     * the previous status and sends them with a transaction id read from settings. An empty list
     * sends nothing.
     */
    private void sendMessageStartIndication() {
        if ((mSocket == null) || (mPeerAgent == null)) {
            Log.d(TAG, "sendMessageStartIndication - mSocket : " + mSocket);
            findPeers(FindPeerRequestMode.BT, ServiceCommand.WRITE_START_IND);
            return;
        }

        Log.d(TAG, "sendMessageStartIndication");
        ArrayList<SAGalleryLocalImage> images = null;

        int preStatus = getSendStatus();
        // AUTOCHECKING while collecting keeps the self-stop timer, which runs on its own thread,
        // from releasing the agent.
        setSendStatus(TransferState.AUTOCHECKING);

        if (SAGalleryAppFeatures.isAutoOn(mContext)) {
            images = new SAGalleryAutoSyncImages(mContext).getAutoSyncImages();
        }
        setSendStatus(preStatus);

        if (images != null && images.size() != 0) {
            SAGalleryTransferServiceImpl.AutoSyncListMsg imageList = new SAGalleryTransferServiceImpl.AutoSyncListMsg(
                    "gallerytransfer-start-ind",
                    "enable",
                    "enable", images);
            mCurrentTransactionId = SAGallerySettings.getAlbumSettings(mSettings).readTransactionId();
            imageList.setTransactionId(mCurrentTransactionId);
            try {
                write(imageList.toJSON().toString());
            } catch (JSONException e) {
                Log.d(TAG, "Unable to send for imagelist");
            }
        } else {
            Log.d(TAG, "gallerytransfer-start-ind message is not sent. localImages is null or size is 0");
        }
    }

    /**
     * Answers the peer's start request with the current candidates under that request's
     * transaction id. Unlike the indication it always replies, flagging disable when nothing is
     * pending.
     */
    private void sendMessageStartResponse() {
        Log.d(TAG, "sendMessageStartResponse");
        ArrayList<SAGalleryLocalImage> images = null;

        int preStatus = getSendStatus();
        setSendStatus(TransferState.AUTOCHECKING);

        if (SAGalleryAppFeatures.isAutoOn(mContext)) {
            images = new SAGalleryAutoSyncImages(mContext).getAutoSyncImages();
        }

        setSendStatus(preStatus);
        String isExist = "enable";
        if (images == null || images.size() == 0) {
            isExist = "disable";
        }

        SAGalleryTransferServiceImpl.AutoSyncListMsg imageList = new SAGalleryTransferServiceImpl.AutoSyncListMsg(
                "gallerytransfer-start-rsp",
                isExist, isExist, images);
        imageList.setTransactionId(mCurrentTransactionId);
        try {
            write(imageList.toJSON().toString());
        } catch (JSONException e) {
            Log.d(TAG, "Unable to send for imagelist");
        }
    }

    /**
     * Sends the whole manual list so the peer can reply with manual-start-rsp listing the files it
     * already holds.
     */
    private void sendMessageManualStartIndication() {
        Log.d(TAG, "sendMessageManualStartIndication");
        SAGalleryTransferServiceImpl.DuplicateListMsg imageList = new SAGalleryTransferServiceImpl.DuplicateListMsg(
                "gallerytransfer-manual-start-ind",
                "success",
                (mLocalImages == null) ? "disable" : "enable",
                mLocalImages);
        try {
            write(imageList.toJSON().toString());
        } catch (JSONException e) {
            Log.d(TAG, "Unable to send for imagelist");
        }
    }

    /**
     * The stop reason is "cancel" on cancels and "complete" from finishTransfer.
     */
    private void sendMessageSendStopIndication(String stopReason) {
        SAGalleryTransferServiceImpl.TransferStopCancelMsg indMsg = new SAGalleryTransferServiceImpl.TransferStopCancelMsg(
                "gallerytransfer-send-stop-ind",
                stopReason);
        indMsg.setTransactionId(mCurrentTransactionId);
        try {
            write(indMsg.toJSON().toString());
        } catch (JSONException e) {
            Log.d(TAG, "Unable to send for Stop");
        }
    }

    /**
     * Only MANUAL and AUTO_SENDING have an end message; it carries the number of files sent so
     * far.
     */
    private void sendMessageSendEndIndication() {
        SAGalleryTransferServiceImpl.TransferEndMsg endMsg = null;
        if (mSendMode == TransferMode.MANUAL) {
            endMsg = new SAGalleryTransferServiceImpl.TransferEndMsg(
                    "gallerytransfer-manual-end-ind",
                    mSentFileCount);
        } else if (mSendMode == TransferMode.AUTO_SENDING) {
            endMsg = new SAGalleryTransferServiceImpl.TransferEndMsg(
                    "gallerytransfer-end-ind",
                    mSentFileCount);
        }

        if (endMsg != null) {
            endMsg.setTransactionId(mCurrentTransactionId);
            try {
                write(endMsg.toJSON().toString());
            } catch (JSONException e) {
                Log.d(TAG, "Unable to send for end");
            }
        }
    }

    /**
     * A manual send reads a new transaction id from settings here; auto-sync keeps the id from the
     * start exchange.
     */
    private void sendMessageSendStartIndication() {
        SAGalleryTransferServiceImpl.TransferStartMsg startMsg = new SAGalleryTransferServiceImpl.TransferStartMsg();
        if (mSendMode == TransferMode.MANUAL) {
            mCurrentTransactionId = SAGallerySettings.getAlbumSettings(mSettings).readTransactionId();
        }
        startMsg.setTransactionId(mCurrentTransactionId);
        try {
            write(startMsg.toJSON().toString());
        } catch (JSONException e) {
            Log.d(TAG, "Unable to send for transfer start");
        }
    }


    /**
     * Face rectangles come from the original file scaled by scaledRate; the extra info stays three
     * empty strings when there are no rectangles. The message names the resized file when one was
     * made, otherwise the source path.
     */
    private void sendMessageFaceInfo(String srcFileName, String resizedFileName, boolean isResized, float scaledRate) {
        ArrayList<Rect> rectList = SAGalleryFaceData.getFaceRect(mContext, srcFileName, scaledRate);

        String[] faceInfo = new String[]{"", "", ""};
        if (rectList != null) {
            faceInfo = SAGalleryFaceData.getFaceMoreInfo(mContext, srcFileName, scaledRate);
        }

        SAGalleryTransferServiceImpl.FaceListMsg faceMsg;
        if (isResized) {
            faceMsg = new SAGalleryTransferServiceImpl.FaceListMsg(resizedFileName, faceInfo[0], faceInfo[1], faceInfo[2], rectList);
        } else {
            faceMsg = new SAGalleryTransferServiceImpl.FaceListMsg(srcFileName, faceInfo[0], faceInfo[1], faceInfo[2], rectList);
        }

        faceMsg.setTransactionId(mCurrentTransactionId);

        try {
            write(faceMsg.toJSON().toString());
        } catch (JSONException e) {
            Log.d(TAG, "Unable to send for face info");
        }
    }

    /**
     * Debounces: a pending start indication or response is dropped and only the new request runs
     * after 1 s.
     */
    private void performAutoTransfer(int message) {
        if (mStartAutoTransferHandler != null)   {
            if (mStartAutoTransferHandler.hasMessages(MSG_START_IND)) {
                mStartAutoTransferHandler.removeMessages(MSG_START_IND);
            }

            if (mStartAutoTransferHandler.hasMessages(MSG_START_RSP)) {
                mStartAutoTransferHandler.removeMessages(MSG_START_RSP);
            }

            if (mStartAutoTransferHandler != null) {
                mStartAutoTransferHandler.sendEmptyMessageDelayed(message, AUTO_TRANSFER_DELAY_TIME);
            }
        }
    }

    /**
     * One process-wide partial wake lock. acquire releases any held lock before taking a new one,
     * so repeated send() calls hold just one; release only logs when none is held.
     */
    private static class WakeLock {
        private static android.os.PowerManager.WakeLock sWakeLock;

        static synchronized void acquire(Context context) {
            if (sWakeLock != null) {
                sWakeLock.release();
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            sWakeLock.acquire();
            Log.d(TAG, "wake lock acquire");

        }

        static synchronized void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
            Log.d(TAG, "wake lock release");

        }
    }

    /**
     * Answers from the replace dialog arrive as these local broadcasts.
     */
    private void registerDuplicateFileReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.accessory.goproviders.sagallery.replace_one");
        intentFilter.addAction("com.samsung.accessory.goproviders.sagallery.replace_all");
        intentFilter.addAction("com.samsung.accessory.goproviders.sagallery.cancel_one");
        intentFilter.addAction("com.samsung.accessory.goproviders.sagallery.cancel_all");
        intentFilter.addAction("com.samsung.accessory.goproviders.sagallery.cancel_send");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mDuplicateFileReceiver, intentFilter);

    }

    /**
     * Records the dialog answer, then notifies mRunnable to wake filterLocalImages. The replace
     * and cancel actions set isNeedReplace, the _all variants also set isApplyToAll, and
     * cancel_send zeroes the total and ends the transfer.
     */
    private final BroadcastReceiver mDuplicateFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "mDuplicateFileReceiver - action : " + action);

            switch (action){
                case "com.samsung.accessory.goproviders.sagallery.replace_one":
                    isApplyToAll = false;
                    isNeedReplace = true;
                    break;
                case "com.samsung.accessory.goproviders.sagallery.replace_all":
                    isApplyToAll = true;
                    isNeedReplace = true;
                    break;
                case "com.samsung.accessory.goproviders.sagallery.cancel_one":
                    isApplyToAll = false;
                    isNeedReplace = false;
                    break;
                case "com.samsung.accessory.goproviders.sagallery.cancel_all":
                    isApplyToAll = true;
                    isNeedReplace = false;
                    break;
                case "com.samsung.accessory.goproviders.sagallery.cancel_send":
                    mTotalcount = 0;
                    cloceRunnableReplace = true;
                    finishTransfer();
                    break;
                default:
                    break;
            }
            Log.d(TAG,"isApplyToAll="+isApplyToAll+"; isNeedReplace="+isNeedReplace);

            // Java requires holding the monitor to call notify; with no thread waiting, the notify
            // has no effect.
            synchronized (mRunnable) {
                try {
                    mRunnable.notify();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    };

    /**
     * Ascending by modifyDate, with equal dates comparing as 0.
     */
    private static class DateComparator implements Comparator<SAGalleryLocalImage> {
        @Override
        public int compare(SAGalleryLocalImage image1, SAGalleryLocalImage image2) {
            return ((image1.modifyDate > image2.modifyDate) ? 1 : ((image1.modifyDate == image2.modifyDate) ? 0 : -1));
        }
    }

    /**
     * Socket class used for the service connection: errors go to handleErrorProcess, incoming data
     * to onDataAvailableOnChannel, and a lost connection releases everything.
     */
    class FTSenderConnection extends SASocket{
        public FTSenderConnection() {
            super(FTSenderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {

            Log.e(TAG, "onError");
            handleErrorProcess(ErrorType.SOCKET, 0);
        }

        @Override
        public void onReceive(int channelId, byte[] data) {

            Log.i(TAG, "onReceive");

            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                Log.d(TAG, "onReceive - directboot : just return. do nothing");
                return;
            }

            try {
                // Messages are handled only when auto-sync is supported or a manual send is
                // running, and the bytes are decoded as UTF-8 JSON.
                if (SAGalleryAppFeatures.isSupoortAutoSync() || (mSendMode == TransferMode.MANUAL)) {
                    String jsonStr = new String(data, "UTF-8");
                    onDataAvailableOnChannel(jsonStr);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
                return;
            }

            Log.e(TAG, "onServiceConnectionLost id : " + reason);
            // Releases a blocked replace dialog, drops the transfer object, shows a canceled
            // notification, disconnects Wi-Fi Direct and releases the agent; clearing mPeerAgent
            // makes the next send search for a peer again.
            isServConnected = this.isConnected();
            releaseReplaceDialog();
            unregisterSAFileTransfer();
            showNotification(TransferState.CANCELED);

            if (mWifiDirectManager != null) {
                mWifiDirectManager.disconnect();
            }

            releaseAgent();
            mPeerAgent = null;
        }
    }

    /**
     * Dispatches peer messages by msgId: start-req starts auto-sync, cancel-req stops it, send-req
     * carries the accepted auto list, manual-start-rsp lists duplicates, and end responses may
     * close the socket. Malformed JSON closes the connection.
     */
    public void onDataAvailableOnChannel(String jsonString) {

        resetSelfStopTimer(); // Android side timer is 1 min.(60s)

        try {
            JSONObject json = new JSONObject(jsonString);
            String msgId = json.getString("msgId");
            Log.d(TAG, "onDataAvailableOnChannel msg id : (" + msgId + ")");

            if ("gallerytransfer-start-req".equals(msgId)) {
                // Start requests are ignored in ultra power saving mode.
                if (!SAGalleryAppFeatures.isUltraPowerSavingMode()) {

                    SAGalleryTransferServiceImpl.TransferAutoStartReqMsg startMsg = new SAGalleryTransferServiceImpl.TransferAutoStartReqMsg();
                    startMsg.fromJSON(json); // get id here.
                    mCurrentTransactionId = startMsg.getTransactionId();
                    Log.d(TAG, "Gear Charging Start - Check AutoSync");
                    performAutoTransfer(MSG_START_RSP);
                }
            } else if ("gallerytransfer-cancel-req".equals(msgId)) {
                SAGalleryTransferServiceImpl.TransferStopCancelMsg finMsg = new SAGalleryTransferServiceImpl.TransferStopCancelMsg("gallerytransfer-cancel-req");
                finMsg.fromJSON(json);

                // An id of -1 is accepted; any other id must match the current transaction or the
                // message is dropped.
                if (finMsg.getTransactionId() != -1 && finMsg.getTransactionId() != mCurrentTransactionId) {
                    Log.i(TAG, "TransactionId is different. mCurrentTransactionId = " + mCurrentTransactionId + ",  msg.getTransactionId() = " + finMsg.getTransactionId());
                    return;
                }

                String reason = finMsg.getReason();

                if ("charging-end".equals(reason)) {
                    Log.d(TAG, "Gear Charging End - Stop AutoSync");
                    if (mSendMode == TransferMode.AUTO_SENDING) {
                        cancelFileTransfer(true);
                    }
                } else if ("no-space".equals(reason)) {
                    Log.d(TAG, "Gear No-Space - Stop AutoSync");
                    showNotification(TransferState.LOW_MEMORY);
                    notifyLowMemory();
                }
            } else if ("gallerytransfer-send-req".equals(msgId)) {
                Log.d(TAG, "Get accepted image lists form Gear");
                SAGalleryTransferServiceImpl.AutoSyncListMsg indMsg = new SAGalleryTransferServiceImpl.AutoSyncListMsg("gallerytransfer-send-req");
                Log.d(TAG, json.toString());
                indMsg.fromJSON(json);

                if (indMsg.getTransactionId() != -1 && indMsg.getTransactionId() != mCurrentTransactionId) {
                    Log.i(TAG, "TransactionId is different. mCurrentTransactionId = " + mCurrentTransactionId + ",  msg.getTransactionId() = " + indMsg.getTransactionId());
                    return;
                }

                // Each accepted path is looked up locally; paths with no local image are skipped
                // and the list stops growing at the configured limit, e.g. with a limit of 50 only
                // the first 50 found are kept.
                List<SAGalleryLocalImage> images = indMsg.getImages();
                int imageLimitCount = SAGallerySettings.getAlbumSettings(mSettings).getImageLimitNumber();
                mLocalImages = new ArrayList<SAGalleryLocalImage>();
                if (images != null) {
                    for (SAGalleryLocalImage image : images) {
                        SAGalleryLocalImage localImage = SAGalleryLocalImageList.getPathtoLocalImageList(mContext, image.path);
                        if (localImage != null) {
                            if (mLocalImages.size() < imageLimitCount) {
                                mLocalImages.add(localImage);
                            }
                        }
                    }
                }
                if (mLocalImages.size() > 0 && SAGalleryAppFeatures.isAutoOn(mContext)) {
                    Collections.sort(mLocalImages, mDateComparator);

                    mSendMode = TransferMode.AUTO_SENDING;
                    sendFiles();
                } else {
                    Log.d(TAG, "No accepted image. close connection and stop service");
                    // An empty result reported as success means every image is already on the
                    // peer, which gets its own toast.
                    if (mLocalImages.size() == 0 && indMsg.getResult().equalsIgnoreCase("success")) {
                        mToastHandler.sendEmptyMessage(R.string.sagallery_image_already_saved_toast);
                    }
                    mTotalcount = 0;
                    closeConnection();
                }

            } else if ("gallerytransfer-manual-start-rsp".equals(msgId)) {
                Log.d(TAG, "manual transfer.Get accepted image lists form Gear");
                SAGalleryTransferServiceImpl.DuplicateListMsg indMsg = new SAGalleryTransferServiceImpl.DuplicateListMsg("gallerytransfer-manual-start-rsp");
                Log.d(TAG, json.toString());
                indMsg.fromJSON(json);

                List<SAGalleryLocalImage> images = indMsg.getImages();
                mExistInGearImages = new ArrayList<SAGalleryLocalImage>();
                if (images != null) {
                    for (SAGalleryLocalImage image : images) {
                        SAGalleryLocalImage localImage = SAGalleryLocalImageList
                                .getPathtoLocalImageList(mContext, image.path);
                        if (localImage != null) {
                            mExistInGearImages.add(localImage);
                        }
                    }
                }
                filterLocalImages();

            } else if ("gallerytransfer-end-rsp".equals(msgId)
                    || "gallerytransfer-manual-end-rsp".equals(msgId)) {
                // Closes only if no new transfer cleared isNeedCloseConnection, then sets it again
                // for the next end response.
                if (isNeedCloseConnection) {
                    closeConnection();
                }
                isNeedCloseConnection = true;
            } else {
                Log.d(TAG, "onDataAvailableOnChannel msg id : not operation : gallerytransfer-send-req");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "JSONException. close connection and stop service");
            closeConnection();
        }
    }

    /**
     * msg.what carries the string resource id of the toast to show.
     */
    private Handler mToastHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Toast.makeText(mContext, msg.what, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Resolves picked gallery items into images off the UI thread. onPreExecute clears a finished
     * list, saves the status and marks PREPARING; onPostExecute restores that status and either
     * starts a new send or appends to a running one.
     */
    private class CheckSendListTask extends AsyncTask<Object, Void, ArrayList<SAGalleryLocalImage>> {
        private int mPreStatus;

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "CheckSendListTask onPreExecute");
            if (getSendStatus() != TransferState.SENDING
                    && getSendStatus() != TransferState.LOW_MEMORY
                    && getSendStatus() != TransferState.FAILED
                    && mLocalImages != null) {
                mLocalImages.clear();
                SAGalleryTransferFTService.this.notifyFileProgress(ACTION_UPDATEIMAGELIST);
            }
            mPreStatus = getSendStatus();
            setSendStatus(TransferState.PREPARING);
            if (mNotifyManager != null) {
                mNotifyManager.cancel(1);
            }
            super.onPreExecute();
        }

        @Override
        protected ArrayList<SAGalleryLocalImage> doInBackground(Object... params) {
            Log.d(TAG, "CheckSendListTask doInBackground");
            Thread.currentThread().setName("THR:SAGalleryCheckSendListTask");

            Intent data = (Intent) params[0];
            // requestCode 1 reads a Uri list from the selectedItems extra and 2 passes the whole
            // intent to getLocalImageList; any other code leaves the result null.
            int requestCode = (int) params[1];
            ArrayList<SAGalleryLocalImage> images = null;

            SAGalleryLoggerUtil.insertLog(mContext, "1001");

            try {
                switch (requestCode) {
                    case 2:
                        Log.d(TAG, "Pick By ACTION_PICK ");
                        images = SAGalleryLocalImageList
                                .getLocalImageList(mContext, data);
                        break;
                    case 1:
                        Log.d(TAG, "Pick By MULTIPLE_PICK ");
                        ArrayList<Uri> uriList = (ArrayList) data.getExtras().get("selectedItems");
                        Log.d(TAG, "uriList size  =  " + uriList.size());
                        if (uriList == null || uriList.size() == 0) {
                            Log.d(TAG, "UriList data is null!");
                            break;
                        }

                        SAGalleryLoggerUtil.insertLog(mContext, "G041", null, String.valueOf(uriList.size()));

                        images = SAGalleryLocalImageList.getUritoLocalImageList(mContext, uriList);
                        Log.d(TAG, "localImages size  =  " + images.size());
                        if (images == null || images.size() == 0) {
                            Log.d(TAG, "paths is empty!");
                            images = null;
                            break;
                        }
                        break;
                    default:
                        Log.e(TAG, "Unknow requestCode Code : " + requestCode);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception yields null, which onPostExecute treats as nothing to share.
                return null;
            }
            return images;
        }

        @Override
        protected void onPostExecute(ArrayList<SAGalleryLocalImage> images) {
            Log.d(TAG, "CheckSendListTask onPostExecute");
            showToast(R.string.sagallery_image_begin_copying_toast);
            setSendStatus(mPreStatus);

            if (images != null && images.size() != 0) {
                // While sending, low on memory or failed, new images are appended rather than
                // restarting the transfer.
                if (getSendStatus() != TransferState.SENDING
                        && getSendStatus() != TransferState.LOW_MEMORY
                        && getSendStatus() != TransferState.FAILED) {
                    performManualSend(images);
                } else {
                    addSendFiles(images);
                }
                notifyFileProgress(SAGalleryTransferFTService.ACTION_UPDATEDIALOG);
                notifyFileProgress(SAGalleryTransferFTService.ACTION_UPDATEIMAGELIST);
            } else {
                if (mNotifyManager != null) {
                    mNotifyManager.cancel(1);
                }
                // ACTION_FINISH closes the UI only if no transfer has started.
                if (!mAlreadySentFile) {
                    notifyFileProgress(ACTION_FINISH);
                }
                showToast(R.string.sagallery_image_no_share_data);
            }

            SAGalleryTransferDailogUtility.getInstance().dismissAllDialog();
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "CheckSendListTask onCancelled");
            super.onCancelled();
        }
    }

    /**
     * Runs on the shared thread pool rather than the default serial executor, so it does not wait
     * behind other AsyncTasks.
     */
    public void checkSendList(Intent data, final int requestCode) {
        mCheckSendListTask = new CheckSendListTask();
        mCheckSendListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                data, requestCode);
    }

    /**
     * Walks the duplicates the peer reported. Unless apply-to-all is set, it blocks this thread on
     * mRunnable while the dialog shows, and removes the image when the answer is not replace.
     * Example: three duplicates and cancel_all on the first removes all three without further
     * dialogs. The abort flag returns without sending; otherwise the rest is sent, or the transfer
     * finishes when nothing remains.
     */
    private void filterLocalImages() {
        cloceRunnableReplace = false;
        isApplyToAll = false;

        if (mExistInGearImages.size() == 0) {
            sendFilesToPeerByOne(curPeerAgent);
        } else {
            for (int i = 0; i < mExistInGearImages.size(); i++) {
                if (cloceRunnableReplace) {
                    return;
                }
                if (!isApplyToAll) {
                    Log.d(TAG,"filterLocalImages setSendStatus SHOWING_REPLACE_DIALOG");
                    setSendStatus(TransferState.SHOWING_REPLACE_DIALOG);
                    showReplaceConfirmDialog(i);
                }

                if (!isNeedReplace) {
                    String dumPath = mExistInGearImages.get(i).path;
                    removeDumplicatedIamges(dumPath);
                }
            }

            if (!cloceRunnableReplace) {
                if (mLocalImages.size() > 0) {
                    sendFilesToPeerByOne(curPeerAgent);
                } else {
                    mTotalcount=0;
                    this.finishTransfer();
                }
            }
        }
    }

    /**
     * Removes only the first image with a matching path.
     */
    private void removeDumplicatedIamges(String imagePath) {

        int mLocalImageCount = mLocalImages.size();
        for (int img = 0; img < mLocalImageCount; img++) {
            if (mLocalImages.get(img).path.equals(imagePath)) {
                mLocalImages.remove(img);
                break;
            }
        }
    }

    /**
     * While holding mRunnable's monitor it posts the dialog launch 100 ms later and waits; wait
     * releases the monitor, so the receiver can notify once the user answers.
     */
    private void showReplaceConfirmDialog(int index) {
        if (!isApplyToAll) {
            synchronized (mRunnable) {
                mRunnable.run();
                mReplaceHandler.sendEmptyMessageDelayed(index, 100);

                try {
                    mRunnable.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Used as the monitor while waiting for the replace dialog result.
    protected final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
        }
    };

    /**
     * msg.what is the index into mExistInGearImages; the path is stored for getReplaceImagePath
     * and the dialog activity starts in a new task, as Android requires when starting an activity
     * from a non-activity context.
     */
    private Handler mReplaceHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            String imagePath = mExistInGearImages.get(msg.what).path;
            setReplaceImagePath(imagePath);
            intent.putExtra("path", imagePath);
            intent.setClass(mContext, SAGalleryDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.d(TAG, "start SAGalleryDialogActivity");
            mContext.startActivity(intent);
        }
    };

    private String mReplaceImagePath = null;

    private void setReplaceImagePath(String path) {
        mReplaceImagePath = path;
    }

    public String getReplaceImagePath() {
        return mReplaceImagePath;
    }

    /**
     * Ends a send on success or early stop: cancels outstanding ids, runs cancelSendOperation,
     * sends stop with "complete", sends end only if something was sent, then sets COMPLETED over
     * the CANCELED from cleanup. A shortfall, e.g. 3 of 5 sent, shows the failure toast; a pending
     * auto-sync request restarts.
     */
    private void finishTransfer() {
        synchronized (mSendId) {
            if (mSAFileTransfer != null) {
                if (!mSendId.isEmpty()) {
                    for (int key : mSendId.keySet()) {
                        Log.w(TAG, "cancel id : " + key);
                        try {
                            if (key != mFileCmpltdID) {
                                mSAFileTransfer.cancel(key);
                            }
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "wrong id : " + key);
                        }
                    }
                }
            }

            mSendId.clear();
        }

        cancelSendOperation();
        sendMessageSendStopIndication("complete");

        if (mSentFileCount > 0) {
            sendMessageSendEndIndication();
        }

        setSendStatus(TransferState.COMPLETED);
        mSendFilesByOne = false;
        isApplyToAll = false;
        mAlreadySentFile = false;

        if (mSentFileCount < mTotalcount) {
            showToast(R.string.sending_failed);
        }

        if (mNeedStartAutoSyncAfterCompleted) {
            Log.d(TAG, "By requesting start autosync while sending, Re-start AutoSync");
            mNeedStartAutoSyncAfterCompleted = false;
            performAutoTransfer(MSG_START_IND);
        }
    }

    /**
     * The ultra power saving broadcast cancels as a user cancel, which then shows the power-saving
     * toast.
     */
    private final BroadcastReceiver mPowerSavingModeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d(TAG, "mPowerSavingModeReceiver - action : " + action);

            if ("com.samsung.android.gearoplugin.wearable.upsmode".equals(action)) {
                isPowerSavingMode = true;
                cancelFileTransfer(true);
            }
        }
    };

    public boolean isPowerSavingMode() {
        return isPowerSavingMode;
    }

    /**
     * Moves the peer link to Wi-Fi Direct through the host manager service. connect binds the
     * service if needed and remembers CONNECT; once bound, connectWifiDirect passes the BT peer's
     * address. The listener's result goes to mWifiConnectHandler on the main looper, which
     * searches for a Wi-Fi peer on success or falls back to BT on failure.
     */
    private class WifiDirectManager {
        private final static String ACTION_SERVICE_IU_HOST_MANAGER = "com.samsung.android.hostmanager.service.IUHostManager";

        private IUHostManagerInterface mIUHostManager;
        private SAPeerAgent mBTpeerAgent;

        private boolean mIsConnected = false;
        private boolean mIsRequestConnect = false;
        private String mAddress;

        /**
         * Action to run once the asynchronous bind completes, read in onServiceConnected.
         */
        private int mCommandType = WifiCommandType.DEFAULT;

        private Handler mWifiConnectHandler = new Handler(mContext.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                Log.d(TAG, "mWifiConnectHanlder : handlerMessage - message:" + (msg.what == WiFiConnectionResult.SUCCESS ? "SUCCESS" : "FAILURE, this :" + String.valueOf(this)));
                removeMessages(msg.what);
                if (msg.what == WiFiConnectionResult.SUCCESS) {
                    mIsConnected = true;
                }
                mIsRequestConnect = false;
                // If the transfer already ended, a connection that just came up is torn down
                // instead of being used.
                switch (mSendStatus) {
                    case TransferState.COMPLETED:
                    case TransferState.CANCELED:
                        disconnect();
                        break;
                    default:
                        if (msg.what == WiFiConnectionResult.SUCCESS) {
                            findPeers(FindPeerRequestMode.WIFI, ServiceCommand.FIND_PEER);
                        } else if (msg.what == WiFiConnectionResult.FAILURE) {
                            if (mBTpeerAgent == null) {
                                Log.e(TAG, "mWifiConnectHanlder - mBTpeerAgent is null");
                                break;
                            }
                            // Without a service connection, BT needs one first; the flag makes the
                            // queued SEND_FILE go over BT once it is replayed.
                            if (!isServConnected) {
                                // Fall back to BT once the service connection is established.
                                mSendFilesAsBT = true;
                                requestServiceConnection(mBTpeerAgent);
                            } else {
                                sendFilesToPeer(mBTpeerAgent);
                            }
                        }
                        break;
                }
            };
        };

        private ConnectListener.Stub mConnectListener = new ConnectListener.Stub() {
            public void onSuccess() throws RemoteException {
                Log.d(TAG, "connectWifiDirect(" + "onSuccess" + ") - wifiDirectManager:");
                if (mWifiConnectHandler != null) {
                    mWifiConnectHandler.sendEmptyMessage(WiFiConnectionResult.SUCCESS);
                }
            }

            public void onFailure(int errorcode) throws RemoteException {
                if (errorcode == 8) {
                    Log.e(TAG, "Wifi P2P Connection is not available");
                } else if (errorcode == 7) {
                    Log.e(TAG, "Wifi P2P Connection timeout.");
                } else if (errorcode == 6) {
                    Log.e(TAG, "Wifi P2P Connection error");
                }
                Log.e(TAG, "connectWifiDirect(" + "onFailure" + ") - wifiDirectManager:");
                if (mWifiConnectHandler != null) {
                    mWifiConnectHandler.sendEmptyMessage(WiFiConnectionResult.FAILURE);
                }
            }
        };

        private final ServiceConnection mHMServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "mHMService connected - mIsConnected :" + mIsConnected + ",mCommandType:" + mCommandType);
                mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);

                // Runs the pending command, then unbinds at once and clears the interface, so each
                // later command binds again.
                switch (mCommandType) {
                    case WifiCommandType.CONNECT:
                        if (!mIsConnected) {
                            connectWifiDirect();
                        }
                        break;
                    case WifiCommandType.DISCONNECT:
                        if (mIsConnected) {
                            disconnect();
                        }
                        break;
                    case WifiCommandType.DEFAULT:
                    default:
                        break;
                }

                if (mIUHostManager != null) {
                    mContext.unbindService(mHMServiceConn);
                    mIUHostManager = null;
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "mHMService disconnected");
                mIUHostManager = null;
            }
        };

        public WifiDirectManager () {
        }

        public void connect(SAPeerAgent peerAgent) {
            Log.d(TAG, "connect - peerAgent : " + peerAgent);
            mBTpeerAgent = peerAgent;
            if (mIsConnected) {
                findPeers(FindPeerRequestMode.WIFI, ServiceCommand.FIND_PEER);
            } else {
                connectWifiDirect();
            }
        }

        /**
         * With no bound interface it binds and returns, and onServiceConnected calls back here; a
         * second request while one is pending is ignored.
         */
        private void connectWifiDirect() {
            if (mIUHostManager == null) {
                Log.e(TAG, "mIUHostManager IS NULL");
                mCommandType = WifiCommandType.CONNECT;
                // bind
                Intent i = new Intent(ACTION_SERVICE_IU_HOST_MANAGER);
                // Setting the package makes the intent explicit, which bindService requires on API
                // 21 and later.
                i.setPackage(mContext.getPackageName());
                mContext.bindService(i, mHMServiceConn,  Context.BIND_AUTO_CREATE);
            } else {
                if (mIsRequestConnect) {
                    Log.e(TAG, "connectWifiDirect - aleady request wifi connect");
                    return;
                }

                try {
                    mAddress = mBTpeerAgent.getAccessory().getAddress();
                    Log.d(TAG, "connectWifiDirect - bluetooth address : " + mAddress);
                    mIsRequestConnect = true;
                    mIUHostManager.connectWifiDirect(mAddress, mConnectListener);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException");
                }
            }

        }

        /**
         * Acts only after a successful connect; clearing mWifiPeerAgent makes retrySendFiles fall
         * back to the BT peer.
         */
        public void disconnect() {
            Log.d(TAG, "disConnect - mIsConnected : " + mIsConnected);
            if (mIsConnected) {
                if (mIUHostManager == null) {
                    Log.e(TAG, "mIUHostManager IS NULL");
                    mCommandType = WifiCommandType.DISCONNECT;
                    // bind
                    Intent intent = new Intent(ACTION_SERVICE_IU_HOST_MANAGER);
                    intent.setPackage(mContext.getPackageName());
                    mContext.bindService(intent, mHMServiceConn,  Context.BIND_AUTO_CREATE);
                } else {
                    try {
                        Log.d(TAG, "disConnect - disconnectWifidirect(mAddress)");
                        mIUHostManager.disconnectWifiDirect(mAddress);
                        mIsConnected = false;
                        mWifiPeerAgent = null;
                        Log.d(TAG, "unbindService");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Disconnects, drops queued handler messages and nulls the handler, so later listener
         * results are not delivered.
         */
        public void release() {
            disconnect();
            if (mWifiConnectHandler != null) {
                mWifiConnectHandler.removeCallbacksAndMessages(null);
                mWifiConnectHandler = null;
            }
        }
    }
}
