/*
 * Records a per-user notification policy that arrives by broadcast, and asks for that policy to be
 * sent again when the handler is built. The constructor takes the shared NotificationData
 * singleton and immediately sends a request broadcast for each qualifying profile. Policy changes
 * later reach onReceivedEvent as a Message wrapping an Intent that carries a personaId and a
 * policy string. The policy is stored in NotificationData's knox hash for that user. A "true"
 * policy also queues a REMOVE_USERID_AND_PENDING_SYNC task on the ForwardScheduler singleton.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.SchedulerTaskType;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.knox.PersonaManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.List;

public class KnoxEventHandler implements EventCallback {
	private static final String TAG = "KnoxEventHandler";
	/**
	 * Shared NotificationData singleton: it supplies the Context for the startup broadcast and
	 * holds the per-user policy map.
	 */
	private NotificationData mNotiData = null;
	private final String STR_NOTIFICATIONS_STR = "Notifications";
	private final String STR_SANITIZE_POLICY = "knox-sanitize-data";
	/**
	 * Extra key for the user id whose policy changed; it is read with -1 as the marker for a
	 * missing value.
	 */
	private final String STR_PERSONAL_ID = "personaId";
	/**
	 * Extra key for the policy value as a string; only the exact text "true" counts as enabled.
	 */
	private final String STR_POLICY = "policy";
	private final String STR_POLICY_BUNDLE = "policyChangedBundle";
	private final String STR_POLICY_NAME = "policyName";
	private final String STR_POLICY_VALUE = "policyValue";
	private final String STR_SYNCER_LIST = "syncerList";

	public KnoxEventHandler() {
		mNotiData = NotificationData.getInstance();
		// Runs inside the constructor, so the request goes out as soon as the handler exists; a
		// null Context from mNotiData would throw here.
		sendNotiforKnoxContainer(mNotiData.getContext());
	}

	@Override
	public void onReceivedEvent(Message msg) {
		// msg.obj must be an Intent: any other type throws ClassCastException, and a null obj
		// throws NullPointerException at getAction.
		Intent intent = (Intent) msg.obj;

		if("samsung.knox.intent.action.NOTIFICATION_POLICY_CHANGED".equals(intent.getAction())) {
			processNotiPolicyChanged(intent);
		} else {
			NSLog.d(TAG, "must not enter here. Itent api is not defined");
		}	}

	/**
	 * process Notification Policy Changed
	 */
	private void processNotiPolicyChanged(Intent intent) {
		NSLog.d(TAG, "[Intent] processNotiPolicyChanged");
		String policy = intent.getStringExtra(STR_POLICY);
		// Intents with a missing personaId (-1) are ignored, as are those with no policy string.
		int uid = intent.getIntExtra(STR_PERSONAL_ID, -1);
		if(uid != -1) {
			NSLog.d(TAG, "uid : "+uid+" policy : " +policy);
			if(policy != null) {
				checkpolicyAndPushFwdScheduler(policy, uid);
			}
		}
	}

	/**
	 * check policy and push knox job to FwdScheduler
	 */
	private void checkpolicyAndPushFwdScheduler(String policy, int uid) {
		// The match is exact and case-sensitive, so a policy of "True" or "1" is stored as false.
		if(policy.equals("true")) {
			mNotiData.putKnoxHash(uid, true);
			// Queues the task with the uid boxed as the last argument; the other arguments are
			// left null or -1.
			ForwardScheduler.getInstance().pushScheduler(
					SchedulerTaskType.REMOVE_USERID_AND_PENDING_SYNC, null, null, null, -1, -1, Integer.valueOf(uid));
		} else {
			mNotiData.putKnoxHash(uid, false);
		}
	}

	/**
	 * Requests the Knox setting values again for each Knox user profile.
	 */
	private void sendNotiforKnoxContainer(Context context) {
		NSLog.d(TAG, "[Intent] sendNotiforKnoxContainer");
		// On API 21 and later, one broadcast is sent for each profile that isKnoxUser accepts. The
		// intent carries no user id, so two such profiles send the same intent twice.
		if (Build.VERSION.SDK_INT >= 21) {
			UserManager um = (UserManager) context.getSystemService (Context.USER_SERVICE);
			List<UserHandle> profiles = um.getUserProfiles();
			if(profiles != null){
				for (UserHandle curHandle : profiles) {
					int curUserId = UserHandleFactory.get().getIdentifier(curHandle);
					if (PersonaManagerFactory.get().isKnoxUser(curUserId)) {
						Intent pluginChangeIntent = new 
								Intent("com.samsung.android.plugin.ACTION_PLUGIN_CHANGE_NOTI");
						BroadcastHelper.sendBroadcast(context, pluginChangeIntent);
						NSLog.i(TAG, "request Knox setting values : " + curUserId);
					}
				}
			}
		} 
		else if (Build.VERSION.SDK_INT == 19) {
			// On API 19 exactly one broadcast is sent, with no profile check; API 20 and versions
			// below 19 send nothing.
			Intent pluginChangeIntent = new 
					Intent("com.samsung.android.plugin.ACTION_PLUGIN_CHANGE_NOTI");
			BroadcastHelper.sendBroadcast(context, pluginChangeIntent);
			NSLog.i(TAG, "KK - request Knox setting values");
		}
	}
}
