/*
 * Wraps the notification channel API behind a check for Android O (API 26). On older versions
 * createChannel returns null and the other two methods do nothing. Channels are built with
 * createChannel, collected into a list and registered together through createChannels.
 */
package com.samsung.android.hostmanager.channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public class ChannelHelper {

    public static NotificationChannel createChannel(String name, String id, int importance) {
        NotificationChannel notificationChannel = null;
        // Callers must handle the null returned below API 26 before adding the result to a list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(id, name, importance);
        }

        return notificationChannel;
    }

    public static void createChannels(Context context, ArrayList<NotificationChannel> notificationChannels) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null context is skipped silently here. deleteNotificationChannel has no such check
            // and needs a non-null context.
            if(context == null) {
                return;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannels(notificationChannels);
        }
    }

    public static void deleteNotificationChannel(Context context, String channelId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // getSystemService may return null, which is guarded here but not in
                // createChannels.
                nm.deleteNotificationChannel(channelId);
            }
        }
    }

}
