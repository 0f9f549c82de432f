/*
 * Handles the gear-as-thing setting reported by the watch. Two message ids are registered to run
 * on the current thread, and every delivered message causes one settings-result broadcast and one
 * per-device boolean write. For the request id, the value, result and errorcode fields are copied
 * into the intent when present, and value and result decide the stored boolean. For the response
 * id, the intent carries only its action and false is stored.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Single shared receiver reached through getInstance, created lazily on the first call.
 */
public class GearSTPluginJSONReceiver extends JSONReceiver2 {
    private final static String TAG = GearSTPluginJSONReceiver.class.getSimpleName();
    private static JSONReceiver2 instance = null;

    private GearSTPluginJSONReceiver() {
    }

    public static GearSTPluginJSONReceiver getInstance() {
        if (instance == null) {
            instance = new GearSTPluginJSONReceiver();
        }
        return (GearSTPluginJSONReceiver) instance;
    }

    @Override
    public void onWearableConnected(String deviceId) {
    }

    @Override
    public void onWearableDisconnected(String deviceId, int connectType) {
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        mMessageMap.put(JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_GEAR_AS_THING_REQ.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_GEAR_AS_THING_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        return mMessageMap;
    }

    /**
     * outbValue starts false and ends up as the value written to gear_as_thing_pref under deviceId
     * + "_gear_as_thing_setting". The broadcast and the write happen after every message, matched
     * or not.
     */
    @Override
    public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject js) {
        Log.i(TAG, "SCS::RL::onDataAvailable() starts " + msgId);
        Intent GearAsThingintent = new Intent();
        String result = null;
        String settingValue = null;
        int errorCode = -1;
        boolean inbValue = false;
        boolean outbValue = false;

        GearAsThingintent.setAction("com.samsung.android.hostmanager.action.ACTION_GEAR_AS_THING_SETTING_RES");
        // This id comparison ignores case. The value field sets outbValue to true only for the
        // exact string enable, and a result field present afterward overrides that choice.
        if (JSONUtil.HMMessage.MGR_GENERAL_MESSAGE_GEAR_AS_THING_REQ.getMsgId().equalsIgnoreCase(msgId)) {
            if (js.has("value")) {
                settingValue = (String) JSONUtil.fromJSON(js, "value");
                GearAsThingintent.putExtra("value", settingValue);
                outbValue = TextUtils.equals(settingValue, "enable");
            }
            if (js.has("result")) {
                result = (String) JSONUtil.fromJSON(js, "result");
                // Reads the currently stored setting, which the branch below either toggles or
                // keeps.
                inbValue = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), deviceId, "gear_as_thing_pref", deviceId + "_gear_as_thing_setting");
                GearAsThingintent.putExtra("result", result);
                // A successful result toggles the stored setting
                if (TextUtils.equals(result, "success")) {
                    if (!inbValue) {
                        outbValue = true;
                    } else {
                        outbValue = false;
                    }
                } else {
                    // Any result other than success keeps the stored value; for example, result
                    // "fail" with a stored true writes true again.
                    outbValue = inbValue;
                }
            }

            if (js.has("errorcode")) {
                errorCode = (int) JSONUtil.fromJSON(js, "errorcode");
                GearAsThingintent.putExtra("errorcode", errorCode);
            }
            Log.d(TAG, "handleGeneralMessageRequest() request from GM, settingValue : " + settingValue + "result : " + result + " errorCode : " + errorCode + " toValue : " + outbValue);

        }
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), GearAsThingintent);
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "gear_as_thing_pref", deviceId + "_gear_as_thing_setting", outbValue);

        Log.i(TAG, "SCS::RL::onDataAvailable() ends " + msgId);
    }

}
