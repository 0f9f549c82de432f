/*
 * Receives JSON messages from a connected watch about find-my-watch alerts, remote lock, reset,
 * location sharing, app ordering and eSIM activation, and turns each one into local state plus a
 * message posted to the setup handler. initMessageMap registers the message ids this receiver
 * accepts, and onDataAvailable checks an incoming id against them in turn and calls one private
 * handler. Most handlers read fields with fromJSON, pack them into a Bundle under keys such as
 * RESULT, and send it to HMSetupHandler with a fixed what code. Some handlers also write
 * per-device preferences, system settings or shared preferences, show a toast, or reply to the
 * watch.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import static com.samsung.android.hostmanager.jsonmodel.JSONUtil.fromJSON;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Single shared receiver reached through getInstance; the private constructor keeps other code
 * from creating further instances.
 */
public class ControlMyDeviceJSONReceiver extends JSONReceiver2 {
    private final static String TAG = ControlMyDeviceJSONReceiver.class.getSimpleName();
    /**
     * Held as the base type and cast back to this class in getInstance; it stays null until the
     * first request.
     */
    private static JSONReceiver2 instance = null;

    private ControlMyDeviceJSONReceiver() {
    }

    public static ControlMyDeviceJSONReceiver getInstance() {
        // Creates the instance on the first call; every later call returns that same object.
        if (instance == null) {
            instance = new ControlMyDeviceJSONReceiver();
        }
        return (ControlMyDeviceJSONReceiver) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onWearableConnected(String deviceId) {
        // ControlMyDevice does not need to handle this event.
    }

    @Override
    public void onWearableDisconnected(String deviceId, int connectType) {
        // ControlMyDevice does not need to handle this event.
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Fills the inherited map from message id to work type. Every id here maps to CURRENT_THREAD,
     * so onDataAvailable runs on whichever thread delivers the message.
     */
    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        mMessageMap.put(HMMessage.MGR_FIND_MY_WATCH_STOP_ALERT_REQ.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_FIND_MY_WATCH_ACTIVITY_START_ALERT_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_FIND_MY_WATCH_START_ALERT_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_LOCK_DEVICE_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SETTING_APPS_ORDER_TYPE_REQ.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_RESET_DEVICE_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_WEARABLE_LOCATION_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_LOCATION_SET_REQ.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_SCREENLOCK_RSP.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_ESIM_ACTIVATION_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_ESIM_ACTIVATION_STATUS_IND.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_LOCK_RANDOM_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_LOCK_RANDOM_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        mMessageMap.put(HMMessage.MGR_LOCK_DEVICE_RES.getMsgId(),
                JSONController.WorkType.CURRENT_THREAD);
        return mMessageMap;
    }

    /**
     * Dispatches on an exact, case-sensitive match of msgId, and at most one handler runs per
     * message; an id matching no branch is only logged.
     */
    @Override
    public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject data) {
        Log.d(TAG, "onDataAvailable() start ... msgId : " + msgId);
        // Only this branch does more than delegate: after the handler posts its message, a STOP
        // intent is broadcast through BroadcastHelper.
        if (msgId.equals(HMMessage.MGR_FIND_MY_WATCH_STOP_ALERT_REQ.getMsgId())) {
            HandleStopAlertFindMyWatchFromWatchReq(data);
            Intent intent = new Intent();
            intent.setAction("com.samsung.android.app.watchmanager.widget.fromfindmywatchmenu.STOP");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        } else if (msgId.equals(HMMessage.MGR_FIND_MY_WATCH_ACTIVITY_START_ALERT_RES.getMsgId())) {
            HandleActivityStartAlertFindMyWatchFromWatchRes(data);
        } else if (msgId.equals(HMMessage.MGR_FIND_MY_WATCH_START_ALERT_RES.getMsgId())) {
            HandleStartAlertFindMyWatchFromWatchRes(data);
        } else if (msgId.equals(HMMessage.MGR_LOCK_DEVICE_RES.getMsgId())) {
            handleLockGearRes(data, deviceId);
        } else if (msgId.equals(HMMessage.MGR_SETTING_APPS_ORDER_TYPE_REQ.getMsgId())) {
            handleAppsOrderOptionChangeFromGear(data, deviceId);
        } else if (msgId.equals(HMMessage.MGR_RESET_DEVICE_RES.getMsgId())) {
            handleResetGearRes(data);
        } else if (msgId.equals(HMMessage.MGR_WEARABLE_LOCATION_RES.getMsgId())) {
            handleFMGWearableLocationRes(data);
        } else if (msgId.equals(HMMessage.MGR_LOCATION_SET_REQ.getMsgId())) {
            handleHostLocationReq(data, deviceId);
        } else if (msgId.equals(HMMessage.MGR_SCREENLOCK_RSP.getMsgId())) {
            handleScreenLockRes(data);
        } else if (msgId.equals(HMMessage.MGR_ESIM_ACTIVATION_RES.getMsgId())) {
            handleEsimActivationRes(data);
        } else if (msgId.equals(HMMessage.MGR_ESIM_ACTIVATION_STATUS_IND.getMsgId())) {
            handleEsimActivationStatusInd(data);
        } else if (msgId.equals(HMMessage.MGR_LOCK_RANDOM_RES.getMsgId())) {
            handleLockGearRandomRes(data, deviceId);
        } else if( msgId.equals(HMMessage.MGR_LOCK_RANDOM_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_LOCK_RANDOM_RES ");
            handleLockGearRandomRes(data, deviceId);
        } else if (msgId.equals(HMMessage.MGR_LOCK_DEVICE_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_LOCK_DEVICE_RES ");
            handleLockGearRes(data, deviceId);
        }
        Log.d(TAG, "onDataAvailable() end ... msgId : " + msgId);
    }

    /**
     * Handles the watch's request to stop the find-my-watch alert. A reason of 1 shows a long
     * toast saying the feature is unavailable during a call; a missing reason or any other value
     * skips the toast. In every case, what code 4003 is sent to HMSetupHandler with no data.
     */
    private void HandleStopAlertFindMyWatchFromWatchReq(JSONObject js) {
        Integer r = (Integer) fromJSON(js, "reason");
        if (r != null && r == 1) {
        Toast.makeText(HMApplication.getAppContext(),
                R.string.fmg_unavailable_during_call, Toast.LENGTH_LONG).show();
        }
        Message msg = HMSetupHandler.getInstance()
                .obtainMessage(4003);
        HMSetupHandler.getInstance().sendMessage(msg);
        Log.d(TAG, "handler message = " + msg);
    }

    /**
     * Reports the watch's eSIM activation result. The raw result string always goes into the
     * bundle under result for what code 7007. On success a short toast is shown and the app rating
     * count is raised for the connected device of type Gear. On failure the numeric reason picks
     * the toast text. Any other result shows nothing but still sends the message.
     */
    private void handleEsimActivationRes(JSONObject js) {
        Log.d(TAG, "handleEsimActivationRes()");
        Bundle bundle = new Bundle();
        String result = (String) fromJSON(js, "result");
        bundle.putString("result",result);

        if ("success".equals(result)) {
            Toast.makeText(HMApplication.getAppContext(),
                    HMApplication.getAppContext().getString(R.string.esim_activation_sucess),Toast.LENGTH_SHORT).show();
            CommonUtils.increaseAppRatingCount(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear") , 2, true);
        } else if ("failure".equals(result)) {
            int reason = (int) fromJSON(js,"reason");
            // Maps failure reasons to localized text and is rebuilt on each failure. Reason 106
            // formats its text with the number 15, reason 107 joins two strings with a space, and
            // reason 0 holds the general text used as the fallback.
            HashMap<Integer, String> errorMsg = new HashMap<>();
            errorMsg.put(100,HMApplication.getAppContext().getString(R.string.esim_activation_fail_invalid_sim_status));
            errorMsg.put(101,HMApplication.getAppContext().getString(R.string.esim_activation_fail_sim_error_interval));
            errorMsg.put(102,HMApplication.getAppContext().getString(R.string.esim_activation_fail_server_error_interval));
            errorMsg.put(103,HMApplication.getAppContext().getString(R.string.esim_activation_fail_server_error_used_profile));
            errorMsg.put(104,HMApplication.getAppContext().getString(R.string.esim_activation_fail_not_enough_memory_in_sim));
            errorMsg.put(105,HMApplication.getAppContext().getString(R.string.esim_activation_fail_network_unreachable));
            errorMsg.put(106,HMApplication.getAppContext().getString(R.string.esim_activation_fail_device_low_battery,15));
            errorMsg.put(107,HMApplication.getAppContext().getString(R.string.esim_activation_fail_device_need_reboot1) + " " +
                    HMApplication.getAppContext().getString(R.string.esim_activation_fail_device_need_reboot2));
            errorMsg.put(108,HMApplication.getAppContext().getString(R.string.esim_activation_fail_server_error_json_general));
            errorMsg.put(109,HMApplication.getAppContext().getString(R.string.esim_activation_fail_server_error_profile_not_available));
            errorMsg.put(110,HMApplication.getAppContext().getString(R.string.esim_activation_fail_server_error_invalid_activation_code));
            errorMsg.put(0,HMApplication.getAppContext().getString(R.string.esim_activation_fail_server_error_etc));

            // A reason with no entry falls back to the text stored under 0; for example, reason
            // 999 shows the same toast as reason 0.
            if(errorMsg.containsKey(reason)) {
                Toast.makeText(HMApplication.getAppContext(), errorMsg.get(reason),Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(HMApplication.getAppContext(), errorMsg.get(0),Toast.LENGTH_SHORT).show();
            }
        }

        Message msg = HMSetupHandler.getInstance()
                .obtainMessage(7007);
        msg.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg);
        Log.d(TAG, "handler message = " + msg);
   }

    /**
     * Stores the watch's eSIM profile count as a string under profile_count in the esim_activation
     * shared preferences, opened with mode 0 (MODE_PRIVATE). apply writes asynchronously, and no
     * handler message is sent.
     */
    private void handleEsimActivationStatusInd(JSONObject js) {
        Log.d(TAG, "handleEsimActivationStatusInd");
        int profile_count = (Integer) fromJSON(js, "profile_count");
        SharedPreferences sp = HMApplication.getAppContext().getSharedPreferences("esim_activation", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("profile_count", String.valueOf(profile_count));
        editor.apply();
    }

    /**
     * Forwards the activity start alert result string unchanged under RESULT with what code 4004.
     */
    private void HandleActivityStartAlertFindMyWatchFromWatchRes(JSONObject js) {
        Log.d(TAG, "HandleActivityStartAlertFindMyWatchFromWatchRes");
        Bundle bdl = new Bundle();
        bdl.putString("RESULT", (String) fromJSON(js, "result"));
        Message msg = HMSetupHandler.getInstance().obtainMessage(
                4004);
        msg.setData(bdl);
        HMSetupHandler.getInstance().sendMessage(msg);
        Log.d(TAG, "handler message = " + msg);
    }

    /**
     * Converts result from a string to an int before sending it under RESULT with code 4044. A
     * result that is not a numeric string makes Integer.valueOf throw NumberFormatException, which
     * this method does not catch.
     */
    private void handleScreenLockRes(JSONObject js) {
        Log.d(TAG, "handleScreenLockRes");
        Bundle bdl = new Bundle();
        int result = Integer.valueOf((String) fromJSON(js, "result"));
        bdl.putInt("RESULT", result);
        Message msg = HMSetupHandler.getInstance().obtainMessage(
                4044);
        msg.setData(bdl);
        HMSetupHandler.getInstance().sendMessage(msg);
        Log.d(TAG, "handler message = " + msg);
    }

    /**
     * Reads callstate through String.valueOf, so the field may arrive either as a number or as a
     * string. When the field is absent, the result defaults to 1. For example, callstate "0" and
     * callstate 0 both give RESULT 0.
     */
    private void HandleStartAlertFindMyWatchFromWatchRes(JSONObject js) {
        Log.d(TAG, "HandleStartAlertFindMyWatchFromWatchRes");
        Bundle bdl = new Bundle();
        Object data = fromJSON(js, "callstate");
        int result = 1;
        if (data != null) {
            result = Integer.valueOf(String.valueOf(data));
        }
        bdl.putInt("RESULT", result);
        Message msg = HMSetupHandler.getInstance().obtainMessage(
                4016);
        msg.setData(bdl);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Updates this device's stored lock state in the screenlock preference file from the watch's
     * reply, then forwards the result string under RESULT with code 4034. All three comparisons
     * ignore case. Any result other than success, locked or unlocked leaves the preference
     * unchanged but is still forwarded.
     */
    private void handleLockGearRes(JSONObject js, String deviceID) {
        Log.d(TAG, "handleLockGearRes Response!!");
        String result = (String) fromJSON(js, "result");

        // A success result toggles the stored value: gearLock becomes noLock, and anything else,
        // including an unset value, becomes gearLock.
        if("success".equalsIgnoreCase(result)) {
            String flag_remotelock_string = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                    deviceID, "screenlock", "screenlock_key");
            Log.d(TAG, "flag_remotelock_string "+flag_remotelock_string );
            boolean flag_gearLock = ("gearLock".equals(flag_remotelock_string));
            if (flag_gearLock) {
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                    deviceID, "screenlock", "screenlock_key", "noLock");
            } else {
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(),
                    deviceID, "screenlock", "screenlock_key", "gearLock");
            }
        } else if ("locked".equalsIgnoreCase(result)) {
            Log.d(TAG, "locked " );
            // Unlike success, locked and unlocked set the value outright instead of toggling it.
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "screenlock", "screenlock_key", "gearLock");
        } else if ("unlocked".equalsIgnoreCase(result)) {
            Log.d(TAG, "unlocked " );
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "screenlock", "screenlock_key", "noLock");
        }

        Bundle bdl = new Bundle();
        bdl.putString("RESULT", result);
        Message msg = HMSetupHandler.getInstance().obtainMessage(4034);
        msg.setData(bdl);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Forwards the random string from the watch under RANDOM with code 4051; deviceID is not read.
     */
    private void handleLockGearRandomRes(JSONObject js, String deviceID){
        Log.d(TAG, "handleLockGearRandomRes Response!!");
        String random = (String) fromJSON(js, "random");

        Bundle bdl = new Bundle();
        bdl.putString("RANDOM", random);
        Message msg = HMSetupHandler.getInstance().obtainMessage(4051);
        msg.setData(bdl);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Saves the watch's sort-by-recents choice for this device, then forwards the same boolean
     * under RESULT with code 4048, so the stored value and the message always agree.
     */
    private void handleAppsOrderOptionChangeFromGear(JSONObject js, String deviceID) {
        Log.d(TAG, "handleAppsOrderOptionChangeFromGear Response!!");
        boolean isRecentsOptionSelected = (boolean) fromJSON(js, "isSortByRecentsEnabled");

        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                "isRecentsOptionSelected", "isRecentsOptionSelected_key", isRecentsOptionSelected);

        Bundle bdl = new Bundle();
        bdl.putBoolean("RESULT", isRecentsOptionSelected);
        Message msg = HMSetupHandler.getInstance().obtainMessage(4048);
        msg.setData(bdl);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    private void handleResetGearRes(JSONObject js) {
        Log.d(TAG, "handleResetGearRes Response!!");
        String result = (String) fromJSON(js, "result");
        Bundle bdl = new Bundle();
        bdl.putString("RESULT", result);
        Message msg = HMSetupHandler.getInstance().obtainMessage(4035);
        msg.setData(bdl);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Builds the location reply. RESULT is parsed from the result string before the try block, so
     * a non-numeric result throws before any message is sent. Latitude and longitude are accepted
     * as strings or Doubles, and time as a string or an Integer; a field of any other type, or a
     * missing field, keeps the 0 default.
     */
    private void handleFMGWearableLocationRes(JSONObject js) {
        String result = null;

        Log.d(TAG, "HandleFMGWearableLocation Response!!");

        Bundle bdl = new Bundle();

        result = (String) fromJSON(js, "result");

        bdl.putInt("RESULT", Integer.valueOf(result));

        Double lat = 0.0;
        Double lon = 0.0;
        Long timez = 0L;

        // Any parse failure inside this block is logged and skips all three puts, so the message
        // then carries only RESULT. For example, latitude "abc" leaves LATITUDE, LONGITUDE and
        // TIME all absent from the bundle.
        try {
            Object data = fromJSON(js, "latitude");

            if(data instanceof String) {
                lat = Double.parseDouble((String)data);
            } else if(data instanceof Double) {
                lat = (Double)data;
            }

            data = fromJSON(js, "longitude");

            if(data instanceof String) {
                lon = Double.parseDouble((String)data);
            } else if(data instanceof Double) {
                lon = (Double)data;
            }

            data = fromJSON(js, "time");

            if(data instanceof String) {
                timez = Long.parseLong((String)data);
            } else if(data instanceof Integer) {
                timez = Long.parseLong(String.valueOf((Integer)data));
            }

            Log.d(TAG,"latitude lat= "+lat);
            Log.d(TAG,"latitude lon= "+lon);
            Log.d(TAG,"time= "+timez);

            bdl.putDouble("LATITUDE", lat.doubleValue());
            bdl.putDouble("LONGITUDE", lon.doubleValue());
            bdl.putLong("TIME", timez.longValue());
        } catch (Exception e) {
            Log.d(TAG,"Exception caught "+e.toString());
        }

        Message msg = HMSetupHandler.getInstance().obtainMessage(
                4015);
        msg.setData(bdl);

        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Applies the watch's location-sharing state on the host. State 0 writes false and state 1
     * writes true, both to cmw_location_share_info in system settings and to share_location_pref
     * for the device; any other state writes nothing. The state and device id are then sent with
     * code 4026, and a success reply goes back to the watch whatever the state was.
     */
    private void handleHostLocationReq(JSONObject js, String deviceId) {
        Log.d(TAG, "handleHostLocation Request!!");

        int state = (Integer)fromJSON(js, "state");

        if(state == 0) {

            // From Android M onward, the write goes through the Settings class in this app's
            // provider package, which takes a Context. Earlier versions write directly through the
            // platform Settings.System using the content resolver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(HMApplication.getAppContext(),
                        "cmw_location_share_info", "false");
            } else {
                android.provider.Settings.System.putString(
                        HMApplication.getAppContext().getContentResolver(),
                        "cmw_location_share_info", "false");
            }

            PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId,
                            "share_location_pref", String.valueOf(false));
        } else if(state == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(HMApplication.getAppContext(),
                        "cmw_location_share_info", "true");
            } else {
                android.provider.Settings.System.putString(
                        HMApplication.getAppContext().getContentResolver(),
                        "cmw_location_share_info", "true");
            }

            PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId,
                            "share_location_pref", String.valueOf(true));
        }

        Bundle bdl = new Bundle();

        bdl.putInt("state", state);
        bdl.putString("deviceId", deviceId);

        Message msg = HMSetupHandler.getInstance().obtainMessage(
                4026);
        msg.setData(bdl);

        HMSetupHandler.getInstance().sendMessage(msg);

        sendJsonResponseLocationChange(deviceId, "success");
    }

    /**
     * Builds an MGR_LOCATION_SET_RES JSON object from the device id and status with
     * JSONUtil.toJSON, and sends its string form with sendNotSecureMessage.
     */
    private void sendJsonResponseLocationChange(String deviceID, String status) {
        JSONObject object = JSONUtil.toJSON(HMMessage.MGR_LOCATION_SET_RES,
                deviceID, status);

        JSONSender.getInstance().sendNotSecureMessage(object.toString());
    }
}
