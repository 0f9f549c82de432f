/*
 * Translates eSIM JSON messages between a connected device and the host-side eSIM handler.
 * Incoming messages arrive at onDataAvailable, which matches the message id and calls one private
 * handler. Each handler copies selected JSON fields into a Bundle, attaches it to a HMeSIMHandler
 * Message with a fixed code and posts it through sendToEsimHandler, which also stamps the device
 * id. Three incoming ids skip local handling and go raw to the app mediator when one is
 * registered. The public send methods go the other way: they build a JSON request with
 * JSONUtil.toJSON and hand its text to JSONSender.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.eSimManager.EsimUtil;
import com.samsung.android.hostmanager.eSimManager.HMeSIMManager;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.eSimManager.notification.EsimNotification;
import com.samsung.android.hostmanager.eSimManager.notification.EsimNotificationManager;
import com.samsung.android.hostmanager.jsoncontroller.JSONController.WorkType;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.service.HMeSIMHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.Log;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton receiver. Each incoming id it handles must be registered in initMessageMap and have a
 * matching branch in onDataAvailable.
 */
public class ESimJSONReceiver extends JSONReceiver2 {

	private static final String TAG = ESimJSONReceiver.class.getSimpleName();
	/**
	 * Created lazily by getInstance. It is declared as the base type, so getInstance has to cast
	 * it back.
	 */
	private static JSONReceiver2 instance = null;
	
	private ESimJSONReceiver() {
	}

	/**
	 * Returns the single receiver, creating it on first use. Callers get the same object, and so
	 * share its inherited message map.
	 */
	public static ESimJSONReceiver getInstance(){
		if(instance == null)
			instance =  new ESimJSONReceiver();
		return (ESimJSONReceiver) instance;
	}

	@Override
	public void onCreate() {
		// Only the base class setup runs; this receiver adds nothing at creation.
		super.onCreate();
	}

	@Override
	public ConcurrentHashMap<String, WorkType> initMessageMap() {

		// One WorkType value is shared by every entry, so all twelve ids are marked
		// CURRENT_THREAD.
		WorkType type = WorkType.CURRENT_THREAD;
		mMessageMap.put(HMMessage.MGR_ESIM2SGCSERVER_RES.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_ESIM2_PROFILE_DOWNLOAD_RES.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_ESIM_ACTIVATION_RES.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_ESIM2_MODIFY_PROFILE_RES.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_ESIM_ONENUMBER_INFO_SET_RES.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_ESIM_ONENUMBER_INFO_REQ.getMsgId(), type);
		mMessageMap.put( HMMessage.MGR_ESIM2_FINISH_NETWORK_SETUP_RES.getMsgId(), type);
		mMessageMap.put( HMMessage.MGR_ESIM2_PROFILE_INFO_ALLOW_REQ.getMsgId(), type);
		mMessageMap.put( HMMessage.MGR_ESIM2_PROFILE_STATUS_RES.getMsgId(), type);
		mMessageMap.put( HMMessage.MGR_ESIM2_PROFILE_LIST_RES.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_ESIM2_ACTIVATE_PROFILE_RES.getMsgId(), type);
		mMessageMap.put(HMMessage.MGR_WATCH_BATTERY_RES.getMsgId(), type);

		// Returns the inherited map itself, changed in place, not a copy.
		return mMessageMap;
	}

