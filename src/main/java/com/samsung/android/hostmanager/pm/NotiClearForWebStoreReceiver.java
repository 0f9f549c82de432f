/*
 * Cancels the web store install notification and empties the remembered app names each time the
 * broadcast arrives. The action is only logged, not checked.
 */
package com.samsung.android.hostmanager.pm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.log.Log;

/**
 * "com.samsung.android.hostmanager.pm.Clear_Noti_WebStore": the web store was opened from its
 * install notification, so the notification and the names it listed are cleared.
 */
public class NotiClearForWebStoreReceiver extends BroadcastReceiver {
    private static final String TAG = "PM:" + NotiClearForWebStoreReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent.getAction());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Cancels by tag and id together, so the tag must match the one the notification was
            // posted with; a notification with this id but another tag stays.
            nm.cancel("key_content_transferred", AutoUpdateNotificationUtil.WEBSTORE_NOTI_ID);
        }
        AutoUpdateNotificationUtil.clearWebStoreInstalledAppNames();
    }
}
