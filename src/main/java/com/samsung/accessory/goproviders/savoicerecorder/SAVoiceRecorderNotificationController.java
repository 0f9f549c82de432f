/*
 * Drives one notification, shared by all calls through NOTIFICATION_ID, from static counters:
 * sFileCount totals the memos announced by onReady and sReceivedCount counts those finished by
 * onCompleted. onInit must run first, since notify does nothing until the notification manager has
 * been fetched. While memos remain, the notification is ongoing with a progress bar and an "n of
 * total" text. Once all are received, it becomes an auto-cancelling notice that names the last
 * saved file.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;

import java.io.File;

/**
 * The notification of voice memos received from the watch: how many are coming, the progress of
 * the current one, and the last one saved.
 */
public class SAVoiceRecorderNotificationController {
    private static final String TAG = "SAVoiceRecorderNoti";
    private static final String CHANNEL_ID = "a.GENERAL_NOTIFICATION_CHANNEL_ID";
    public static final int NOTIFICATION_ID = 7101;

    private static NotificationManager sNotificationManager;
    private static int sFileCount;
    private static int sReceivedCount;
    private static String sLastFileName;

    public static synchronized void onInit() {
        Context context = GoProviderApplication.getAppContext();
        if (context != null) {
            sNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        sFileCount = 0;
        sReceivedCount = 0;
    }

    public static synchronized void onReady(int fileCount) {
        Log.d(TAG, "onReady " + fileCount);
        // Adds rather than sets, so a second announcement before the first batch finishes extends
        // the total.
        sFileCount += fileCount;
        notify(0, true);
    }

    public static synchronized void onProgressing(int progress) {
        notify(progress, true);
    }

    public static synchronized void onCompleted() {
        sReceivedCount++;
        // Example: after onReady(3), the first two calls show the next memo at 0 percent; the
        // third makes 3 >= 3, posts the finished notice and resets both counters.
        if (sReceivedCount >= sFileCount) {
            notify(100, false);
            sFileCount = 0;
            sReceivedCount = 0;
        } else {
            notify(0, true);
        }
    }

    public static synchronized void onCanceled() {
        if (sNotificationManager != null) {
            sNotificationManager.cancel(NOTIFICATION_ID);
        }
        sFileCount = 0;
        sReceivedCount = 0;
    }

    /** Names the memo just saved in the notification. */
    public static synchronized void setContentText(Context context, String filePath) {
        sLastFileName = filePath == null ? null : new File(filePath).getName();
        // Stays ongoing while memos remain: with 1 of 3 received, it shows full progress on an
        // ongoing notification.
        notify(100, sReceivedCount < sFileCount);
    }

    private static void notify(int progress, boolean ongoing) {
        Context context = GoProviderApplication.getAppContext();
        if (sNotificationManager == null || context == null) {
            return;
        }
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.voicerecorder_receive_title));
        if (ongoing) {
            // The shown index is capped at the total, so after 2 of 2 are received it reads 2
            // rather than 3.
            builder.setContentText(context.getString(R.string.voicerecorder_receive_progress,
                    Math.min(sReceivedCount + 1, Math.max(sFileCount, 1)), sFileCount))
                    .setProgress(100, progress, false).setOngoing(true);
        } else {
            builder.setContentText(sLastFileName != null ? sLastFileName
                    : context.getString(R.string.voicerecorder_receive_done)).setAutoCancel(true);
        }
        sNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
