/*
 * Builds one status-bar notification for a wearable's connection state and publishes the
 * wearable's connection details to other apps and to system settings. The name, title, subtitle,
 * ticker and icon fields are shared state. initDeviceNameForNoti fills the names and title.
 * setNotification returns without posting while those names are empty; otherwise it calls
 * makingNotiContent to derive the text and icon from the state and builds the notification from
 * them. updateConnectionInfo records the connection type in the registry DB, sends a broadcast and
 * writes system settings, by default using the simple name from the last initDeviceNameForNoti
 * call.
 */
package com.samsung.android.hostmanager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.List;

public class GearNotificationIconManager {
	private static final String TAG = GearNotificationIconManager.class.getSimpleName();
	/**
	 * Created lazily by the synchronized getInstance, but the constructor is public, so separately
	 * constructed instances keep their own name and text state.
	 */
	private static volatile GearNotificationIconManager mNotificationIconInstance = null;
	/**
	 * Posting and both cancel paths use this one ID, so each post replaces the previous
	 * notification and a cancel removes whichever one is showing.
	 */
	private final int NOTI_ID = 721;
	/**
	 * These fields persist across calls, so setNotification reuses whatever names the last
	 * initDeviceNameForNoti produced, whichever device that was for.
	 */
	private String mSimpleName;
	private String mAliasName;
	private String mTitle;
	private String mSubTitle;
	private String mTicker;
	private int mIcon;
	public static synchronized GearNotificationIconManager getInstance() {
		if (mNotificationIconInstance == null)
			mNotificationIconInstance = new GearNotificationIconManager();
		return mNotificationIconInstance;
	}
	public GearNotificationIconManager() {
	}

