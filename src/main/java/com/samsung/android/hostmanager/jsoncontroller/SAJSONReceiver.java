/*
 * Handles account-related messages from the wearable. It registers eight message ids, all as
 * CURRENT_THREAD, so each runs synchronously inside JSONController.onDataAvailable.
 * onDataAvailable passes each id to the matching SamsungAccountController call, except the login
 * response, whose result is broadcast instead. A disconnect resets a stored preference flag, and
 * destroy also destroys SamsungAccountController.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SAJSONReceiver extends JSONReceiver2 {
	public static final String TAG = SAJSONReceiver.class.getSimpleName();
	/**
	 * Typed as the base class, so getInstance casts it back.
	 */
	private static JSONReceiver2 instance = null;

	public static SAJSONReceiver getInstance() {
		if (instance == null) {
			instance = new SAJSONReceiver();
		}

		return (SAJSONReceiver) instance;
	}

	@Override
	public void onWearableConnected(String address) {
	}

	@Override
	public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
		// The filled map itself is returned; JSONController registers this receiver for each of
		// its keys.
		mMessageMap.put(JSONUtil.HMMessage.MGR_3G_CONNECTION_SETTING_RES
				.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
		mMessageMap.put(
				JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES
						.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
		mMessageMap.put(JSONUtil.HMMessage.MGR_ACCOUNT_INFO_REQ.getMsgId(),
				JSONController.WorkType.CURRENT_THREAD);
		mMessageMap.put(
				JSONUtil.HMMessage.MGR_REACTIVATION_LOCK_SET_RES.getMsgId(),
				JSONController.WorkType.CURRENT_THREAD);
		mMessageMap.put(
				JSONUtil.HMMessage.MGR_REACTIVATION_LOCK_UNLOCK_RES
						.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
		mMessageMap.put(
				JSONUtil.HMMessage.MGR_SAMSUNG_ACCOUNT_LOGIN_RES.getMsgId(),
				JSONController.WorkType.CURRENT_THREAD);
		mMessageMap.put(
				JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGIN
						.getMsgId(), JSONController.WorkType.CURRENT_THREAD);
		mMessageMap.put(JSONUtil.HMMessage.MGR_SAMSUNG_ACCOUNT_LINK_REQ.getMsgId(),
				JSONController.WorkType.CURRENT_THREAD);
		return mMessageMap;
	}

	@Override
	public void onDataAvailable(final String address, String msgId, String from,
			final JSONObject data) {
		Log.d(TAG, "onDataAvailable() starts... msgId : " + msgId);
		// msgId is never null here, because JSONController delivers only non-empty ids.
		if (msgId.equals(JSONUtil.HMMessage.MGR_3G_CONNECTION_SETTING_RES.getMsgId())) {
			SamsungAccountController.getInstance().handle3GConnectionSettingResponse(data, address);
		} else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())) {
			// When the wearable is ready for restore, login information is sent before the user
			// data.
			SamsungAccountController.getInstance().sendSAloginInfo(address);
			SamsungAccountController.getInstance().sendUserData(address);
		} else if (msgId.equals(JSONUtil.HMMessage.MGR_ACCOUNT_INFO_REQ.getMsgId())) {
			SamsungAccountController.getInstance().handleAccountInfoRequest(address);
		} else if (msgId.equals(JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_SAMSUNG_ACCOUNT_LOGIN.getMsgId())) {
			// from is set only when JSONController unwrapped a general message, which is how this
			// id arrives.
			SamsungAccountController.getInstance().handleSamsungAccountLogin(from, address);
		} else if (msgId.equals(JSONUtil.HMMessage.MGR_REACTIVATION_LOCK_SET_RES.getMsgId())) {
			SamsungAccountController.getInstance().handleReactivationSetResponse(data);
		} else if (msgId.equals(JSONUtil.HMMessage.MGR_REACTIVATION_LOCK_UNLOCK_RES.getMsgId())) {
			SamsungAccountController.getInstance().handleReactivationUnlockResponse(data);
		} else if (msgId.equals(JSONUtil.HMMessage.MGR_SAMSUNG_ACCOUNT_LOGIN_RES.getMsgId())) {
			// Both values are read and logged, but only result goes into the broadcast.
			String result = (String) JSONUtil.fromJSON(data, "result");
			String reason = (String) JSONUtil.fromJSON(data, "reason");
			Log.d(TAG, "CM::SCS::RL::onDataAvailable() MGR_SAMSUNG_ACCOUNT_LOGIN_RES,"
					+ "Gear SA Client login result : " + result + " reason : " + reason);
			Intent i = new Intent(
					"com.samsung.android.hostmanager.action.ACTION_GEAR_SA_LOGIN_RES");
			i.putExtra("result", result);
			BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), i);
		} else if (msgId.equals(JSONUtil.HMMessage.MGR_SAMSUNG_ACCOUNT_LINK_REQ.getMsgId())) {
			SamsungAccountController.getInstance().requestAuthCode(
					SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_ACCOUNT_LINKING, address,
					null);
		}
		Log.d(TAG, "onDataAvailable() ends... msgId : " + msgId);
	}

	@Override
	public void onWearableDisconnected(String address, int channelId) {
		Log.d(TAG, "onWearableDisconnected() clear the preferences");
		// Reset the "SA login showing" flag.
		Context encryptionContext = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
		SharedPreferences preference = encryptionContext.getSharedPreferences(
                "scs_pref_WMS",
                Context.MODE_PRIVATE);
		// The flag is written false on every disconnect, so a later connection starts with it
		// cleared.
		preference.edit().putBoolean("is_showing_sa_login", false)
				.apply();
	}

	@Override
	public void onDestroy() {
		// The base call clears and nulls the message map, so getWorkType returns MAIN_THREAD until
		// onCreate rebuilds the map.
		super.onDestroy();
		SamsungAccountController.getInstance().destroy();
	}
}
