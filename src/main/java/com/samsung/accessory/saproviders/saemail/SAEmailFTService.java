/*
 * Sends email attachments from the phone to an accessory peer through the accessory file-transfer
 * SDK, first staging each attachment as a file under external storage. addFilestoSend stages the
 * attachment through sendFiles and redirection, downscaling large images first, and reports each
 * staged path back through SAEmailProviderImpl.sendAttachmentRes. Images and small files go
 * straight to the Bluetooth peer; non-image content above 1 MiB waits for the inner Wi-Fi Direct
 * manager to connect. sendFilesToPeer starts one transfer per queued path, and the completion
 * callback deletes the staged file, then disconnects Wi-Fi Direct once nothing is in flight.
 * mPaths and mSendId are shared between callers and SDK callbacks and are guarded by locking
 * mSendId.
 */
package com.samsung.accessory.saproviders.saemail;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailProviderImpl;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Owns one lazily created SAFileTransfer and one lazily created Wi-Fi Direct manager; release()
 * drops both.
 */
public class SAEmailFTService {

    private static String TAG = "SAEmailFTService";

    /**
     * Values for mCommandType, which records the operation to resume once the host manager service
     * binds.
     */
    private static final int WIFI_COMMAND_TYPE_DEFAULT = 1;
    private static final int WIFI_COMMAND_TYPE_CONNECT = 2;
    private static final int WIFI_COMMAND_TYPE_DISCONNECT = 3;
    /**
     * Values for mProcessState, which the worker handler reads to choose between disconnecting and
     * handling the connection result normally.
     */
    private static final int PROCESS_STATE_IDLE = 1;
    private static final int PROCESS_STATE_CANCELING = 2;
    private static final int PROCESS_STATE_RETRY = 3;
    /**
     * Message codes that the ConnectListener posts to the worker handler.
     */
    private final static int WIFI_CONNECTION_RESULT_SUCCESS = 1;
    private final static int WIFI_CONNECTION_RESULT_FAILURE = 2;

    /**
     * Used to build SAFileTransfer and to obtain the application context.
     */
    private final SAAgentV2 mSAAgent;
    /**
     * Called with onRequest(1) once a Wi-Fi Direct link is available.
     */
    private final SAEmailProviderImpl.RequestFindPeerAgentsListener mRequestFindPeerAgentListener;
    private Context mContext = null;
    /**
     * Created in createFileTransfer and set back to null on a zero completion code and in release,
     * so the next send builds a fresh one.
     */
    private SAFileTransfer mSAEmailFileTransfer = null;

    /**
     * Set from outside and cleared when the Wi-Fi Direct manager tears its link down.
     */
    private SAPeerAgent mWifiPeerAgent;
    /**
     * Last non-null Bluetooth peer given to addFilestoSend; later calls that pass null reuse it.
     */
    private SAPeerAgent mBTPeerAgent;

    /**
     * Created by the first large non-image attachment and kept until release().
     */
    private SAEmailWifiDirectManager mWifiDirectManager;
    private SAFileTransfer.EventListener mCallback;
    /**
     * Staged file paths awaiting or undergoing transfer; an entry leaves only when its transfer
     * completes.
     */
    private ArrayList<String> mPaths = new ArrayList<String>();
    /**
     * In-flight transfer id mapped to its staged path; also the lock for mPaths, and when it
     * empties Wi-Fi Direct is disconnected.
     */
    HashMap<Integer, String> mSendId = new HashMap<Integer, String>();

    public SAEmailFTService(SAAgentV2 saAgent,
            SAEmailProviderImpl.RequestFindPeerAgentsListener requestFindPeerAgentListener) {
        SAEmailNotiLogs.LogD(TAG, "SAEmailFTService is created");
        mSAAgent = saAgent;
        mContext = saAgent.getApplicationContext();
        mRequestFindPeerAgentListener = requestFindPeerAgentListener;
    }

    public void setWifiPeerAgent(SAPeerAgent peerAgent) {
        mWifiPeerAgent = peerAgent;
    }

