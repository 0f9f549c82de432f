/*
 * Receives image files pushed by a connected accessory through the Samsung Accessory file-transfer
 * SDK and stores them in a Pictures/Gear or Pictures/Watch folder, chosen by a device feature
 * check. JSON control messages read from the socket drive a small state machine (IDLE, RECEIVING,
 * COMPLETED). The notification controller, the file-transfer callbacks and the self-stop timer all
 * read that shared state. Each incoming transfer goes through receiveFile, which checks the name,
 * settles name clashes and then accepts; onTransferCompleted later triggers a media scan and
 * either deletes or restores any file that was set aside. Replies go out on the Bluetooth socket
 * from short-lived threads, and a background handler releases the agent after 60 seconds without
 * activity outside a transfer.
 */
package com.samsung.accessory.goproviders.sagallery.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImage;
import com.samsung.accessory.goproviders.sagallery.datamodel.SAGalleryTransferServiceImpl;
import com.samsung.accessory.goproviders.sagallery.notification.SAGalleryNotificationController;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryResizeUtil;
import com.samsung.accessory.goproviders.samusictransfer.SATransferActivity;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SAGalleryReceiverFTService extends SAAgentV2 implements SAFileTransfer.EventListener {

    private static final String TAG = SAGalleryReceiverFTService.class.getSimpleName();
    /**
     * Idle period in milliseconds (60 s) before the self-stop timer fires; while a transfer is
     * RECEIVING it is also the interval at which the timer re-checks.
     */
    private static final int SELF_STOP_TIMEOUT_PERIODICALLY = 60000;
    public static final String PICTURES_GEAR_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "Pictures" + "/" + "Gear";
    public static final String PICTURES_WATCH_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "Pictures" + "/" + "Watch";
    /**
     * Holding folder for an existing same-named file while its replacement is received on
     * watch-string devices; destroy deletes the whole folder, including anything still parked
     * there.
     */
    private static final String TEMP_RECEIVE_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.samsung.android.gearoplugin/" + "sagallery_receive_image_tmp/";
    /**
     * Compared against the peer accessory's transport type to decide which socket field holds a
     * new or lost connection.
     */
    public static final int TRANSPORT_WIFI = 1;
    public static final int TRANSPORT_BT = 2;
    /**
     * Reason codes passed to the notification controller's transferDone.
     */
    public static final int TRANSFERSTOP_COMPLETE = 1;
    public static final int TRANSFERSTOP_CANCEL = 2;
    public static final int TRANSFERSTOP_NOTENOUGH_SPACE = 3;
    private Context mContext;
    /**
     * Bluetooth socket; it is the only socket used to send replies, and progress updates reach the
     * notification only while it is set.
     */
    private SASocket mSocket;
    private SASocket mWiFiSocket = null;
    private SAFileTransfer mSAFileTransfer = null;
    private SAGalleryNotificationController mGalleryNoti;
    private SocketThread mSocketThread;
    private HandlerThread mSelfStopHandlerThread = null;
    private Handler mSelfStopHandler = null;
    /**
     * Set by the first count message of a session and cleared on completion, cancel or connection
     * loss; it decides whether a count message starts a new notification or raises the file total.
     */
    private boolean mTrasnfering = false;
    /**
     * Name of the file that the latest receiveFile call moved into TEMP_RECEIVE_DIR, or null when
     * nothing was moved; onTransferCompleted uses it to delete or restore that copy.
     */
    private String mExistFileName = null;
    /**
     * False while an ongoing transfer notification is shown; a connection loss while it is false
     * forces a cancel notification.
     */
    private boolean isOngoingNotificationDone = true;
    private int mReceiveStatus = ReceiverState.IDLE;
    /**
     * Both handlers use the looper of the thread that constructs the service, so their delayed
     * tasks run there.
     */
    private final Handler mWakeHandler = new Handler();
    private final Handler mDismissKeyguardHandler = new Handler();
    /**
     * Transaction id taken from the latest count or command message and echoed back in the
     * acknowledgements.
     */
    private int mCurrentTransactionId = -1;

    /**
     * RECEIVING keeps the self-stop timer re-arming and lets each file completion update the
     * notification; COMPLETED makes the next successful completion finalize the notification.
     */
    public interface ReceiverState {
        int IDLE = 1;
        int RECEIVING = IDLE + 1;
        int COMPLETED = RECEIVING + 1;
    }

    /**
     * FTReceiverConnection is the socket class the base agent uses for connections; create runs at
     * once, so the idle timer starts at construction.
     */
    public SAGalleryReceiverFTService(Context context) {
        super(SAGalleryReceiverFTService.class.getName(), context, FTReceiverConnection.class);
        mContext = context;
        create();
    }

    public void create() {
        Log.d(TAG, "SAGalleryReceiverFTService onCreate");
        // Replaces the context passed in with the application context, which then serves every
        // notification, activity start and system service call.
        mContext = getApplicationContext();
        createFileTransfer();
        mGalleryNoti = new SAGalleryNotificationController(mContext);
        mGalleryNoti.onInit();
        // Starts the idle timer now, so an agent that never receives any data still releases
        // itself after 60 s.
        scheduleSelfStop(SELF_STOP_TIMEOUT_PERIODICALLY);
    }

    /**
     * Cleans up in this order: sockets, then the file-transfer reference, then the timer thread,
     * then the temp folder with any file still parked in it.
     */
    public void destroy() {
        Log.d(TAG, "onDestroy");
        closeConnection();
        unregisterSAFileTransfer();

        if (mSelfStopHandlerThread != null) {
            // Quitting the looper ends the timer thread and drops any self-stop task still queued
            // on it.
            mSelfStopHandlerThread.getLooper().quit();
            mSelfStopHandlerThread = null;
        }
        File tempDir = new File(TEMP_RECEIVE_DIR);
        if (tempDir != null && tempDir.exists()) {
            SAGalleryResizeUtil mResizeUtil = new SAGalleryResizeUtil(mContext);
            mResizeUtil.deleteDir(TEMP_RECEIVE_DIR);
        }
    }

    @Override
    public void releaseAgent() {
        // Local cleanup runs before the base class releases the agent.
        destroy();
        super.releaseAgent();
    }


    /**
     * Result 0 and 1029 both keep the socket. It is stored by transport type, and an earlier
     * socket of the same type is closed first, so at most one socket per type is held. Sockets of
     * any other transport type are not stored. Any other result marks the session COMPLETED and
     * cancels the notification.
     */
    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        Log.d(TAG, this.getClass().getSimpleName() + " - onServiceConnectionResponse result = " + result);
        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "onServiceConnectionResponse - directboot : just return. do nothing");
        } else if (result == 0 || result == 1029) {
            // 0: connected, 1029: connection already exists
            Log.d(TAG, "onServiceConnectionResponse result : " + result);
            if (socket != null) {
                int type = socket.getConnectedPeerAgent().getAccessory().getTransportType();
                Log.d(TAG, "Connected socket type = " + type);
                switch (type) {
                    case TRANSPORT_WIFI:
                        if (mWiFiSocket != null) {
                            mWiFiSocket.close();
                        }
                        mWiFiSocket = socket;
                        break;
                    case TRANSPORT_BT:
                        if (mSocket != null) {
                            mSocket.close();
                        }
                        mSocket = socket;
                        break;
                }
            }
        } else {
            Log.e(TAG, "onServiceConnectionResponse errorCode : " + result);
            mReceiveStatus = ReceiverState.COMPLETED;
            mGalleryNoti.onCancel();
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        Log.d(TAG, "onServiceConnectionRequested peerAgent : " + peerAgent);
        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "onServiceConnectionRequested - directboot : just return. do nothing");
        } else {
            super.onServiceConnectionRequested(peerAgent);
        }
    }

    /**
     * Builds the SAFileTransfer only once. If SDK initialization throws, it returns false and
     * leaves the field null, so the next receiveFile call tries again. It returns true when an
     * instance already exists.
     */
    private boolean createFileTransfer() {
        if (mSAFileTransfer == null) {
            SAft sap = new SAft();
            try {
                sap.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                // try to handle SsdkUnsupportedException
                if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                    Log.e(TAG, "SsdkUnsupportedException DEVICE_NOT_SUPPORTED");
                } else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                    Log.e(TAG, "SsdkUnsupportedException LIBRARY_NOT_INSTALLED");
                } else {
                    Log.e(TAG, "SsdkUnsupportedException e.getType() : " + e.getType());
                }
                e.printStackTrace();
                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
            mSAFileTransfer = new SAFileTransfer(this, this);
            Log.e(TAG, "createFileTransfer : " + mSAFileTransfer);
        }
        return true;
    }

    /**
     * Only drops the reference; receiveFile rebuilds it through createFileTransfer on the next
     * request.
     */
    void unregisterSAFileTransfer() {
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
        }
    }

    public void closeConnection() {
        Log.i(TAG, "Closing connection, cannot write anymore data on the channel");
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        if (mWiFiSocket != null) {
            mWiFiSocket.close();
            mWiFiSocket = null;
        }
    }

    @Override
    public void onProgressChanged(int trasId, int progress) {
        if (mSocket != null) {
            Log.i(TAG, "onProgressChanged transId : " + trasId + ", Progress : " + progress + " ,Update");
            mGalleryNoti.updateProgress(progress);
        } else {
            Log.i(TAG, "onProgressChanged transId : " + trasId + ", Progress : " + progress + " , Not Update");
        }
    }

    @Override
    public void onTransferCompleted(int id, String fileName, int result) {
        Log.d(TAG, "onTransferCompleted id : " + id + ", result : " + result);
        if (result == 0) {
            if (mReceiveStatus == ReceiverState.RECEIVING) {
                mGalleryNoti.onOneFileCompleted(fileName);
            }
            if (mExistFileName != null) {
                File tempFile = new File(TEMP_RECEIVE_DIR + mExistFileName);
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            }
            // The client connects in its constructor and scans once connected; no reference is
            // kept, so the scan runs in the background.
            new MediaScannerClient(mContext, fileName);
            Log.d(TAG, "onTransferCompleted(" + fileName + ") : ACTION_MEDIA_SCAN");

            // Finalizes when the controller reports that every announced file is done, or when a
            // done or error message has already set COMPLETED.
            if (mGalleryNoti.isTransferDone() || mReceiveStatus == ReceiverState.COMPLETED) {
                mReceiveStatus = ReceiverState.COMPLETED;
                mTrasnfering = false;
                mGalleryNoti.transferDone(TRANSFERSTOP_COMPLETE);
                isOngoingNotificationDone = true;
            }
        } else {
            mGalleryNoti.onOneFileFailed();
            if (fileName != null) {
                File file = new File(fileName);
                if (file != null && file.exists()) {
                    Log.d(TAG, "onTransferCompleted : " + fileName + " file is exist. remove file");
                    file.delete();
                }
            }
            if (mExistFileName != null) {
                File tempFile = new File(TEMP_RECEIVE_DIR + mExistFileName);
                String fileNamePath = (SAGalleryAppFeatures.isWatchStringDevice(mContext) ? PICTURES_WATCH_DIR : PICTURES_GEAR_DIR) + File.separator
                        + mExistFileName;
                if (tempFile != null && tempFile.exists()) {
                    // Puts the original back under its own name in the picture folder.
                    tempFile.renameTo(new File(fileNamePath));
                }
            }
        }
    }

    @Override
    public void onTransferRequested(int id, String fileName) {
        Log.d(TAG, "onTransferRequested");
        receiveFile(id, extractFileName(fileName), true);
        resetSelfStopTimer();
    }

    @Override
    public void onCancelAllCompleted(int result) {
        Log.e(TAG, "onCancelAllCompleted: Error Code " + result);
    }

    /**
     * Returns the text after the last '/', for example "/a/b/c.jpg" gives "c.jpg". With no slash,
     * pos is -1 and the whole string is returned. A trailing slash gives an empty string, which
     * isPlainFileName later rejects.
     */
    private String extractFileName(String path) {
        String pattern = "/";
        String fileName;

        Log.d(TAG, "extractFilename from " + path);
        int pos = path.lastIndexOf(pattern);
        fileName = path.substring(pos + 1);
        Log.d(TAG, "extracted filename = " + fileName);
        return fileName;
    }

    /**
     * Validates the name, makes sure the picture folder exists and settles clashes, then accepts
     * or rejects. A bad name or a folder that cannot be created leads to a reject.
     */
    public void receiveFile(int id, String fileName, boolean accept) {
        Log.d(TAG, "receiving file : transId: " + id + "fileName : " + fileName + "bAccept : " + accept);
        if (mSAFileTransfer == null) {
            Log.d(TAG, "mSAFileTransfer is null");
            if (!createFileTransfer()) {
                return;
            }
        }
        final String pictureDir = SAGalleryAppFeatures.isWatchStringDevice(mContext) ? PICTURES_WATCH_DIR : PICTURES_GEAR_DIR;
        String fileNamePath = pictureDir + File.separator + fileName;
        try {
            // Rejects names that could point outside the picture folder, such as ".." or anything
            // with a separator.
            if (!isPlainFileName(fileName)) {
                Log.e(TAG, "invalid file name : " + fileName);
                mSAFileTransfer.reject(id);
                return;
            }
            File dir = new File(pictureDir);
            // Creates the folder when it is missing and rejects the transfer if it still does not
            // exist afterwards.
            if (dir != null && !dir.exists() && !dir.isDirectory()) {
                Log.e(TAG, "create target dir :  " + dir);
                dir.mkdirs();
                if (!dir.exists()) {
                    Log.e(TAG, "there is no target dir : mkdir error " + dir);
                    mSAFileTransfer.reject(id);
                    return;
                }
            }

            // rename file if duplicated file name exist
            mExistFileName = null;
            File file = new File(fileNamePath);
            int i = 0;
            String recvFileName;
            // On other devices a free numbered name is searched for, starting at 0. For example,
            // an existing "img.jpg" leads to "img(0).jpg", then "img(1).jpg", and so on, and
            // "a.b.jpg" becomes "a.b(0).jpg". A dotless "img" becomes "img(0)". The dot check
            // picks that form because getFileExtension would return the whole name.
            if (!SAGalleryAppFeatures.isWatchStringDevice(mContext)) {
                while (file.exists()) {
                    Log.e(TAG, "Duplicated file name found : " + fileNamePath);
                    String filename = getFileName(fileName);
                    String extension = getFileExtension(fileName);
                    recvFileName = fileName.indexOf('.') < 0 ? filename + "(" + i + ")" : filename + "(" + i + ")." + extension;
                    fileNamePath = pictureDir + File.separator + recvFileName;
                    file = new File(fileNamePath);
                    i++;
                }
            } else if (file.exists()) {
                // keep the existing file aside until the new one is received
                mExistFileName = fileName;
                File tmpSrc = new File(TEMP_RECEIVE_DIR);
                if (tmpSrc != null && !tmpSrc.exists()) {
                    tmpSrc.mkdirs();
                }

                // The new file keeps the original name, so the old file is moved aside to free the
                // path. onTransferCompleted later deletes it or puts it back. The rename result is
                // only logged; if the rename fails, the old file stays where it is.
                boolean bRename = file.renameTo(new File(TEMP_RECEIVE_DIR + fileName));
                Log.d(TAG, " bRename : " + bRename);
            }
        } catch (Exception e) {
            // Any exception during the checks is only logged, and the method still goes on to
            // receive or reject below.
            e.printStackTrace();
        }

        try {
            if (accept == true) {
                // The file is written to fileNamePath, which may be the numbered name chosen
                // above.
                mSAFileTransfer.receive(id, fileNamePath);
            } else {
                mSAFileTransfer.reject(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each message resets the idle timer and is routed by its "msgId" field. Unknown ids are
     * ignored, and malformed JSON is logged and dropped.
     */
    public void onDataAvailableOnChannel(String data) {
        resetSelfStopTimer();

        JSONObject obj;
        try {
            obj = new JSONObject(data);
            String msgId = obj.getString("msgId");
            Log.d(TAG, "onDataAvailableOnChannel msg id : " + msgId);

            if ("sacamera-transfer-cnt".equals(msgId)) {
                SAGalleryTransferServiceImpl.TransferCountMsg msg = new SAGalleryTransferServiceImpl.TransferCountMsg();
                msg.fromJSON(obj);
                // The transaction id must be stored before the acknowledgement is sent, because
                // sendTransferCountAckMsg reads it from this field.
                mCurrentTransactionId = msg.getTransactionId();
                mReceiveStatus = ReceiverState.RECEIVING;
                Log.d(TAG, "SACAMERA_TRANSFER_CNT(" + msg.getTransferCount() + ")");

                sendTransferCountAckMsg();

                // A further count message during a transfer raises the total on the existing
                // notification instead of starting a new one.
                if (!mTrasnfering) {
                    mTrasnfering = true;
                    mGalleryNoti.transferStart(msg.getTransferCount());
                } else {
                    mGalleryNoti.updateMaxFileCount(msg.getTransferCount());
                }

                isOngoingNotificationDone = false;
                Log.d(TAG, "onDataAvailableOnChannel mTrasnfering :  " + mTrasnfering);
            } else if ("sacamera-transfer-done".equals(msgId)) {
                SAGalleryTransferServiceImpl.TransferDoneMsg msg = new SAGalleryTransferServiceImpl.TransferDoneMsg();
                msg.fromJSON(obj);

                // Reason 1 leaves finalization to onTransferCompleted; any other reason cancels
                // the notification at once.
                if (msg.getReason() == 1) {// success
                    Log.i(TAG, "Transfer done successful,set the notification in onTransferCompleted method");
                } else {
                    mReceiveStatus = ReceiverState.COMPLETED;
                    mTrasnfering = false;
                    mGalleryNoti.transferDone(TRANSFERSTOP_CANCEL);
                    isOngoingNotificationDone = true;
                }
            } else if ("sacamera-start-req".equals(msgId)) {
                handleMessageLaunchSettingRequest();
            } else if ("gallerytransfer-cmd-req".equals(msgId)) {
                SAGalleryTransferServiceImpl.GalleryTransferCmdReqMsg reqMessage = new SAGalleryTransferServiceImpl.GalleryTransferCmdReqMsg(obj);
                mCurrentTransactionId = reqMessage.getTransactionId();
                if (reqMessage.getCommand().equals("open-dialog-send-media")) {
                    // Wakes the screen with a lock that expires on its own after 5 s and is
                    // released after 3 s. The keyguard is dismissed after 100 ms, and then the
                    // transfer activity is opened.
                    WakeLock.acquire(mContext);
                    mWakeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WakeLock.release();
                        }
                    }, 3000L);
                    mDismissKeyguardHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissKeyguard();
                        }
                    }, 100);

                    Intent intent = new Intent(mContext, SATransferActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    mContext.startActivity(intent);
                }

                // The command response goes out only when a Bluetooth socket is held; it echoes
                // the command name and the stored transaction id.
                if (mSocket != null) {
                    try {
                        SAGalleryTransferServiceImpl.GalleryTransferCmdResMsg resMessage = new SAGalleryTransferServiceImpl.GalleryTransferCmdResMsg(reqMessage.getCommand());
                        resMessage.setTransactionId(mCurrentTransactionId);
                        JSONObject sendObj = resMessage.toJSON();
                        mSocketThread = new SocketThread(sendObj.toString());
                        mSocketThread.start();
                        Log.i(TAG, "[Phone -> Gear] Send gallerytransfer-cmd-res msg");
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                        Log.e(TAG, "[Phone -> Gear] Fail to send gallerytransfer-cmd-res msg");
                    }
                }
            } else if ("gallerytransfer-gear-manual-start-ind".equals(msgId)) {
                // received image list, return the images already stored on the phone
                SAGalleryTransferServiceImpl.DuplicateListMsg msg = new SAGalleryTransferServiceImpl.DuplicateListMsg("gallerytransfer-gear-manual-start-ind");
                Log.d(TAG, obj.toString());
                msg.fromJSON(obj);
                List<SAGalleryLocalImage> images = msg.getImages();
                List<SAGalleryLocalImage> existInPhoneImages = new ArrayList<SAGalleryLocalImage>();
                // A listed image counts as already on the phone when a file with the same base
                // name exists in the picture folder and has the same byte length. Names that fail
                // isPlainFileName are skipped, and a null list leads to an empty reply.
                if (images != null) {
                    for (SAGalleryLocalImage image : images) {
                        if (image.path != null) {
                            String fileName = image.path.substring(image.path.lastIndexOf("/") + 1);
                            if (fileName == null || fileName.isEmpty() || !isPlainFileName(fileName)) {
                                continue;
                            }
                            String dir = (SAGalleryAppFeatures.isWatchStringDevice(mContext) ? PICTURES_WATCH_DIR : PICTURES_GEAR_DIR);
                            String temFilePath = dir + File.separator + fileName;
                            File temFile = new File(temFilePath);
                            if (temFile.exists() && temFile.length() == image.size) {
                                existInPhoneImages.add(image);
                            }
                        }
                    }
                }
                sendDuplicateListMsg(existInPhoneImages);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends the acknowledgement only when a Bluetooth socket is held; otherwise nothing is sent.
     */
    public void sendTransferCountAckMsg() {
        Log.d(TAG, "sendTransferCountAckMsg : ");
        if (mSocket != null) {
            SAGalleryTransferServiceImpl.TransferCountAckMsg msg = new SAGalleryTransferServiceImpl.TransferCountAckMsg();
            msg.setTransactionId(mCurrentTransactionId);
            try {
                mSocketThread = new SocketThread(msg.toJSON().toString());
                mSocketThread.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendDuplicateListMsg(List<SAGalleryLocalImage> existInPhoneImages) {
        Log.d(TAG, "sendDuplicateListMsg");
        if (mSocket == null) {
            Log.e(TAG, "write failed  socket is null ");
            return;
        }
        // The status is always "success"; the flag is "enable" when at least one image matched,
        // otherwise "disable".
        SAGalleryTransferServiceImpl.DuplicateListMsg msg = new SAGalleryTransferServiceImpl.DuplicateListMsg("gallerytransfer-gear-manual-start-rsp", "success",
                existInPhoneImages.size() > 0 ? "enable" : "disable", existInPhoneImages);
        try {
            mSocketThread = new SocketThread(msg.toJSON().toString());
            mSocketThread.start();
        } catch (JSONException e) {
            Log.d(TAG, "Unable to send for imagelist");
        }
    }

    /**
     * Inner class, so its callbacks change the service's socket fields and receive state directly.
     */
    class FTReceiverConnection extends SASocket {

        public FTReceiverConnection() {
            super(FTReceiverConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            Log.e(TAG, "onError");
            mReceiveStatus = ReceiverState.COMPLETED;
            unregisterSAFileTransfer();
            mGalleryNoti.transferDone(TRANSFERSTOP_CANCEL);
            SAGalleryReceiverFTService.this.releaseAgent();
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            Log.i(TAG, "[Gear -> Phone] onReceive");
            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
            } else {
                try {
                    onDataAvailableOnChannel(new String(data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            Log.i(TAG, "onServiceConnectionLost id : " + reason);
            if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
                Log.d(TAG, "onServiceConnectionLost - directboot : just return. do nothing");
            } else {
                // Clears only the field that matches the lost socket's transport type; the other
                // socket stays open.
                int type = getConnectedPeerAgent().getAccessory().getTransportType();
                Log.i(TAG, "Disconnected socket type = " + type);
                switch (type) {
                    case TRANSPORT_WIFI:
                        if (mWiFiSocket != null) {
                            mWiFiSocket.close();
                        }
                        mWiFiSocket = null;
                        break;
                    case TRANSPORT_BT:
                        if (mSocket != null) {
                            mSocket.close();
                        }
                        mSocket = null;
                        break;
                }
                mTrasnfering = false;
                // Cancels when a receive was under way and no Bluetooth socket is left, or when an
                // ongoing notification is still shown.
                if ((mReceiveStatus == ReceiverState.RECEIVING && mSocket == null) || !isOngoingNotificationDone) {
                    mReceiveStatus = ReceiverState.COMPLETED;
                    mGalleryNoti.transferDone(TRANSFERSTOP_CANCEL);
                }
                isOngoingNotificationDone = true;
            }
        }
    }

    /**
     * One-shot scanner: connecting leads to a single scanFile call, and the connection is closed
     * when that scan finishes.
     */
    private static final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mMediaScannerConnection;
        private String mPath;

        public MediaScannerClient(Context context, String path) {
            mPath = path;
            mMediaScannerConnection = new MediaScannerConnection(context, this);
            mMediaScannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mMediaScannerConnection.scanFile(mPath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mMediaScannerConnection.disconnect();
        }
    }

    /**
     * Sends one message on the Bluetooth socket from a new thread for each send. mSocket is read
     * when the thread runs, and any failure at that point, including one caused by the socket
     * having been cleared, is caught and logged.
     */
    class SocketThread extends Thread {
        private String mData;

        public SocketThread(String data) {
            super("THR:SAGallerySocketReceiverThread");
            mData = data;
        }

        @Override
        public void run() {
            super.run();
            try {
                Log.d(TAG, "mConnectionHandler connected : " + mSocket.isConnected());
                // The text is encoded with the platform default charset.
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
     * Holds one process-wide lock; acquiring again releases the previous lock first, so repeated
     * commands do not stack wake locks.
     */
    private static class WakeLock {
        private static PowerManager.WakeLock sWakeLock;

        static synchronized void acquire(Context context) {
            if (sWakeLock != null) {
                sWakeLock.release();
            }

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, TAG);
            sWakeLock.acquire(5 * 1000L);
        }

        static synchronized void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
        }
    }

    /**
     * Runs on the timer thread. While RECEIVING it re-posts itself every 60 s; in any other state
     * it releases the agent.
     */
    private final Runnable mSelfStopTimer = new Runnable() {
        @Override
        public void run() {
            if (mSelfStopHandler != null && mReceiveStatus == ReceiverState.RECEIVING) {
                Log.d(TAG, "mSelfStopTimer - Receiving status. Wait for " + SELF_STOP_TIMEOUT_PERIODICALLY + "ms");
                mSelfStopHandler.postDelayed(mSelfStopTimer, SELF_STOP_TIMEOUT_PERIODICALLY);
            } else {
                Log.d(TAG, "mSelfStopTimer - Not Receiving status. Stop service");
                SAGalleryReceiverFTService.this.releaseAgent();
            }
        }
    };

    /**
     * Moves the deadline to 60 s from now; it does nothing before scheduleSelfStop has created the
     * handler.
     */
    private void resetSelfStopTimer() {
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
            mSelfStopHandler.postDelayed(mSelfStopTimer, SELF_STOP_TIMEOUT_PERIODICALLY);
        }
    }

    /**
     * Creates the timer thread and handler on first use, then replaces any pending timer with one
     * due after the given delay. HandlerThread.getLooper waits until the started thread has its
     * looper.
     */
    private void scheduleSelfStop(int timout) {
        Log.w(TAG, "scheduleSelfStop");
        if (mSelfStopHandlerThread == null || mSelfStopHandler == null) {
            mSelfStopHandlerThread = new HandlerThread("THR:SAGalleryReceiverHandlerThread");
            mSelfStopHandlerThread.start();
            Looper looper = mSelfStopHandlerThread.getLooper();
            if (looper != null) {
                mSelfStopHandler = new Handler(looper);
            }
        }
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
            mSelfStopHandler.postDelayed(mSelfStopTimer, timout);
        }
    }

    /**
     * Returns the text before the last '.', for example "a.b.jpg" gives "a.b". A name without a
     * dot is returned whole.
     */
    public static String getFileName(String fileName) {
        String pattern = ".";
        String filename;

        int pos = fileName.lastIndexOf(pattern);
        filename = pos < 0 ? fileName : fileName.substring(0, pos);

        Log.d(TAG, "getFileName = " + filename);

        return filename;
    }

    /**
     * For example "x.jpg" passes, while ".", "..", "" and "../x.jpg" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Returns the text after the last '.', for example "a.b.jpg" gives "jpg". With no dot, pos is
     * -1 and the whole name is returned.
     */
    public static String getFileExtension(String fileName) {
        String pattern = ".";
        String extension;

        int pos = fileName.lastIndexOf(pattern);
        extension = fileName.substring(pos + 1);

        Log.d(TAG, "fileExtension = " + extension);

        return extension;
    }

    private void handleMessageLaunchSettingRequest() {
        // NEW_TASK is required because the activity is started from a non-activity context; the
        // extra asks the activity to show on this device.
        Intent intent = new Intent(mContext, SAGalleryTransferSendActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ShowOnDevice", true);
        mContext.startActivity(intent);
    }

    private void dismissKeyguard() {
        // The keyguard call goes through the window manager factory's wrapper rather than directly
        // to KeyguardManager.
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        WindowManagerFactory.get().dismissKeyguard(keyguardManager);
    }
}
