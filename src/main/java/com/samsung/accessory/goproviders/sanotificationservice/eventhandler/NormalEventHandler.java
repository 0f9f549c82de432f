/*
 * Handles system and host-manager broadcasts that affect notification forwarding. onReceivedEvent
 * reads the Intent from msg.obj and dispatches by action. Package changes delete stored app data,
 * screen off can flush pending notifications, do-not-disturb turning off can flush them too, and
 * screen on may dismiss the keyguard. The other actions bind the host manager, request a dump
 * through the Handler, or log stored records. State is shared through the NotificationData and
 * HMinterface singletons; pending notifications are flushed by queuing SEND_PENDING_SYNC on
 * ForwardScheduler.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.data.DBProvider;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.SchedulerTaskType;
import com.samsung.accessory.goproviders.sanotificationservice.define.EventHandlerType;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;

public class NormalEventHandler implements EventCallback {
	private static final String TAG = "NormalEventHandler";
	private NotificationData mNotiData = null;
	/**
	 * Receives EVENT_REQUEST_DUMP on shutdown or log backup; when it is null, that request is
	 * skipped.
	 */
	private Handler mHandler = null;
	/**
	 * Used only to read the do-not-disturb state.
	 */
	private Context mContext = null;

	public NormalEventHandler(Context context, Handler handler) {
		mNotiData = NotificationData.getInstance();
		mHandler = handler;
		mContext = context;
	}

	@Override
	public void onReceivedEvent(Message msg) {
		// msg.obj must be a non-null Intent. Its action is compared with each supported action in
		// turn, and any other action is logged as an error.
		Intent intent = (Intent) msg.obj;
		String action = intent.getAction();
		if(Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			processPackageChanged(intent);
		} else if(Intent.ACTION_SCREEN_ON.equals(action)) {
			processScreenOn(intent);
		} else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
			processScreenOff(intent);
		} else if("com.samsung.android.hostmanager.service.START".equals(action)) {
			processHostManagerStarted();
		} else if(Intent.ACTION_SHUTDOWN.equals(action) || "com.samsung.android.plugin.BACKUP_LOG".equals(action)) {
			processBackup();
		} else if("android.app.action.INTERRUPTION_FILTER_CHANGED".equals(action)) {
			handleDNDModeChange();
		} else if("android.intent.hostmanager.action.NOTIFICATION_SILENT_PHONE_ALERT_OPTION".equals(action)) {
			processSilentPhoneAlertOption();
		} else if("com.samsung.android.hostmanager.notification.ACTION_DUMP_NOTI".equals(action)) {
			processDump();
		} else {
			NSLog.e(TAG, "must not enter here. Intent api is not defined: " + action);
		}
	}

	private void processBackup() {
		NSLog.d(TAG, "[Intent] processBackup");
		if (mHandler != null) {
			// Only posts a message; the dump itself runs wherever the Handler processes
			// EVENT_REQUEST_DUMP.
			mHandler.sendEmptyMessage(EventHandlerType.EVENT_REQUEST_DUMP);
		}
	}

	private void processHostManagerStarted() {
		NSLog.d(TAG, "[Intent] processHostManagerStarted");
		// This check avoids calling bindHostManager again while the service is already connected.
		if (!HMinterface.getInstance().isServiceConnected()) {
			NSLog.d(TAG, "processHostManagerStarted - need bind");
			HMinterface.getInstance().bindHostManager();
		}
	}

	private void processScreenOn(Intent intent) {
		NSLog.d(TAG, "[Intent] processScreenOn");
		if ( mNotiData == null ) {
			NSLog.d(TAG, "processScreenOn - mNotiData is null");
			return;
		}
		// The flag is cleared right after use, so only the first screen-on after isWakeUpFromNS
		// was set dismisses the keyguard.
		if ( mNotiData.isWakeUpFromNS() ) {
			CommonUtil.dismissKeyguard();
			mNotiData.setWakeUpFromNS(false);
			NSLog.d(TAG, "isWakeUpFromNS - dismissKeyguard");
		}
	}

	private void processScreenOff(Intent intent) {
		NSLog.d(TAG, "[Intent] processScreenOff");
		if ( mNotiData == null ) {
			NSLog.d(TAG, "processScreenOff - mNotiData is null");
			return;
		}
		// Reset on every screen off, before the forwarding check runs.
		mNotiData.setSyncWithoutCheck(false);
		if(HMinterface.getInstance().isServiceConnected()){
			// Pending notifications are flushed at screen off only when the host manager is
			// connected and getShowWhileUsingPhone is false.
			if(!HMinterface.getInstance().getShowWhileUsingPhone())
				forwardPendingNotifications();
		}
	}

	private void forwardPendingNotifications() {
		NSLog.FUNC_START(TAG, "forwardPendingNotifications");		
		// Defaults to true: if the host manager is not connected, or the wearing-only setting is
		// off, forwarding goes ahead regardless of isGearOnHand.
		boolean isAvailableForward = true;
		if(HMinterface.getInstance().isServiceConnected() == true){
			if(HMinterface.getInstance().getShowWhileWearingGear())
				isAvailableForward = mNotiData.isGearOnHand();
		}
		// Queues a SEND_PENDING_SYNC task with no notification data and -1 for the numeric
		// arguments.
		if(isAvailableForward)
			ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_PENDING_SYNC, null, null, null, -1, -1, null);
	}

	private void processPackageChanged(Intent intent) {
		NSLog.d(TAG, "[Intent] processPackageChanged");
		// The data URI has the form package:<name>; for example, "package:com.example.app" becomes
		// "com.example.app" once the prefix is cut.
		String packageName = intent.getData().toString();
		if (packageName != null && packageName.length() > 0) {
			String startPrefix = "package:";
			if (packageName.startsWith(startPrefix)) {
				packageName = packageName.substring(startPrefix.length());
			}
			DBProvider dbProvider = mNotiData.getDBProvider();
			if ( dbProvider != null ) {
				// Runs for both added and removed packages, so reinstalling an app also clears its
				// stored data.
				dbProvider.deleteAppDatabyPackageName(packageName);
			}
		} else {
			NSLog.d(TAG, "Package Changed but package name is null or length == 0");
		}
	}

	private void handleDNDModeChange() {
		boolean isDNDEnabled = NotiUtil.isDNDEnabled(mContext);

		NSLog.d(TAG, "handleDNDModeChange: isDNDEnabled: " + isDNDEnabled);

		if ( mNotiData == null ) {
			NSLog.d(TAG, "handleDNDModeChange - mNotiData is null");
			return;
		}

		// Only the switch to off flushes pending notifications; turning do-not-disturb on does
		// nothing here.
		if(isDNDEnabled == false)
			forwardPendingNotifications();
	}

	private void processSilentPhoneAlertOption() {
		NSLog.d(TAG, "[Intent] processSilentPhoneAlertOption");
		NotiUtil.requestDisableNotiEffect("FROM_UI_SETTINGS");
	}

	private void processDump() {
		NSLog.d(TAG, "[Intent] processDump");
		if ( mNotiData == null ) {
			NSLog.d(TAG, "processDump - mNotiData is null");
			return;
		}
		// Any exception, such as a null DBProvider, is caught and logged, so a dump request never
		// propagates an error.
		try {
			NSLog.d(TAG, "processDump - run dump");
			NSLog.d(TAG, "===== Total Mute Count : " + mNotiData.getTotalCount() + " =====");
			mNotiData.getDBProvider().printRecords(null);
		} catch (Exception e) {
			NSLog.d(TAG,"processDump - " + e.toString());
		}
	}
}
