/*
 * Keeps a single status-bar notification for the update. xuiSetIndicator refreshes the channel,
 * maps the indicator type to a text, an icon and a target page, and posts under one fixed id, so
 * each call replaces the previous notification. It then saves the type's name in shared
 * preferences. xuiCallBackupIndicator reposts that saved type, and xuiNotificationCancelAll
 * removes both the notification and the saved name, which keeps the two in step.
 */
package com.welveza.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.util.StringChanger;
import com.welveza.ui.downloadconfirm.XUIDownloadConfirmActivity;
import com.welveza.ui.installconfirm.XUIInstallConfirmActivity;
import com.welveza.ui.progress.XUIProgressActivity;

/**
 * The one status-bar notification of the watch software update. Each indicator type has its text
 * and opens its page; the last indicator is kept so it can be shown again (for example after a
 * language change).
 */
public class XUINotificationManager {
    private static final String CHANNEL_ID = "fota_update";
    /**
     * Every indicator shares this id, so a new one replaces whatever is shown instead of stacking.
     */
    private static final int NOTIFICATION_ID = 7010;
    private static final String PREFS = "fota_notification";
    private static final String KEY_LAST_INDICATOR = "last_indicator";

    private static final XUINotificationManager instance = new XUINotificationManager();

    public static XUINotificationManager getInstance() {
        return instance;
    }

    private Context context() {
        return FotaProviderApplication.getContext();
    }

    private NotificationManager manager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * (Re)creates the channel, so its name follows the current language.
     */
    public void xuiUpdateNotificationChannel() {
        // Channels exist only from Android O. Creating one again with the same id updates its name
        // rather than adding a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context().getString(StringChanger.STR_ACCESSORY_SWUPDATE_TITLE), NotificationManager.IMPORTANCE_DEFAULT);
            manager().createNotificationChannel(channel);
        }
    }

    public void xuiSetIndicator(XUINotificationType type) {
        Log.I("indicator: " + type);
        // The channel is refreshed on every post, so its name matches the language in use at that
        // moment.
        xuiUpdateNotificationChannel();
        int text;
        Class<?> page;
        boolean ongoing = false;
        switch (type) {
            case XUI_INDICATOR_DOWNLOAD_START_CONFIRM:
            case XUI_INDICATOR_DELTA_SIZE_OVER_WIFI_DOWNLOAD:
                text = R.string.STR_NOTIFICATION_DOWNLOAD_CONFIRM;
                page = XUIDownloadConfirmActivity.class;
                break;
            case XUI_INDICATOR_DOWNLOAD_PROGRESS:
                text = R.string.STR_NOTIFICATION_DOWNLOAD_PROGRESS;
                page = XUIProgressActivity.class;
                // Progress indicators are ongoing: the user cannot swipe them away, they get the
                // download icon, and tapping them does not cancel them.
                ongoing = true;
                break;
            case XUI_INDICATOR_COPY_PROGRESS:
                text = R.string.STR_NOTIFICATION_COPY_PROGRESS;
                page = XUIProgressActivity.class;
                ongoing = true;
                break;
            case XUI_INDICATOR_DM_MANDATORY_MEMORY_FULL:
                text = R.string.STR_ACCESSORY_LOW_MEMORY_COPY_WATCH;
                // With no page, tapping this notification opens nothing.
                page = null;
                break;
            default:
                // Every type not named above gets the install confirmation text and page.
                text = R.string.STR_NOTIFICATION_INSTALL_CONFIRM;
                page = XUIInstallConfirmActivity.class;
                break;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context(), CHANNEL_ID) : new Notification.Builder(context());
        builder.setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_notify_sync)
                .setContentTitle(context().getString(StringChanger.STR_ACCESSORY_SWUPDATE_TITLE))
                .setContentText(context().getString(text))
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (page != null) {
            Intent intent = new Intent(context(), page);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the copy needs the extra, because the progress page treats a missing extra as
            // mode 1, the download.
            if (type == XUINotificationType.XUI_INDICATOR_COPY_PROGRESS) {
                intent.putExtra(XUIProgressActivity.EXTRA_PROGRESS_MODE, 2);
            }
            // The type's ordinal is the request code, so each type gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE is required for pending
            // intents on Android 12 and later.
            builder.setContentIntent(PendingIntent.getActivity(context(), type.ordinal(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager().notify(NOTIFICATION_ID, builder.build());
        // The name is saved after notify, so the stored type is the one on screen; apply writes it
        // in the background.
        prefs().edit().putString(KEY_LAST_INDICATOR, type.name()).apply();
    }

    public void xuiNotificationCancelAll() {
        manager().cancel(NOTIFICATION_ID);
        prefs().edit().remove(KEY_LAST_INDICATOR).apply();
    }

    /**
     * Shows the last indicator again, if one is up.
     */
    public void xuiCallBackupIndicator() {
        String last = prefs().getString(KEY_LAST_INDICATOR, null);
        if (last != null) {
            // valueOf throws if the stored name matches no constant of the enum.
            xuiSetIndicator(XUINotificationType.valueOf(last));
        }
    }
}
