/*
 * Runs as a started service that copies MMS attachments into a folder under external storage and
 * sends them to the connected accessory peer through the accessory file-transfer SDK. Each start
 * passes through sendFiles, which copies the attachment through redirection, queues the copy and
 * resets the counters, and then through sendFilesToPeer, which creates the transfer object,
 * fetches the peer and starts one send per queued path. Every transfer id is recorded with its
 * path both in mSendId and in the "files_list" preferences, so a sticky restart can rebuild the
 * queue. The completion callbacks delete the copied file and drop its record, then continue, stop
 * the service, or cancel the rest and schedule a delayed stop.
 */
package com.samsung.accessory.saproviders.samessage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SAFTService extends Service implements SAFileTransfer.EventListener {
    private static final String TAG = "GM/SAFTService";

    public static String INTENT_EXTRA_PATH = "path";
    public static String INTENT_EXTRA_NAME = "name";
    public static String INTENT_EXTRA_MSG_ID = "msgId";

    public static final int STATE_IDLE = 0;
    public static final int STATE_SENDING = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_LOW_MEMORY = 4;

    private static final String PREF = "files_list";
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");

    private static final int SELF_STOP_TIMEOUT = 5000;

    // =================================================================================
    // field
    // =================================================================================

    private int mSendStatus = STATE_IDLE;

    private SAPeerAgent mPeerAgent;

    private SAFileTransfer mSAFileTransfer = null;
    private ArrayList<String> mPaths = new ArrayList<String>();

    /**
     * Maps the transfer id returned by send to its path, mirroring the "files_list" preference
     * entries; the containsValue check in sendFilesToPeer uses it to avoid resending a path that
     * is in flight.
     */
    HashMap<Integer, String> mSendId = new HashMap<Integer, String>();

    /**
     * Number of paths queued when the latest sendFilesToPeer pass began; the error branch of
     * onTransferCompleted compares mSentFileCount against it to decide when to stop.
     */
    int mTotalcount;
    int mSentFileCount;
    /**
     * Id of the transfer that finished most recently, so that notifyLowMemory does not try to
     * cancel the transfer that just reported its failure.
     */
    int mFileCmpltdID = Integer.MIN_VALUE;

    /**
     * onstartcommand id
     */
    int mStartId;
    /**
     * Set by each sendFiles call and cleared after the first toast, so later failures in the same
     * batch do not stack further toasts.
     */
    private boolean mNeedToast = true;
    private HandlerThread mSelfStopHandlerThread = null;
    private Handler mSelfStopHandler = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand of SAft");
        // START_STICKY lets the system restart the service with a null intent after it is killed,
        // which triggers the recovery branch below.
        int ret = Service.START_STICKY;
        this.mStartId = startId;
        if (intent == null) {
            /** Invoked by system so try to restart the aborted file transfer */
            SharedPreferences spref = this.getSharedPreferences(PREF, 0);
            // Preference keys are transfer ids and values are paths, so the values alone rebuild
            // the queue of files still waiting to be sent.
            Map<String, String> pref_map = (Map<String, String>) spref.getAll();
            if(pref_map != null && pref_map.size() > 0) {
                mPaths = new ArrayList<String>();
                for(String key : pref_map.keySet()) {
                    mPaths.add(pref_map.get(key));
                }

                Intent in = new Intent();
                // The list is stored under the same key that sendFiles reads as a String, so
                // getStringExtra returns null there and nothing new is added; the queue rebuilt
                // from preferences is what gets sent.
                in.putExtra(INTENT_EXTRA_PATH, mPaths);
                sendFiles(in);
                sendFilesToPeer();
            }
            else {
                // No saved transfers means nothing is left to resume, so the service stops and is
                // not restarted again.
                ret = Service.START_NOT_STICKY;
                stopSelf();
            }
        } else {
            sendFiles(intent);
            sendFilesToPeer();
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        unregisterSAFileTransfer();
        if (mSelfStopHandlerThread != null) {
            // Quitting the looper ends the thread that runs the self-stop timer, so a pending stop
            // request does not outlive the service.
            mSelfStopHandlerThread.getLooper().quit();
            mSelfStopHandlerThread = null;
        }
        super.onDestroy();
    }

    private Toast mToast;
    private void showToast(int resID) {
        // Cancelling the previous toast first keeps only one message on screen when several
        // failures arrive close together.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getApplicationContext(), resID, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void sendFiles(Intent data) {
        String srcPath = data.getStringExtra(INTENT_EXTRA_PATH);
        // The source is copied into the service's own folder first; a null result, such as a
        // failed copy or an unsafe name, leaves the queue unchanged and only resets the counters.
        String path = srcPath == null ? null : redirection(srcPath, data.getStringExtra(INTENT_EXTRA_NAME), data.getLongExtra(INTENT_EXTRA_MSG_ID, -1));
        Log.d(TAG, "add file path = " + path);
        if (path != null) {
            mPaths.add(path);   //add
        }

        mSentFileCount = 0;
        mNeedToast = true;

        // A new request removes any pending delayed stop from a previous low-memory stop, so the
        // service stays alive for this batch.
        if (mSelfStopHandler != null) {
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
        }
        setSendStatus(STATE_SENDING);
    }

    private void sendFilesToPeer() {
        Log.d(TAG, "sendFilesToPeer");

        if (mPaths != null && mPaths.size() > 0) {
            Log.d(TAG, "mPaths are : " + mPaths.toString());

            int size = mPaths.size();
            mTotalcount = size;
            mSentFileCount = 0;
            Log.d(TAG, "sendFilesToPeer mTotalCount : " + mTotalcount);

            createFileTransfer();
            setSendStatus(STATE_SENDING);

            SharedPreferences spref = this.getSharedPreferences(PREF, 0);
            SharedPreferences.Editor sedit = spref.edit();

            // The peer agent is fetched again on each pass; without both a transfer object and a
            // peer, nothing is sent but the status is still set to sending.
            if(SASapServiceManager.getInstance() != null){
                Log.d(TAG,"getPeerAgentFromService() is " + SASapServiceManager.getInstance().getPeerAgentFromService());
                mPeerAgent = SASapServiceManager.getInstance().getPeerAgentFromService();
            }

            Log.w(TAG, "mSAFileTransfer : " + mSAFileTransfer + ", mPeerAgent : " + mPeerAgent);
            if (mSAFileTransfer != null && mPeerAgent != null) {
                for (String path : mPaths) {
                    int id_ft = -1;
                    try {
                        // The first queued path that is still in flight ends the whole pass, so
                        // paths after it are not sent in this pass and the preference edits made
                        // so far are not committed.
                        if (mSendId.containsValue(path)) {
							Log.d(TAG, "already sending just return.");
                            return;
                        }
						Log.d(TAG, "final sending");
                        id_ft = mSAFileTransfer.send(mPeerAgent, path);
                        Log.d(TAG, "send id : " + id_ft);
                        // The id-to-path entry is what lets onTransferCompleted find and delete
                        // the file, and what a sticky restart uses to requeue it.
                        sedit.putString(String.valueOf(id_ft), path);
                        mSendId.put(id_ft, path);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            sedit.commit();
        } else
            setSendStatus(STATE_COMPLETED);
    }

    private void createFileTransfer() {
        Log.d(TAG, "createFileTransfer");
        // Only one transfer object is made per service life; it is created only when the SDK
        // initializes and the sync manager has an agent, and otherwise stays null so no sends
        // happen.
        if (mSAFileTransfer == null) {
            SAft SAftPkg = new SAft();
            try {
                SAftPkg.initialize(this);
            } catch (SsdkUnsupportedException e) {
                if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                    Log.e(TAG, "SsdkUnsupportedException DEVICE_NOT_SUPPORTED");
                } else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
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
            if(SASapServiceManager.getInstance() != null && SASapServiceManager.getInstance().getSAAgent() != null){
                Log.d(TAG,"getSAAgent() is" +SASapServiceManager.getInstance().getSAAgent());
                mSAFileTransfer = new SAFileTransfer(SASapServiceManager.getInstance().getSAAgent(), this);
            }
        }
    }

    private void notifyLowMemory() {
        // Cancels every recorded transfer except the one that just failed, then clears the id map
        // and all saved preferences, so a restart will not retry these files. For example, with
        // ids 5, 6 and 7 in flight and 6 failing for lack of space, 5 and 7 are cancelled.
        synchronized (mSendId) {
            if (mSAFileTransfer != null && !mSendId.isEmpty()) {
                for (int id : mSendId.keySet()) {
                    Log.w(TAG, "cancel id : " + id);
                    if(id != mFileCmpltdID)
                        mSAFileTransfer.cancel(id);
                }
            }
            mSendId.clear();
        }
        setSendStatus(STATE_LOW_MEMORY);
        mSentFileCount = 0;
        SharedPreferences spref = this.getSharedPreferences(PREF, 0);
        spref.edit().clear().commit();
        // The service is not stopped at once; the timer stops it after SELF_STOP_TIMEOUT unless a
        // new sendFiles call removes the timer first.
        scheduleSelfStop();
    }

    public int getSendStatus() {
        return mSendStatus;
    }

    private void setSendStatus(int status) {
        Log.d(TAG, "setSendStatus : " + status);
        mSendStatus = status;
    }

    /**
     * Only drops the reference; a later createFileTransfer call builds a new transfer object.
     */
    void unregisterSAFileTransfer() {
        if (mSAFileTransfer != null) {
            mSAFileTransfer = null;
        }
    }

    private void scheduleSelfStop(int timeout) {
        Log.w(TAG, "scheduleSelfStop");
        // The handler thread is created lazily on first use and reused afterwards; onDestroy quits
        // its looper.
        if(mSelfStopHandlerThread == null || mSelfStopHandler == null){
            mSelfStopHandlerThread = new HandlerThread("SAFTServcieHandlerThread");
            mSelfStopHandlerThread.start();
            Looper selfStopHandlerLooper = mSelfStopHandlerThread.getLooper();
            if (selfStopHandlerLooper != null) {
                mSelfStopHandler = new Handler(selfStopHandlerLooper);
            }
        }

        if (mSelfStopHandler != null) {
            // Removing first means repeated calls restart the countdown rather than queueing
            // several stops.
            mSelfStopHandler.removeCallbacks(mSelfStopTimer);
            mSelfStopHandler.postDelayed(mSelfStopTimer, timeout);
        }
    }

    private void scheduleSelfStop() {
        scheduleSelfStop(SELF_STOP_TIMEOUT);
    }

    private final Runnable mSelfStopTimer = new Runnable() {
        @Override
        public void run() {
            // stopSelfResult stops the service only if mStartId is still the latest start id, so a
            // start request that arrived in between keeps it running.
            stopSelfResult(mStartId);
        }
    };


    @Override
    public void onProgressChanged(int transId, int progress) {
        Log.i(TAG, "onProgressChanged transId : " + transId + ", Progress : " + progress);
        // Progress is only logged, and a warning is written when the service is not sending or the
        // id is not one it recorded.
        if (getSendStatus() != STATE_SENDING) {
            Log.w(TAG, "mSendStatus : " + mSendStatus);

        } else if (!mSendId.containsKey(transId)) {
            Log.w(TAG, "mSendId is stranger");
        }
    }

    private void removeFile(String filePath) {
		if(TextUtils.isEmpty(filePath))
			return;
		
        File file = new File(filePath);
        if (file != null && file.exists()) {
            boolean success = file.delete();
            Log.d(TAG, "sendfile finish finish.. delete file = " + filePath + "success " + success);
        }
    }

    @Override
    public void onTransferCompleted(int transId, String fileName, int errorCode) {
        Log.d(TAG, "onTransferCompleted id : " + transId + ", result : " + errorCode);

        boolean bIsFileExists = false;
        int pos = -1;

        SharedPreferences spref = this.getSharedPreferences(PREF, 0);
        Map<String, String> pref_map = (Map<String, String>) spref.getAll();

        // The path comes from preferences rather than mSendId, so completions still resolve after
        // a sticky restart has rebuilt the in-memory state.
        String absolutePath = pref_map.get(String.valueOf(transId));

        for (String path : mPaths) {
            ++pos;
            // Only the first case-insensitive match is removed, and the loop breaks right away so
            // the list is not changed while it is being iterated further.
            if(absolutePath != null && path.equalsIgnoreCase(absolutePath)) {
                /** Tracking the id with file and delete the corresponding file here at this moment */
                mPaths.remove(pos);
                bIsFileExists = true;
                break;
            }
        }

        // The copied file is deleted whatever the result; removeFile returns at once if the id had
        // no saved path.
        removeFile(absolutePath);
        SharedPreferences.Editor sedit = this.getSharedPreferences(PREF, 0).edit();
        sedit.remove(String.valueOf(transId));
        sedit.commit();

        mFileCmpltdID = transId;
        if (errorCode == 0) {
            mSentFileCount++;
            Log.d(TAG, "SUCCESS mSentFileCount : " + mSentFileCount);
            Log.d(TAG, "sendFilesToPeer remained mPaths are : " + mPaths.toString());
            mSendId.remove(transId);
             // Continues only when this id matched a queued path and others remain; the next pass
             // resets mTotalcount to the remaining count and mSentFileCount to zero.
             if (bIsFileExists && mPaths.size() > 0) {
                Log.d(TAG, "sendFilesToPeer remained mPaths are : " + mPaths.toString());
                 /** Continue with the next file to transfer, to check the state of previous file */
                sendFilesToPeer();
            } else {
                setSendStatus(STATE_COMPLETED);
                mSentFileCount = 0;
                stopSelf();
            }
        } else if (errorCode == 11) {
            Log.d(TAG, "ERROR_SPACE_NOT_AVAILABLE");
            notifyLowMemory();
            mToastHandler.sendEmptyMessage(errorCode);
        } else {
            Log.e(TAG, "onTransferCompleted ErrorCode : " + errorCode);
            mSentFileCount++;
            if (mNeedToast)
                mToastHandler.sendEmptyMessage(errorCode);

            // Other failures count as finished transfers; for example, with three files and all
            // three failing, the count reaches 3 == mTotalcount and the service stops.
            if (mSentFileCount == mTotalcount) {
                mSentFileCount = 0;
                stopSelf();
            }
        }
        synchronized (mSendId) {
            mSendId.remove(transId);
        }
    }

    @Override
    public void onTransferRequested(int transId, String extraData) {
        Log.d(TAG, "onTransferRequested(), transId = " + transId + " path = " + extraData);
    }

    @Override
    public void onCancelAllCompleted(int conid) {
        Log.d(TAG, "onCancelAllCompleted(), errorCode = " + conid);
    }

    /**
     * Built with the no-argument constructor, so toasts run on the looper of the thread that
     * created the service. Code 9 shows the cancel text, 11 the unable-to-send text, and any other
     * code the generic failure text.
     */
    private final Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int resID = R.string.sending_failed;
            switch (msg.what) {
                case 9:
                    resID = R.string.cancel_sending;
                    break;
                case 11:
                    resID = R.string.unable_to_send;
                    break;
                default:
                    break;
            }
            showToast(resID);
            mNeedToast = false;
        }
    };

    /**
     * Copy Attached file of MMS to SAFT
     * @param pathString : File path of origin
     * @param fileName
     */
    public String redirection(String pathString, String fileName, long msgId) {
        // For msgId 42, the target becomes <external storage>/SAProviders/FileTransfer/<NAME entry
        // for the message type>/42/; with msgId -1, it is just the FileTransfer folder.
        String commonDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/SAProviders";
        Log.d(TAG,"commonDir = " + commonDir);
        String specificDir =commonDir + File.separatorChar + "FileTransfer" + File.separatorChar;
        // The type comes from getMsgType even when msgId is -1, and it indexes SAEventType.NAME
        // directly, so it must lie within that array.
        String id = SAEventType.NAME[getMsgType(msgId)];
        if (msgId != -1) {
            specificDir += id + File.separatorChar + msgId + File.separatorChar;
        }

        Log.d(TAG,"specificDir = " + specificDir);
        File file = new File(specificDir);
        // mkdirs returns true only when it actually creates the folder, so the .nomedia marker is
        // written once, on first creation.
        boolean ret = file.mkdirs();
        if(ret) {
            File nomediafile = new File(specificDir+".nomedia");
            try {
                nomediafile.createNewFile();
                Log.d(TAG,"makeDirectoryToCopyImage, created .nomedia file");
            } catch (IOException e) {
                Log.d(TAG,"makeDirectoryToCopyImage, cannot create .nomedia file");
                e.printStackTrace();
            }
        }
        String response = null;
        if (file.exists()) {
            Log.d(TAG,"fileName = " + fileName);
            File source = new File(pathString);
            // A source that already sits at the target path gives null, so it is not queued again.
            if (pathString.equals(specificDir + fileName) == true) {
                return response;
            }
            File dest = new File(specificDir + fileName);
            // A file name such as "../x" would resolve outside the target folder; such names give
            // null and nothing is copied.
            if (!isInsideDir(file, dest)) {
                Log.e(TAG, "destination is outside of " + specificDir);
                return response;
            }
            // An existing copy is reused without being copied again, so an earlier copy with the
            // same name is sent as is.
            if (!dest.exists()) {
                try {
                    Log.d(TAG, "image file backup from " + source.toString() + " to " + dest.toString());
                    // The bytes are read through the MMS part content URI found by matching the
                    // source path, not from the file path itself; if no part matches, no file is
                    // created and the check below returns null.
                    copyFile(getMmsPartUri(getApplicationContext(), source.getPath()), dest.getPath());
                    if (!dest.exists()) {
                        return response;
                    }
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "OutOfMemoryError occured!");
                    return response;
                }
            } else {
                Log.d(TAG,"same file already exits, send without saving");
            }
            response = dest.toString();
            Log.d(TAG,"redirection file path = " + response);
            return response;
        }
        return response;
    }
    /**
     * Compares canonical paths with a trailing separator, so /a/bc is not taken to be inside /a/b,
     * and /a/b/../c resolves to /a/c and is rejected.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void copyFile(Uri uri, String dstPath) {
        InputStream is = null;
        FileOutputStream os = null;
        if (uri != null) {
            try {
                is = getApplicationContext().getContentResolver().openInputStream(uri);
                os = new FileOutputStream(dstPath);
                if (is == null) {
                    Log.e(TAG, "copyFile inputStream is null");
                    return;
                } else if (os == null) {
                    Log.e(TAG, "copyFile outputStream is null");
                    return;
                } else {
                    // The copy runs in 1 KB chunks. On an error the partial copy is deleted, and
                    // redirection then returns null.
                    byte[] buffer = new byte[1024];
                    int cnt = 0;
                    while ((cnt = is.read(buffer, 0, buffer.length)) != -1) {
                        os.write(buffer, 0, cnt);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Deleting the partial file makes redirection's existence check fail, so a failed
                // copy is never queued.
                new File(dstPath).delete();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException occured!");
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException occured!");
                    }
                }
            }
        }
    }

    public static Uri getMmsPartUri(Context ctx, String fileName) {
        Uri uri = null;
        Cursor cursor = null;
        try {
            // Finds the MMS part whose stored data path equals the given path; "is ?" compares
            // like equality when the argument is not null.
            String where = "_data is ?";
            cursor = ctx.getContentResolver().query(MMS_PART_URI, new String[] { "_id" }, where, new String[]{fileName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                final long id = cursor.getLong(0);
                Log.d(TAG, "id = " + id);
                final String partIdStr = Long.toString(id);
                uri = Uri.withAppendedPath(MMS_PART_URI, partIdStr);
            } else {
                Log.e(TAG,"getMmsPartUri Cursor is null");
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG,"Uri = " + uri);
        return uri;
    }

    /**
     * Reads column 1 of the first row that SAAccessoryDbHelper returns for this id; when there is
     * no cursor or no row, it returns 0.
     */
    private int getMsgType(long msgId) {
        Cursor cursor = null;
        int type = 0;
        try {
            cursor = SAAccessoryDbHelper.getCursorById(getApplicationContext(), 0, msgId);
            if (cursor == null) return type;
            if (!cursor.moveToFirst()) return type;
            type = cursor.getInt(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return type;
    }
}