    /**
     * Does nothing if a transfer object already exists. If SDK initialization throws, it returns
     * with mSAEmailFileTransfer still null, and sendFilesToPeer then sends nothing.
     */
    private void createFileTransfer() {
        Log.d(TAG, "createFileTransfer");
        if (mSAEmailFileTransfer == null) {
            SAft SAftPkg = new SAft();

            try {
                SAftPkg.initialize(mContext);
            } catch (SsdkUnsupportedException e) {
                // The exception type only selects the log message; every failure path ends in the
                // same early return.
                if (e.getType() == 1) {
                    Log.e(TAG, "SsdkUnsupportedException DEVICE_NOT_SUPPORTED");
                } else if (e.getType() == 2) {
                    Log.e(TAG, "SsdkUnsupportedException LIBRARY_NOT_INSTALLED");
                } else {
                    Log.e(TAG, "SsdkUnsupportedException e.getType() : " + e.getType());
                }
                e.printStackTrace();
                return;
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }

            // One listener shared by every transfer started through this SAFileTransfer instance.
            mCallback = new SAFileTransfer.EventListener() {

                // Incoming transfer requests are ignored; this side only sends.
                @Override
                public void onTransferRequested(int id, String fileName) {
                }

                @Override
                public void onProgressChanged(int transId, int progress) {
                    Log.d(TAG, "progress received : " + progress + " for transaction : " + transId);
                }

                @Override
                public void onTransferCompleted(int transId, String fileName, int errorCode) {
                    Log.d(TAG, "transfer completed for transaction id : " + transId);
                    Log.d(TAG, "error code : " + errorCode);
                    // The error code only changes what is logged, except code 0, which also
                    // discards the transfer object.
                    switch (errorCode) {
                    case 11:
                        SAEmailNotiLogs.LogE(TAG, "ERROR_SPACE_NOT_AVAILABLE");
                        break;

                    case 4:
                        SAEmailNotiLogs.LogE(TAG, "ERROR_PEER_AGENT_NO_RESPONSE : " + errorCode);
                        break;

                    case 9:
                        SAEmailNotiLogs.LogE(TAG, "ERROR_PEER_AGENT_REJECTED");
                        break;

                    // With the field null, the next sendFilesToPeer call creates a new
                    // SAFileTransfer through createFileTransfer.
                    case 0:
                        mSAEmailFileTransfer = null;
                        break;

                    default:
                        SAEmailNotiLogs.LogE(TAG, "onTransferCompleted ErrorCode : " + errorCode);
                        break;
                    }

                    // Cleanup runs for every error code, so a failed file is deleted, not retried.
                    // Example: transId 7 maps to ".../55/3_a.pdf"; that file and "3_a.pdf_TEMP",
                    // the rotation copy written by addFilestoSend, are deleted, and if 7 was the
                    // last id, Wi-Fi Direct disconnects.
                    synchronized (mSendId) {
                        String filePath = mSendId.get(transId);
                        removeFile(filePath);
                        removeFile(filePath + "_TEMP");
                        mPaths.remove(mPaths.indexOf(filePath));
                        mSendId.remove(transId);
                        if (mSendId.size() <= 0) {
                            disConnectWifiDirect();
                        }
                    }
                }

                @Override
                public void onCancelAllCompleted(int errorCode) {
                    SAEmailNotiLogs.LogE(TAG, "onCancelAllCompleted: Error Code " + errorCode);
                }

            };

            if (mSAAgent != null) {
                Log.d(TAG, "SAEmailProviderImpl.getInstance().getSAAgent() is" + mSAAgent);
                mSAEmailFileTransfer = new SAFileTransfer(mSAAgent, mCallback);
            }
        }
    }

