/*
 * Turns the file transfer callbacks of the watch socket into a single notification. Each progress
 * report rebuilds and reposts it under the same id, and a completion or a failure cancels it. A
 * caller hands getFileTransferListener() to the socket. The transfer id is ignored, so every
 * transfer shares the one notification.
 */
package com.samsung.android.hostmanager.pm;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.pm.log.Log;

/**
 * Shows the progress of a package file going to the watch as an ongoing notification, removed when
 * the transfer ends.
 */
public class GearTransferNoti {
    private static final String TAG = "PM:" + GearTransferNoti.class.getSimpleName();
    private static final String CHANNEL_ID = "key_content_transferred";
    /**
     * Every post and cancel uses this fixed id, so a new progress value replaces the shown
     * notification instead of adding another.
     */
    private static final int NOTI_ID = 858440;
    private static GearTransferNoti sInstance;

    private final HMSAPSASocket.FileTransfer mListener = new HMSAPSASocket.FileTransfer() {
        @Override
        public void onTransferComplete(String direction, int id, String filePath, int errCode) {
            Log.d(TAG, "onTransferComplete " + id + " err " + errCode);
            cancel();
        }

        @Override
        public void onFileTransferFailed(int id, String errors) {
            Log.d(TAG, "onFileTransferFailed " + id + " " + errors);
            cancel();
        }

        @Override
        public void onProgressChanged(int id, int progress) {
            // Progress is read as a percentage against a maximum of 100, so a value of 40 draws a
            // bar two fifths full.
            show(progress);
        }

        @Override
        public void onFileRequested(int id, String filename) {
        }
    };

    /**
     * Creates the shared instance on first use; synchronized so two threads asking at once get the
     * same object.
     */
    public static synchronized GearTransferNoti getInstance() {
        if (sInstance == null) {
            sInstance = new GearTransferNoti();
        }
        return sInstance;
    }

    public HMSAPSASocket.FileTransfer getFileTransferListener() {
        return mListener;
    }

    private static NotificationManager manager() {
        Context context = HMApplication.getAppContext();
        // This is null before the application context exists, and show and cancel then do nothing.
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void show(int progress) {
        NotificationManager nm = manager();
        if (nm == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(HMApplication.getAppContext(), CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setOngoing(true)
                .setProgress(100, progress, false);
        nm.notify(NOTI_ID, builder.build());
    }

    private void cancel() {
        NotificationManager nm = manager();
        if (nm != null) {
            nm.cancel(NOTI_ID);
        }
    }
}
