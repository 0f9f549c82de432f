/*
 * Drives one status-bar notification for a batch of incoming gallery files. The ongoing progress
 * entry and the final summary share one id, so the summary replaces the progress bar. onInit must
 * run first: until it fetches the NotificationManager, every posting method only updates counters
 * and shows nothing. transferStart resets the counters, updateMaxFileCount grows the batch and the
 * per-file callbacks advance it. transferDone or onCancel closes the batch by clearing the total,
 * which keeps isTransferDone false until the next start.
 */
package com.samsung.accessory.goproviders.sagallery.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.samsung.accessory.goproviders.R;

/**
 * The ongoing notification while photos from the watch are received: "n of m" with the progress of
 * the current file, then how many were saved (and how many failed) when the batch ends.
 */
public class SAGalleryNotificationController {
    private static final String TAG = "SAGalleryNotiController";
    private static final String CHANNEL_ID = "a.GENERAL_NOTIFICATION_CHANNEL_ID";
    public static final int NOTIFICATION_ID = 7001;

    private final Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Total files expected in the batch; zero means no batch is active.
     */
    private int mMaxFileCount;
    private int mCompletedCount;
    private int mFailedCount;
    /**
     * Percent of the current file, drawn against a maximum of 100 and reset to 0 after each file
     * finishes or fails.
     */
    private int mProgress;

    public SAGalleryNotificationController(Context context) {
        mContext = context;
    }

    public void onInit() {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mMaxFileCount = 0;
        mCompletedCount = 0;
        mFailedCount = 0;
        mProgress = 0;
    }

    public void transferStart(int fileCount) {
        Log.d(TAG, "transferStart " + fileCount);
        mMaxFileCount = fileCount;
        mCompletedCount = 0;
        mFailedCount = 0;
        mProgress = 0;
        notifyProgress();
    }

    /**
     * Adds to the running total without resetting the counts, so files announced mid-batch extend
     * it.
     */
    public void updateMaxFileCount(int fileCount) {
        mMaxFileCount += fileCount;
        notifyProgress();
    }

    public void updateProgress(int progress) {
        mProgress = progress;
        notifyProgress();
    }

    public void onOneFileCompleted(String fileName) {
        Log.d(TAG, "onOneFileCompleted " + fileName);
        mCompletedCount++;
        mProgress = 0;
        notifyProgress();
    }

    public void onOneFileFailed() {
        mFailedCount++;
        mProgress = 0;
        notifyProgress();
    }

    public boolean isTransferDone() {
        // True once every expected file has either arrived or failed, e.g. 5 expected with 4
        // completed and 1 failed; false when no batch is active.
        return mMaxFileCount > 0 && mCompletedCount + mFailedCount >= mMaxFileCount;
    }

    /** Ends the batch; the reason is the stop code the service passes. */
    public void transferDone(int reason) {
        Log.d(TAG, "transferDone reason " + reason + " : " + mCompletedCount + "/" + mMaxFileCount);
        if (mNotificationManager == null) {
            return;
        }
        mNotificationManager.cancel(NOTIFICATION_ID);
        // When nothing was received or failed, no summary is posted and the notification is simply
        // removed.
        if (mCompletedCount > 0 || mFailedCount > 0) {
            String text = mContext.getString(R.string.sagallery_receive_done, mCompletedCount)
                    + (mFailedCount > 0 ? " " + mContext.getString(R.string.sagallery_receive_failed, mFailedCount) : "");
            mNotificationManager.notify(NOTIFICATION_ID, builder()
                    .setContentText(text).setAutoCancel(true).build());
        }
        mMaxFileCount = 0;
    }

    public void onCancel() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
        mMaxFileCount = 0;
    }

    private void notifyProgress() {
        if (mNotificationManager == null) {
            return;
        }
        // The current file is the one after those already finished, capped at the total: with 3
        // expected and 2 done it reads 3 of 3, and it stays 3 after the third finishes.
        int current = Math.min(mCompletedCount + mFailedCount + 1, Math.max(mMaxFileCount, 1));
        mNotificationManager.notify(NOTIFICATION_ID, builder()
                .setContentText(mContext.getString(R.string.sagallery_receive_progress, current, mMaxFileCount))
                .setProgress(100, mProgress, false)
                .setOngoing(true).build());
    }

    private Notification.Builder builder() {
        return new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(mContext.getString(R.string.sagallery_receive_title));
    }
}