	/**
	 * State 0 is a disconnection and 2 a connection, as printNotiType labels them; only state 0
	 * posts. Any other state still schedules the unpaired check and the ticker call, and a state
	 * other than 0 or 2 keeps the text from the previous call.
	 */
	public void setNotification(final String deviceId, int state) {
		Log.d(TAG, "setNotification() state : " + printNotiType(state));
		Context context = HMApplication.getAppContext();
		Intent content = null;
		// A disconnection for a device that is no longer registered removes the notification instead
		if (state == 0) {
			ArrayList<DeviceRegistryData> list = (ArrayList<DeviceRegistryData>)new RegistryDbManagerWithProvider().
					queryDevicebyDeviceIdRegistryData(deviceId, FileEncryptionUtils.getEncryptionContext(context));
			if (list == null || list.size() == 0) {
				Log.e(TAG, "setNotification() do not have this device in DB, so shall remove Notification");
				cancellAllNotifications();
				return;
			}
		}

		// The names are set only by initDeviceNameForNoti, so nothing is built until that has run.
		if (TextUtils.isEmpty(mSimpleName) || TextUtils.isEmpty(mAliasName)) {
			return;
		}

		makingNotiContent(deviceId, context, state);
		try {
			// If no launch intent exists, putExtra throws on null; the catch leaves content null
			// and the next check returns.
			content = context.getPackageManager().getLaunchIntentForPackage(HMApplication.getTuhmPackageName());
			content.putExtra("connected_wearable_id", deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (content == null) {
            Log.d(TAG, "setNotification() content is null");
			return;
        }
		// The request code falls in 0–99; with FLAG_UPDATE_CURRENT, an existing PendingIntent with
		// the same code gets its extras replaced by this device id.
		int random = (int)(Math.random() * 100);
		Notification.Builder noti = new Notification.Builder(context)
				.setContentIntent(PendingIntent.getActivity(context,random,content, PendingIntent.FLAG_UPDATE_CURRENT))
				.setSmallIcon(mIcon)
				.setTicker(mTicker)
				.setContentTitle(mTitle)
				.setContentText(mSubTitle)
				.setOngoing(false)
				.setAutoCancel(false)
				.setShowWhen(false)
				.setStyle(new Notification.BigTextStyle().bigText(mSubTitle));

        // From API 26 the channel controls importance, so visibility and priority are set only on
        // API 20 to 25; API 19 and below get neither.
        if (Build.VERSION.SDK_INT >= 26) {
            noti.setChannelId("e.DEVICE_DISCONNECTED_CHANNEL_ID");
        } else if (Build.VERSION.SDK_INT > 19) {
			noti.setVisibility(Notification.VISIBILITY_PUBLIC);
			noti.setPriority(Notification.PRIORITY_MIN);
		}

		Notification notification = noti.build();
		// A repost under the same ID then updates the notification without alerting again.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		if (state == 0) {
			// The user's connection-notification setting gates posting, even though the content
			// was already built.
			if (CommonUtils.getGearConnectionNotiSetting()) {
				NotificationManager notificationManager = (NotificationManager) HMApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(NOTI_ID, notification);
			}
    } else {
      Log.d(TAG, "setNotification() we don't show connection noti anymore...");
    }

		// Remove the notification again if the device turns out to be unpaired
		Handler notiHandler = new Handler(Looper.getMainLooper());
		// Runs 2000 ms later on the main thread for every state, so it can also cancel a
		// notification posted by an earlier call if the device is no longer paired.
		notiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!CommonUtils.isPaired(deviceId)) {
					Log.d(TAG, deviceId + "[notiHandler]setNotification() is unpaired. remove noti icon.");
					NotificationManager notificationManager = (NotificationManager) HMApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(NOTI_ID);
				}
			}
		}, 2000);

		try {
			// A failure here is only logged and does not affect the notification already posted.
			IUHostManager.getInstance().showNotiTickerToApp(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the device names for the notification, falling back to the registry DB when they are empty.
	 */
	public void initDeviceNameForNoti(String deviceId) {
		Context context = HMApplication.getAppContext();
		String mTempString = null;
		// Bluetooth names are tried first, and only the empty ones are taken from the first
		// registry record. For example, an empty BT name and a fixed name "X" give mSimpleName =
		// getSimpleBTName("X").
		mSimpleName = CommonUtils.getBTName(deviceId);
		mAliasName = CommonUtils.getConncectedBTAliasName(deviceId);
		List<DeviceRegistryData> uhmDB = new RegistryDbManagerWithProvider().
				queryDevicebyDeviceIdRegistryData(deviceId, context);
		if (uhmDB != null && !uhmDB.isEmpty()) {
			if (TextUtils.isEmpty(mSimpleName)) {
				Log.d(TAG, "initDeviceNameForNoti() mSimpleName is empty, get from uhmDB");
				mTempString = uhmDB.get(0).deviceFixedName;
				mSimpleName = CommonUtils.getSimpleBTName(mTempString);
			}
			if (TextUtils.isEmpty(mAliasName)) {
				Log.d(TAG, "initDeviceNameForNoti() aliasName is empty, get from uhmDB");
				mAliasName = uhmDB.get(0).deviceName;
			}
		}

		// The alias falls back to the simple name, which may itself still be empty if neither
		// source had one.
		if (TextUtils.isEmpty(mAliasName)) {
			mAliasName = mSimpleName;
		}

		mTitle = context.getString(R.string.noti_title_prefix) + mSimpleName;
		Log.d(TAG, "initDeviceNameForNoti() final mTitle : " + mTitle + ", aliasName : " + mAliasName);
	}

	private void makingNotiContent(String deviceId, Context context, int state) {
		// In RTL layouts, U+202B (right-to-left embedding) opens each subtitle and U+202C (pop
		// directional formatting) closes it, so the alias sentence renders right-to-left; the
		// ticker is not wrapped.
		String rtlHeader = "";
		Resources localResources = context.getResources();
		if (localResources != null) {
			Configuration localConfiguration = localResources.getConfiguration();
			if ((localConfiguration != null) && (localConfiguration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)) {
				Log.d(TAG, "makingNotiContent() it is rtl mode...");
				rtlHeader = "\u202B";
			}
		}
		if (state == 0) {
			// The subtitle uses the alias, while the ticker uses the full title.
			mSubTitle = rtlHeader + context.getString(R.string.indicator_noti_to_disconnect, mAliasName) + "\u202c";
			mTicker = context.getString(R.string.indicator_noti_to_disconnect, mTitle);
			mIcon = R.drawable.indicator_wc1_disconnect;
		} else if (state == 2) {
			mSubTitle = rtlHeader + context.getString(R.string.indicator_noti_subtitle, mAliasName) + "\u202c";
			mTicker = context.getString(R.string.indicator_noti_to, mTitle);
			mIcon = R.drawable.quickpanel_ic_gear01;
			// SCS-capable devices show whether they are connected over BT or remotely
			if (StatusUtils.isSupportFeatureWearable(deviceId, "scs")) {
				// Stays -1 if the remote call fails, and the generic connected subtitle is then
				// kept. Per printConnectType, 1 is Bluetooth and 2 is SCS.
				int connectedType = -1;
				try {
					connectedType = IUHostManager.getInstance().getConnectedType(deviceId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				Log.d(TAG, "connectedType : " + printConnectType(connectedType));
				if (connectedType == 1) {
					mSubTitle = rtlHeader + context.getString(R.string.indicator_noti_to_connect_bt, mAliasName) + "\u202c";
				} else if (connectedType == 2) {
					mSubTitle = rtlHeader + context.getString(R.string.indicator_noti_to_connect_remotely, mAliasName) + "\u202c";
				}
			}
		}
		Log.d(TAG, "makingNotiContent() : mTicker " + mTicker + ", mSubTitle : " + mSubTitle);
	}

	/**
	 * Only the notification with this manager's ID is cancelled, despite the method's name.
	 */
	public void cancellAllNotifications() {
		Log.d(TAG, "cancellAllNotifications");
        NotificationManager notificationManager = (NotificationManager)HMApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTI_ID);
	}

	public void updateConnectionInfo(String deviceId) {
		// Uses the simple name from the last initDeviceNameForNoti call, so the method returns
		// early if that has not run.
		updateConnectionInfo(deviceId, mSimpleName);
	}

	public void updateConnectionInfo(String deviceId, String simpleName) {
		if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(simpleName)) {
			Log.d(TAG, "updateConnectionInfo() null case ... deviceId : " + deviceId + " simpleName : " + simpleName);
			return;
		}
		Context context = HMApplication.getAppContext();

		// Connection type 1 is stored as registry state 2, and type 2 as state 4. A -1 from a
		// failed call leaves the registry untouched but is still broadcast and written to
		// settings.
		int connectedType = -1;
		try {
			connectedType = IUHostManager.getInstance().getConnectedType(deviceId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "updateConnectionInfo() connectedType : " + printConnectType(connectedType));
		if (connectedType == 1)
			RegistryDbManagerWithProvider.updateDeviceRegistryConnectionState(context, deviceId, 2);
		else if (connectedType == 2)
			RegistryDbManagerWithProvider.updateDeviceRegistryConnectionState(context, deviceId, 4);

		Intent intenttoSBW = new Intent();
		intenttoSBW.setAction("com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED");
		intenttoSBW.putExtra("device_address", deviceId);
		intenttoSBW.putExtra("device_name", simpleName);
		intenttoSBW.putExtra("device_connect_type", connectedType);
		boolean supportGearAsThing = StatusUtils.isSupportFeatureWearable(deviceId, "support.irs");
		intenttoSBW.putExtra("support_gear_as_thing", supportGearAsThing);
		if (supportGearAsThing) {
			intenttoSBW.putExtra("gear_as_thing_type_subtype", "gear/gear");
		}
		Log.d(TAG, "updateConnectionInfo() support gear_as_thing feature : " + supportGearAsThing);

		try {
			BroadcastHelper.sendBroadcast(context, intenttoSBW);
			Log.d(TAG, "CM::updateConnectionInfo() sendBroadcast::com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!CommonUtils.isMassModel()) {
			// On models that are not mass models, "wmanager_connected" becomes "1". Below API 19
			// the device must also report the "voicecall" feature as "true"; a null deviceInfo
			// writes "0".
			boolean checkExceptionalCase = true;
			if (Build.VERSION.SDK_INT < 19) {
				DeviceInfo deviceInfo = IUHostManager.getInstance().getWearableStatus(deviceId);
				if (deviceInfo != null) {
					checkExceptionalCase =  "true".equalsIgnoreCase(deviceInfo.getDeviceFeature().get("voicecall"));
				} else {
					android.util.Log.d(TAG, "updateConnectionInfo() can't get deviceInfo : " + deviceInfo);
					checkExceptionalCase = false;
				}
			}
			android.util.Log.d(TAG, "updateConnectionInfo() check Exceptional case with autolock : " + checkExceptionalCase);
			if (checkExceptionalCase) {
				CommonUtils.writeSystemSettingString(context, "wmanager_connected", "1");
			} else {
				CommonUtils.writeSystemSettingString(context, "wmanager_connected", "0");
			}
		}

		CommonUtils.writeSystemSettingString(context, "connected_wearable", simpleName);
		// Device id and connection type joined by '#', e.g. device "D1" over Bluetooth gives
		// "D1#1".
		String connectType = deviceId + "#" + connectedType;
		CommonUtils.writeSystemSettingString(context, "wearable_connect_type", connectType);
		CommonUtils.writeSystemSettingString(context, "connected_wearable_id", deviceId);
	}

	/**
	 * Used only to label log output. Values other than 0 and 2 map to UNKNOWN_TYPE.
	 */
	private String printNotiType(int notiType) {
		String type = null;
		switch(notiType) {
			case 0:
				type = "NOTI_DISCONNECTION";
				break;
			case 2:
				type = "NOTI_CONNECTION";
				break;
			default:
				type = "UNKNOWN_TYPE";
				break;
			}
		return type;
	}

	private String printConnectType(int connectedType) {
		String listType = null;
		switch(connectedType){
			case -1:
				listType = "CONNECT_TYPE_NONE";
				break;
			case 1:
				listType = "CONNECT_TYPE_BT";
				break;
			case 2:
				listType = "CONNECT_TYPE_SCS";
				break;
			default:
				listType = "UNKNOWN_TYPE";
				break;
		}
		return listType;
	}
}
