/*
 * Posts and cancels status-bar notifications for the download, install and update flow of the pay
 * app. Each kind of notice is posted under a fixed id constant, so posting again replaces the
 * earlier one in place and a cancel removes it. The downloading and download-failed notices share
 * NOTI_APP_DOWNLOAD, the indeterminate installing notice uses NOTI_APP_INSTALLING, and the final
 * result uses NOTI_APP_INSTALL_RESULT. Because the result has its own id, callers clear the
 * installing notice separately with cancelInstallingNotification. On Android O and later, progress
 * notices go to one channel id and result or failure notices to another.
 */
package com.samsung.android.gearoplugin.service.Util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.service.Log;

public class NotificationMgr {

    /**
     * Ids only need to differ from one another: NotificationManager replaces any notification
     * posted again under the same id.
     */
    public static final int NOTI_APP_DOWNLOAD = 512;
    public static final int NOTI_TPK_DOWNLOAD = 768;
    public static final int NOTI_TPK_INSTALL = 1024;
    public static final int NOTI_APP_INSTALLING = 1280;
    public static final int NOTI_APP_UPDATE = 1536;
    public static final int NOTI_APP_INSTALL_RESULT = 1792;

    final String TAG = NotificationMgr.class.getSimpleName();

    /**
     * Only notify() uses this manager; the show and cancel methods look one up again from the
     * application context.
     */
    private NotificationManager notiMgr = null;

    private Context mContext;

    public NotificationMgr(Context context)
    {
        // Keeps the application context, so this object does not hold on to the Activity or
        // Service it was created with.
        mContext = context.getApplicationContext();
        notiMgr = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
    }

    public void notify(int id, Notification noti) {
        Log.d(TAG, "notification " + id + " : " + noti + " :");
        notiMgr.notify(id,  noti);
    }

