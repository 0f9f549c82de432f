/*
 * Sends files from the phone to a peer agent over the accessory file transfer. The constructor
 * initializes the file transfer package and records success in mInitialized, which sendFile checks
 * first. sendFile builds one SAFileTransfer on its first accepted call and reuses it, resolving
 * relative paths against the app's files directory. Transfer events come back to mListener, which
 * only logs them.
 */
package com.samsung.accessory.saproviders.salbsserver.service;

import android.content.Context;
import android.util.Log;

import com.samsung.accessory.saproviders.salbsserver.SALbsServerModel;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

/**
 * Sends files (GPS plus data, map images) to the watch's location consumer over the accessory
 * file transfer.
 */
public class SALbsServerFileTransferService {
    private static final String TAG = "SALbsServerFileTransferService";

    private final Context mContext;
    /**
     * Created lazily by the first sendFile that passes the checks, bound to that call's agent, and
     * kept for later calls.
     */
    private SAFileTransfer mFileTransfer = null;
    private boolean mInitialized = false;

    /**
     * Progress is logged only when DEBUG is on, completion is always logged with its error code,
     * and requests and cancel results are ignored.
     */
    private final SAFileTransfer.EventListener mListener = new SAFileTransfer.EventListener() {
        @Override
        public void onProgressChanged(int transId, int progress) {
            if (SALbsServerModel.DEBUG) {
                Log.d(TAG, "progress " + transId + " : " + progress);
            }
        }

        @Override
        public void onTransferCompleted(int transId, String fileName, int errorCode) {
            Log.d(TAG, "transfer completed " + transId + " " + fileName + " error " + errorCode);
        }

        @Override
        public void onTransferRequested(int transId, String fileName) {
        }

        @Override
        public void onCancelAllCompleted(int errorCode) {
        }
    };

    public SALbsServerFileTransferService(Context context) {
        mContext = context;
        try {
            new SAft().initialize(context);
            // Reached only when initialize returned without throwing; after either failure
            // sendFile refuses every call.
            mInitialized = true;
        } catch (SsdkUnsupportedException e) {
            Log.e(TAG, "file transfer not supported : " + e.getType());
        } catch (Exception e) {
            Log.e(TAG, "file transfer init failed : " + e);
        }
    }

    /**
     * Starts sending the file to the peer; returns the transaction id, or -1 when nothing is sent.
     */
    public int sendFile(SAAgentV2 agent, SAPeerAgent peerAgent, String path, boolean useFilesDir) {
        if (!mInitialized || agent == null || peerAgent == null || path == null) {
            Log.e(TAG, "sendFile : not ready");
            return -1;
        }
        if (mFileTransfer == null) {
            mFileTransfer = new SAFileTransfer(agent, mListener);
        }
        try {
            // With useFilesDir, a relative path such as "gpsplus.dat" becomes the files directory
            // plus "/gpsplus.dat"; a path starting with "/", or useFilesDir false, is sent as
            // given. A send that throws gives -1, like the failed checks.
            return mFileTransfer.send(peerAgent,
                    useFilesDir && !path.startsWith("/") ? mContext.getFilesDir().getAbsolutePath() + "/" + path : path);
        } catch (Exception e) {
            Log.e(TAG, "sendFile : " + e);
            return -1;
        }
    }
}
