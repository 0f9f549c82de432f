/*
 * Checks on API 23 and higher whether the app holds the contacts and call-log runtime permissions.
 * If either is missing, it posts a notification listing the missing permission groups. Tapping the
 * notification, or its Settings button, broadcasts GEAR_RUNTIME_PERMISSION_SETTINGS to a receiver
 * registered once on the application context. That receiver opens this app's details page in
 * system Settings, closes system dialogs and cancels the notification. The static mNotiManager is
 * shared between posting and cancelling.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.samsung.accessory.goproviders.R;
import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class SAContactB2PermissionsNoti {

    /**
     * The same string is used as the receiver's IntentFilter action and as the PendingIntent's
     * action. The receiver only fires while the two stay equal.
     */
    public static final String GEAR_RUNTIME_PERMISSION_SETTINGS = "GEAR_RUNTIME_PERMISSION_SETTINGS";

    private static final String TAG = "SAContactPermissionCheck";

    /**
     * This is created lazily when the notification is first posted. The receiver cancels through
     * it, so the receiver expects a notification to have been posted earlier in the process.
     */
    private static NotificationManager mNotiManager = null;
    private static String packageName = null;
    /**
     * It is set once after registration and never reset. This keeps repeated permission checks
     * from registering the same receiver again.
     */
    private static boolean mReceiverRegistered = false;

    private static final String[] REQUIRED_PERMISSIONS =
    {
            "android.permission.READ_CONTACTS",
            "android.permission.READ_CALL_LOG"
    };

    /**
     * Returns false at the first permission that is not granted and true only if both are granted.
     * As a side effect it stores the package name in the static field.
     */
    private static boolean hasPermissions(Context context)
    {
        packageName = context.getPackageName();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, packageName + " need to get the Contacts Permission");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true on API 22 and lower, where permissions are granted at install, or when both
     * permissions are held. Otherwise it posts the notification and returns false.
     */
    public static boolean startNotificationForPermissionCheck(Context context){
        // Check if the SDK is API 23 or higher
        if (SAContactB2Utils.isAPIVersionMoreThen22()) {
            if (!hasPermissions(context)) {
                isShowNotification(context);
                return false;
            }
            else {
                return true;
            }
        } else{
            return true;
        }
    }

    /**
     * Handles the notification's action. It opens this app's details page in system Settings,
     * collapses the notification shade and clears the permission notification.
     */
    private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action is only logged and does nothing else.
            String action = intent.getAction();
            Log.i(TAG, "onReceive action = " + action);
            if (action == null){
                Log.i(TAG, "onReceive = intent.getAction() == null!");
            } else if (action.equals(GEAR_RUNTIME_PERMISSION_SETTINGS)) {
                Intent startMain = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // receiver's context, not from an Activity.
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The "package:" URI selects this app's page within the application details
                // settings screen.
                startMain.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(startMain);
                Log.i(TAG, "onReceive context.getPackageName() = " + context.getPackageName());

                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                BroadcastHelper.sendBroadcast(context, closeDialog );
                mNotiManager.cancel("Sacontacts Permission", 11);
            }
        }
    };


    private static void isShowNotification(Context context) {

        if (!mReceiverRegistered) {
            // Registering on the application context keeps the receiver alive after the caller's
            // context is gone.
            context.getApplicationContext().registerReceiver(mBroadcastReceiver, new IntentFilter(GEAR_RUNTIME_PERMISSION_SETTINGS));
            mReceiverRegistered = true;
        }
        String action = GEAR_RUNTIME_PERMISSION_SETTINGS;
        Intent intent = new Intent(action);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this action and request code
        // 0. The same pIntent serves both the tap and the Settings button.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String appTitle = context.getString(R.string.appmanager_plugin_name);
        String contentText = context.getString(R.string.permission_not_available, appTitle);

        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.indicator_gear2);
        notificationBuilder.setContentTitle(appTitle);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.addAction(0, context.getString(R.string.menu_settings), pIntent);
        // Auto-cancel removes the notification when the user taps it.
        notificationBuilder.setAutoCancel(true);

        // set priority
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

        // A channel id is set only on Android O and later, where this builder method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }

        String text = "";
        // Example: READ_CONTACTS is granted and READ_CALL_LOG is not. The text then gains the
        // single line "\n - " followed by the call-log group's label.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                text += "\n - " + getPermissionGroupName(context, permission);
            }
        }
        contentText += text;

        // BigTextStyle lets the multi-line list appear in full when expanded. Building through the
        // style produces the final notification.
        Notification.BigTextStyle big = new Notification.BigTextStyle(notificationBuilder);
        big.bigText(contentText);
        Notification notification = big.build();


        if (mNotiManager == null) {
            mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The tag "Sacontacts Permission" together with id 11 identifies this notification. The
        // receiver cancels it using the same pair.
        int notiId = 11;
        mNotiManager.cancel(notiId);
        mNotiManager.notify("Sacontacts Permission", notiId, notification);
    }

    /**
     * Resolves the permission's group and returns that group's display label. If the lookup throws
     * NameNotFoundException, it returns the raw permission string instead.
     */
    private static String getPermissionGroupName(Context context, String permission){
        String permissionGroup = permission;
        PackageManager pm = context.getPackageManager();
        try {
            PermissionInfo pri = pm.getPermissionInfo(permission, 0);
            if (pri != null) {
                PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(
                        pri.group, 0);
                permissionGroup = groupInfo.loadLabel(pm).toString();
                Log.i(TAG, "getPermissionGroupName " + permissionGroup);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionGroup;
    }

    private static String getContactsPackageName(){
        String packageName = "com.andorid.contacts";

        if (CommonUtils.isSamsungDevice()){
            packageName = FloatingFeatureFactory.get().getString(
                    "SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME", "com.android.contacts");
            if(CONTACT_ANDROID_PAKAGE_NAME.equals(packageName)){
                packageName = CONTACT_ANDROID_PAKAGE_NAME;
            }
        }
        return packageName;
    }

    private static final String CONTACT_ANDROID_PAKAGE_NAME = "com.andorid.contacts";

}
