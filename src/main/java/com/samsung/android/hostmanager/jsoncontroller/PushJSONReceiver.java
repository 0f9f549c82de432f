package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.pushService.PushService;
import com.samsung.android.hostmanager.pushService.PushServiceCallbacks;
import com.samsung.android.hostmanager.pushService.PushServicePrefUtil;
import com.samsung.android.hostmanager.service.JSONSender;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The watch side of push: the phone registers at the push service for the watch and hands the
 * registration id over (MGR_PUSH_GM_REG_ID_REQ); the watch answers MGR_PUSH_GM_REG_ID_RES
 * ("result" "success" marks the id as delivered) and tells which apps may push
 * (MGR_PUSH_APPS_LIST_RES); the phone sends the apps the user turned off
 * (MGR_PUSH_APPS_LIST_DISABLED_REQ).
 */
public class PushJSONReceiver extends JSONReceiver2 implements PushServiceCallbacks {
    private static final String TAG = PushJSONReceiver.class.getSimpleName();

    private static PushJSONReceiver instance = null;
    private volatile String mDeviceId = null;

    private PushJSONReceiver() {
        super();
    }

    public static synchronized PushJSONReceiver getInstance() {
        if (instance == null) {
            instance = new PushJSONReceiver();
        }
        return instance;
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        mMessageMap.put(JSONUtil.HMMessage.MGR_PUSH_GM_REG_ID_RES.getMsgId(), JSONController.WorkType.SUB_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_PUSH_APPS_LIST_RES.getMsgId(), JSONController.WorkType.SUB_THREAD);
        return mMessageMap;
    }

    @Override
    public void onWearableConnected(String address) {
    }

    @Override
    public void onWearableDisconnected(String address, int channelId) {
        if (address != null && address.equals(mDeviceId)) {
            mDeviceId = null;
        }
    }

    @Override
    public void onDataAvailable(String address, String msgId, String msgFrom, JSONObject data) {
        Context context = HMApplication.getAppContext();
        if (JSONUtil.HMMessage.MGR_PUSH_GM_REG_ID_RES.getMsgId().equals(msgId)) {
            String result = data.optString("result");
            Log.d(TAG, "MGR_PUSH_GM_REG_ID_RES result = " + result);
            PushServicePrefUtil.setPrefGenericValue(context, PushServicePrefUtil.KEY_IS_SEND_REG_ID,
                    String.valueOf("success".equalsIgnoreCase(result)));
        } else if (JSONUtil.HMMessage.MGR_PUSH_APPS_LIST_RES.getMsgId().equals(msgId)) {
            Log.d(TAG, "MGR_PUSH_APPS_LIST_RES " + data.optString("pushAppsList"));
        }
    }

    /**
     * The watch that gets the registration id; this receiver hears the push service's results. The
     * callers ask the push service to register right after.
     */
    public void setDeviceIdToPushCallback(String deviceId) {
        Log.d(TAG, "setDeviceIdToPushCallback()");
        mDeviceId = deviceId;
        PushService.getServiceObject().registerCallbacks(HMApplication.getAppContext(), this);
    }

    /** data is the list of push apps the user turned off, as the apps screen builds it. */
    public void sendPushAppsDisabledRequestJSON(String deviceId, String data) {
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_PUSH_APPS_LIST_DISABLED_REQ, deviceId, data);
        JSONSender.getInstance().sendSecureMessage(json.toString());
    }

    @Override
    public void onRegisterationComplete(String regId) {
        String deviceId = mDeviceId;
        Log.d(TAG, "onRegisterationComplete() registered = " + (regId != null && !regId.isEmpty()));
        if (deviceId == null || regId == null || regId.isEmpty()) {
            return;
        }
        PushServicePrefUtil.setPrefGenericValue(HMApplication.getAppContext(), PushServicePrefUtil.KEY_REG_ID, regId);
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_PUSH_GM_REG_ID_REQ, deviceId, regId);
        JSONSender.getInstance().sendSecureMessage(json.toString());
    }

    @Override
    public void onUnregisterationComplete(boolean success) {
        Log.d(TAG, "onUnregisterationComplete() " + success);
        if (success) {
            PushServicePrefUtil.setPrefGenericValue(HMApplication.getAppContext(), PushServicePrefUtil.KEY_REG_ID, "");
        }
    }

    @Override
    public void onMessage(String message) {
        Log.d(TAG, "onMessage() length = " + (message != null ? message.length() : 0));
    }
}
