/*
 * Handles the call-forwarding and number-sync messages exchanged with a connected wearable, as a
 * singleton JSON receiver. onDataAvailable routes each incoming message id to a handler. A handler
 * may start a MultiSimCallForwardManager request, store per-device preferences or post numbered
 * messages to HMSetupHandler, and replies go out through JSONSender. Forwarding results come back
 * through two ICallForwardListener fields whose success and error paths share one delayed,
 * connection-checked response routine. The replyCFResponseLater flag links an auto-forwarding
 * request to the later forwarding result, and static fields hold roaming state and the number-sync
 * link for the broadcast receivers.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.callforward.AutoDisableHelper;
import com.samsung.android.hostmanager.callforward.CallForwardParser;
import com.samsung.android.hostmanager.callforward.CallforwardingUtil;
import com.samsung.android.hostmanager.callforward.ICallForwardListener;
import com.samsung.android.hostmanager.callforward.MultiSimCallForwardManager;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.LoggerUtil;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CFJSONReceiver extends JSONReceiver2 {

    private static final String TAG = CFJSONReceiver.class.getSimpleName();
    private static final String ACTION_SA_SIGNOUT_COMPLETED =
        "android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED";
    private static final String ACTION_SA_SIGNOUT_COMPLETED_FROM_OOS =
        "com.samsung.account.SAMSUNGACCOUNT_SIGNOUT_COMPLETED";
    /**
     * Receiver for connectivity changes; it is non-null exactly while registered, which lets
     * registerRoamingStateObserver skip a second registration.
     */
    private static RoamingReceiver mRoamingListener = null;
    /**
     * Last reported roaming state. It stays null until getPhoneRoamingState seeds it on its first
     * call, and checkRoamingState compares against it afterwards.
     */
    private static Boolean mPreRoaming = null;
    /**
     * SIM1 MCC saved when roaming was last seeded or reported; entering roaming with this same MCC
     * is not reported.
     */
    private static String mRoamingMCC = null;
    /**
     * Device id from the latest getPhoneRoamingState call, reused by RoamingReceiver as the target
     * of roaming messages.
     */
    private static String mDeviceId = null;

    /**
     * Held as the base type and cast back in getInstance; only this class can assign it, because
     * it is private.
     */
    private static JSONReceiver2 instance = null;
    /**
     * Link opened by the number-sync browser step. It is static so the static screen receiver can
     * open it after the screen turns on or the user unlocks.
     */
    private static String mDeepLink;
    private static final String INTENT_CF_SHOW_NORMAL_ACTION = "UHM.ACTION_SHOW_CF_NOTIFICATION";
    private static final String INTENT_CF_HIDE_NORMAL_ACTION = "UHM.ACTION_HIDE_CF_NOTIFICATION";
    private static final String INTENT_NUMBERSYNC_READY_ACTION = "UHM.ACTION_SHOW_NUMBERSYNC_READY_POPUP";
    /**
     * Wait between the two connection checks made before a forwarding response is sent.
     */
    private static final int CF_DELAY_TIME = 5000;
    /**
     * Initial wait when there is no Bluetooth connection: 5000 * 2 + 4000 = 14000 ms.
     */
    private static final int CF_FIRSTTIME_DELAY_TIME = (CF_DELAY_TIME * 2) + 4000;
    /**
     * Number of rechecks after a first failed connection check; with 1, the response goes out
     * after at most two checks.
     */
    private static final int CF_MAX_RETRY_COUNT = 1;
    /**
     * Main-looper handler that holds the one pending delayed forwarding response. It is replaced
     * on each non-multi-SIM result after its queue has been cleared.
     */
    private Handler cfDelayResponseSender;

    private CFJSONReceiver() {
    }

    /**
     * Returns the single receiver, creating it on the first call.
     */
    public static CFJSONReceiver getInstance() {
        if (instance == null)
            instance = new CFJSONReceiver();
        return (CFJSONReceiver) instance;
    }

    @Override
    public void onCreate() {
        // Registers the login-setting observer and the connectivity receiver after the base setup;
        // onDestroy removes both.
        super.onCreate();
        registerTShareLoginContentObserver(true);
        registerRoamingStateObserver(true);
    }

    @Override
    public ConcurrentHashMap<String, JSONController.WorkType> initMessageMap() {
        // Every id below is handled on the calling thread, and each has a matching branch in
        // onDataAvailable. An id added here without a branch there is accepted but ignored.
        JSONController.WorkType type = JSONController.WorkType.CURRENT_THREAD;
        mMessageMap.put(JSONUtil.HMMessage.MGR_SETTING_CALL_FORWARDING_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_SETTING_CALL_FORWARDING_STATUS_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_SETTINGS_FWD_PHONETOGEAR_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_CALLFORWARDING_INFO_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_CALLFORWARDING_SET_PRIMARY_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_CALLFORWARDING_SET_PRIMARY_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_SETTING_AUTO_CALL_FORWARD_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_SETTING_CALLFWD_USER_AGREEMENT_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_NUMBERSYNC_REGISTER_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_NUMBERSYNC_STATE_RES.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_NUMBERSYNC_POST_SETUP_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_NUMBERSYNC_REGISTER_RESULT_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_NUMBERSYNC_READY_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_GEAR_MODEM_STATE_REQ.getMsgId(), type);
        mMessageMap.put(JSONUtil.HMMessage.MGR_CALL_FORWARDING_SERVICE_ENABLE_IND.getMsgId(), type);
        return mMessageMap;
    }

    @Override
    public void onDataAvailable(String deviceId, String msgId, String msgFrom, JSONObject data) {
        // Dispatches by exact msgId string match, and ids without a branch fall through silently.
        // data is passed on as received, and each handler reads its own fields from it.
        Log.d(TAG, "onDataAvailable() starts... msgId : " + msgId);

        if (msgId.equals(JSONUtil.HMMessage.MGR_SETTING_CALL_FORWARDING_REQ.getMsgId())) {
            handleCallForwardRequest(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SETTING_CALL_FORWARDING_STATUS_REQ.getMsgId())) {
            handleCallForwardStatusRequest(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SETTINGS_FWD_PHONETOGEAR_REQ.getMsgId())) {
            handleSettingFwdPhoneToGearRequest(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_CALLFORWARDING_INFO_REQ.getMsgId())) {
            handleWearableCfwdInfoRequest(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_CALLFORWARDING_SET_PRIMARY_REQ.getMsgId())) {
            HandleSetPrimaryReqMessage(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_CALLFORWARDING_SET_PRIMARY_RES.getMsgId())) {
            HandleSetPrimaryResMessage(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SETTING_AUTO_CALL_FORWARD_REQ.getMsgId())) {
            handleAutoCFDValueRequest(data, deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_SETTING_CALLFWD_USER_AGREEMENT_REQ.getMsgId())) {
            handleCallForwardAgreeRequest(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())) {
            handleWearableConnected(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NUMBERSYNC_REGISTER_RES.getMsgId())) {
            handleNumberSyncRegister(deviceId, data);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NUMBERSYNC_STATE_RES.getMsgId())) {
            handleNumberSyncState(deviceId, data);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NUMBERSYNC_POST_SETUP_REQ.getMsgId())) {
            handleNumberSyncPostSetup(deviceId, data);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NUMBERSYNC_REGISTER_RESULT_REQ.getMsgId())) {
            handleNumberSyncResult(deviceId, data);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_NUMBERSYNC_READY_REQ.getMsgId())) {
            handleNumberSyncReady(deviceId);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_GEAR_MODEM_STATE_REQ.getMsgId())) {
            handleGearModemResult(deviceId, data);
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_CALL_FORWARDING_SERVICE_ENABLE_IND.getMsgId())) {
            handleShowCallforwardingMenu(deviceId, data);
        }
    }

    @Override
    public void onWearableConnected(String deviceId) {
    }

    @Override
    public void onWearableDisconnected(String deviceId, int connectType) {
        // Stops the auto-disable helper only when the host supports forwarding and the wearable
        // supports voice calls, the same check handleWearableConnected makes.
        if (StatusUtils.isSupportFeatureHost(deviceId, "support.callforward")
                && StatusUtils.isSupportFeatureWearable(deviceId, "voicecall")) {
            AutoDisableHelper.getInstance().stop();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters both listeners. registerRoamingStateObserver also clears mRoamingListener,
        // so a later onCreate can register again.
        registerTShareLoginContentObserver(false);
        registerRoamingStateObserver(false);
    }

    private void handleCallForwardRequest(JSONObject data, String deviceID) {
        Log.d(TAG, "handleCallForwardRequest()");
        // forward_state 1 means register the given number. Any other value sends an empty number,
        // which clears forwarding in every branch below.
        int register = (int) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SETTING_CALL_FORWARDING_REQ, data, "forward_state");
        String phoneNumber = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SETTING_CALL_FORWARDING_REQ, data, "phone_number");
        String mode = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SETTING_CALL_FORWARDING_REQ, data, "type");
        CommonUtils.printPhoneNumber(TAG, "phoneNumber, register = " + register, phoneNumber);

        // Auto mode is chosen when type is "auto", or when type is anything but "manual" (absent
        // included) and auto forwarding is both supported and checked for this device. Auto mode
        // ignores phone_number and uses the stored wearable number through doCheckAutoCF.
        if ("auto".equals(mode)) {
            Log.d(TAG, "Auto mode start by json");
            doCheckAutoCF(deviceID, (register == 1));
        } else if (!"manual".equals(mode)
                && CallforwardingUtil.isSupportedAutoCallforward(HMApplication.getAppContext(), deviceID)
                && CallforwardingUtil.isCheckedAutoCallForward(HMApplication.getAppContext(), deviceID)) {
            Log.d(TAG, "Auto mode start");
            doCheckAutoCF(deviceID, (register == 1));
        } else {
            Log.d(TAG, "manual mode start");
            // Only dual-SIM phones read selected_sim: 1 targets slot 1, 2 targets slot 2, and any
            // other value uses the constructor without a slot.
            boolean isDualSim = MultiSimCallForwardManager.isDualModel();
            if (isDualSim) {
                int selectedSIM = (int) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SETTING_CALL_FORWARDING_REQ, data, "selected_sim");
                Log.d(TAG, "selectedSIM = " + selectedSIM);
                if (selectedSIM == 1) {
                    new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID, mCallForwardListener,
                            MultiSimCallForwardManager.SimState.SLOT1).startsetCallForwarding(register == 1 ? phoneNumber
                            : "");
                } else if (selectedSIM == 2) {
                    new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID, mCallForwardListener,
                            MultiSimCallForwardManager.SimState.SLOT2).startsetCallForwarding(register == 1 ? phoneNumber
                            : "");
                } else {
                    new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID, mCallForwardListener)
                            .startsetCallForwarding(register == 1 ? phoneNumber
                                    : "");
                }
            } else { // not in DualSim, default MultiSimCallForwardManager is used.
                new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID, mCallForwardListener)
                        .startsetCallForwarding(register == 1 ? phoneNumber
                                : "");
            }
            // Only manual requests are stamped here; auto requests are stamped only when
            // sendCallForwardResponse sends their response.
            setCurTime(deviceID);
        }
    }

    private void setCurTime(String deviceId) {
        // Stores the current epoch milliseconds as text under key "time" in the device's
        // PrefSettings file, replacing the previous stamp.
        String time = String.valueOf(System.currentTimeMillis());
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "PrefSettings", "time", time);
    }

    /**
     * Auto forwarding needs an SCS connection. With one, forwarding is set to the stored wearable
     * number or cleared. Without one, the listener's error path is called with reason 1, so the
     * wearable still gets a failure response through handleSetCallForwardError.
     */
    private void doCheckAutoCF(String deviceID, boolean activate) {
        boolean isSCSConnected = ICHostManager.getInstance().isSCSConnection(deviceID);
        Log.d(TAG, "doCheckAutoCF() - activate : " + activate + ", isSCSConnected: " + isSCSConnected);
        if (isSCSConnected) {
            new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID, mCallForwardListener)
                    .startsetCallForwarding(activate ? CallforwardingUtil.getWearableNumber(deviceID) : "");
        } else {
            mCallForwardListener.onSetCallForwardError(deviceID, activate, 1);
        }
    }

    private void handleCallForwardStatusRequest(String deviceID) {
        Log.d(TAG, "handleCallForwardStatusRequest()");
        // The answer arrives later on mCallForwardListener, and sendCallForwardStatusResponse
        // sends it back.
        new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID, mCallForwardListener)
                .startgetCallForwarding();
    }

    private void handleSettingFwdPhoneToGearRequest(JSONObject data, String deviceID) {
        Log.d(TAG, "handleSettingFwdPhoneToGearRequest()");
        String fwdPhoneToGear = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SETTINGS_FWD_PHONETOGEAR_REQ, data, "fwdphonetogear");
        Log.d(TAG, "fwdPhoneToGear = " + fwdPhoneToGear);

        Bundle bundle = new Bundle();
        bundle.putString("callForwarding", fwdPhoneToGear);
        // The value and device id go to HMSetupHandler as message 4019. The acknowledgement below
        // is sent at once and does not wait for the handler.
        Message msg = HMSetupHandler.getInstance().obtainMessage(4019);
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);
        msg.sendToTarget();

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTINGS_FWD_PHONETOGEAR_RES, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    private void handleWearableCfwdInfoRequest(JSONObject data, String deviceID) {
        Log.d(TAG, "handleWearableCfwdInfoRequest()");
        // Looks up the carrier forwarding setup for the wearable's MCC and MNC and answers with
        // its fields.
        String wearableMCC = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_CALLFORWARDING_INFO_REQ, data, "wearableMcc");
        String wearableMNC = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_CALLFORWARDING_INFO_REQ, data, "wearableMnc");
        // Only a value equal to the string "true" counts as a SIM change.
        boolean wearableSimChanged = JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WEARABLE_CALLFORWARDING_INFO_REQ, data, "simChanged").equals("true");
        Log.d(TAG, "Request from WMS : wearableMCC = " + wearableMCC + ", wearableMNC = " + wearableMNC + ", wearableSimChanged = " + wearableSimChanged);

        if(wearableSimChanged) {
            // A changed SIM resets the stored forwarding state through handleReset before the
            // lookup.
            CFJSONReceiver.getInstance().handleReset(deviceID);
        }

        // Defaults sent when no setup matches: supported, type SS, option unconditional, and empty
        // set and disable numbers.
        Boolean cfwdSupport = true;
        String cfwdType = "SS";
        String cfwdOption = "unconditional";
        String cfwdSetNum = "";
        String cfwdDisableNum = "";
        CallForwardSetup callForwardSetup = CallForwardParser.getInstance().parseCallForwardSetupInfo(
                CallForwardParser.getInstance().getInputStreamCF(), wearableMCC, wearableMNC);
        if (callForwardSetup != null) {
            cfwdSupport = callForwardSetup.getCfSupport();
            cfwdType = callForwardSetup.getCfType();
            cfwdOption = callForwardSetup.getCarrierReq();
            cfwdSetNum = callForwardSetup.getFwdNum();
            cfwdDisableNum = callForwardSetup.getDisableNum();
            Log.d(TAG, "cfwdSupport=" + cfwdSupport + ", cfwdType=" + cfwdType + ", cfwdOption=" + cfwdOption
                    + ", cfwdSetNum=" + cfwdSetNum + ", cfwdDisableNum=" + cfwdDisableNum);
        } else {
            Log.d(TAG, "callForwardSetup is null. default set");
        }

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_CALLFORWARDING_INFO_RES, deviceID, cfwdSupport, cfwdType, cfwdOption, cfwdSetNum, cfwdDisableNum);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }
    /**
     * Stores the multi-SIM flag and tells the wearable, together with the multi-SIM category of
     * the SIM1 setup. While the connection type reads "Unknown Type" nothing is stored or sent, so
     * the stored flag changes only when a message can go out.
     */
    public void sendJsonMultiSimValueReqMessage(String isMultiSim , String deviceID) {
        String connectType = ICHostManager.getInstance().getStringConnectedType(deviceID);
        if ("Unknown Type".equalsIgnoreCase(connectType)) {
            Log.d(TAG, "sendJsonMultiSimValueReqMessage() disconnected state skip sending connectType = " + connectType);
            return;
        }
        StatusUtils.setMultiSimChecked(HMApplication.getAppContext(), deviceID, isMultiSim);

        CallForwardSetup cfsetup = CallForwardParser.getInstance().getCallForwardSetupSim1();
        String multiSimCategory = null;
        if (cfsetup != null) {
            multiSimCategory = cfsetup.getMultiSimCategory();
        }
        // Category is 0 when there is no SIM1 setup or its category is empty; otherwise the string
        // is parsed, so "4" gives 4.
        int category = (TextUtils.isEmpty(multiSimCategory)) ? 0 : Integer
                .parseInt(multiSimCategory);

        // isMultiSim goes through Boolean.valueOf, so any text other than "true" (in any case) is
        // sent as false.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_CFWD_MULTISIM_REQ, deviceID, Boolean.valueOf(isMultiSim), category);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Picks the carrier setup from the first result slot: states[0] == 0 selects the SIM1 setup
     * and anything else selects the SIM2 setup. For example, {0, 1} gives SIM1 and {1, 1} gives
     * SIM2. The result may be null when the parser has no setup.
     */
    private CallForwardSetup getCallForwardSetup(int[] states) {
        CallForwardSetup cfsetup = null;
        boolean isSim1State = (states[0] == 0);

        cfsetup = isSim1State ? CallForwardParser.getInstance().getCallForwardSetupSim1()
                : CallForwardParser.getInstance().getCallForwardSetupSim2();
        return cfsetup;
    }

    public void sendJsonAutoCFDValueReqMessage(String checkedAutoCF, String deviceID) {
        // Sends the auto-forwarding flag to the wearable and stores the same string locally.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_AUTO_CALL_FORWARD_REQ, deviceID, checkedAutoCF);
        CallforwardingUtil.setCheckedAutoCallForward(HMApplication.getAppContext(), deviceID, checkedAutoCF);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Receives the results of forwarding requests started by this receiver's own handlers. Unlike
     * wearableRequestCallForwardListener, a successful activation also broadcasts the
     * show-notification intent, and progress is reported to the wearable as a response.
     */
    ICallForwardListener mCallForwardListener = new ICallForwardListener() {

        @Override
        public void onSetCallForwardSuccess(String deviceID, String phone, boolean activate,
                int[] states) {
            CommonUtils.printPhoneNumber(TAG, "mCallForwardListener::onSetCallForwardSuccess()", phone);
            Log.d(TAG, "mCallForwardListener::onSetCallForwardSuccess() - activate : " + activate);

            handleSetCallForwardSuccess(deviceID, activate, states);

            // display notification if registered and the CF type is not ARS
            if (activate) {
                CallForwardSetup cfSetup = getCallForwardSetup(states);
                // A null setup is treated like a non-ARS type, so the notification is also shown
                // when no carrier setup is known.
                if (cfSetup == null || !"ARS".equals(cfSetup.getCfType())) {
                    Log.d(TAG, "send " + INTENT_CF_SHOW_NORMAL_ACTION);
                    Bundle bun = new Bundle();
                    bun.putString("deviceid", deviceID);
                    Intent launchIntent = new Intent(INTENT_CF_SHOW_NORMAL_ACTION);
                    launchIntent.putExtras(bun);
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), launchIntent);
                }
            }
        }

        @Override
        public void onSetCallForwardError(String deviceID, boolean activate, int reason) {
            Log.d(TAG, "mCallForwardListener::onSetCallForwardError() - activate : " + activate + ", reason : " + reason);
            handleSetCallForwardError(deviceID, activate, reason);
        }

        @Override
        public void onGetCallForwardSuccess(String deviceID, String phone, int[] states) {
            CommonUtils.printPhoneNumber(TAG, "mCallForwardListener::onGetCallForwardSuccess()", phone);
            handleGetCallForwardSuccess(deviceID, phone, states);
        }

        @Override
        public void onGetCallForwardError(String deviceID) {
            Log.d(TAG, "mCallForwardListener::onGetCallForwardError()");
            handleGetCallForwardError(deviceID);
        }

        @Override
        public void onProgress(String deviceID, boolean activate) {
            Log.d(TAG, "mCallForwardListener::onProgress() - activate : " + activate);
            // Progress is sent as an ordinary forwarding response with result {1, 1} and reason 1.
            // register is 1 while activating and 0 while deactivating.
            sendCallForwardResponse(new int[] {
                    1, 1
            }, activate ? 1
                    : 0,
                    deviceID, 1);
        }
    };

    /**
     * True while an auto-forwarding reply is held back until the forwarding result arrives.
     * handleAutoCFDValueRequest and turnOffAutoCallforwarding set it, and replyAutoCF clears it.
     */
    private boolean replyCFResponseLater = false;

    /**
     * Final step of the delayed path. It sends the forwarding response, then the held
     * auto-forwarding reply if one is pending, then posts 4029 to the setup handler, so the
     * forwarding result always goes out before the auto reply.
     */
    private void sendCFResponseAfterDelay(int[] states, boolean activate, String deviceID, int reason) {
        sendCallForwardResponse(states, activate ? 1 : 0, deviceID, reason);
        Log.d(TAG, "sendCFResponseAfterDelay replyCFResponseLater [" + replyCFResponseLater + "]");

        if (replyCFResponseLater) {
            replyAutoCF(deviceID);
        }
        sendFinishCFMessageToApp();
    }

    /**
     * Reports a successful set request. Without multi-SIM, the response is sent from a main-looper
     * runnable that first waits for a wearable connection. With multi-SIM, a set-primary response
     * is sent at once.
     */
    private void handleSetCallForwardSuccess(final String deviceID, boolean activate, int[] states) {
        final boolean multiSimStatus = StatusUtils.isMultiSimChecked(HMApplication.getAppContext(), deviceID);
        boolean btConnection = ICHostManager.getInstance().isBTConnection(deviceID);

        Log.d(TAG, "onSetCallForwardSuccess multiSimStatus [" + multiSimStatus + "]");
        // The delay is used only in the non-multi-SIM branch: 0 ms with a Bluetooth connection,
        // otherwise 14000 ms.
        final int delay = (!multiSimStatus) ? ((btConnection) ? 0 : CF_FIRSTTIME_DELAY_TIME) : 0;

        // Instead of sending JSON response right away, check the connection first
        // If disconnected, let's wait for a while to check again
        final int[] cfvalues = states;
        final boolean cfactivate = activate;
        final String cfdeviceID = deviceID;

        if (!multiSimStatus) {

            // Clearing the old handler drops any response still pending from an earlier request,
            // so only the newest result is reported.
            if (cfDelayResponseSender != null) cfDelayResponseSender.removeCallbacksAndMessages(null);
            cfDelayResponseSender = new Handler(Looper.getMainLooper());
            cfDelayResponseSender.postDelayed(new Runnable() {
                    // retry lives inside the runnable, so each request counts its own rechecks.
                    private int retry = 0;
                    public void run() {
                        boolean connected = false;

                        try {
                            // Any exception from the connection query leaves connected false and
                            // is treated as a disconnect.
                            connected = IUHostManager.getInstance().isConnected(cfdeviceID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Trace without Bluetooth: the first check runs at 14000 ms. If the
                        // wearable is disconnected, retry 0 < 1, so the runnable reposts itself
                        // for 5000 ms later (19000 ms in all) and retry becomes 1. At the second
                        // check the response is sent whether or not the link is back.
                        if (connected) {
                            Log.d(TAG, "onSetCallForwardSuccess, Connected to Gear, retry [" + retry + "]");
                            sendCFResponseAfterDelay(cfvalues, cfactivate, cfdeviceID, 0);
                            if (cfDelayResponseSender != null) cfDelayResponseSender.removeCallbacksAndMessages(null);
                        } else {
                            Log.d(TAG, "onSetCallForwardSuccess, not connected to Gear, let's try one more time, retry [" + retry + "]");

                            if (retry < CF_MAX_RETRY_COUNT) {
                                cfDelayResponseSender.postDelayed(this, CF_DELAY_TIME);
                                retry++;
                            } else {
                                sendCFResponseAfterDelay(cfvalues, cfactivate, cfdeviceID, 0);
                            }
                        }
                    }
                }, delay);
        } else {
            // Multi-SIM reports through the set-primary response: "gear" when activating and
            // "mobile" when deactivating, with success true, which also updates the stored SIM1
            // state.
            sendSetPrimaryResMessage(deviceID, activate ? "gear" : "mobile", true);
            sendFinishCFMessageToApp();
        }

        // Hide normal-cf notification
        if (!activate) {
            // Deactivation hides the notification in both branches, at once rather than after the
            // delayed response.
            Log.d(TAG, "send " + INTENT_CF_HIDE_NORMAL_ACTION);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), new Intent(INTENT_CF_HIDE_NORMAL_ACTION));
        }
    }

    /**
     * Follows the same delayed, connection-checked path as handleSetCallForwardSuccess, but the
     * response carries result {1, 1} and the error reason. Its multi-SIM branch reports success
     * false, which leaves the stored SIM1 state unchanged.
     */
    private void handleSetCallForwardError(final String deviceID, boolean activate, int reason) {
        final boolean multiSimStatus = StatusUtils.isMultiSimChecked(HMApplication.getAppContext(), deviceID);
        boolean btConnection = ICHostManager.getInstance().isBTConnection(deviceID);

        Log.d(TAG, "onSetCallForwardError multiSimStatus [" + multiSimStatus + "], reason [" + reason + "]");
        final int delay = (!multiSimStatus) ? ((btConnection) ? 0 : CF_FIRSTTIME_DELAY_TIME) : 0;

        final int cved = reason;
        final boolean cfactivate = activate;
        final String cfdeviceID = deviceID;

        if (!multiSimStatus) {

            if (cfDelayResponseSender != null) cfDelayResponseSender.removeCallbacksAndMessages(null);
            cfDelayResponseSender = new Handler(Looper.getMainLooper());
            cfDelayResponseSender.postDelayed(new Runnable() {
                    private int retry = 0;
                    public void run() {
                        boolean connected = false;

                        try {
                            connected = IUHostManager.getInstance().isConnected(cfdeviceID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (connected) {
                            Log.d(TAG, "onSetCallForwardError, Connected to Gear, retry [" + retry + "]");
                            sendCFResponseAfterDelay(new int[] { 1, 1 }, cfactivate, cfdeviceID, cved);
                            if (cfDelayResponseSender != null) cfDelayResponseSender.removeCallbacksAndMessages(null);
                        } else {
                            Log.d(TAG, "onSetCallForwardError, not connected to Gear, let's try one more time, retry [" + retry + "]");

                            if (retry < CF_MAX_RETRY_COUNT) {
                                cfDelayResponseSender.postDelayed(this, CF_DELAY_TIME);
                                retry++;
                            } else {
                                sendCFResponseAfterDelay(new int[] { 1, 1 }, cfactivate, cfdeviceID, cved);
                            }
                        }
                    }
                }, delay);
        } else {
            sendSetPrimaryResMessage(deviceID, activate ? "gear" : "mobile", false);
            sendFinishCFMessageToApp();
        }
    }

    private void handleGetCallForwardSuccess(String deviceID, String phone, int[] states) {
        // Posts 4036 to the setup handler before sending the read result to the wearable.
        sendFinishReadingSettingsCFMessageToApp();
        sendCallForwardStatusResponse(states, phone, deviceID);
    }

    private void handleGetCallForwardError(String deviceID) {
        sendFinishReadingSettingsCFMessageToApp();
        // A failed read is reported with result {1, 1} and an empty phone number.
        sendCallForwardStatusResponse(new int[] {
                1, 1
        }, "", deviceID);
    }

    private void sendCallForwardResponse(int[] result, int register, String deviceID, int reason) {
        // Logs event S011 as Success only for reason 0. The response then carries the result pair,
        // the register flag, the current time and both stored SIM forwarding states, and the
        // device's time preference is stamped.
        LoggerUtil.insertLog(HMApplication.getAppContext(), "S011",
                (reason == 0) ? "Success" : "Failure");

        String now = Long.toString(System.currentTimeMillis());
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_CALL_FORWARDING_RES, deviceID, result[0], result[1], register, now
                , StatusUtils.getCallForwardingStateSim1(HMApplication.getAppContext(), deviceID)
                , StatusUtils.getCallForwardingStateSim2(HMApplication.getAppContext(), deviceID)
                , reason
                );
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
        setCurTime(deviceID);
    }

    private void sendCallForwardStatusResponse(int[] result, String phoneNumber, String deviceID) {
        // Status replies carry the result pair, the number and both stored SIM states; unlike
        // sendCallForwardResponse, they do not log and do not update the time preference.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_CALL_FORWARDING_STATUS_RES, deviceID, result[0], result[1], phoneNumber
                , StatusUtils.getCallForwardingStateSim1(HMApplication.getAppContext(), deviceID)
                , StatusUtils.getCallForwardingStateSim2(HMApplication.getAppContext(), deviceID)
                );
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Stores the wearable's auto-forwarding choice and posts 4037 to the setup handler. With an
     * SCS connection, forwarding is set to the wearable number for "true" (in any case) or cleared
     * otherwise, and the reply waits for the forwarding result. Without that connection, the reply
     * goes out at once.
     */
    private void handleAutoCFDValueRequest(JSONObject data, String deviceID) {
        Log.d(TAG, "handleAutoCFDValueRequest()");
        // Reset first, so a flag left by an earlier request cannot hold back this reply.
        replyCFResponseLater = false;
        String checkedAutoCF = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SETTING_AUTO_CALL_FORWARD_REQ, data, "isautocallforward");
        CallforwardingUtil.setCheckedAutoCallForward(HMApplication.getAppContext(), deviceID, checkedAutoCF);

        Bundle bundleautocfd = new Bundle();
        bundleautocfd.putString("autocfd", checkedAutoCF);
        Message msg_autocfd = HMSetupHandler.getInstance().obtainMessage(4037);
        bundleautocfd.putString("deviceId", deviceID);
        msg_autocfd.setData(bundleautocfd);
        msg_autocfd.sendToTarget();

        if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
            replyCFResponseLater = true;
            new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID, mCallForwardListener)
                    .startsetCallForwarding("true".equalsIgnoreCase(checkedAutoCF) ? CallforwardingUtil
                            .getWearableNumber(deviceID) : "");
        }

        Log.d(TAG, "replyCFResponseLater [" + replyCFResponseLater + "]");
        if (!replyCFResponseLater) {
            replyAutoCF(deviceID);
        }
    }

    private void replyAutoCF(String deviceID) {
        // Acknowledges the auto-forwarding request and clears the pending flag, so the reply is
        // sent only once per request.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_AUTO_CALL_FORWARD_RES, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
        replyCFResponseLater = false;
    }

    private void sendFinishCFMessageToApp() {
        // Posts message 4029 to the setup handler with no data.
        Message msg = HMSetupHandler.getInstance().obtainMessage(4029);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    private void sendFinishReadingSettingsCFMessageToApp() {
        // Posts message 4036 to the setup handler with no data.
        Message msg = HMSetupHandler.getInstance().obtainMessage(4036);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    public void sendJsonCallforwardingSetPrimaryReqMessage(String deviceID) {
        Log.d(TAG, "sendJsonCallforwardingSetPrimaryReqMessage");
        // Asks the wearable to become primary, always with the state "gear".
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CALLFORWARDING_SET_PRIMARY_REQ, "gear", deviceID);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * With auto forwarding checked, the request goes through doCheckAutoCF and so needs an SCS
     * connection. Otherwise forwarding is set directly: the literal "gear" is passed as the number
     * when tshare_cfd_state is "gear" in any case, and forwarding is cleared for anything else.
     */
    private void HandleSetPrimaryReqMessage(JSONObject data, String deviceId) {
        Log.d(TAG, "HandleSetPrimaryReqMessage");
        String cfdstate = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_CALLFORWARDING_SET_PRIMARY_REQ, data, "tshare_cfd_state");

        if (CallforwardingUtil.isCheckedAutoCallForward(HMApplication.getAppContext(), deviceId)) {
            Log.d(TAG, "handleCallForwardRequest() Auto mode start");
            doCheckAutoCF(deviceId, "gear".equalsIgnoreCase(cfdstate));
        } else {
            if ("gear".equalsIgnoreCase(cfdstate))
                new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceId, mCallForwardListener)
                        .startsetCallForwarding("gear");
            else
                new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceId, mCallForwardListener)
                        .startsetCallForwarding("");
        }
    }

    /**
     * Only a success result changes state. When the carrier check passes, SIM1 state becomes 1 for
     * "gear" and 0 otherwise, the choice is broadcast, and the wearable gets a wear on/off success
     * reply. When it fails, SIM1 state is set to 1 whatever the state. 4029 is posted in every
     * case.
     */
    private void HandleSetPrimaryResMessage(JSONObject data, String deviceId) {
        Log.d(TAG, "HandleSetPrimaryResMessage [" + data + "]");

        String result = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_CALLFORWARDING_SET_PRIMARY_RES, data, "result");
        String cfdstate = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_CALLFORWARDING_SET_PRIMARY_RES, data, "tshare_cfd_state");

        Log.d(TAG, "HandleSetPrimaryResMessage, result [" + result + "]");
        if ("success".equalsIgnoreCase(result)) {
            if(StatusUtils.isSKTCarrier()){
                if ("gear".equalsIgnoreCase(cfdstate))
                    StatusUtils.updateCallForwardingStateSim1(deviceId, 1);
                else
                    StatusUtils.updateCallForwardingStateSim1(deviceId, 0);
                updatestateTShare(cfdstate);
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GEAR_WEAR_ONOFF_RES, deviceId, "success");
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }else {
                StatusUtils.updateCallForwardingStateSim1(deviceId, 1);
            }
        }
        sendFinishCFMessageToApp();
    }

    /**
     * Sends "success" or "failed" with the chosen device. On success, SIM1 forwarding state
     * becomes 1 for "gear" and 0 for anything else before the message goes out. A held
     * auto-forwarding reply is released afterwards.
     */
    public void sendSetPrimaryResMessage(String deviceId, String cfdstate, boolean success) {
        String result;
        if (success)
            result = "success";
        else
            result = "failed";
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CALLFORWARDING_SET_PRIMARY_RES, result, cfdstate, deviceId);

        if (success) {
            if ("gear".equalsIgnoreCase(cfdstate))
                StatusUtils.updateCallForwardingStateSim1(deviceId, 1);
            else
                StatusUtils.updateCallForwardingStateSim1(deviceId, 0);
        }

        JSONSender.getInstance().sendNotSecureMessage(json.toString());

        if (replyCFResponseLater) {
            replyAutoCF(deviceId);
        }
    }

    /**
     * Broadcasts the chosen device under the extra "select"; only receivers holding the permission
     * passed to BroadcastHelper get it.
     */
    private void updatestateTShare(String selectdevice) {
        Log.d(TAG, "updatestateTShare() selectdevice = " + selectdevice);
        Intent intent = new Intent();
        intent.putExtra("select", selectdevice);
        intent.setAction("com.android.gear.tshare.forward.update");
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent, "com.sk.vas.tshare.permission.SELECT_DIVICE");
    }

    /**
     * Turns auto forwarding off for the wearable found by type and disables forwarding through the
     * modem-off path, which reports to mCallForwardListener. The device id is looked up once for
     * each call.
     */
    public void handleSASignout() {
        sendJsonAutoCFDValueReqMessage("false",WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"));
        MultiSimCallForwardManager.doDisableCallForwardingModemIsOff(HMApplication.getAppContext(),
                WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"),
                mCallForwardListener);
    }

    /**
     * Clears forwarding state when the wearable's SIM changed: multi-SIM is switched off if it was
     * on, both SIM states become -1, and auto forwarding is sent as false.
     */
    private void handleReset(String deviceId) {
        if (StatusUtils.isMultiSimChecked(HMApplication.getAppContext(), deviceId)) {
            sendJsonMultiSimValueReqMessage("false", deviceId);
        }
        StatusUtils.updateCallForwardingStateSim1(deviceId, -1);
        StatusUtils.updateCallForwardingStateSim2(deviceId, -1);

        sendJsonAutoCFDValueReqMessage("false", deviceId);
    }

    /**
     * Runs only when the host supports forwarding and the wearable supports voice calls. It
     * refreshes the stored SIM information and, on carrier-checked phones, brings the multi-SIM
     * flag in line with the login setting. It then refreshes the stored wearable number and
     * restarts the auto-disable helper when a Bluetooth link allows it.
     */
    public void handleWearableConnected(String deviceid) {
        if(StatusUtils.isSupportFeatureHost(deviceid, "support.callforward")
                && StatusUtils.isSupportFeatureWearable(deviceid, "voicecall")) {
            Log.d(TAG, "handleWearableConnected() - Call forwarding is supported.");
            MultiSimCallForwardManager.clear();
            StatusUtils.updateDualModelPref(deviceid, MultiSimCallForwardManager.isDualModel());
            StatusUtils.updatePhoneTypeSim1Pref(deviceid, MultiSimCallForwardManager.getPhoneTypeSim1());
            StatusUtils.updatePhoneTypeSim2Pref(deviceid, MultiSimCallForwardManager.getPhoneTypeSim2());
            if(StatusUtils.isSKTCarrier()){
                int loginstate = 0;
                // From API 23 the login state is read through the app's own Settings class;
                // earlier releases read the platform system setting directly. A missing value
                // counts as 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    loginstate = Settings.System.getInt(HMApplication.getAppContext(), "tshare_login_state", 0);
                } else {
                    loginstate = android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(), "tshare_login_state", 0);
                }
                Log.d(TAG, "SKT loginstate = "+loginstate +" isMultiSimChecked =  " + StatusUtils.isMultiSimChecked(HMApplication.getAppContext(), deviceid));
                // Login state 1 resets the setting to 0 when the package checked by
                // isInstalledApplication is absent; when it is present, multi-SIM is switched on
                // if it was off. Any other login state switches multi-SIM off if it was on.
                if (loginstate == 1) {
                    if (!CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.sk.vas.tshare")) { // check installed app
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            Settings.System.putInt(HMApplication.getAppContext(), "tshare_login_state", 0);
                        else
                            android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(), "tshare_login_state", 0);
                    } else if (!StatusUtils.isMultiSimChecked(HMApplication.getAppContext(), deviceid)) {
                        getInstance().sendJsonMultiSimValueReqMessage("true", deviceid);
                    }
                } else if (StatusUtils.isMultiSimChecked(HMApplication.getAppContext(), deviceid)) {
                    getInstance().sendJsonMultiSimValueReqMessage("false", deviceid);
                }
            }

            updateWearableNumber(deviceid);
            // The helper is always stopped here. It is restarted below only with a Bluetooth link
            // and auto forwarding both supported and checked, and forwarding is first disabled
            // through the modem-off path.
            AutoDisableHelper.getInstance().stop();
            String isSupportAuto = StatusUtils.getSupportAutoCallforward(HMApplication.getAppContext(), deviceid);
            if (ICHostManager.getInstance().isBTConnection(deviceid)) {
                boolean checkedAutoCF = CallforwardingUtil.isCheckedAutoCallForward(HMApplication.getAppContext(), deviceid);
                if ("true".equalsIgnoreCase(isSupportAuto) && checkedAutoCF) {
                    MultiSimCallForwardManager.doDisableCallForwardingModemIsOff(HMApplication.getAppContext(), deviceid, mCallForwardListener);
                    AutoDisableHelper.getInstance().start(HMApplication.getAppContext(), deviceid, mCallForwardListener);
                }
                if(StatusUtils.isSKTCarrier()) {
                    CallForwardSetup cfsetup = CallForwardParser.getInstance()
                            .getCallForwardSetupSim1();
                    // On carrier-checked phones with auto forwarding and multi-SIM both on, a SIM1
                    // multi-SIM category of "4" clears forwarding when the wearable connects.
                    if (checkedAutoCF
                            && StatusUtils.isMultiSimChecked(HMApplication.getAppContext(), deviceid)
                            && cfsetup != null
                            && "4".equalsIgnoreCase(cfsetup
                            .getMultiSimCategory())) {
                        new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceid,
                                mCallForwardListener).startsetCallForwarding("");
                    }
                }
            }
        } else {
            Log.d(TAG, "handleWearableConnected() - Call forwarding NOT supported.");
        }
    }

    /**
     * Keeps two stored numbers: the current one and an init value taken from the wearable's XML.
     * Example: stored "A", init "B" and XML "C" set both to "C", while XML "B" changes nothing and
     * keeps "A". With no stored number, both are written from XML; with no init value, only init
     * is written.
     */
    private void updateWearableNumber(String deviceID) {
        String phoneNumber = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref", "wearable_phoneNumber_pref");
        String xmlPhoneNumber = StatusUtils.gearWearableNumberFromXML(deviceID);

        if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
            String initNumber = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "gear_number_pref", "wearable_phoneNumber_init_pref");

            if ((initNumber != null) && !TextUtils.isEmpty(initNumber)) {

                // The comparison ignores case, and a null XML number leaves both values untouched
                // in this branch.
                if (xmlPhoneNumber != null && !xmlPhoneNumber.equalsIgnoreCase(initNumber)) {
                    PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                        "wearable_phoneNumber_pref", xmlPhoneNumber);
                    PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                        "wearable_phoneNumber_init_pref", xmlPhoneNumber);
                }
            } else {
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                    "wearable_phoneNumber_init_pref", xmlPhoneNumber);
            }

        } else {
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                "wearable_phoneNumber_pref", xmlPhoneNumber);
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                "wearable_phoneNumber_init_pref", xmlPhoneNumber);
        }
    }

    public void sendJsonCallForwardAgreeReqMessage(String deviceID) {
        // Records the agreement locally and tells the wearable with a success value.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_CALLFWD_USER_AGREEMENT_REQ, deviceID, "success");
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
            "callforward_agree_pref", "true");
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    private void handleCallForwardAgreeRequest(String deviceID) {
        // Records an agreement requested by the wearable and then acknowledges it.
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
            "callforward_agree_pref", "true");

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_CALLFWD_USER_AGREEMENT_RES, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Observes the login setting, including descendant URIs. From API 23 the URI comes from the
     * app's Settings class, and earlier from the platform. Nothing happens if the application
     * context is null.
     */
    private void registerTShareLoginContentObserver(boolean register) {
        Log.d(TAG, "registerTShareLoginContentObserver, register[" + register + "]");
        Context context = HMApplication.getAppContext();
        if (context != null) {
            if (register) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    context.getContentResolver().registerContentObserver(
                            Settings.System.getUriFor("tshare_login_state"), true, TShareLoginContentObserver);
                } else {
                    context.getContentResolver().registerContentObserver(
                            android.provider.Settings.System.getUriFor("tshare_login_state"), true, TShareLoginContentObserver);
                }
            } else {
                context.getContentResolver().unregisterContentObserver(TShareLoginContentObserver);
            }
        }
    }

    /**
     * Created without a handler. Each login-setting change is applied to the wearable found by
     * type: 0 switches multi-SIM off if it is on and sends auto forwarding false, 1 sends
     * multi-SIM true, and other values are ignored. sendLoginStateToGear applies the same rules.
     */
    private final ContentObserver TShareLoginContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "TShareLoginContentObserver :: onChange = " + selfChange);
            int loginstate = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                loginstate = Settings.System.getInt(HMApplication.getAppContext(), "tshare_login_state", 0);
            } else {
                loginstate = android.provider.Settings.System.getInt(HMApplication.getAppContext().getContentResolver(), "tshare_login_state", 0);
            }
            Log.d(TAG, "TShareLogin : " + loginstate);

            String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                    "Gear");
            if (loginstate == 0) {
                if (StatusUtils.isMultiSimChecked(HMApplication.getAppContext(), deviceID)) {
                    Log.d(TAG, "isMultiSimChecked() : true");
                    getInstance().sendJsonMultiSimValueReqMessage("false", deviceID);
                }
                getInstance().sendJsonAutoCFDValueReqMessage("false", deviceID);
            } else if (loginstate == 1) {
                getInstance().sendJsonMultiSimValueReqMessage("true", deviceID);
            }
            super.onChange(selfChange);
        }
    };

    /**
     * Static and idempotent: it registers only while mRoamingListener is null, and unregistering
     * clears it. This lets getPhoneRoamingState call it on every query without stacking receivers.
     */
    private static void registerRoamingStateObserver(boolean register) {
        Log.d(TAG, "registerRoamingStateObserver, register[" + register + "]");
        Context context = HMApplication.getAppContext();
        if (context != null) {
            if (register) {
                if (mRoamingListener == null) {
                    mRoamingListener = new RoamingReceiver();
                    context.registerReceiver(mRoamingListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    Log.d(TAG, "Registered registerRoamingStateObserver");
                } else {
                    Log.d(TAG, "Already registered registerRoamingStateObserver");
                }
            } else {
                if (mRoamingListener != null) {
                    context.unregisterReceiver(mRoamingListener);
                    mRoamingListener = null;
                    Log.d(TAG, "Unregistered registerRoamingStateObserver");
                }
            }
        }
    }

    /**
     * Starts a set request chosen by data, reporting to wearableRequestCallForwardListener. On
     * dual-SIM phones, 0 and 2 set the wearable number on slots 1 and 2, and 1 and 3 clear those
     * slots. 4 sets the number without a slot, 5 and 6 clear without a slot, and other values do
     * nothing. Single-SIM phones set the number for 0 and clear it for anything else.
     */
    public void doCallForwarding(String deviceID, int data) {
        boolean isDualSim = MultiSimCallForwardManager.isDualModel();

        Log.d(TAG, "doCallForwarding, deviceID[" + deviceID + "], isDualSim [" + isDualSim + "], data [" + data + "]");

        String wearablePhonenumber = CallforwardingUtil.getWearableNumber(deviceID);
        if (isDualSim) {
            switch (data) {
            case 0:
                new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID,
                        wearableRequestCallForwardListener, MultiSimCallForwardManager.SimState.SLOT1)
                        .startsetCallForwarding(wearablePhonenumber);
                break;
            case 1:
                new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID,
                        wearableRequestCallForwardListener, MultiSimCallForwardManager.SimState.SLOT1)
                        .startsetCallForwarding("");
                break;
            case 2:
                new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID,
                        wearableRequestCallForwardListener, MultiSimCallForwardManager.SimState.SLOT2)
                        .startsetCallForwarding(wearablePhonenumber);
                break;
            case 3:
                new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID,
                        wearableRequestCallForwardListener, MultiSimCallForwardManager.SimState.SLOT2)
                        .startsetCallForwarding("");
                break;
            case 4:
                new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID,
                        wearableRequestCallForwardListener).startsetCallForwarding(wearablePhonenumber);
                break;
            case 5:
                new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID,
                        wearableRequestCallForwardListener).startsetCallForwarding("");
                break;
            case 6:
                new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID,
                        wearableRequestCallForwardListener).startsetCallForwarding("");
                break;
            default:
                break;
            }
        } else {
            new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID,
                    wearableRequestCallForwardListener).startsetCallForwarding(
                    (data == 0) ? wearablePhonenumber
                            : "");
        }
    }

    public void doReadCallForwardingSettings(String deviceID) {
        Log.d(TAG, "doReadCallForwardingSettings()");
        // Results go to wearableRequestCallForwardListener, so the reply goes out through
        // handleGetCallForwardSuccess or handleGetCallForwardError.
        new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID, wearableRequestCallForwardListener)
                .startgetCallForwarding();
    }

    /**
     * Listener for requests started by doCallForwarding and doReadCallForwardingSettings. It uses
     * the same handlers as mCallForwardListener but never broadcasts the show-notification intent,
     * and on progress it only posts 4029 and sends no response.
     */
    private ICallForwardListener wearableRequestCallForwardListener = new ICallForwardListener() {

        @Override
        public void onSetCallForwardSuccess(String deviceID, String phone, boolean activate,
                int[] states) {
            CommonUtils.printPhoneNumber(TAG, "wearableRequestCallForwardListener::onSetCallForwardSuccess", phone);
            Log.d(TAG, "wearableRequestCallForwardListener::onSetCallForwardSuccess() - activate : " + activate);
            getInstance().handleSetCallForwardSuccess(deviceID, activate, states);
        }

        @Override
        public void onGetCallForwardSuccess(String deviceID, String phone, int[] states) {
            CommonUtils.printPhoneNumber(TAG, "wearableRequestCallForwardListener::onGetCallForwardSuccess", phone);
            getInstance().handleGetCallForwardSuccess(deviceID, phone, states);
        }

        @Override
        public void onSetCallForwardError(String deviceID, boolean activate, int reason) {
            Log.d(TAG, "wearableRequestCallForwardListener::onSetCallForwardError() - activate : " + activate + ", reason : " + reason);
            getInstance().handleSetCallForwardError(deviceID, activate, reason);
        }

        @Override
        public void onGetCallForwardError(String deviceID) {
            Log.d(TAG, "wearableRequestCallForwardListener::onGetCallForwardError");
            getInstance().handleGetCallForwardError(deviceID);
        }

        @Override
        public void onProgress(String deviceID, boolean activate) {
            Log.d(TAG, "wearableRequestCallForwardListener::onProgress() - activate : " + activate);
            Message msg = HMSetupHandler.getInstance().obtainMessage(4029);
            HMSetupHandler.getInstance().sendMessage(msg);
        }
    };

    public void sendNumberSyncSetupReq(String deviceID, String state) {
        Log.d(TAG, "sendNumberSyncSetupReq() - state : " + state);
        // The setup flag is sent as a boolean: "true" in any case gives true, and anything else,
        // null included, gives false.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NUMBERSYNC_SETUP_REQ, deviceID, "true".equalsIgnoreCase(state));
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Stores the registration state as text, posts 6012 to the setup handler with the device id
     * and state, and forwards the state through IUHostManager. No reply is sent to the wearable.
     */
    private void handleNumberSyncRegister(String deviceID, JSONObject data) {
        Log.d(TAG, "handleNumberSyncRegister()");
        boolean state = (boolean) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NUMBERSYNC_REGISTER_RES, data, "state");
        Log.d(TAG, "state : " + state);
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "number_sync_register", String.valueOf(state));

        // bundle for handler
        Bundle bundle = new Bundle();
        Message msg = HMSetupHandler.getInstance().obtainMessage(6012);
        bundle.putString("deviceId", deviceID);
        bundle.putBoolean("state", state);
        msg.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg);

        IUHostManager.getInstance().sendNumberSyncRegister(deviceID, state);
    }

    /**
     * Stores the wearable modem state as "true" or "false"; no reply is sent.
     */
    private void handleGearModemResult(String deviceID, JSONObject data) {
        Log.d(TAG, "handleGearModemResult()");
        boolean state = (boolean) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_GEAR_MODEM_STATE_REQ, data, "state");
        Log.d(TAG, "state : " + state);

        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "gear_modem_state", String.valueOf(state));
    }

    /**
     * Turning number sync on first turns auto forwarding off if it was checked. The state is then
     * stored and forwarded through IUHostManager.
     */
    private void handleNumberSyncState(String deviceID, JSONObject data) {
        Log.d(TAG, "handleNumberSyncState()");
        boolean state = (boolean) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NUMBERSYNC_STATE_RES, data, "state");

        Log.d(TAG, "state : " + state);
        checkTurnOffAutoCallforwarding(deviceID, state);

        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "number_sync_state", String.valueOf(state));
        IUHostManager.getInstance().sendNumberSyncOnOff(deviceID, state);
    }

    private void checkTurnOffAutoCallforwarding(String deviceID, boolean state) {
        // when number_sync state is true, do turn off auto callforwarding
        if (state) {
            boolean checkedAutoCF = CallforwardingUtil.isCheckedAutoCallForward(HMApplication.getAppContext(), deviceID);
            if (checkedAutoCF) {
                turnOffAutoCallforwarding(deviceID);
            }
        }
    }

    /**
     * Follows handleAutoCFDValueRequest with a fixed "false": the stored flag is cleared and 4037
     * is posted. With an SCS connection, forwarding is cleared, because "false" never selects the
     * wearable number. The wearable also gets an auto-forwarding request with false, on top of the
     * reply.
     */
    private void turnOffAutoCallforwarding(String deviceID) {
        Log.d(TAG, "turnOffAutoCallforwarding()");
        replyCFResponseLater = false;
        String checkedAutoCF = "false";
        CallforwardingUtil.setCheckedAutoCallForward(HMApplication.getAppContext(), deviceID, checkedAutoCF);

        Bundle bundleautocfd = new Bundle();
        bundleautocfd.putString("autocfd", checkedAutoCF);
        Message msg_autocfd = HMSetupHandler.getInstance().obtainMessage(4037);
        bundleautocfd.putString("deviceId", deviceID);
        msg_autocfd.setData(bundleautocfd);
        msg_autocfd.sendToTarget();

        if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
            replyCFResponseLater = true;
            new MultiSimCallForwardManager(HMApplication.getAppContext(), deviceID, mCallForwardListener)
                    .startsetCallForwarding("true".equalsIgnoreCase(checkedAutoCF) ? CallforwardingUtil
                            .getWearableNumber(deviceID) : "");
        }

        Log.d(TAG, "turnOffAutoCallforwarding() - replyCFResponseLater : " + replyCFResponseLater);
        if (!replyCFResponseLater) {
            replyAutoCF(deviceID);
        }

        // Synchronize auto callforwarding status
        sendJsonAutoCFDValueReqMessage(checkedAutoCF, deviceID);
    }

    /**
     * Opens the number-sync web page and always acknowledges with success and 0, whether or not
     * the page could be opened yet.
     */
    private void handleNumberSyncPostSetup(String deviceID, JSONObject data) {
        Log.d(TAG, "handleNumberSyncPostSetup()");
        String deepLink = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NUMBERSYNC_POST_SETUP_REQ, data, "deeplink");
        Log.d(TAG, "deepLink : " + deepLink);

        // A missing, empty or non-http(s) link is replaced by a fixed https default.
        if (TextUtils.isEmpty(deepLink) || deepLink.equals("") || !isWebLink(deepLink)) {
            deepLink = "https://m.att.com/myatt/#/login";
        }
        mDeepLink = deepLink;
        Log.d(TAG, "mDeepLink : " + mDeepLink);

        // Open number sync browser
        boolean screenOn = ((PowerManager) HMApplication.getAppContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();
        // Runs after screenOn is read, so the branch below reflects the screen as it was when the
        // request arrived, not as the wake lock leaves it.
        wakeUpScreen();
        // With the screen off or the keyguard locked the browser is not opened here. The screen
        // receiver opens it later.
        if (screenOn && !isKeyLocked()) {
            openNumberSyncBrowser(mDeepLink);
        } else if (screenOn) {
            // The screen was already on but locked; wakeUpScreen only asked for the keyguard to be
            // dismissed, so the page waits for the user-present broadcast.
            HMApplication.getAppContext().registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        }

        // Sending response
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NUMBERSYNC_POST_SETUP_RES, deviceID, "success", 0);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * With the screen on, it only asks for the keyguard to be dismissed. With the screen off, it
     * first registers the screen receiver for screen-on and user-present and then takes a wake
     * lock that turns the screen on and releases itself after 5000 ms, so the receiver is already
     * in place when screen-on arrives.
     */
    private static void wakeUpScreen() {
        Log.d(TAG, "wakeUpScreen()");
        PowerManager pm = (PowerManager) HMApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        if( pm.isScreenOn() ) {
            dismissKeyguard();
        } else {
            IntentFilter ScreenOnReceiverfilter = new IntentFilter();
            ScreenOnReceiverfilter.addAction(Intent.ACTION_SCREEN_ON);
            ScreenOnReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
            HMApplication.getAppContext().registerReceiver(mScreenOnReceiver, ScreenOnReceiverfilter);

            PowerManager.WakeLock wakeLock = pm.newWakeLock( ( PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP ),
                            TAG );

            wakeLock.acquire(5000L);

            Log.d(TAG,"wakeLocked. Now calling dismiss()");
        }
    }

    private static boolean isWebLink(String link) {
        // Accepts only http and https schemes, in any case; a link without a scheme yields null
        // here and is rejected.
        String scheme = Uri.parse(link).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    /**
     * Null and non-web links are dropped. FLAG_ACTIVITY_NEW_TASK is required because the activity
     * is started from the application context rather than from an activity.
     */
    private static void openNumberSyncBrowser(String deepLink) {
        Log.d(TAG, "openNumberSyncBrowser()");
        if (deepLink == null || !isWebLink(deepLink)) {
            Log.d(TAG, "openNumberSyncBrowser() - unsupported link");
            return;
        }
        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        newIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);

        HMApplication.getAppContext().startActivity(newIntent);
    }

    private static boolean isKeyLocked() {
        KeyguardManager keyguardManager = (KeyguardManager)HMApplication.getAppContext().getSystemService( Context.KEYGUARD_SERVICE );
        boolean keyguardLocked = keyguardManager.isKeyguardLocked();
        Log.d(TAG, "isKeyLocked() - keyguardLocked : " + keyguardLocked);
        return keyguardLocked;
    }

    private static void dismissKeyguard() {
        KeyguardManager km = (KeyguardManager) HMApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Keyguard dismissal goes through the window-manager plugin factory, using the system
        // KeyguardManager.
        WindowManagerFactory.get().dismissKeyguard(km);
    }

    /**
     * Static, so the static wakeUpScreen can register it. On screen-on it asks for the keyguard to
     * be dismissed and opens the page only if the device is already unlocked; otherwise it stays
     * registered until user-present. On user-present it unregisters and opens the page. Failures,
     * such as unregistering a receiver that is not registered, are only logged.
     */
    private static final BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            switch(action){
            case Intent.ACTION_SCREEN_ON:
                dismissKeyguard();
                try{
                    if (!isKeyLocked()){
                        HMApplication.getAppContext().unregisterReceiver(this);
                        openNumberSyncBrowser(mDeepLink);
                    }
                    Log.d(TAG, "screeon receiver Unregistered");
                }catch(Exception e){
                    Log.e(TAG, e.getMessage());
                }
                break;
            case Intent.ACTION_USER_PRESENT:
                Log.d(TAG, "dismissKeyguard complete");
                try{
                    HMApplication.getAppContext().unregisterReceiver(this);
                    openNumberSyncBrowser(mDeepLink);
                }catch(Exception e){
                    Log.e(TAG, e.getMessage());
                }
                break;
            }
        }
    };

    /**
     * Only the exact, case-sensitive result "success" gives true. The state and the wearable's
     * reason go to the setup handler as 6011, and the request is acknowledged with success and 0
     * whatever the result.
     */
    private void handleNumberSyncResult(String deviceID, JSONObject data) {
        Log.d(TAG, "handleNumberSyncResult()");
        String result = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NUMBERSYNC_REGISTER_RESULT_REQ, data, "result");
        int reason = (int) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_NUMBERSYNC_REGISTER_RESULT_REQ, data, "reason");

        Log.d(TAG, "result : " + result + ", reason : " + reason);
        boolean state = false;
        if ("success".equals(result)) {
            state = true;
        }

        Log.d(TAG, "state : " + state);
        // bundle for handler
        Bundle bundle = new Bundle();
        Message msg = HMSetupHandler.getInstance().obtainMessage(6011);
        bundle.putString("deviceId", deviceID);
        bundle.putBoolean("state", state);
        bundle.putInt("reason", reason);
        msg.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(msg);

        // sending response
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NUMBERSYNC_REGISTER_RESULT_RES, deviceID, "success", 0);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    private void handleNumberSyncReady(String deviceID) {
        Log.d(TAG, "handleNumberSyncReady()");

        // The ready popup intent is broadcast only when isNextNumberSync allows it; the
        // acknowledgement is sent either way.
        if (CallforwardingUtil.isNextNumberSync(deviceID)) {
            Bundle bundle = new Bundle();
            bundle.putString("deviceid", deviceID);
            Intent launchIntent = new Intent(INTENT_NUMBERSYNC_READY_ACTION);
            launchIntent.putExtras(bundle);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), launchIntent);
        }

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NUMBERSYNC_READY_RES, deviceID, "success", 0);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    public void sendLoginStateToGear(int state) {
        // State -1 means read the current login setting, through the app's Settings class on every
        // API level, with a missing value counting as 0. The values 0 and 1 are then applied as in
        // the login observer, and other values are ignored.
        if (state == -1) {
            state = Settings.System.getInt(HMApplication.getAppContext(), "tshare_login_state", 0);
        }
        Log.d(TAG, "sendLoginStateToGear() - TShareLogin : " + state);

        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                "Gear");
        if (state == 0) {
            if (StatusUtils.isMultiSimChecked(HMApplication.getAppContext(), deviceID)) {
                Log.d(TAG, "isMultiSimChecked() : true");
                getInstance().sendJsonMultiSimValueReqMessage("false", deviceID);
            }
            getInstance().sendJsonAutoCFDValueReqMessage("false", deviceID);
        } else if (state == 1) {
            getInstance().sendJsonMultiSimValueReqMessage("true", deviceID);
        }
    }

    /**
     * value 1 gives true and turns auto forwarding off if it is checked; any other value gives
     * false. The boolean is stored under call_forwarding_menu_hidden, and 4046 is posted with the
     * device id.
     */
    public void handleShowCallforwardingMenu(String deviceID, JSONObject data) {
        Log.d(TAG, "handleShowCallforwardingMenu()");
        int value = (int) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_CALL_FORWARDING_SERVICE_ENABLE_IND, data, "value");
        boolean state = (value == 1) ? true : false;
        Log.d(TAG, "state : " + state);
        checkTurnOffAutoCallforwarding(deviceID, state);

        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "PrefSettings", "call_forwarding_menu_hidden", state);

        // bundle for handler
        Bundle bundle = new Bundle();
        Message msg = HMSetupHandler.getInstance().obtainMessage(4046);
        bundle.putString("deviceId", deviceID);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Records the device for later roaming messages and makes sure the connectivity receiver is
     * registered. The first call seeds the previous roaming state and the SIM1 MCC; after that,
     * only checkRoamingState changes them. Returns the current network roaming state.
     */
    public static boolean getPhoneRoamingState(Context context, String deviceId) {
        mDeviceId = deviceId;
        registerRoamingStateObserver(true);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Boolean isRoaming = telephonyManager.isNetworkRoaming();
        Log.d(TAG, "getPhoneRoamingState() - isRoaming : " + isRoaming + ", mPreRoaming : " + mPreRoaming);

        if (mPreRoaming == null) {
            mPreRoaming = isRoaming;
            mRoamingMCC = CallforwardingUtil.getMCCSim1();
        }
        return isRoaming;
    }

    static class RoamingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rechecks roaming on each connectivity broadcast.
            checkRoamingState();
        }

        /**
         * Reports only changes. Leaving roaming always updates the stored values and sends false.
         * Entering roaming while the SIM1 MCC equals the stored one counts as domestic and returns
         * without updating, so mPreRoaming stays false and the same check repeats on the next
         * broadcast. With a different MCC, both stored values update and true is sent.
         */
        public void checkRoamingState() {
            boolean isRoaming = getPhoneRoamingState(HMApplication.getAppContext(), mDeviceId);
            Log.d(TAG, "checkRoamingState() - isRoaming : " + isRoaming + ", mPreRoaming : " + mPreRoaming);
            if (isRoaming != mPreRoaming.booleanValue()) {
                String mcc = CallforwardingUtil.getMCCSim1();
                if (isRoaming) {
                    Log.d(TAG, "checkRoamingState() - mRoamingMCC : " + mRoamingMCC + ", mcc : " + mcc);
                    if (mRoamingMCC.equals(mcc)) {
                        Log.d(TAG, "checkRoamingState() - domestic roaming.");
                        return;
                    }
                }
                mRoamingMCC = mcc;
                mPreRoaming = isRoaming;
                sendJsonRoamingReqMessage(mDeviceId, mPreRoaming);
            }
        }

    }

    private static void sendJsonRoamingReqMessage(String deviceID, Boolean roaming) {
        Log.d(TAG, "sendJsonRoamingReqMessage()");
        // Sends the roaming flag as a setting request for the given device.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTING_ROAMING_REQ, deviceID, roaming);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Sends both SIM phone types and numbers, the dual-model flag, and the SIM1 setup's multi-SIM
     * flag, which is false when there is no setup.
     */
    public void sendJsonUpdateSimInfoReqMessage(String deviceID) {
        Log.d(TAG, "sendJsonUpdateSimInfoReqMessage()");
        String phoneTypeSIM1 = MultiSimCallForwardManager.getPhoneTypeSim1();
        String phoneTypeSIM2 = MultiSimCallForwardManager.getPhoneTypeSim2();
        String phoneNumberSIM1_ = MultiSimCallForwardManager.getPhoneNumberSim1();
        String phoneNumberSIM2_ = MultiSimCallForwardManager.getPhoneNumberSim2();
        boolean isDual = MultiSimCallForwardManager.isDualModel();

        CallForwardSetup setupSim1 = CallForwardParser.getInstance().getCallForwardSetupSim1();
        boolean isMultiSim = false;
        if (setupSim1 != null) {
            isMultiSim = setupSim1.getMultiSim();
        }
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UPDATE_SIM_INFO_REQ, deviceID, phoneTypeSIM1,
                phoneTypeSIM2, phoneNumberSIM1_, phoneNumberSIM2_, isDual, isMultiSim);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    public void sendChangedWearableNumber(String gearNumber, String deviceID) {
        CommonUtils.printPhoneNumber(TAG, "sendChangedWearableNumber", gearNumber);
        // Sends the new number to the wearable and then stores it as the current number. The init
        // value is left alone, so updateWearableNumber still compares XML against the last XML
        // number.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_NUMBER_RES, deviceID, gearNumber);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "gear_number_pref",
                "wearable_phoneNumber_pref", gearNumber);
    }
}
