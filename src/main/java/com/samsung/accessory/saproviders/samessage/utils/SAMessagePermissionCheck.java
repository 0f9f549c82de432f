/*
 * Checks runtime permissions through SAOsUtil and, when a required set is not fully granted, posts
 * one high-priority notification listing the missing permissions by their group labels. Tapping
 * the notification or its Settings action sends the private PERMISSION_ACTION_INTENT broadcast.
 * The static receiver turns that broadcast into opening this app's system details page, closing
 * system dialogs and removing the notification. The static mNotificationManager is set, together
 * with the one-time receiver registration, on the first isShowNotification call. The receiver can
 * only fire after that call, so it always finds the manager set.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class SAMessagePermissionCheck {
    private static final String TAG = "SAMessagePermissionCheck";
    /**
     * One fixed id is used by notify and by both cancel calls, so a new post replaces the previous
     * permission notification instead of adding another.
     */
    private static final int SAMESSAGE_PERMISSION_NOTIFICATION_ID = 9128;
    private static NotificationManager mNotificationManager = null;
    private static final String PERMISSION_ACTION_INTENT = "SAMessagePermissionActionINTENT";
    private static final String PACKAGE_URI_PREFIX = "package:";

    private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive action = " + action);
            if (action.equals(PERMISSION_ACTION_INTENT)) {
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Needed because the receiver's context is not an Activity, and starting an
                // activity from such a context without NEW_TASK throws.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(PACKAGE_URI_PREFIX + context.getPackageName()));
                context.startActivity(i);
                Log.i(TAG, "onReceive context.getPackageName() = " + context.getPackageName());


                // Closes the notification shade so the Settings page just started is visible.
                Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                BroadcastHelper.sendBroadcast(context, closeIntent);

                // Removes the permission notification only.
                mNotificationManager.cancel(SAMESSAGE_PERMISSION_NOTIFICATION_ID);
            }
        }
    };

    /**
     * Returns true only when every SMS read permission is granted; otherwise it posts the
     * notification naming just the missing ones and returns false.
     */
    public static boolean hasSMSReadPermissionCheck() {
        boolean isPassed = false;
        if (!SAOsUtil.hasSMSReadPermissions()) {
            isShowNotification(SAProvidersApp.getContext(), SAOsUtil.getMissingSMSReadPermission());
        } else {
            Log.d(TAG, "hasSMSReadPermissionCheck = true");
            isPassed = true;
        }
        return isPassed;
    }

    /**
     * Unlike the other checks, a missing READ_PHONE_STATE grant is only logged and posts no
     * notification.
     */
    public static boolean hasPhonePermission() {
        boolean isPassed = false;
        if (SAOsUtil.hasPhonePermission()) {
            isPassed = true;
        } else {
            Log.d(TAG, "hasPhonePermission false");
        }
        return isPassed;
    }

    public static boolean hasContactPermissionCheck() {
        boolean isPassed = true;
        if (!SAOsUtil.hasContactPermission()) {
            isPassed = false;
            isShowNotification(SAProvidersApp.getContext(), SAOsUtil.getMissingContactPermission());
        }
        return isPassed;
    }

    public static boolean hasCallLogPermissionCheck() {
        boolean isPassed = true;
        if (!SAOsUtil.hasCallLogPermission()) {
            isPassed = false;
            isShowNotification(SAProvidersApp.getContext(), SAOsUtil.getMissingCallLogPermission());
        }
        return isPassed;
    }

    public static void isShowNotification(Context context, String[] permissions) {
        // A null manager marks the first call, so the manager is fetched and the receiver is
        // registered on the application context only then, and later calls add no duplicate
        // registrations.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            context.getApplicationContext().registerReceiver(mBroadcastReceiver, new IntentFilter(PERMISSION_ACTION_INTENT));
        }
        Intent mIntent = new Intent(PERMISSION_ACTION_INTENT);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent,
        // so the content tap and the Settings action both deliver the same broadcast.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String appName = context.getString(R.string.appmanager_plugin_name);
        String title = context.getString(R.string.permission_not_available, appName);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.indicator_gear2);
        builder.setContentTitle(appName);
        builder.setContentText(title);
        builder.setContentIntent(mPendingIntent);
        builder.addAction(0, context.getString(R.string.menu_settings) , mPendingIntent);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        // Notification channels exist only from API 26, and older releases have no setChannelId,
        // so the call is guarded.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }
        String notificationContent = "";
        // Appends one line per permission: with one missing permission the body becomes title +
        // "\n - " + that permission's group label, and an empty array leaves only the title.
        for (String p : permissions) {
            notificationContent = notificationContent + "\n - " + getPermissionGroupName(context, p);
        }
        Notification notification;
        notification = new Notification.BigTextStyle(builder).bigText(title + notificationContent).build();

        // Cancelling first makes the notification post as new rather than update the one already
        // shown.
        mNotificationManager.cancel(SAMESSAGE_PERMISSION_NOTIFICATION_ID);
        mNotificationManager.notify(SAMESSAGE_PERMISSION_NOTIFICATION_ID, notification);
    }

    /**
     * Maps a permission to its group's label, or returns the permission name unchanged when the
     * lookup throws NameNotFoundException or returns no info, so each missing permission still
     * gets one line.
     */
    private static String getPermissionGroupName(Context context, String permission) {
        String permissionGroupName = permission;
        PackageManager packageManager = context.getPackageManager();
        try {
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
            if (permissionInfo != null) {
                PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(permissionInfo.group, 0);
                permissionGroupName = groupInfo.loadLabel(packageManager).toString();
                Log.i(TAG, "getPermissionGroupName " + permissionGroupName);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionGroupName;
    }
}