    /**
     * sPath is the source URI string and path the attachment name. attachmentType must be non-null
     * because contains is called on it.
     */
    public void addFilestoSend(SAPeerAgent bluetoothPeerAgent, String sPath, String path, long messageID,
            long attachmentId, String attachmentType, long contentSize) {
        String checkpath = path;
        String filepath = sPath;
        Log.d(TAG, "addFilestoSend(), attName : " + checkpath);
        // Slashes are removed so the name cannot add subdirectories: "docs/a.pdf" becomes
        // "docsa.pdf" and is staged as "<attachmentId>_docsa.pdf".
        if (checkpath != null && checkpath.contains("/")) {
            checkpath = checkpath.replace("/", "");
            Log.d(TAG, "addFilestoSend(), new attName : " + checkpath);
        }

        if (bluetoothPeerAgent != null) {
            Log.d(TAG, "addFilestoSend : " + bluetoothPeerAgent);
            mBTPeerAgent = bluetoothPeerAgent;
        }
        byte[] imageByteArray = null;
        Log.d(TAG, "addFilestoSend");
        if (attachmentType.contains("image")) {

            try {
                Uri uri = Uri.parse(filepath);
                SAEmailImageUri uriImage = new SAEmailImageUri(mContext, uri);
                imageByteArray = uriImage.getOriginalImageData(mContext);

                // Images are downscaled only when either side exceeds 720 pixels.
                int longSize = 720;
                if (uriImage.mWidth > longSize || uriImage.mHeight > longSize) {
                    // if original image exceed target size

                    Log.d(TAG, "resizing image.");
                    int mDegrees = 0;
                    // save the original to a temp file to read its rotation, then resize
                    String tmp_path = redirection(uri, imageByteArray, checkpath + "_TEMP", messageID, attachmentId);
                    mDegrees = uriImage.getDegree(tmp_path);
                    // Replaces the byte array, so sendFiles writes the resized data instead of the
                    // original.
                    imageByteArray = uriImage.getResizedImageData(longSize, mContext, mDegrees);

                }
                // When no resize happened, sendFiles writes the bytes from getOriginalImageData,
                // or copies from the URI if that returned null.
                sendFiles(filepath, checkpath, messageID, attachmentId, imageByteArray);
                Log.d(TAG, "send original image.");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "****" + "resizing failed" + "****");

            }
            // Images always go over Bluetooth, whatever their size.
            sendFilesToPeer(mBTPeerAgent);
        } else {
            sendFiles(filepath, checkpath, messageID, attachmentId, imageByteArray);
            // 1048576 bytes is 1 MiB. Larger files stay queued until the manager's handler either
            // calls onRequest(1) or falls back to Bluetooth.
            if (contentSize > 1048576) {
                if (mWifiDirectManager == null) {
                    Log.d(TAG, "mWifiDirectManager is NULL");
                    mWifiDirectManager = new SAEmailWifiDirectManager(mContext);
                }
                // If the link is already up, connect calls onRequest(1) at once without a new
                // request.
                mWifiDirectManager.connect(mBTPeerAgent);
            } else {
                sendFilesToPeer(mBTPeerAgent);
            }
        }
    }

    /**
     * Only stages and queues the file; transmission happens in sendFilesToPeer. The outcome is
     * reported even on failure, with the success flag set to whether a path was produced.
     */
    public void sendFiles(String filepath, String checkpath, long messageid, long attachmentid, byte[] imageByteArray) {

        Uri uri = Uri.parse(filepath);
        String path = redirection(uri, imageByteArray, checkpath, messageid, attachmentid);
        Log.d(TAG, "add file path = " + path);

        if (path != null) {
            // Locked because onTransferCompleted changes mPaths from the SDK callback.
            synchronized (mSendId) {
                mPaths.add(path);
            }
        }
        SAEmailProviderImpl instance = SAEmailProviderImpl.getInstance();
        if (instance != null) {
            instance.sendAttachmentRes(attachmentid, messageid, path, path != null);
        }

    }

    /**
     * Deletes the file, then, if its directory holds exactly one entry, deletes that entry and the
     * directory. Example: after removing 3_a.pdf from ".../55/", if only ".nomedia" remains, both
     * it and "55/" go.
     */
    private void removeFile(String filePath) {
        File file;
        if (filePath == null || filePath.length() == 0) {
            return;
        }

        file = new File(filePath);
        if (file != null) {
            file.delete();
        }

        int idx = filePath.lastIndexOf(File.separatorChar);
        if (idx != -1) {
            Log.d(TAG, "filePath - " + filePath + " / idx - " + idx);
            // The substring keeps the trailing separator, so dirString names the parent directory.
            String dirString = filePath.substring(0, idx + 1);
            File dir = new File(dirString);
            File[] childFileList = dir.listFiles();
            if (childFileList != null && childFileList.length == 1) {
                childFileList[0].delete();
                dir.delete();
            }
        }
    }

    /**
     * The whole loop holds the mSendId lock, so completion callbacks cannot change mPaths during
     * iteration. Paths already present as values in mSendId are skipped, so calling again does not
     * resend in-flight files.
     */
    public void sendFilesToPeer(SAPeerAgent mPeerAgent) {
        Log.d(TAG, "sendFilesToPeer");

        synchronized (mSendId) {
            if (mPaths == null || mPaths.size() <= 0) {
                return;
            }
            SAEmailNotiLogs.LogD(TAG, "mPaths are : " + mPaths.toString());

            createFileTransfer();

            SAEmailNotiLogs.LogD(TAG, "mSAEmailFileTransfer : " + mSAEmailFileTransfer + ", mPeerAgent : " + mPeerAgent);
            // With no transfer object or no peer, nothing is sent and the paths stay queued for a
            // later call.
            if (mSAEmailFileTransfer != null && mPeerAgent != null) {

                for (String filePath : mPaths) {

                    try {
                        if (mSendId.containsValue(filePath)) {
                            Log.d(TAG, "already sending");
                            continue;
                        }
                        Log.d(TAG, "final sending");
                        int id = mSAEmailFileTransfer.send(mPeerAgent, filePath);

                        Log.d(TAG, "send id : " + id);
                        mSendId.put(id, filePath);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds "<external storage>/SAEmailProviders/FileTransfer/<messageId>/" (leaving out the id
     * segment when messageId is -1) and stores the data as "<attachmentId>_<filename>". Example:
     * ids 55 and 3 with "a.pdf" give ".../FileTransfer/55/3_a.pdf". Returns that path, or null
     * when the directory is missing or the copy fails.
     */
    public String redirection(Uri uri, byte[] buffer, String filename, long messageId, long attachmentId) {

        File mInternalDir;
        String fileName = null;

        // move file to /sdcard/ directory.
        String commonPackageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/SAEmailProviders";
        Log.d(TAG, "commonDir = " + commonPackageDirPath);
        String specificDirPath = commonPackageDirPath + File.separatorChar + "FileTransfer";
        if (messageId != -1) {
            specificDirPath += File.separatorChar + messageId + File.separatorChar;
        } else {
            specificDirPath += File.separatorChar;
        }
        Log.d(TAG, "specificDir = " + specificDirPath);

        mInternalDir = new File(specificDirPath);

        // mkdirs returns true only when it creates the directory now, so ".nomedia" is written
        // once per new directory, which tells media scanners to skip it.
        boolean isSuccess = mInternalDir.mkdirs();
        if (isSuccess) {
            File noMediaFile = new File(specificDirPath + ".nomedia");
            try {
                noMediaFile.createNewFile();
                Log.d(TAG, "makeDirectoryToCopyImage, created .nomedia file");
            } catch (IOException e) {
                Log.d(TAG, "makeDirectoryToCopyImage, cannot create .nomedia file");
                e.printStackTrace();
            }
        }

        if (mInternalDir.exists()) {
            fileName = attachmentId + "_" + filename;
            Log.d(TAG, "fileName = " + fileName);

            File saveFile = new File(specificDirPath + fileName);
            // An existing file with the same name is reused as is, so a repeated request for the
            // same message and attachment is not copied again.
            if (!saveFile.exists()) {
                try {
                    if (buffer != null) {
                        copyFilefromByte(buffer, saveFile.getPath());
                        Log.d(TAG, "file backup from resized image to " + saveFile.toString());
                    } else {
                        Log.d(TAG, "file backup from " + uri.toString() + " to " + saveFile.toString());
                        copyFilefromUri(uri, saveFile.getPath());
                    }
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "OutOfMemoryError occured!");
                    return null;
                }
                if (!saveFile.exists()) {
                    return null;
                }
            } else {
                Log.d(TAG, "same file already exits, send without saving");
            }
            fileName = saveFile.toString();
            Log.d(TAG, "redirection file path = " + fileName);

        }
        return fileName;
    }

    /**
     * Streams the content through the ContentResolver in 1 KiB chunks. On any exception the
     * partial destination is deleted so redirection sees no file. A null uri writes nothing.
     */
    private void copyFilefromUri(Uri uri, String newPath) {

        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (uri != null) {
                in = mContext.getContentResolver().openInputStream(uri);
                out = new FileOutputStream(newPath);

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(newPath).delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException occured!");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException occured!");
                }
            }
        }
    }

    /**
     * Writes the whole buffer in one call; on failure the partial file is deleted, as in
     * copyFilefromUri.
     */
    private void copyFilefromByte(byte[] buffer, String newPath) {
        FileOutputStream out = null;
        try {
            if (buffer != null) {
                out = new FileOutputStream(newPath);
                out.write(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(newPath).delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException occured!");
                }
            }
        }
    }

    /**
     * Does nothing until a large attachment has created the manager.
     */
    public void disConnectWifiDirect() {
        if (mWifiDirectManager != null)
            mWifiDirectManager.disconnect();
    }

    /**
     * Drops the transfer object and tears the manager down (disconnect, unbind, stop its thread);
     * a later large attachment creates a new one.
     */
    public void release() {
        mSAEmailFileTransfer = null;

        if (mWifiDirectManager != null) {
            mWifiDirectManager.release();
            mWifiDirectManager = null;
        }
    }

    /**
     * Drives a Wi-Fi Direct link to the accessory through a bound host manager service. connect
     * stores the Bluetooth peer and either reports an existing link or calls connectWifiDirect,
     * which binds the service first if needed; mCommandType replays that step once binding
     * completes. Connection results are posted to a worker HandlerThread, which updates
     * mIsConnected and chooses the next step.
     */
    private class SAEmailWifiDirectManager {
        private static final String TAG = "SAEmailWifiDirectManager";
        /**
         * Handler on a dedicated HandlerThread; all connection results are processed there, one at
         * a time.
         */
        private Handler mWifiConnectHandler;
        private int mProcessState = PROCESS_STATE_IDLE;

        private int mCommandType = WIFI_COMMAND_TYPE_DEFAULT;
        /**
         * Bluetooth address of the accessory, used for both connect and disconnect.
         */
        private String mAddress;
        /**
         * Peer used for the Bluetooth fallback when the Wi-Fi Direct connection fails.
         */
        private SAPeerAgent mBTpeerAgent;

        private IUHostManagerInterface mIUHostManager;
        private final Context mContext;
        /**
         * Set only by a success message and cleared by disconnect.
         */
        private boolean mIsConnected = false;
        /**
         * Blocks a second connect request while one is outstanding; cleared when any result
         * arrives.
         */
        private boolean mIsRequestConnect = false;
        /**
         * Results arrive on a binder thread and are posted to the worker handler, which keeps
         * state changes on one thread. The error codes only change what is logged.
         */
        private final ConnectListener.Stub mConnectListener = new ConnectListener.Stub() {
            @Override
            public void onSuccess() throws RemoteException {
                SAEmailNotiLogs.LogD(TAG, "connectWifiDirect(onSuccess) - wifiDirectManager:");
                if (mWifiConnectHandler != null) {
                    mWifiConnectHandler.sendEmptyMessage(WIFI_CONNECTION_RESULT_SUCCESS);
                }
            }

            @Override
            public void onFailure(int error) throws RemoteException {
                if (error == 8) {
                    SAEmailNotiLogs.LogE(TAG, "Wifi P2P Connection is not available");
                } else if (error == 7) {
                    SAEmailNotiLogs.LogE(TAG, "Wifi P2P Connection timeout.");
                } else if (error == 6) {
                    SAEmailNotiLogs.LogE(TAG, "Wifi P2P Connection error");
                }
                SAEmailNotiLogs.LogE(TAG, "connectWifiDirect(onFailure) - wifiDirectManager:");
                if (mWifiConnectHandler != null) {
                    mWifiConnectHandler.sendEmptyMessage(WIFI_CONNECTION_RESULT_FAILURE);
                }
            }
        };

        /**
         * Once bound, replays the pending command. The state checks skip connecting when already
         * connected and disconnecting when not connected.
         */
        private final ServiceConnection mHMServiceConn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                SAEmailNotiLogs.LogD(TAG, "mHMService connected - mIsConnected :" + mIsConnected + ",mCommandType:"
                        + mCommandType);

                mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
                switch (mCommandType) {
                case WIFI_COMMAND_TYPE_CONNECT:
                    if (!mIsConnected) {
                        connectWifiDirect();
                    }
                    break;
                case WIFI_COMMAND_TYPE_DISCONNECT:
                    if (mIsConnected) {
                        disconnect();
                    }
                    break;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                SAEmailNotiLogs.LogD(TAG, "mHMService disconnected");
            }
        };

        public SAEmailWifiDirectManager(Context context) {
            SAEmailNotiLogs.LogD(TAG, "create WifiDirectManager");
            mContext = context;
            initializeHandler();
        }

        /**
         * Starts a new HandlerThread and handler. If that thread dies from an uncaught exception,
         * the stack trace is logged and initializeHandler runs again, replacing
         * mWifiConnectHandler with a handler on a fresh thread.
         */
        @SuppressLint("HandlerLeak")
        private void initializeHandler() {
            HandlerThread threadHandler = new HandlerThread("THR:SAEmailWifiDirectConnectWorker");
            threadHandler.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    SAEmailNotiLogs.LogE(TAG, "Unfortunately [WifiDirectConnectWorker] Sub-thread has crashed.");
                    Writer result = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(result);
                    ex.printStackTrace(printWriter);
                    String stacktrace = result.toString();
                    printWriter.close();

                    SAEmailNotiLogs.LogE(TAG, stacktrace);
                    initializeHandler();
                }
            });
            threadHandler.start();
            mWifiConnectHandler = new Handler(threadHandler.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    SAEmailNotiLogs
                            .LogD(TAG,
                                    "mWifiConnectHanlder : handlerMessage - message:"
                                            + (msg.what == WIFI_CONNECTION_RESULT_SUCCESS ? "SUCCESS"
                                                    : "FAILURE, this :" + this));

                    // Drops any queued duplicates of the same result so a burst of callbacks is
                    // handled once.
                    removeMessages(msg.what);
                    if (msg.what == WIFI_CONNECTION_RESULT_SUCCESS) {
                        mIsConnected = true;
                    }

                    mIsRequestConnect = false;

                    // CANCELING disconnects instead of using the link; RETRY only logs and falls
                    // through into default.
                    switch (mProcessState) {
                    case PROCESS_STATE_CANCELING:
                        SAEmailNotiLogs.LogE(TAG, "connectWifiDirect(onSuccess) - canceling");
                        mProcessState = PROCESS_STATE_IDLE;
                        disconnect();
                        break;
                    case PROCESS_STATE_RETRY:
                        SAEmailNotiLogs.LogE(TAG, "connectWifiDirect(onSuccess) - retry");
                    default:
                        mProcessState = PROCESS_STATE_IDLE;

                        // On success the listener is told via onRequest(1); on failure the queued
                        // files go over Bluetooth to the peer passed to connect.
                        if (msg.what == WIFI_CONNECTION_RESULT_SUCCESS) {
                            if (mRequestFindPeerAgentListener != null) {
                                mRequestFindPeerAgentListener.onRequest(1);
                            } else {
                                SAEmailNotiLogs.LogE(TAG, "mRequestFindPeerAgentListener is null");
                            }
                        } else if (msg.what == WIFI_CONNECTION_RESULT_FAILURE) {
                            if (mBTpeerAgent == null) {
                                SAEmailNotiLogs.LogE(TAG, "mWifiConnectHanlder - mBTpeerAgent is null");
                            } else {
                                SAEmailNotiLogs.LogE(TAG,
                                        "mWifiConnectHanlder - send via BT instead of wifi direct");
                                sendFilesToPeer(mBTpeerAgent);
                            }
                        }
                        break;
                    }
                }
            };
        }

        /**
         * Binds to the host manager service in this app's own package. The pending command resumes
         * asynchronously in onServiceConnected; the 100 ms sleep briefly blocks the calling thread
         * after the bind call.
         */
        private void bindHMService() {
            SAEmailNotiLogs.LogD(TAG, "IU::bindHMService()");
            Intent IUstartIntent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
            IUstartIntent.setPackage(mContext.getPackageName());
            mContext.bindService(IUstartIntent, mHMServiceConn, android.content.Context.BIND_AUTO_CREATE);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                SAEmailNotiLogs.LogD(TAG, "bindHMService sleep error");
            }
        }

        public void connect(SAPeerAgent peerAgent) {
            SAEmailNotiLogs.LogD(TAG, "connect - peerAgent : " + peerAgent + " isConnected : " + mIsConnected);
            mBTpeerAgent = peerAgent;

            if (mIsConnected) {
                if (mRequestFindPeerAgentListener != null) {
                    mRequestFindPeerAgentListener.onRequest(1);
                } else {
                    SAEmailNotiLogs.LogE(TAG, "mRequestFindPeerAgentListener is null");
                }
                return;
            } else {
                connectWifiDirect();
            }
        }

        /**
         * Three cases: not bound (record CONNECT and bind), bound and idle (send the request), or
         * a request already outstanding (log only).
         */
        private void connectWifiDirect() {
            if (mIUHostManager == null) {
                SAEmailNotiLogs.LogE(TAG, "mIUHostManager IS NULL");
                mCommandType = WIFI_COMMAND_TYPE_CONNECT;
                bindHMService();
                return;
            } else if (!mIsRequestConnect) {
                try {
                    mAddress = mBTpeerAgent.getAccessory().getAddress();
                    SAEmailNotiLogs.LogD(TAG, "connectWifiDirect - bluetooth address : " + mAddress);
                    // The flag is set before the remote call, so a repeated call while the request
                    // is pending only logs.
                    mIsRequestConnect = true;
                    mIUHostManager.connectWifiDirect(mAddress, mConnectListener);
                } catch (RemoteException e) {
                    SAEmailNotiLogs.LogE(TAG, "RemoteException");
                }
            } else {
                SAEmailNotiLogs.LogE(TAG, "connectWifiDirect - aleady request wifi connect");
            }
        }

        /**
         * Acts only when connected; if the service is not bound, it records DISCONNECT, binds, and
         * finishes in onServiceConnected. After the remote disconnect it unbinds and clears
         * mIUHostManager, so the next connect binds again.
         */
        public void disconnect() {
            SAEmailNotiLogs.LogD(TAG, "disConnect - mIsConnected : " + mIsConnected);
            if (mIsConnected) {
                if (mIUHostManager == null) {
                    SAEmailNotiLogs.LogE(TAG, "mIUHostManager IS NULL");
                    mCommandType = WIFI_COMMAND_TYPE_DISCONNECT;
                    bindHMService();
                    return;
                } else {
                    try {
                        SAEmailNotiLogs.LogD(TAG, "disConnect - disconnectWifidirect(mAddress)");
                        mIUHostManager.disconnectWifiDirect(mAddress);
                        mIsConnected = false;
                        if (mIUHostManager != null) {
                            mContext.unbindService(mHMServiceConn);
                        }

                        mWifiPeerAgent = null;
                        mIUHostManager = null;
                        SAEmailNotiLogs.LogD(TAG, "unbindService");

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * After disconnect, unbinds if still bound, clears queued messages and quits the looper so
         * the worker thread ends. With the handler null, the ConnectListener drops any later
         * results.
         */
        public void release() {
            disconnect();
            if (mIUHostManager != null) {
                mContext.unbindService(mHMServiceConn);
                mIUHostManager = null;
            }
            if (mWifiConnectHandler != null) {
                mWifiConnectHandler.removeCallbacksAndMessages(null);
                mWifiConnectHandler.getLooper().quit();
                mWifiConnectHandler = null;
            }
        }
    }
}
