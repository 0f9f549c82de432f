/*
 * Shows one notification saying a permission needed by the phone plugin is missing, and opens this
 * app's system settings page when it or its action is tapped. isShowNotification registers the
 * static receiver once on the application context, then posts the notification with a
 * PendingIntent that broadcasts GEAR_RUNTIME_PERMISSION_FOR_CALL. On that broadcast the receiver
 * opens the app details screen, closes system dialogs and cancels the notification through the
 * NotificationManager that isShowNotification stored in mNotiManager.
 */
package com.samsung.accessory.goproviders.sacallhandler;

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
import android.provider.Settings;
import android.util.Log;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class SACallPermissionsNoti {

	public static final String GEAR_RUNTIME_PERMISSION_FOR_CALL = "GEAR_RUNTIME_PERMISSION_FOR_CALL";
	/**
	 * A fixed id, so each post replaces the previous notification instead of adding another.
	 */
	private static final int CALLPROVIDER_NOTIFICATION = 1103;
	private static NotificationManager mNotiManager = null;
	/**
	 * Prevents registering the receiver twice; nothing here sets it back to false.
	 */
	private static boolean mReceiverRegistered = false;

	private static final String TAG = "SACallPermissionsNoti";

	private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.i(TAG, "onReceive action = " + action);

			if (action == null) {
				Log.i(TAG, "onReceive = intent.getAction() == null!");
			} else if (action.equals(GEAR_RUNTIME_PERMISSION_FOR_CALL)) {
                Intent newIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(newIntent);

                Log.i(TAG, "onReceive context.getPackageName() = " + context.getPackageName());

                Intent intentDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                BroadcastHelper.sendBroadcast(context, intentDialog);

                // mNotiManager is set in isShowNotification before the notification carrying this
                // broadcast is posted.
                mNotiManager.cancel(CALLPROVIDER_NOTIFICATION);
            }
		}
	};

	@Deprecated
	static private String getGearManagerAppName(Context context){
		String appName = "Samsung Gear";
		String packageName = GoProviderApplication.getTuhmPackageName();

		PackageManager packageManager = context.getPackageManager();
		try {
			appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
		} catch (Exception e) {
			Log.e(TAG, "Application not found!!");
			e.printStackTrace();
		}
		return appName;
	}

	public static void isShowNotification(Context context, String permission) {
	    // Registered on the application context so the receiver outlives the caller's context.
	    if (!mReceiverRegistered) {
	        context.getApplicationContext().registerReceiver(mBroadcastReceiver, new IntentFilter(GEAR_RUNTIME_PERMISSION_FOR_CALL));
	        mReceiverRegistered = true;
	    }
	    String name = context.getString(R.string.plugin_name);
	    int permissionNotificationIcon = R.drawable.indicator_gear2;

		Intent notIntent = new Intent(GEAR_RUNTIME_PERMISSION_FOR_CALL);
		PendingIntent pendingIntent = null;
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this action (request code 0) and
		// makes a new one.
		pendingIntent = PendingIntent.getBroadcast(context, 0, notIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification.Builder builder = new Notification.Builder(context);

		builder.setSmallIcon(permissionNotificationIcon);
		builder.setContentTitle(name);
		// The missing-permission sentence is formatted with the phone string, then a new line, a
		// dash and the permission's group label.
		String text = context.getString(R.string.permission_not_available, context.getString(R.string.phone)) + "\n - " + getPermissionGroupName(context, permission);

		builder.setContentText(text);
		builder.setContentIntent(pendingIntent);
		builder.addAction(0, context.getString(R.string.action_settings), pendingIntent);
		builder.setAutoCancel(true);
		builder.setPriority(Notification.PRIORITY_MAX);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and later post notifications only through a channel, so a channel id is
            // set there.
            builder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }

		Notification n = null;
		Notification.BigTextStyle big = new Notification.BigTextStyle(builder);
		big.bigText(text);
		n = big.build();

		if (mNotiManager == null) {
			mNotiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		//start notification
		mNotiManager.cancel(CALLPROVIDER_NOTIFICATION);
		mNotiManager.notify(CALLPROVIDER_NOTIFICATION, n);
	}

    /**
     * Returns the label of the permission's group; if the permission or group is not found, the
     * raw permission string is returned.
     */
    private static String getPermissionGroupName(Context context, String permission) {
        String permissionGroupName = permission;
        PackageManager pm = context.getPackageManager();
        try {
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
            if (permissionInfo != null) {
                PermissionGroupInfo pgi = pm.getPermissionGroupInfo(permissionInfo.group, 0);
                permissionGroupName = pgi.loadLabel(pm).toString();
                Log.i(TAG, "getPermissionGroupName " + permissionGroupName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionGroupName;
    }
}
