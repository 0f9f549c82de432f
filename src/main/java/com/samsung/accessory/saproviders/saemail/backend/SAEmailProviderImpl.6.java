package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailFTService;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_FullSync;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_GearAndDevice;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDataModel;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent that answers email requests from the connected peer (attachment checks and downloads,
 * inline images, read, flag and delete state) and pushes updates back as broadcasts or JSON
 * messages. Content queries go through the static sContext.
 */
@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {
	private static String TAG = SAEmailProviderImpl.class.getSimpleName();
	public static SAEmailFTService mSAEmailFTService;
	private SAPeerAgent mPeerAgent;
	private static Context sContext;

	/**
	 * Peer id passed to write(); holds "0" until something else sets it.
	 */
	private static String mConnectedPeerId = "0";

	/**
	 * Handles only the package name "email"; any other or empty name is logged and nothing is
	 * sent. A null or empty itemId becomes {-1}. Only itemId[0] is used for the lookup, and it is
	 * overwritten in place.
	 */
	private void sendNotifcationItemUpdate(String pkgName, int itemId[], final int Msgid) {
		SAEmailNotiLogs.LogI(TAG, "sendNotifcationItemUpdate :: " + pkgName);
		String itemUri = "";
		int[] ItemIdtemp = { -1 };
		if (itemId == null || itemId.length == 0) {
			itemId = ItemIdtemp;
		}

		if (pkgName != null && !pkgName.equals("") && pkgName.equals("email")) {
			SAEmailNotiLogs.LogI(TAG, "sendNotifcationItemUpdate pkg :: " + pkgName);
			// Counter and flag resets run off the calling thread, so they may finish after the
			// broadcast below.
			SAEmailUtils.runAsync(new Runnable() {
				@Override
				public void run() {
					resetNewCount(Msgid);
					resetNewMessageFlag();
				}
			});

			String pkgEmailname = "";
			// The package name sent in the broadcast depends on which email app the config
			// reports, not on pkgName.
			if (SAEmailConfig.isNewEmail()) {
				if (SAEmailConfig.isOneApkEmail()) {
					pkgEmailname = "com.samsung.android.email.provider";
				} else {
					pkgEmailname = "com.samsung.android.email.sync";
				}
			} else {
				pkgEmailname = "com.android.email";
			}
			Cursor cursor = null;
			Uri uri = SAEmailConfig.getMessageUri();
			String selection = null;
			selection = "_id=" + itemId[0];
			try {
				cursor = sContext.getContentResolver().query(uri, null, selection, null, null);

				// A missing row (or null cursor) turns the id into 0 so the receiver sees the
				// message as deleted. For example, {57} becomes {0}. A query exception leaves the
				// id unchanged.
				if (cursor == null || cursor.getCount() == 0) {
					itemId[0] = 0;
					SAEmailNotiLogs.LogD(TAG, "Original message is deleted");
				}
			} catch (Exception e) {
				SAEmailNotiLogs.LogE(TAG, "sendNotifcationItemUpdate : " + e.toString());
			} finally {
				SAEmailUtils.closeCursor(cursor);
			}

			Intent updateIntent = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM", null);
			updateIntent.putExtra("NOTIFICATION_PACKAGE_NAME", pkgEmailname);
			updateIntent.putExtra("NOTIFICATION_ITEM_ID", itemId);
			// itemUri is never assigned, so this extra is always the empty string.
			updateIntent.putExtra("NOTIFICATION_ITEM_URI", itemUri);
			updateIntent.putExtra("NOTIFICATION_ID", Msgid);
			BroadcastHelper.sendBroadcast(sContext, updateIntent);
		} else {
			SAEmailNotiLogs.LogE(TAG, "pkgName is null or no value");
		}
	}

	/**
	 * The message is built with the current sequence id, and the counter is increased afterwards,
	 * so the next message gets a new id.
	 */
	private void sendRemoteWipeMessage() {
		requestConnect();
		SAEmailNotiLogs.LogD(TAG, "sendRemoteWipeMessage :: ");
		String remoteWipeMessage = null;
		SAEmailJsonDM_DeviceToGear.EasRemoteWipeMessage remoteWipe = new SAEmailJsonDM_DeviceToGear.EasRemoteWipeMessage(getSeqId());
		try {
			remoteWipeMessage = remoteWipe.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SAEmailNotiLogs.LogV(TAG, ">>> Text sendRemoteWipeMessage : " + remoteWipeMessage);
		SAEmailProviderImpl.increaseSeqId();
		SAEmailJsonDataModel.SendFinishedListener sendFinishListener = new SAEmailJsonDataModel.SendFinishedListener() {
			@Override
			public void onFinished(boolean result) {
				Intent remoteWifi = new Intent("com.samsung.android.email.intent.action.ACTION_ACCESSORY_REMOTE_WIPE_WAS_SENT");
				BroadcastHelper.sendBroadcast(sContext, remoteWifi);
			}
		};
		// If JSON building failed, nothing is written and the listener never fires.
		if (remoteWipeMessage != null)
			write(mConnectedPeerId, remoteWipeMessage, sendFinishListener);
	}

	/**
	 * Public entry that looks up the attachment policy for the message before replying.
	 */
	public void sendAttachmentRes(long attId, long msgId, String filePath, boolean result) {
		sendAttachmentRes(attId,msgId,filePath,result,getAttPolicies(msgId));
	}
	private void sendAttachmentRes(long attId, long msgId, String filePath, boolean result, JSONObject policy) {
		SAEmailNotiLogs.LogD(TAG, "sendAttachmentRes :: ");
		SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadResMessageParam param = new SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadResMessageParam(attId, msgId, filePath, result, policy);
		SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadResMessage attachDownloadMsg = new SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadResMessage(param, getSeqId());
		sendData(attachDownloadMsg);
	}

	/**
	 * Reacts only to non-inline attachments (MESSAGE_SHOW_IMAGE false). If no row matches,
	 * contentUri, attId, mimeType and size keep their defaults ("", -1, "", -1) and are still
	 * queued.
	 */
	private void sendAttachmentDownloadRes(Intent intent) {
		SAEmailNotiLogs.LogD(TAG, "sendAttachmentDownloadRes :: ");
		String contentUri = "";
		long msgId = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
		Boolean isInline = intent.getBooleanExtra("MESSAGE_SHOW_IMAGE", false);
		if (!isInline) {
			String fileName = intent.getStringExtra("ATTACHMENT_NAME");
			long attId = -1;
			long size = -1;
			String mimeType = "";
			Cursor cursor = null;
			Uri uri = SAEmailConfig.getAttachmentUri();
			String[] proj = SAEmailConfig.ATTACHMENT_DOWNLOAD_PROJ;
			// The file name is bound as an argument so quotes in it cannot alter the query
			String selection = "fileName = ? AND messageKey= " + msgId;
			String[] selectionArgs = new String[] { String.valueOf(fileName) };
			try {
				cursor = sContext.getContentResolver().query(uri, proj, selection, selectionArgs, null);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
						attId = cursor.getLong(cursor.getColumnIndex("_id"));
						mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
						size = cursor.getLong(cursor.getColumnIndex("size"));
						SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadRes contentUri :: " + contentUri);
					}
				}
			} catch (Exception e) {
				SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadRes : " + e.toString());
			} finally {
				SAEmailUtils.closeCursor(cursor);
			}

			// Binding must come before using mSAEmailFTService, because that static field is what
			// the transfer is queued on.
			bindHMServiceIfNeeded();
			mSAEmailFTService.addFilestoSend(mPeerAgent, contentUri, fileName, msgId, attId, mimeType, size);
		}
	}

	/**
	 * If parsing fails, attId and msgId stay 0, and the lookup and reply still happen with those
	 * ids.
	 */
	private void sendAttachmentCheckReq(String param) {
		SAEmailNotiLogs.LogD(TAG, "sendAttachmentCheckReq :: " + param);
		SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckReqMessage attachCheckReqMsg = new SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckReqMessage();
		long attId = 0;
		long msgId = 0;
		
		try {
			attachCheckReqMsg.fromJSON(param);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckReqMessageParam params = (SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckReqMessageParam) attachCheckReqMsg.getAttachmentCheckReqMessageParam();
			attId = params.getAttachmentId();
			msgId = params.getOriginalMsgId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String contentUri = "";
		Cursor cursor = null;

		Uri uri = SAEmailConfig.getAttachmentUri();
		String[] proj = SAEmailConfig.ATTACHMENT_CHECK_PROJ;
		String selection = "_id = " + attId;

		try {
			cursor = sContext.getContentResolver().query(uri, proj, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
					SAEmailNotiLogs.LogE(TAG, "sendAttachmentCheckReq contentUri :: " + contentUri);
				}
			}
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendAttachmentCheckReq : " + e.toString());
		} finally {
			SAEmailUtils.closeCursor(cursor);
		}
		// Result is false only when a row exists and its contentUri column is null. No matching
		// row leaves "" and reports true.
		boolean result = contentUri != null ? true : false;

		//send back responce
		SAEmailNotiLogs.LogD(TAG, "sendAttachmentCheckRes :: ");
		SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckResMessageParam checkParam = new SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckResMessageParam(attId, msgId, result);
		SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckResMessage checkMsg = new SAEmailJsonDM_GearAndDevice.EmailAttachmentCheckResMessage(checkParam, getSeqId());
		sendData(checkMsg);
	}

	/**
	 * Replies with a failure straight away when the policy disables attachments. Otherwise it
	 * either asks the email app to fetch the file or queues the stored file for transfer.
	 */
	private void sendAttachmentDownloadReq(String param) {
		SAEmailNotiLogs.LogD(TAG, "sendAttachmentDownloadReq :: " + param);
		SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadReqMessage attachDownloadReqMsg = new SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadReqMessage();
		long attId = 0;
		long msgId = 0;
		try {
			attachDownloadReqMsg.fromJSON(param);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadReqMessageParam params = (SAEmailJsonDM_GearAndDevice.EmailAttachmentDownloadReqMessageParam) attachDownloadReqMsg.getAttachmentDownloadReqMessageParam();
			attId = params.getAttachmentId();
			msgId = params.getOriginalMsgId();
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadReq1 : " + e.toString());
		}

		JSONObject policy = getAttPolicies(msgId);
		// Defaults to true, so a policy without "AttachmentsEnabled" still allows the download.
		boolean removableStorage = true;
		try {
			removableStorage = policy.getBoolean("AttachmentsEnabled");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(!removableStorage){
			// The policy is passed through so the reply carries the reason for the refusal.
			sendAttachmentRes(attId, msgId, "", false,policy);
			return;
		}

		String contentUri = "";
		String fileName = "";
		String mimeType = "";
		long size = -1;
		Cursor cursor = null;

		Uri uri = SAEmailConfig.getAttachmentUri();
		String[] proj = SAEmailConfig.ATTACHMENT_DOWNLOAD_PROJ;
		String selection = "_id = " + attId;

		try {
			cursor = sContext.getContentResolver().query(uri, proj, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
					fileName = cursor.getString(cursor.getColumnIndex("fileName"));
					mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
					size = cursor.getLong(cursor.getColumnIndex("size"));
					SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadRes contentUri :: " + contentUri);
				}
			}
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadReq2 : " + e.toString());
		} finally {
			SAEmailUtils.closeCursor(cursor);
		}

		// A null contentUri means the attachment is known but not yet stored locally. A missing
		// row leaves "" and takes the transfer branch.
		if (contentUri == null) {
			SAEmailNotiLogs.LogE(TAG, "sendAttachmentDownloadReq :: " + attId + "-_-" + msgId);
			Intent msgIntent = new Intent("com.samsung.android.email.intent.action.DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE", null);
			msgIntent.putExtra("EXTRA_ATTACHMENT_ID", attId);
			msgIntent.putExtra("EXTRA_MESSAGE_ITEM_ID", msgId);
			BroadcastHelper.sendBroadcast(sContext, msgIntent);
		} else {
			bindHMServiceIfNeeded();
			mSAEmailFTService.addFilestoSend(mPeerAgent, contentUri, fileName, msgId, attId, mimeType, size);
		}
	}

	/**
	 * Walks the message's inline attachments and stops at the first one with no stored content.
	 * One download broadcast covers the whole message.
	 */
	private void sendInlineImageDownloadReq(String param) {
		SAEmailNotiLogs.LogD(TAG, "sendInlineImageDownloadReq :: " + param);
		SAEmailJsonDM_GearAndDevice.InlineImageDownloadReqMessage inlineImgDownloadReqMsg = new SAEmailJsonDM_GearAndDevice.InlineImageDownloadReqMessage();
		long msgId = 0; 
		try {
			inlineImgDownloadReqMsg.fromJSON(param);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			SAEmailJsonDM_GearAndDevice.InlineImageDownloadReqMessageParam params = (SAEmailJsonDM_GearAndDevice.InlineImageDownloadReqMessageParam) inlineImgDownloadReqMsg.getInlineImageDownloadReqMessageParam();
			msgId = params.getOriginalMsgId();
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq1 : " + e.toString());
		}

		String contentUri = "";
		Cursor cursor = null;
		Uri uri = SAEmailConfig.getAttachmentUri();
		String[] proj = SAEmailConfig.INLINE_DOWNLOAD_REQ_PROJ;
		String selection = "isInline == 1 AND messageKey = " + msgId;
		try {
			cursor = sContext.getContentResolver().query(uri, proj, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
						if (contentUri == null) {
							SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq :: " + msgId);
							Intent msgIntent = new Intent("com.samsung.android.email.intent.action.DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE", null);
							msgIntent.putExtra("EXTRA_MESSAGE_ITEM_ID", msgId);
							BroadcastHelper.sendBroadcast(sContext, msgIntent);
							break;
						} else {
							SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq contentUri :: " + contentUri);
						}
					} while (cursor.moveToNext());

				}
			}
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadReq2 : " + e.toString());
		} finally {
			SAEmailUtils.closeCursor(cursor);
		}
		// The response is sent only when every inline part had content. With no inline rows,
		// contentUri stays "" and the response is sent too.
		if (contentUri != null) {
			sendInlineImageDownloadRes(msgId);
		}
	}

	/**
	 * Collects content ids of all attachments of the message, not only inline ones.
	 */
	private void sendInlineImageDownloadRes(long msgId) {
		SAEmailNotiLogs.LogD(TAG, "sendInlineImageDownloadRes :: ");
		ArrayList<SAEmailJsonDM_FullSync.ImageDataList> data = new ArrayList<SAEmailJsonDM_FullSync.ImageDataList>();
		List<String> ContIds = new ArrayList<String>();
		Cursor cursor = null;
		Uri uri = SAEmailConfig.getAttachmentUri();
		String[] proj = SAEmailConfig.INLINE_DOWNLOAD_RES_PROJ;
		String selection = "messageKey= " + msgId;
		try {
			cursor = sContext.getContentResolver().query(uri, proj, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String contentId = cursor.getString(cursor.getColumnIndex("contentId"));
						ContIds.add(contentId);
						SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadRes contentId :: " + contentId);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			SAEmailNotiLogs.LogE(TAG, "sendInlineImageDownloadRes : " + e.toString());
		} finally {
			SAEmailUtils.closeCursor(cursor);
		}

		SAEmailDataEmail email = new SAEmailDataEmail(sContext);
		if (ContIds.size() > 0){
			data = email.getImageData(ContIds, msgId);
		}
		else {
			SAEmailJsonDM_FullSync.ImageDataList image = new SAEmailJsonDM_FullSync.ImageDataList();
			image.setContentData("");
			image.setContentId("");
			image.setContentName("");
			image.setContentSize(0);
			image.setContentType("");
			data.add(image);
		}

		SAEmailJsonDM_GearAndDevice.InlineImageDownloadResMessageParam param = new SAEmailJsonDM_GearAndDevice.InlineImageDownloadResMessageParam(msgId, data);
		SAEmailJsonDM_GearAndDevice.InlineImageDownloadResMessage res = new SAEmailJsonDM_GearAndDevice.InlineImageDownloadResMessage(param, getSeqId());
		sendData(res);
	}

	/**
	 * Expects {"param": {<stateName>: {"itemId": [...]}}}. Any parse failure, including an
	 * unrecognised state name, is caught and nothing is broadcast.
	 */
	private void sendItemState(String param) {
		SAEmailNotiLogs.LogI(TAG, "sendItemState :: " + param.toString());
		try {
			JSONObject jsObjData = new JSONObject(param);
			JSONObject jsObjParam = jsObjData.getJSONObject("param");
			String name = getStateName(jsObjParam.toString());
			JSONObject jsObjState = jsObjParam.getJSONObject(name);
			JSONArray jsArrItemId = jsObjState.getJSONArray("itemId");
			sendItemStateDetail(name, jsArrItemId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A flag value of -1 means the FAVORITE_STATUS extra is left out.
	 */
	private void sendItemStateDetail(String name, JSONArray jsArrItemId) {
		String action = getStateAction(name);
		long[] itemId = getStateItemIds(jsArrItemId);
		int val = getFlagValue(name);

		Intent intent = new Intent(action, null);
		// Only the legacy email app is addressed by package name.
		if (SAEmailConfig.getEmailAppType() == SAEmailConfig.EMAIL_APP.LEGACY.TYPE()) {
			intent.putExtra("APPLICATION_PACKAGE_NAME", "com.android.email");
		}
		intent.putExtra("MESSAGE_ITEM_ID", itemId);
		if (val != -1) {
			intent.putExtra("FAVORITE_STATUS", val);
		}
		BroadcastHelper.sendBroadcast(sContext, intent);
	}

	// Names that contain another name as a substring are checked first
	private String getStateName(String param) {
		String name = null;
		if (param.contains("unreadItems")) {
			name = "unreadItems";
		} else if (param.contains("readItems")) {
			name = "readItems";
		} else if (param.contains("unflagItems")) {
			name = "unflagItems";
		} else if (param.contains("flagItems")) {
			name = "flagItems";
		} else if (param.contains("completeItems")) {
			name = "completeItems";
		} else if (param.contains("deleteItems")) {
			name = "deleteItems";
		}

		return name;
	}

}
