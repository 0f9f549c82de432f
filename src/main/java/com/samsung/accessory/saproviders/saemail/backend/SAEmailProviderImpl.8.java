package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailResourceHelper;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_FullSync;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_GearAndDevice;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_GearToDevice;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailEASPolicyCheckObserver;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {
	private static Context sContext = null;

	private static String TAG = "SAEmailProviderImpl";

	/**
	 * Keyed by a long id and static, so pending retries are shared by every instance of the agent
	 * until clearPendingQueue empties them.
	 */
	private static HashMap<Long, SAEmailRetryDataStructure> mRetryItems = new HashMap<Long, SAEmailRetryDataStructure>();

	private SAEmailEASPolicyCheckObserver mEASPolicyObserver;

	private static boolean sIsAlerted = false;
	private static boolean sIsSendStateNeeded = false;
	/**
	 * Peer id that responses are written to; it starts as "0" until a connection replaces it.
	 */
	private static String mConnectedPeerId = "0";

	private static GearSupportList sGearSupportList = new GearSupportList();

	private SAEmailLightStorageForS2.AlreadySentMsgDB mS2AlreadySentMsgDB = new SAEmailLightStorageForS2.AlreadySentMsgDB();

	private SAEmailLightStorageForS2.AlreadySentStateDB mS2AlreadySentStateDB = new SAEmailLightStorageForS2.AlreadySentStateDB();

	/**
	 * Empties both the in-memory retry map and the persisted pending-queue table, so neither can
	 * replay old items after a new init.
	 */
	private void clearPendingQueue() {
		mRetryItems.clear();
		deleteFromPendingQueueTable(-1);
	}

	/**
	 * Answers a launch request from the watch by opening the email app's create-account screen.
	 * The response code is 1 whenever a package name was given, even if startActivity threw, and 0
	 * only for an empty name.
	 */
	private void handleLaunchReq(String data) {
		SAEmailNotiLogs.LogI(TAG, " NEWNOTIFICATION_LAUNCH_REQ");

		SAEmailJsonDM_GearAndDevice.EmailLaunchReqMessage notiLaunchMessage = 
			new SAEmailJsonDM_GearAndDevice.EmailLaunchReqMessage();
		try {
			notiLaunchMessage.fromJSON(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SAEmailJsonDM_GearAndDevice.EmailLaunchReqMessageParam param = 
			(SAEmailJsonDM_GearAndDevice.EmailLaunchReqMessageParam) notiLaunchMessage.getMsgLaunchParam();

		SAEmailJsonDM_GearAndDevice.EmailLaunchRspMessage uLaunchResponse;
		SAEmailNotiLogs.LogD(TAG, "start activity ::" + param.getPkgName());

		// The package name is only tested for emptiness; the intent is resolved by action and
		// category alone.
		if (!param.getPkgName().equals("")) {
			Intent intent = new Intent();

			// The after-O action is checked first, so it wins over the new and old email app
			// actions.
			if(SAEmailConfig.isAfterOOSEmail(sContext) ) {
				intent.setAction("com.samsung.android.email.ui.CREATE_ACCOUNT_AFTER_O_OS_FROM_GEAR");
			} else {
				if (SAEmailConfig.isNewEmail()) {
					intent.setAction("com.samsung.android.email.ui.CREATE_ACCOUNT");
				} else {
					intent.setAction("com.android.email.CREATE_ACCOUNT");
				}
			}

			intent.addCategory("android.intent.category.DEFAULT");

			// The keyguard is dismissed before the activity starts so the screen can be shown over
			// the lock.
			dismissKeyguard();
			try {
				addDefaultFlag(intent);
				sContext.startActivity(intent);
			} catch (Exception e) {
				SAEmailNotiLogs.LogE(TAG, "startActivity : ActivityNotFoundException");
			}

			uLaunchResponse = new SAEmailJsonDM_GearAndDevice.EmailLaunchRspMessage(1);
		}
		else {
			SAEmailNotiLogs.LogD(TAG, "activity name is null");
			uLaunchResponse = new SAEmailJsonDM_GearAndDevice.EmailLaunchRspMessage(0);
		}
		String uJsonStringToSend = null;
		try {
			uJsonStringToSend = uLaunchResponse.toJSON().toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Send Notification Setting Response message: "
					+ uJsonStringToSend);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		write(mConnectedPeerId, uJsonStringToSend);
	}

	private void handlePolicyStatusInd(String data) {
		SAEmailNotiLogs.LogI(TAG, "EMAIL_POLICY_STATUS_IND");

		// The ack goes out before the body is parsed, so the watch is acknowledged even when
		// parsing fails.
		sendAckMessage(data);

		JSONObject obj = null;
		try {
			JSONObject body = new JSONObject(data);
			obj = body.getJSONObject("param");
		} catch (JSONException e) {	
			e.printStackTrace();
		}

		readGearPolicyList(obj, true);
	}

	private void handleNotiUpdateReq(String data) {
		SAEmailNotiLogs.LogI(TAG, "NOTIFICATION_UPDATE_REQ");

		SAEmailJsonDM_GearToDevice.EmailUpdateIndMessage notiUpdateMessage = 
			new SAEmailJsonDM_GearToDevice.EmailUpdateIndMessage();
		try {
			notiUpdateMessage.fromJSON(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SAEmailJsonDM_GearToDevice.NotificationUpdateParam param = 
			(SAEmailJsonDM_GearToDevice.NotificationUpdateParam) notiUpdateMessage.getMsgNotiUpdateParam();

		sendNotifcationItemUpdate(param.getPkgName(), param.getItemID(), param.getNotificationID());
	}

	private void handleMailStateInd(String data) {
		SAEmailNotiLogs.LogI(TAG, "EMAIL_MAIL_STATE_IND");

		sendAckMessage(data);
		sendItemState(data);
	}

	private void handleAttCheckReq(String data) {
		SAEmailNotiLogs.LogI(TAG, "EMAIL_ATTACHMENT_CHECK_REQ");

		sendAckMessage(data);
		sendAttachmentCheckReq(data);
	}

	private void handleAttDownReq(String data) {
		SAEmailNotiLogs.LogI(TAG, "EMAIL_ATTACHMENT_DOWNLOAD_REQ");

		sendAckMessage(data);
		sendAttachmentDownloadReq(data);
	}

	private void handleInlineImageDownReq(String data) {
		SAEmailNotiLogs.LogI(TAG, "EMAIL_INLINE_IMAGE_DONWLOAD_REQ");

		sendAckMessage(data);
		sendInlineImageDownloadReq(data);
	}

	private void handleEmailReplyReq(String data) {
		sendAckMessage(data);
		Intent intent = new Intent();

		if (SAEmailConfig.isNewEmail()) {
			intent.setAction("com.samsung.android.email.intent.action.REPLY_BACKGROUND");
		} else {
			intent.setAction("com.android.email.intent.action.REPLY_BACKGROUND");
		}

		// The raw request JSON is forwarded unparsed; the email app reads it from the "data"
		// extra.
		intent.putExtra("data", data);

		SAEmailPreferences pref = SAEmailPreferences.getPreferences(sContext);
		if (pref != null) {
			intent.putExtra("signature", pref.getSignturePref());
		} else {
			intent.putExtra("signature", "");
		}
		
		BroadcastHelper.sendBroadcast(sContext, intent);
	}

	/**
	 * Order matters: the pending queue is cleared and the support list reset before the init
	 * message is parsed. Sync-off accounts are then unchecked in the XML before the final list is
	 * built, so they drop out of it.
	 */
	private void handleEmailInitReq(String data) {
		sendAckMessage(data);

		clearPendingQueue();

		initSupportedList();
		ArrayList<Integer> syncOffAccIdList = new ArrayList<Integer>();
		boolean isForceSync = parseInitMessage(data, syncOffAccIdList);
		SAEmailNotiLogs.LogD(TAG, "handleEmailInitReq, isForceSync is " + isForceSync);

		SAEmailAccountInfoXml accInfoXml = SAEmailAccountInfoXml.getAccountInfoXml(sContext);
		if (accInfoXml == null) {
			SAEmailNotiLogs.LogE(TAG, "handleEmailInitReq, accInfoXml is null");
		} else {

			if (sGearSupportList.isSyncOffSupport) {
				for (int accountId : syncOffAccIdList) {
					accInfoXml.setCheck(accountId, false);
				}
			}

			List<SAEmailJsonDM_DeviceToGear.AccountInfo> finalAccInfoList = getFinalAccountInfoList(accInfoXml);

			// The init response and account list are sent even when the list is empty; the steps
			// below run only with at least one account.
			sendInitResponse(finalAccInfoList);

			sendInitAccount(finalAccInfoList);

			if (finalAccInfoList.size() > 0) {
				initVIPListItem();

				if (isSupportFullSync()) {
					// In full-sync mode a forced sync ignores the wear-off check.
					if (isForceSync || !cannotSyncDueToGearWearOff()) {
						requestLatestTimeStamp(-1, false, true);
					}
				}
				else {
					sendAlertedClearedDbItems();

					if (isTransportTypeBT()) { // BT
						updateStatesAsEmailDB();
						sendEmailMailStateInd(true);
					}
					sendRequestInitialSyncAccount();
				}
			}
		}
	}

	/**
	 * A null argument makes this reload the account XML. An empty list comes back if none is
	 * available. Without sync-off support every account is returned, whatever its check flag, as
	 * the same list buildAccInfoList produced.
	 */
	private List<SAEmailJsonDM_DeviceToGear.AccountInfo> getFinalAccountInfoList(SAEmailAccountInfoXml accInfoXml) {
		List<SAEmailJsonDM_DeviceToGear.AccountInfo> finalAccInfoList = new ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo>();

		if (accInfoXml == null) {
			accInfoXml = SAEmailAccountInfoXml.getAccountInfoXml(sContext);
			if (accInfoXml == null) {
				SAEmailNotiLogs.LogE(TAG, "getFinalAccountInfoList, accInfoXml is null");
				return finalAccInfoList;
			}
		}

		List<SAEmailJsonDM_DeviceToGear.AccountInfo> allAccInfoList = buildAccInfoList(accInfoXml);

		if (sGearSupportList.isSyncOffSupport) {
			for (SAEmailJsonDM_DeviceToGear.AccountInfo accountInfo : allAccInfoList) {
				boolean checkFlag = accInfoXml.getCheck(accountInfo.getAccountId());

				if (checkFlag) {
					finalAccInfoList.add(accountInfo);
				}
			}
		}
		else {
			finalAccInfoList = allAccInfoList;
		}

		return finalAccInfoList;
	}

	private void handleEmailSendReq(String data) {
		sendAckMessage(data);

		Intent intent = new Intent();

		if (SAEmailConfig.isNewEmail()) {
			intent.setAction("com.samsung.android.email.intent.action.SEND_BACKGROUND");
		} else {
			intent.setAction("com.android.email.intent.action.SEND_BACKGROUND");
		}
		intent.putExtra("data", data);
		SAEmailPreferences pref = SAEmailPreferences.getPreferences(sContext);
		if (pref != null) {
			intent.putExtra("signature", pref.getSignturePref());
		} else {
			intent.putExtra("signature", "");
		}
		BroadcastHelper.sendBroadcast(sContext, intent);
	}

	private void handleGetRecipientsReq(String data) {
		sendAckMessage(data);
		sendGetRecipientsResponse(data);
	}

	private void handleOriginMsgReq(String data) {
		sendAckMessage(data);
		sendOriginalMsgCheckResponse(data);
	}

	private void handleIrmReq(String data) {
		sendAckMessage(data);
		sendQueryIRMRespense(data);
	}

	private void handleMultiReq(String data) {
		sendAckMessage(data);
		sendEASmailInfoResponse(data);
	}

	private void sendAccountDataIfChanged(boolean isForce) {
		SAEmailNotiLogs.LogD(TAG, "sendAccountDataIfChanged");
		SAEmailAccountInfoXml.AccountInfoBundle accInfoBundle = SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext);

		// isForce sends the account data even when reconciliation found no change.
		if (isForce || accInfoBundle.isChanged()) { // If there is a change in account data
			SAEmailNotiLogs.LogD(TAG, "changed account data exists, send it to gear");
			List<SAEmailJsonDM_DeviceToGear.AccountInfo> finalAccInfoList = getFinalAccountInfoList(accInfoBundle.getAccInfoXml());
			sendAccountData(finalAccInfoList);

			if (!isSupportFullSync()) { // Without full sync, DB items of deleted accounts are removed right away
				ArrayList<Integer> deletedAccIds = accInfoBundle.getDeletedAccountIds();
				for (int accountId : deletedAccIds) {
					removeDeletedAccountDbItems(accountId);
				}
			}
		}
	}

	/**
	 * Name and color are read fresh from the email data on every call, overriding what the XML
	 * builder held.
	 */
	private List<SAEmailJsonDM_DeviceToGear.AccountInfo> buildAccInfoList(SAEmailAccountInfoXml accInfoXml) {
		List<SAEmailJsonDM_DeviceToGear.AccountInfo> itemList = new ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo>();

		SAEmailDataEmail emailData = new SAEmailDataEmail(sContext);

		ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> accInfoList = accInfoXml.getAccountInfoList();
		int size = accInfoList.size();

		if (size > 0) {
			for (int i=0; i<size; i++) {
				SAEmailJsonDM_DeviceToGear.AccountInfo accInfo = accInfoList.get(i);
				int accountId = accInfo.getAccountId();

				SAEmailJsonDM_DeviceToGear.AccountInfo.Builder builder = accInfo.getBuilder();

				builder = builder.accName(emailData.getAccountNamebyId(accountId))
						.accColor(SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(accountId));

				boolean[] ret = emailData.isEasAccount(accountId);

				// isEasAccount returns a pair: index 0 is the EAS-protocol flag, index 1 the
				// IT-policy flag.
				boolean isProtocolEas = ret[0];
				boolean isItPolicyAccount = ret[1];
				// Policy data is attached only to IT-policy accounts.
				if (isItPolicyAccount) {
					builder = builder.policyDataSet(emailData.getAccountEASpolicy(accountId));
				}

				// isEas is only ever set to true here; non-EAS accounts keep the builder's own
				// value.
				if (isProtocolEas) {
					builder.isEas(true);
				}
				itemList.add(builder.build());
			}
		}
		return itemList;
	}

	/**
	 * Builds the list of operations the email app declares in its "support" metadata, split on
	 * ";". Returns null when no metadata is found, except on Android O and later, where
	 * "notibadge" is always added.
	 */
	private JSONArray collectSupports() {
		String supportedOperatoins = null;
		JSONArray supportedOperatoinlistArray = null;

		if (SAEmailConfig.isNewEmail()) {
			try {
				ApplicationInfo applicationInfo = 
					sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.sync", PackageManager.GET_META_DATA);

				Bundle bundle = applicationInfo.metaData;
				if (bundle != null) {
					supportedOperatoins = (supportedOperatoins != null ? supportedOperatoins : "") + bundle.getString("support");
				}
			} catch (PackageManager.NameNotFoundException e) {
				// The provider package is consulted only when the sync package is not installed.
				try {
					ApplicationInfo applicationInfo = 
						sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.provider", PackageManager.GET_META_DATA);

					Bundle bundle = applicationInfo.metaData;
					if (bundle != null) {
						supportedOperatoins = (supportedOperatoins != null ? supportedOperatoins : "") + bundle.getString("support");
					}
				} catch (PackageManager.NameNotFoundException e2) {
					SAEmailNotiLogs.LogD(TAG, e2.getMessage());
				}
			}

			// The composer package's value is appended after the sync or provider value.
			try {
				ApplicationInfo applicationInfo = 
					sContext.getPackageManager().getApplicationInfo("com.samsung.android.email.composer", PackageManager.GET_META_DATA);

				Bundle bundle = applicationInfo.metaData;
				if (bundle != null) {
					supportedOperatoins = (supportedOperatoins != null ? supportedOperatoins : "") + bundle.getString("support");
				}
			} catch (PackageManager.NameNotFoundException e) {
				SAEmailNotiLogs.LogD(TAG, e.getMessage());
			}
		} else {
			try {
				ApplicationInfo applicationInfo = 
					sContext.getPackageManager().getApplicationInfo("com.android.email", PackageManager.GET_META_DATA);

				Bundle bundle = applicationInfo.metaData;
				if (bundle != null) {
					supportedOperatoins = bundle.getString("support");
				}
			} catch (PackageManager.NameNotFoundException e) {
				SAEmailNotiLogs.LogD(TAG, e.getMessage());
			}
		}
		if (supportedOperatoins != null) {
			String[] s_supportedOperatoins = supportedOperatoins.split(";");
			supportedOperatoinlistArray = new JSONArray();
			for (int i = 0; i < s_supportedOperatoins.length; i++) {
				supportedOperatoinlistArray.put(s_supportedOperatoins[i]);
			}
		}

		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			if (supportedOperatoinlistArray == null) {
				supportedOperatoinlistArray = new JSONArray();
			}
			supportedOperatoinlistArray.put("notibadge");
		}

		return supportedOperatoinlistArray;
	}

	private List<SAEmailJsonDM_DeviceToGear.AccountInfo> getAccountInfoList() {
		List<SAEmailJsonDM_DeviceToGear.AccountInfo> itemList = new ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo>();

		SAEmailAccountInfoXml accInfoXml = SAEmailAccountInfoXml.getAccountInfoXml(sContext);
		if (accInfoXml != null) {
			itemList = buildAccInfoList(accInfoXml);
		}

		return itemList;
	}

	private void sendPolicy() {
		mEASPolicyObserver.sendPolicy();
	}

	private void sendMessagesForSyncOn(int accountId) {
		// Passing null makes getFinalAccountInfoList reload the account XML.
		List<SAEmailJsonDM_DeviceToGear.AccountInfo> finalAccInfoList = getFinalAccountInfoList(null);
		sendInitAccount(finalAccInfoList);

		if (finalAccInfoList.size() > 0) {
			// The policy is sent before the timestamp request for the account, and neither is sent
			// when no account remains.
			sendPolicy();
			requestLatestTimeStamp(accountId, false, false);
		}
	}

	public static boolean isSyncOffSupport() {
		return sGearSupportList.isSyncOffSupport;
	}

	/**
	 * Sequence id access is synchronized so that reads, increments and resets stay consistent
	 * across threads.
	 */
	private static synchronized int getSeqId() {
		return mSeqId;
	}

	private static int mSeqId;

	private static synchronized void increaseSeqId() {
		++mSeqId;
	}

	private static synchronized void initSeqId() {
		// Numbering restarts at 1, not 0.
		mSeqId = 1;
	}

	private static synchronized boolean isAlerted() {
		return sIsAlerted;
	}

	private static synchronized void updateIsAlerted(boolean isAlerted) {
		sIsAlerted = isAlerted;
	}

	private static synchronized boolean isSendStateNeeded() {
		return sIsSendStateNeeded;
	}

	private static synchronized void updateSendStateNeeded(boolean isSendStateNeeded) {
		sIsSendStateNeeded = isSendStateNeeded;
	}

	private void sendRequestInitialSyncAccount() {
		SAEmailNotiLogs.LogI(TAG, "sendRequestInitialSyncAccount");

		SAEmailPreferences pref = SAEmailPreferences.getPreferences(sContext);

		// The initial-sync broadcast goes out once only. The flag is cleared right after sending,
		// so later inits take the else branch.
		if (pref.getIsFirstSync()) {
			Intent intent = new Intent("com.samsung.android.email.intent.action.ACCESSORY_INITIAL_SYNC", null);
			String pkgname = null;
			// The target package differs between the one-APK and split email app layouts.
			if (SAEmailConfig.isOneApkEmail()) {
				pkgname = "com.samsung.android.email.provider";
			} else {
				pkgname = "com.samsung.android.email.sync";
			}

			intent.putExtra("NOTIFICATION_PACKAGE_NAME", pkgname);

			BroadcastHelper.sendBroadcast(sContext, intent);
			pref.setIsFirstSync(false);
		} else {
			SAEmailNotiLogs.LogI(TAG, "This is not First time sync with WC1. Don't send 25 latest email.");
		}
	}

	/**
	 * Returns the ids in msgIds that are not yet recorded for the account, in input order. For
	 * example, with stored [3, 5] and msgIds [1, 3, 5, 7] the result is [1, 7]. With nothing
	 * stored, every id is returned, and duplicates in msgIds are kept.
	 */
	private ArrayList<Integer> checkItemAlreadySent(int accountId, int[] msgIds) {
		ArrayList<Integer> itemList = mS2AlreadySentMsgDB.getOneAccountItems(accountId);
		ArrayList<Integer> notSentMsgIdList = new ArrayList<Integer>();
		if (itemList != null) {
			for (int i = 0; i < msgIds.length; i++) {
				int msgId = msgIds[i];
				if (!itemList.contains(msgId)) {
					notSentMsgIdList.add(msgId);
				}
			}
		} else {
			for (int i = 0; i < msgIds.length; i++) {
				notSentMsgIdList.add(msgIds[i]);
			}
		}
		return notSentMsgIdList;
	}

	private void saveAlreadySentItems(int accountId, ArrayList<Integer> notSentMsgIist) {
		mS2AlreadySentMsgDB.insert(accountId, notSentMsgIist);
	}

	private void deleteAlreadySentItem(int accuntId) {
		mS2AlreadySentMsgDB.deleteOneAccountItems(accuntId);
	}

	private void saveAlreadySentStates(ArrayList<SAEmailJsonDM_FullSync.EmailItem> itemIist) {
		for (SAEmailJsonDM_FullSync.EmailItem item : itemIist) {
			int accountId = item.m_account_id;
			int messageId = item.m_item_db_id;
			boolean flagRead = item.m_is_read;
			int flagStatus = item.m_favorite;
			int irm = item.m_irm;
			// Items being sent exist at this point, so they are always stored as not deleted.
			boolean isNotDeleted = true;
			boolean isEas = item.m_is_eas;
			mS2AlreadySentStateDB.insertOrUpdate(accountId, messageId, flagRead, flagStatus, irm, isNotDeleted, isEas);
		}
	}
}