    /**
     * progress only picks the icon frame, while curProgress and progressBarMax drive the bar;
     * calling again with new values updates the same notice, which is also returned.
     */
    public Notification showAppDownloadingNotification(String appName, int progress, int curProgress, int progressBarMax) {
        Log.d(TAG, "showAppDownloadingNotification " + appName + " : " + progress + " : " + curProgress + " : " + progressBarMax);
        NotificationManager notiMgr = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notiBuilder = new Notification.Builder(mContext);

        int smallIconId;
        // Cycles through six animation frames: progress 13 gives 13 % 6 = 1, frame anim1. A
        // negative progress gives a negative remainder in Java and falls to the default frame
        // anim0.
        switch (progress % 6) {
            case 0:
                smallIconId = R.drawable.stat_sys_download_anim0;
                break;
            case 1:
                smallIconId = R.drawable.stat_sys_download_anim1;
                break;
            case 2:
                smallIconId = R.drawable.stat_sys_download_anim2;
                break;
            case 3:
                smallIconId = R.drawable.stat_sys_download_anim3;
                break;
            case 4:
                smallIconId = R.drawable.stat_sys_download_anim4;
                break;
            case 5:
                smallIconId = R.drawable.stat_sys_download_anim5;
                break;
            default:
                smallIconId = R.drawable.stat_sys_download_anim0;
                break;
        }
        String smallIconTitle = appName;
        String smallIconText = mContext.getString(R.string.downloading_app);

        notiBuilder.setSmallIcon(smallIconId);
        // Determinate bar of curProgress out of progressBarMax, e.g. 30 of 120 shows a quarter
        // filled.
        notiBuilder.setProgress(progressBarMax, curProgress, false);
        notiBuilder.setTicker(smallIconTitle);
        notiBuilder.setWhen(System.currentTimeMillis());
        notiBuilder.setContentTitle(smallIconTitle);
        notiBuilder.setContentText(smallIconText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
        Notification noti = notiBuilder.build();
        notiMgr.notify(NotificationMgr.NOTI_APP_DOWNLOAD, noti);
        return noti;
    }

    public void cancelAppDownloadingNotification() {
        Log.d(TAG, "cancelAppDownloadingNotification ");
        NotificationManager notiMgr = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notiMgr.cancel(NotificationMgr.NOTI_APP_DOWNLOAD);
    }

    public Notification showInstallingNotification(String appName) {
        Log.d(TAG, "showInstallingNotification " + appName);
        return showInstallingNotification(appName, true);
    }

    /**
     * isForInstalling picks installing or updating text; the one-argument overload always passes
     * true.
     */
    public Notification showInstallingNotification(String appName, boolean isForInstalling) {
        Log.d(TAG, "showInstallingNotification " + appName + " : " + isForInstalling);
        NotificationManager notiMgr = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notiBuilder = new Notification.Builder(mContext);

        int smallIconId;
        smallIconId = R.drawable.quickpanel_push_icon_samsungpay_s;
        String smallIconTitle = appName;
        String smallIconText;
        if (isForInstalling) {
            smallIconText = mContext.getString(R.string.pay_installing_app);
        } else {
            smallIconText = mContext.getString(R.string.Updating_App);
        }

        notiBuilder.setSmallIcon(smallIconId);
        // Zero max and progress with indeterminate set show a moving bar without a percentage.
        notiBuilder.setProgress(0, 0, true);
        notiBuilder.setTicker(smallIconTitle);
        notiBuilder.setWhen(System.currentTimeMillis());
        notiBuilder.setContentTitle(smallIconTitle);
        notiBuilder.setContentText(smallIconText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
        Notification noti = notiBuilder.build();
        notiMgr.notify(NotificationMgr.NOTI_APP_INSTALLING, noti);
        return noti;
    }

    /**
     * The text is one of four strings chosen by installSuccess and isForInstalling; no progress
     * bar is set, so this shows as a plain result.
     */
    public void showInstallCompleteNotification(String appName, boolean isForInstalling, boolean installSuccess, Intent intentOnClick) {
        Log.d(TAG, "showInstallCompleteNotification " + appName + " : " + isForInstalling + " : "
                + installSuccess + " : " + intentOnClick);
        NotificationManager notiMgr = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notiBuilder = new Notification.Builder(mContext);

        int smallIconId;
        smallIconId = R.drawable.quickpanel_push_icon_samsungpay_s;
        String smallIconTitle = appName;
        String smallIconText;
        if (installSuccess) {
            if (isForInstalling) {
                smallIconText = mContext.getString(R.string.Install_Completed);
            } else {
                smallIconText = mContext.getString(R.string.pay_updated_completed);
            }
        } else {
            if (isForInstalling) {
                smallIconText = mContext.getString(R.string.Install_Failed);
            } else {
                smallIconText = mContext.getString(R.string.pay_update_failed);
            }
        }

        notiBuilder.setSmallIcon(smallIconId);
        notiBuilder.setTicker(smallIconTitle);
        notiBuilder.setWhen(System.currentTimeMillis());
        notiBuilder.setContentTitle(smallIconTitle);
        notiBuilder.setContentText(smallIconText);
        // A tap action is attached only on success with a non-null intent; failure notices have no
        // click target.
        if (installSuccess){
            if (intentOnClick != null) {
                // Needed to start an activity from a non-activity context; setFlags replaces any
                // flags the caller had set on the intent.
                intentOnClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendIntent = PendingIntent.getActivity(mContext, 0, intentOnClick, 0);
                notiBuilder.setContentIntent(pendIntent);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiBuilder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }
        notiMgr.notify(NotificationMgr.NOTI_APP_INSTALL_RESULT, notiBuilder.build());
    }

    public void cancelInstallingNotification() {
        Log.d(TAG, "cancelInstallingNotification ");
        NotificationManager notiMgr = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notiMgr.cancel(NotificationMgr.NOTI_APP_INSTALLING);
    }

    /**
     * Posts under NOTI_APP_DOWNLOAD, so it takes the place of a downloading progress notice still
     * shown for the same download.
     */
    public void showAppDownloadFailedNotification(String appName) {
        Log.d(TAG, "showAppDownloadFailedNotification " + appName);
        NotificationManager notiMgr = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notiBuilder = new Notification.Builder(mContext);


        String smallIconTitle = appName;
        String smallIconText = mContext.getString(R.string.pay_download_failed_notification);

        notiBuilder.setSmallIcon(R.drawable.quickpanel_push_icon_samsungpay_s);
        notiBuilder.setTicker(smallIconTitle);
        notiBuilder.setWhen(System.currentTimeMillis());
        notiBuilder.setContentTitle(smallIconTitle);
        notiBuilder.setContentText(smallIconText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiBuilder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }
        Notification noti = notiBuilder.build();
        notiMgr.notify(NotificationMgr.NOTI_APP_DOWNLOAD, noti);
    }
}
