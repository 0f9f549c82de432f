/*
 * Keeps one lazily created instance that plugs into the JSON message layer and the file transfer
 * socket but only logs what it gets. Its file transfer listener writes a line for each completion,
 * failure and request and ignores progress. Each watch disconnect calls Log.filedump.
 */
package com.samsung.android.hostmanager.pm;

import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.jsoncontroller.JSONController;
import com.samsung.android.hostmanager.jsoncontroller.JSONReceiver2;
import com.samsung.android.hostmanager.pm.log.Log;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Package manager side of the log exchange with the watch: it takes no JSON messages of its own,
 * and records in its log the package files the watch transfers (direction, file, result).
 */
public class PMLogFileManager extends JSONReceiver2 {
    private static final String TAG = "PM:" + PMLogFileManager.class.getSimpleName();
    private static PMLogFileManager sInstance;

    /**
     * Reaches the socket through getFileTransferListener. Progress reports are dropped, so only
     * requests and outcomes reach the log.
     */
    private final HMSAPSASocket.FileTransfer mFileTransferListener = new HMSAPSASocket.FileTransfer() {
        @Override
        public void onTransferComplete(String direction, int id, String filePath, int errCode) {
            Log.i(TAG, "transfer " + id + " " + direction + " " + filePath + " err " + errCode);
        }

        @Override
        public void onFileTransferFailed(int id, String errors) {
            Log.i(TAG, "transfer " + id + " failed " + errors);
        }

        @Override
        public void onProgressChanged(int id, int progress) {
        }

        @Override
        public void onFileRequested(int id, String filename) {
            Log.i(TAG, "transfer " + id + " requested " + filename);
        }
    };

    private PMLogFileManager() {
    }

    public static synchronized PMLogFileManager getInstance() {
        if (sInstance == null) {
            sInstance = new PMLogFileManager();
        }
        return sInstance;
    }

    public HMSAPSASocket.FileTransfer getFileTransferListener() {
        return mFileTransferListener;
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        return mMessageMap;
    }

    @Override
    public void onWearableConnected(String address) {
        Log.d(TAG, "onWearableConnected");
    }

    @Override
    public void onDataAvailable(String address, String msgId, String msgFrom, JSONObject data) {
    }

    @Override
    public void onWearableDisconnected(String address, int channelId) {
        // Runs on every disconnect, whatever the address or channel.
        Log.filedump();
    }
}
