/*
 * Posts and removes the app's status-bar notifications through NotificationManager. Two fixed ids
 * keep two slots apart: the service-message slot, used by showGearS2ServiceMessage and cleared by
 * removeEventNotification, and the download slot, used by showIntentNotification. Posting again in
 * a slot replaces the notification already there, while the two slots can be shown together. The
 * resource-id overloads only resolve strings and delegate to the String versions.
 */
package com.samsung.accessory.saproviders.savrcontroller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;

import com.samsung.accessory.saproviders.R;

public class EventNotification {

    Context mContext = null;

    private final static int VRC_DOWNLOAD_NOTI_ID = 0x0;
    private final static int GEAR_NOTI_SERVICE_MESSAGE_ID = 0x6F;

    public EventNotification(Context context) {
        mContext = context;
    }

    /**
     * Remove Gear manager notification
     */
    void removeEventNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the service-message slot is cleared; a notification in the download slot stays.
        notificationManager.cancel(GEAR_NOTI_SERVICE_MESSAGE_ID);
    }

    /**
     * Display notification to GM
     *
     * @param title
     *            text message of title
     * @param text
     *            text message of the event
     *
     */
    void showGearS2ServiceMessage(String title, String text) {
        // Create Notification

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notificationBuilder = new Notification.Builder(mContext);
        notificationBuilder.setSmallIcon(R.drawable.savrcontroller_notiicon); //set notification icon
        notificationBuilder.setWhen(System.currentTimeMillis()); // set time
        notificationBuilder.setContentTitle(title); // set notification title
        notificationBuilder.setContentText(text); // set notification body text

        // Sound and vibration defaults are applied only here; the intent notification below sets
        // neither.
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);


        // Auto-cancel removes the notification when the user taps it.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        // Notification.Builder.setChannelId exists only from API 26 on, so the channel is set only
        // on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }
        // finally publish the notification
        notificationManager.notify(GEAR_NOTI_SERVICE_MESSAGE_ID, notificationBuilder.build());
    }

    void showGearS2ServiceMessage(@StringRes int titleResId, @StringRes int textResId) {
        showGearS2ServiceMessage(mContext.getString(titleResId), mContext.getString(textResId));
    }

    /**
     * Display notification with pending intent
     *
     * @param title
     *            text message of title
     * @param text
     *            text message of the event
     * @param pendingIntent
     *            Pending Intent
     */
    void showIntentNotification(String title, String text, String bignoti, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(mContext);
        notiBuilder.setSmallIcon(R.drawable.savrcontroller_notiicon); // notification icon
        notiBuilder.setWhen(System.currentTimeMillis());
        notiBuilder.setContentTitle(title); // notification title
        notiBuilder.setContentText(text); // notification body text
        // The expanded big-text style is added only for a non-empty string; an empty one leaves
        // just the title and text.
        if ( !bignoti.isEmpty() ) {
            notiBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(bignoti));
        }

        // Tapping the notification fires this pending intent.
        notiBuilder.setContentIntent(pendingIntent);

        notiBuilder.setAutoCancel(true);
        notiBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiBuilder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }
        // finally publish the notification
        notificationManager.notify(VRC_DOWNLOAD_NOTI_ID, notiBuilder.build());
    }

    void showIntentNotification(@StringRes int titleResId, @StringRes int textResId, @StringRes int bigResId,
                                PendingIntent pendingIntent) {
        // bigResId is always resolved, so the big-text style appears whenever that resource's
        // string is non-empty.
        showIntentNotification(mContext.getString(titleResId), mContext.getString(textResId),
                mContext.getString(bigResId), pendingIntent);
    }
}