	@Override
	public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject data) {
		if(msgId.equals(HMMessage.MGR_ESIM2SGCSERVER_RES.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			handleSGCServerRes(deviceId, data);
		}else if(msgId.equals(HMMessage.MGR_ESIM2_PROFILE_DOWNLOAD_RES.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			// When the app mediator listener is registered, the payload is forwarded as its JSON
			// string and handleProfileDownloadRes never runs. The modify-profile and
			// profile-info-allow branches below use the same bypass.
			if(HMeSIMManager.getInstance().isAppGearMediatorListenerRegistered()) {
				// App Gear Mediator is registered => By-Pass to App
				EsimLog.d(TAG, "isAppGearMediatorListenerRegistered: true => Bypass Mode (eSIM Gear Message will be By-Passed to App)");
				HMeSIMManager.getInstance().receiveJSONMessageAppGearMediator(data.toString());
			}
			else
				handleProfileDownloadRes(deviceId, data);
		}else if(msgId.equals(HMMessage.MGR_ESIM_ACTIVATION_RES.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			handleESIMProfileActivationRes(deviceId, data);
		}else if(msgId.equals(HMMessage.MGR_ESIM2_MODIFY_PROFILE_RES.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			if(HMeSIMManager.getInstance().isAppGearMediatorListenerRegistered()) {
				// App Gear Mediator is registered => By-Pass to App
				EsimLog.d(TAG, "isAppGearMediatorListenerRegistered: true => Bypass Mode (eSIM Gear Message will be By-Passed to App)");
				HMeSIMManager.getInstance().receiveJSONMessageAppGearMediator(data.toString());
			}
			else
				handleProfileModifyRes(deviceId, data);
		}else if(msgId.equals(HMMessage.MGR_ESIM_ONENUMBER_INFO_SET_RES.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			handleOneNumberServiceRes(deviceId, data);
		}else if(msgId.equals(HMMessage.MGR_ESIM_ONENUMBER_INFO_REQ.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			handleOneNumberInfoReq(deviceId, data);
		}else if(msgId.equals(HMMessage.MGR_ESIM2_FINISH_NETWORK_SETUP_RES.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			handleSetupCompletionRes(deviceId, data);
		}else if(msgId.equals(HMMessage.MGR_ESIM2_PROFILE_INFO_ALLOW_REQ.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			if(HMeSIMManager.getInstance().isAppGearMediatorListenerRegistered()) {
				// App Gear Mediator is registered => By-Pass to App
				EsimLog.d(TAG, "isAppGearMediatorListenerRegistered: true => Bypass Mode (eSIM Gear Message will be By-Passed to App)");
				HMeSIMManager.getInstance().receiveJSONMessageAppGearMediator(data.toString());
			}
			else
				handleProfileInfoReq(deviceId, data);
		}else if(msgId.equals(HMMessage.MGR_ESIM2_PROFILE_STATUS_RES.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			handleProfileStatusRes(deviceId, data);
		}else if(msgId.equals(HMMessage.MGR_ESIM2_PROFILE_LIST_RES.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			handleProfileListRes(deviceId, data);
		}	else if(msgId.equals(HMMessage.MGR_ESIM2_ACTIVATE_PROFILE_RES.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			handleProfileActivateResponse(deviceId, data);
		} else if(msgId.equals(HMMessage.MGR_WATCH_BATTERY_RES.getMsgId())){
			EsimLog.i(TAG, "onDataAvailable: data = " + data);
			handleGearBatteryResponse(deviceId, data);
		}
	}

	/**
	 * Builds the SGC server request from the SIM slot and host MCC/MNC, in that order, and sends
	 * it at once.
	 */
	public void sendJsonSGCServerReqMessage(String deviceID, int simSlot, String hostMCC, String hostMNC){

		EsimLog.d(TAG, "sendJsonSGCServerReqMessage() - simSlot : " + simSlot +
				" / hostMCC : " + hostMCC + " / hostMNC : " + hostMNC);

		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2SGCSERVER_REQ, deviceID, simSlot, hostMCC, hostMNC);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	/**
	 * data must not be null: the log line passes it to Arrays.asList before the message is built,
	 * which throws NullPointerException. The array is turned into a JSON array by
	 * JSONUtil.getJSONArray.
	 */
	public void sendJsonProfileDownloadReqMessage(String deviceID, String confirmation, String[] data) {
		EsimLog.d(TAG, "sendJsonProfileDownloadReqMessage() - type : " + confirmation + " / dataList : " + Arrays.asList(data).toString());

		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2_PROFILE_DOWNLOAD_REQ, deviceID, confirmation, JSONUtil.getJSONArray(data));
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	private void handleSGCServerRes(String deviceID, JSONObject data) {
		EsimLog.d(TAG, "handleSGCServerRes() - data : " + data);

		// The "data" field is cast to String and handed straight to setOperatorInfo for this
		// device.
		String result_data = (String)JSONUtil.fromJSON(HMMessage.MGR_ESIM2SGCSERVER_RES, data, "data");
		HMeSIMManager.getInstance().setOperatorInfo(deviceID, result_data);
	}

	/**
	 * Packs a download result for handler code 6111. "result" is always put. "profileId" and
	 * "reason" are optional and each sits in its own try, so a bad value in one still lets the
	 * other and the dispatch go ahead. Whatever the result, the whole payload is then stored with
	 * setLastDownloadError.
	 */
	private void handleProfileDownloadRes(String deviceID, JSONObject data) {

		EsimLog.d(TAG, "handleProfileDownloadRes() - data : " + data);

		HMMessage m = HMMessage.MGR_ESIM2_PROFILE_DOWNLOAD_RES;
		Bundle b = new Bundle();

		String result = (String) JSONUtil.fromJSON(m, data, "result");
		b.putString("result", result);
		try {
			String profileId = (String) JSONUtil.fromJSON(m, data, "profileId");
			if (profileId != null) {
				b.putString("profileId", profileId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// reason is sent as a string, not an int. For example, a reason of 3 becomes "3" under
			// the "reason" key.
			Integer reason = (Integer) JSONUtil.fromJSON(m, data, "reason");
			if (reason != null) {
				b.putString("reason", reason.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = HMeSIMHandler.getInstance().obtainMessage(6111);
		msg.setData(b);
		// Dispatch happens before the payload is stored as the last download error.
		sendToEsimHandler(msg, deviceID);

		HMeSIMManager.getInstance().setLastDownloadError(deviceID, data.toString());
	}

	/**
	 * Packs an activation result for handler code 7007. Unlike the download handler, reason is put
	 * as an int, and no try surrounds the casts. A non-Integer reason throws ClassCastException
	 * out through onDataAvailable.
	 */
	private void handleESIMProfileActivationRes(String deviceID, JSONObject data){

		EsimLog.d(TAG, "handleESIMProfileActivationRes() - data : " + data);
		HMMessage m = HMMessage.MGR_ESIM_ACTIVATION_RES;
		Bundle b = new Bundle();

		String result = (String) JSONUtil.fromJSON(m, data, "result");
		b.putString("result", result);

		Integer reason = (Integer) JSONUtil.fromJSON(m, data, "reason");
		if(reason != null) {
			b.putInt("reason", reason);
		}

		Message msg = HMeSIMHandler.getInstance().obtainMessage(7007);
		msg.setData(b);

		sendToEsimHandler(msg, deviceID);
	}

	/**
	 * Picks its fields by the "type" value, compared ignoring case. delete, disable and enable
	 * each add profileId. enable with a "success" result also adds profile details. reset sends
	 * only result and type. Any other type returns without dispatching. A NullPointerException or
	 * ClassCastException while reading also ends the method with nothing sent to code 6113.
	 */
	private void handleProfileModifyRes(String deviceID, JSONObject data) {

		EsimLog.d(TAG, "handleProfileModifyRes() - data : " + data);
		HMMessage m = HMMessage.MGR_ESIM2_MODIFY_PROFILE_RES;
		Bundle b = new Bundle();

		try {
			String result = (String) JSONUtil.fromJSON(m, data, "result");
			String type = (String) JSONUtil.fromJSON(m, data, "type");
			b.putString("result", result);
			b.putString("type", type);

			if ("delete".equalsIgnoreCase(type)) {
				String profileId = (String) JSONUtil.fromJSON(m, data, "profileId");
				b.putString("profileId", profileId);
			} else if ("disable".equalsIgnoreCase(type)) {
				String profileId = (String) JSONUtil.fromJSON(m, data, "profileId");
				b.putString("profileId", profileId);
			} else if ("enable".equalsIgnoreCase(type)) {
				String profileId = (String) JSONUtil.fromJSON(m, data, "profileId");
				b.putString("profileId", profileId);

				// Example: type "Enable" and result "SUCCESS" give eight keys: result, type,
				// profileId, profileName, plmn, providerName, enabled and ppr. sendToEsimHandler
				// then adds deviceId, for nine.
				if ("success".equalsIgnoreCase(result)) {
					String profileName = (String) JSONUtil.fromJSON(m, data, "profileName");
					String plmn = (String) JSONUtil.fromJSON(m, data, "plmn");
					String providerName = (String) JSONUtil.fromJSON(m, data, "providerName");
					String enabled = (String) JSONUtil.fromJSON(m, data, "enabled");
					// ppr is unboxed into an int. If it is missing, the null Integer throws
					// NullPointerException, which the catch below turns into "no dispatch".
					int ppr = (Integer) JSONUtil.fromJSON(m, data, "ppr");
					b.putString("profileName", profileName);
					b.putString("plmn", plmn);
					b.putString("providerName", providerName);
					b.putString("enabled", enabled);
					b.putInt("ppr", ppr);
				}
			} else if ("reset".equalsIgnoreCase(type)) {

			} else {
				EsimLog.d(TAG, "handleProfileModifyRes() - type mismatching : " + type);
				return;
			}
		} catch (NullPointerException e) {
			EsimLog.d(TAG, "handleProfileModifyRes() - Exception");
			return;
		} catch (ClassCastException e) {
			EsimLog.d(TAG, "handleProfileModifyRes() - Exception");
			return;
		}
		Message msg = HMeSIMHandler.getInstance().obtainMessage(6113);
		msg.setData(b);
		sendToEsimHandler(msg, deviceID);
	}

	/**
	 * Forwards the one-number set result to code 6115. result and reason are put only when
	 * present. watch_onenumber is read only when result equals "success" ignoring case; a null
	 * result compares false, so it is skipped. A wrong field type stops the method before anything
	 * is sent.
	 */
	private void handleOneNumberServiceRes(String deviceID, JSONObject data) {

		EsimLog.d(TAG, "handleOneNumberServiceRes() - data : " + data);
		HMMessage m = HMMessage.MGR_ESIM_ONENUMBER_INFO_SET_RES;
		Bundle b = new Bundle();
		String result;
		Integer reason;

		try {
			result = (String) JSONUtil.fromJSON(m, data, "result");
			if(result != null) {
				b.putString("result", result);
			}
			reason = (Integer) JSONUtil.fromJSON(m, data, "reason");
			if(reason != null) {
				b.putInt("reason", reason);
			}
			if ("success".equalsIgnoreCase(result)) {
				Boolean watch_onenumber = (Boolean) JSONUtil.fromJSON(m, data, "watch_onenumber");
				if(watch_onenumber != null) {
					b.putBoolean("watch_onenumber", watch_onenumber);
				}
			}
		} catch (ClassCastException | NullPointerException e) {
			Log.d(TAG, "handleOneNumberInfoReq() - Exception Occured");
            e.printStackTrace();
            return;
		}


		Message msg = HMeSIMHandler.getInstance().obtainMessage(6115);
		msg.setData(b);

		sendToEsimHandler(msg, deviceID);
	}

	/**
	 * Forwards the device's one-number info request to code 6127 with its profileId. putString
	 * accepts null, so a missing profileId still dispatches, with a null value.
	 */
	private void handleOneNumberInfoReq(String deviceID, JSONObject data) {

		EsimLog.d(TAG, "handleOneNumberInfoReq() - data : " + data);

		HMMessage m = HMMessage.MGR_ESIM_ONENUMBER_INFO_REQ;
		Bundle b = new Bundle();
		String profileId;

		try {
			profileId = (String) JSONUtil.fromJSON(m, data, "profileId");
			b.putString("profileId", profileId);
		} catch (ClassCastException | NullPointerException e) {
			Log.d(TAG, "handleOneNumberInfoReq() - Exception Occured");
            e.printStackTrace();
            return;
		}

		Message msg = HMeSIMHandler.getInstance().obtainMessage(6127);
		msg.setData(b);

		sendToEsimHandler(msg, deviceID);
	}

	/**
	 * Posts code 6117 with only the device id in its bundle. After that post, it shows the
	 * registration notification only when the device is on a China operator and the eSIM profile
	 * count is exactly 0.
	 */
	private void handleSetupCompletionRes(String deviceID, JSONObject data) {

		EsimLog.d(TAG, "handleSetupCompletionRes() - data : " + data);
		Message msg = HMeSIMHandler.getInstance().obtainMessage(6117);
		sendToEsimHandler(msg, deviceID);

		if (EsimUtil.isChinaOperator(deviceID) && EsimUtil.getESIMProfileCount() == 0) {
			EsimNotification.getInstance(EsimNotification.Type.REGISTER_ESIM_CHINA_APP).create(deviceID).show();
		}
	}

	/**
	 * Sends the carrier and the extra request type to code 6118. extraRequestType is unboxed for
	 * Integer.toString, so a missing value throws NullPointerException. A present one travels as
	 * its decimal string; for example, 2 becomes "2".
	 */
	private void handleProfileInfoReq(String deviceID, JSONObject data) {

		EsimLog.d(TAG, "handleProfileInfoReq() - data : " + data);
		HMMessage m = HMMessage.MGR_ESIM2_PROFILE_INFO_ALLOW_REQ;
		Bundle b = new Bundle();

		String carrier = (String) JSONUtil.fromJSON(m, data, "carrier");
		b.putString("carrier", carrier);

		Integer extraRequestType = (Integer) JSONUtil.fromJSON(m, data, "extraRequestType");
		b.putString("extraRequestType", Integer.toString(extraRequestType));

		Message msg = HMeSIMHandler.getInstance().obtainMessage(6118);
		msg.setData(b);

		sendToEsimHandler(msg, deviceID);
	}

	private void handleProfileStatusRes(String deviceID, JSONObject data) {

		EsimLog.d(TAG, "handleProfileStatusRes() - data : " + data);

		HMMessage m = HMMessage.MGR_ESIM2_PROFILE_STATUS_RES;
		Bundle b = new Bundle();

		String result = (String) JSONUtil.fromJSON(m, data, "result");
		// The JSON key "networkServiceState" is read into networkState and stored back under the
		// same key name.
		String networkName = (String) JSONUtil.fromJSON(m, data, "networkName");
		String networkType = (String) JSONUtil.fromJSON(m, data, "networkType");
		String networkState = (String) JSONUtil.fromJSON(m, data, "networkServiceState");

		b.putString("result", result);
		b.putString("networkName", networkName);
		b.putString("networkType", networkType);
		b.putString("networkServiceState", networkState);

		Message msg = HMeSIMHandler.getInstance().obtainMessage(6121);
		msg.setData(b);
		sendToEsimHandler(msg, deviceID);
	}

	/**
	 * Public, unlike the other handlers, though onDataAvailable also reaches it for profile list
	 * responses. It sends code 6125 with the count and the list. The list goes as JSON text
	 * because the Bundle stores it as a string.
	 */
	public void handleProfileListRes(String deviceID, JSONObject data) {
		EsimLog.d(TAG, "handleProfileListRes() - data : " + data);
		HMMessage m = HMMessage.MGR_ESIM2_PROFILE_LIST_RES;
		Bundle b = new Bundle();

		Integer count = (Integer) JSONUtil.fromJSON(m, data, "count");
		JSONArray list = (JSONArray) JSONUtil.fromJSON(m, data, "list");
		// If either field is missing, both are reset together, so the handler always gets a
		// consistent pair. For example, a count of 2 with no list is sent as count 0 and list
		// "[]".
		if(count == null || list == null) {
			Log.d(TAG, "handleProfileListRes() - no parameter - count : " + count + " / list : " + list);
			count = 0;
			list = new JSONArray();
		}

		b.putInt("count", count);
		b.putString("list", list.toString());

		Message msg = HMeSIMHandler.getInstance().obtainMessage(6125);
		msg.setData(b);
		sendToEsimHandler(msg, deviceID);
	}

	/**
	 * result is read outside the try and is always put, even when null. reason is optional and
	 * goes as a string, as in the download handler, before dispatch to code 6143.
	 */
	private void handleProfileActivateResponse(String deviceID, JSONObject data) {
		EsimLog.d(TAG, "handleProfileActivateResponse() - data : " + data);

		HMMessage m = HMMessage.MGR_ESIM2_ACTIVATE_PROFILE_RES;
		Bundle b = new Bundle();

		String result = (String) JSONUtil.fromJSON(m, data, "result");
		try {
			Integer reason = (Integer) JSONUtil.fromJSON(m, data, "reason");
			if (reason != null) {
				b.putString("reason", reason.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		b.putString("result", result);

		Message msg = HMeSIMHandler.getInstance().obtainMessage(6143);
		msg.setData(b);

		sendToEsimHandler(msg, deviceID);
	}

	private void handleGearBatteryResponse(String deviceID, JSONObject data) {
		EsimLog.d(TAG, "handleGearBatteryResponse() - data : " + data);

		Integer gearBatteryLevel = (Integer) JSONUtil.fromJSON(HMMessage
			.MGR_WATCH_BATTERY_RES, data, "battery_level");
		// A missing battery level is replaced by -1, so code 6131 always receives an int. For
		// example, {} yields gear_battery_level -1.
		if(gearBatteryLevel == null) {
			gearBatteryLevel = -1;
		}

		Log.d(TAG, "handleGearBatteryResponse() : gearBatteryLevel = " + gearBatteryLevel);

		Bundle b = new Bundle();
		b.putInt("gear_battery_level", gearBatteryLevel);

		Message msg = HMeSIMHandler.getInstance().obtainMessage(6131);
		msg.setData(b);
		sendToEsimHandler(msg, deviceID);
	}

	/**
	 * Answers the device's profile-info-allow request with the user's result, a confirmation code
	 * and the isOOBE flag.
	 */
	public void sendJsonProfileAgreeDownloadReqMessage(String deviceID, String result, String confirmationCode,
													   boolean isOOBE) {
		EsimLog.d(TAG, "sendJsonProfileAgreeDownloadReqMessage() - result : " + result
				+ " / confirmationCode : " + confirmationCode + " / isOOBE : " + isOOBE);

		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2_PROFILE_INFO_ALLOW_RES, deviceID, result, confirmationCode, isOOBE);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	/**
	 * Sends the finish-network-setup request. Its response comes back through
	 * handleSetupCompletionRes.
	 */
	public void sendFinishNetworkSetupReqMessage(String deviceID, String result) {
		EsimLog.d(TAG, "sendFinishNetworkSetupReqMessage() - result : " + result);

		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2_FINISH_NETWORK_SETUP_REQ, deviceID, result);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	/**
	 * Asks the device to change a profile. The matching response is read by
	 * handleProfileModifyRes, keyed on the same type values.
	 */
	public void sendModifyProfileReqMessage(String deviceID, String profileID, String type, boolean isOOBE) {
		EsimLog.d(TAG, "sendModifyProfileReqMessage() - profileId : " + profileID + " / type : " + type + " / isOOBE : " + isOOBE);

		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2_MODIFY_PROFILE_REQ, deviceID, profileID, type, isOOBE);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	/**
	 * The iccid argument is logged under the label "profileId" and is sent as the message's only
	 * field.
	 */
	public void sendProfileStatusReqMessage(String deviceId, String iccid) {
		EsimLog.d(TAG, "sendProfileStatusReqMessage() - profileId : " + iccid);

		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2_PROFILE_STATUS_REQ, deviceId, iccid);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	/**
	 * Nothing is released here; the singleton and its map stay alive.
	 */
	@Override
	public void onDestroy() {
	}

	@Override
	public void onWearableConnected(String deviceID) {
		EsimLog.d(TAG, "onWearableConnected()");

		Context context = HMApplication.getAppContext();
		if (EsimUtil.isPreferenceLocked(context)) {
			EsimLog.d(TAG, "onWearableConnected() - preference is locked. add task");
			EsimUtil.addTaskAfterUnlocked(context, "task_reconnect_process", deviceID);
		} else {
			EsimLog.d(TAG, "onWearableConnected() - send PROFILE_LIST_REQ");

			JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2_PROFILE_LIST_REQ, deviceID);
			JSONSender.getInstance().sendNotSecureMessage(json.toString());

			EsimUtil.removeTaskAfterUnlocked(context, "task_reconnect_process");
		}
	}

	@Override
	public void onWearableDisconnected(String deviceID, int connectType) {
		EsimLog.d(TAG, "onWearableDisconnected() - connectType : " + connectType);

		if (connectType == 1) {
			// Get Application context
			Context context = HMApplication.getAppContext();
			EsimNotificationManager.hide(context, deviceID);
			EsimUtil.removeTaskAfterUnlocked(context, "task_reconnect_process");
		}
	}

	/**
	 * Adds the device id only when the bundle has no "deviceId" key yet, so a handler that set its
	 * own keeps it. The bundle is set back on the Message before it is sent, so a newly created
	 * bundle is not lost.
	 */
	private void sendToEsimHandler(Message msg, String deviceID) {
		Bundle b = msg.getData();
		if(b == null) {
			b = new Bundle();
		}
		if(!b.containsKey("deviceId")) {
			b.putString("deviceId", deviceID);
		}
		msg.setData(b);
		HMeSIMHandler.getInstance().sendMessage(msg);
		Log.d(TAG, "handler message = " + msg);
	}

	/**
	 * Sets the one-number state for a profile. The reply arrives as the set response and is
	 * handled by handleOneNumberServiceRes.
	 */
	public void sendOneNumberStatusReqMessage(String deviceID, boolean oneNumberState, String profileId) {

		EsimLog.d(TAG, "sendOneNumberStatusReqMessage() - profileId : " + profileId + " / state : " + oneNumberState);

		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM_ONENUMBER_INFO_SET_REQ, deviceID, oneNumberState, profileId);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	/**
	 * Replies to the device's one-number info request with just the current state.
	 */
	public void sendOneNumberStatusResMessage(String deviceID, boolean oneNumberState) {

		EsimLog.d(TAG, "sendOneNumberStatusResMessage() - state : " + oneNumberState);

		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM_ONENUMBER_INFO_RES, deviceID, oneNumberState);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	/**
	 * enabled is passed as a string, not a boolean. The reply is handled by
	 * handleProfileActivateResponse.
	 */
	public void sendProfileActivateReqMessage(String deviceID, String profileId, String enabled) {

		EsimLog.d(TAG, "sendProfileActivateReqMessage() - profileId : " + profileId + " / state : " + enabled);

		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2_ACTIVATE_PROFILE_REQ, deviceID, profileId, enabled);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	/**
	 * Outbound half of the mediator bypass: the app's raw JSON text is sent unchanged, with no
	 * message id added here.
	 */
	public void sendJSONMessageAppGearMediator(String msgJSON) {

		EsimLog.d(TAG, "sendJSONMessageAppGearMediator() - msgJSON : " + msgJSON);
		JSONSender.getInstance().sendNotSecureMessage(msgJSON);
	}

	/**
	 * Requests the battery level. The reply is handled by handleGearBatteryResponse, which uses -1
	 * when the level is missing.
	 */
	public void sendWatchBatteryRequestMessage(String deviceID) {
		EsimLog.d(TAG, "sendWatchBatteryRequestMessage()");
		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_WATCH_BATTERY_REQ, deviceID);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	public void sendESIMBackgroundRequestMessage(String deviceID) {
		EsimLog.d(TAG, "sendESIMBackgroundRequestMessage()");
		// Sends a background request that carries only the device id.
		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2_BACKGROUND_REQ, deviceID);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	public void sendESIMNicknameReqMessage(String deviceID, String profileId, String nickname) {
		EsimLog.d(TAG, "sendESIMNicknameReqMessage()");
		// Sets a display nickname for one profile. No incoming id for a reply is registered in
		// initMessageMap.
		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2_NICKNAME_SET_REQ, deviceID, profileId, nickname);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}

	public void sendEsCheckServiceStatusReqMessage(String deviceID, JSONArray group_feature, String status, int mValue, JSONArray serviceList, int state) {
		EsimLog.d(TAG, "sendEsCheckServiceStatusReqMessage() - gmFeature : " + group_feature + ", result : " + status + ", resultCode : " + mValue + ", checkServiceData : " + serviceList  + ", phoneScenario : " + state);
		// A literal 1 is placed right after deviceID, ahead of group_feature. The other arguments
		// follow in the order given in the signature.
		JSONObject json = JSONUtil.toJSON(HMMessage.MGR_ESIM2_ES_CHECK_SERVICE_STATUS_REQ, deviceID, 1, group_feature, status, mValue, serviceList, state);
		JSONSender.getInstance().sendNotSecureMessage(json.toString());
	}
}
