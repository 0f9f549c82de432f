package com.samsung.accessory.goproviders.sanotificationservice.sap;

import android.os.Bundle;

import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.SchedulerTaskType;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

/**
 * Routes received requests either straight to ForwardManager or as numbered events queued on the
 * ForwardScheduler singleton.
 */
public class ReceiveScheduler {
	private static String TAG = "ReceiveScheduler";
	private ForwardManager mFowardManager = null;
	
	public ReceiveScheduler() {
		mFowardManager = new ForwardManager();
	}
	
	/**
	 * Hands a received notification to the forward manager.
	 * @param sNotification received notification
	 */
	public void receiveNotification( NotificationUnit sNotification) {
		NSLog.d(TAG,"receiveNotification(String wDeviceSrc, SamsungNotification sNotification)");
		mFowardManager.receiveNotification(sNotification);
	}
	
	/**
	 * Queues a notification response event (scheduler event 2).
	 * @param sequenceNumber sequence number of the notification
	 * @param syncType sync type
	 */
	public void receiveNotificationResponse( int sequenceNumber, int syncType) {
		NSLog.d(TAG,"receiveNotificationResponse(" + sequenceNumber + ", " + syncType+")");
		ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.RECV_SYNC, null, null, null, sequenceNumber, syncType, null);	
	}
	
	/**
	 * Queues a sync-all event (scheduler event 5); an empty package name is passed when none is given.
	 * @param packageName package to sync, may be null or empty
	 * @param type sync type
	 * @param category category
	 */
	public void receiveSyncAll(String packageName, int type, int category ) {
		if(packageName != null && packageName.length() > 0) {
			NSLog.d(TAG,"receiveSyncAll(" + packageName +", " + type+ ", "+category + ")");
			// category goes in the int slot that event 2 uses for the sequence number, and type
			// goes where event 2 passes syncType.
			ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.RECV_ALL_SYNC, null, null, null, category, type, packageName);
		} else {
			NSLog.d(TAG,"receiveSyncAll(NULL, " + type+ ", "+category + ")");
			// Null and empty package names both reach the scheduler as "", never as null.
			ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.RECV_ALL_SYNC, null, null, null, category, type, "");
		}
	}
	
	/**
	 * Requests additional information for a notification.
	 * @param sequenceNumber sequence number of the notification
	 */
	public void receiveAdditionalInfoRequest( int sequenceNumber) {
		NSLog.d(TAG,"receiveAdditionalInfoRequest(" + sequenceNumber+")");
		mFowardManager.receiveAdditionalInfoRequest(sequenceNumber);
	}
	
	/**
	 * Shows the notification on the device, by its launch application if one is set.
	 * @param appID application id
	 * @param sequenceNumber sequence number of the notification
	 */
	public void receiveShowOnDevice(int appID, int sequenceNumber, NotificationUnit sNotification) {
		NSLog.d(TAG,"receiveShowOnDevice(" + appID+")");

		// A non-empty launch application takes precedence over appID and sequenceNumber.
		// sNotification must be non-null here.
		if(sNotification.getLaunchApplication() != null && sNotification.getLaunchApplication().length() > 0) {
			mFowardManager.showOnDevice(sNotification);
		}else 
			mFowardManager.showOnDevice(appID, sequenceNumber);
	}
	
	public void receiveActionReq(NotificationUnit sNoti, int categoryID, Bundle request){
		
		if(sNoti != null){
			// Only categories 0 and 18 are queued. A null notification or any other category is
			// dropped without logging.
			if(categoryID == 0 || categoryID == 18)
				ForwardScheduler.getInstance().pushActionRequest(sNoti, categoryID, request);
		}
	}
	
	public void receiveBlockApp(NotificationUnit sNoti, int appId){
		NSLog.d(TAG, "receiveBlockApp appId : "+appId);
		// Unlike receiveActionReq, no null check or category filter applies before queuing.
		ForwardScheduler.getInstance().pushBlockAppRequest(sNoti, appId);
	}
	
}
