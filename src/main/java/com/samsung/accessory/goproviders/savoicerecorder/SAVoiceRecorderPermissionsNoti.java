/*
 * Builds a notification that opens this app's details page in Settings and posts it under a fixed
 * id, so a later call replaces the earlier notification instead of adding a second one. The
 * message text gets a readable label for the permission from getPermissionGroupName, which asks
 * PackageManager and falls back to the raw permission string. Tapping the body and pressing the
 * single action fire the same PendingIntent.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.samsung.accessory.goproviders.R;

/**
 * Tells the user that a voice memo from the watch could not be saved because a permission is
 * missing; tapping the notification or its action opens this app's details in Settings.
 */
public class SAVoiceRecorderPermissionsNoti {
    private static final String TAG = "SAVoiceRecorderPermissionsNoti";
    /**
     * Serves both as the notification id and as the PendingIntent request code, so only one such
     * notification is shown at a time.
     */
    public static final int VOICERECORDER_PERMISSION_NOTIFICATION = 7102;
    /**
     * The builder only names this channel; no channel is created in this class.
     */
    private static final String CHANNEL_ID = "a.GENERAL_NOTIFICATION_CHANNEL_ID";

    /** Posts (or replaces) the one permission notification, naming the permission's group. */
    public static void isShowNotification(Context context, String permission) {
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // The context passed in need not be an Activity, and starting an activity from a
        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and updates it in
        // place. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, VOICERECORDER_PERMISSION_NOTIFICATION,
                settings, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The string resource must take one format argument; the group label (or the raw
        // permission name) fills it.
        String text = context.getString(R.string.voicerecorder_permission_message,
                getPermissionGroupName(context, permission));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.indicator_gear2)
                .setContentTitle(context.getString(R.string.voicerecorder_receive_title))
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .addAction(0, context.getString(R.string.action_settings), pendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the notification that is already shown.
        manager.notify(VOICERECORDER_PERMISSION_NOTIFICATION, builder.build());
    }

    /** The label of the permission's group, or the permission's own name when it has none. */
    private static String getPermissionGroupName(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        try {
            // An unknown permission throws NameNotFoundException, which is caught below, so the
            // raw name is returned.
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
            // A permission with no group skips the lookup and also falls through to the raw name.
            if (permissionInfo != null && permissionInfo.group != null) {
                // A group name that cannot be resolved also throws NameNotFoundException and lands
                // in the same handler.
                PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(permissionInfo.group, 0);
                return groupInfo.loadLabel(pm).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "no group for " + permission);
        }
        return permission;
    }
}
