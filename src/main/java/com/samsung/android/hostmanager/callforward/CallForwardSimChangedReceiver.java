/*
 * Reconciles the phone's SIM state with a connected wearable whenever a SIM state change broadcast
 * arrives. While preferences are locked, the event is queued as a task for after unlock; otherwise
 * it is handled at once. If the wearable is linked over BT or SCS and supports call forwarding,
 * the receiver asks it for SIM info, posts message 4047 to the setup handler and stops. Otherwise
 * the SIM state decides the eSIM work: ABSENT notifies the app, while READY, or LOADED with an
 * earlier unresolved change flagged in "pref_sim_change_state", resets eSIM status and
 * re-evaluates the primary IMSI device. Each unlocked path that does not stop early ends by
 * sending a SIM-state-changed indication.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.samsung.android.hostmanager.eSimManager.EsimUtil;
import com.samsung.android.hostmanager.eSimManager.HMeSIMManager;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.jsoncontroller.CFJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.uhm.framework.appregistry.GmContentProviderContract;

import org.json.JSONObject;

/**
 * Acts only on the SIM_STATE_CHANGED action; any other action is logged and otherwise ignored.
 */
public class CallForwardSimChangedReceiver extends BroadcastReceiver {

    private static final String TAG = CallForwardSimChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        EsimLog.d(TAG, "onReceive() - action : " + action);
        if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
            // The "ss" extra holds the SIM state string, compared below with "ABSENT", "READY" and
            // "LOADED"; any other value skips those branches but still reaches the indication at
            // the end.
            String  ss = intent.getExtras().getString(
                    "ss");
            EsimLog.d(TAG, "sim change ss value : " + ss);

            // While preferences are locked, defer handling until they are unlocked.
            if (EsimUtil.isPreferenceLocked(context)) {
                EsimLog.d(TAG, "onReceive() - preference is locked. add task");
                EsimUtil.addTaskAfterUnlocked(context, "task_sim_changed", ss);
            } else {
                // Drops any task queued earlier under the same key, because this event is being
                // handled now.
                EsimUtil.removeTaskAfterUnlocked(context, "task_sim_changed");

                // The id of the connected device of type "Gear" is passed to every later call,
                // including the final indication.
                String dId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                if(ICHostManager.getInstance().isBTConnection(dId) || ICHostManager.getInstance().isSCSConnection(dId) ) {
                    EsimLog.d(TAG, "BT or SCS connection with Gear");
                    CFJSONReceiver.getInstance().handleWearableConnected(dId);
                    if (StatusUtils.isSupportFeatureWearable(dId, "support.esim2.activation")) {
                        EsimLog.d(TAG,"eSIM2 activation is supported.");
                        EsimUtil.updatePhoneSimInfo(dId, false);
                    }
                    else {
                        EsimLog.d(TAG,"eSIM2 activation is NOT supported.");
                    }

                    if (CallforwardingUtil.checkCallforwardingFeature(dId)) {
                        EsimLog.d(TAG, "support call forwarding");
                        CFJSONReceiver.getInstance().sendJsonUpdateSimInfoReqMessage(dId);
                        Bundle b = new Bundle();
                        Message msg = HMSetupHandler.getInstance().obtainMessage(4047);
                        b.putString("deviceId", dId);
                        msg.setData(b);
                        msg.sendToTarget();
                        // Returning here skips both the eSIM handling and the final
                        // SIM-state-changed indication.
                        return;
                    }
                }
                else {
                    EsimLog.d(TAG, "NO BT or SCS connection with Gear");
                }
                EsimLog.d(TAG, "support esim phase 2");

                if ("ABSENT".equals(ss)) {
                    HMeSIMManager.getInstance().sendSimChangeEventToApp(dId);
                }
                if ("READY".equals(ss)) {
                    // READY first clears the unresolved flag; the block below may set it again
                    // depending on the primary-device result.
                    updateSharedPrefForSimChangeResult(context, dId, false);
                }

                // On LOADED, only proceed if a previous SIM change was left unresolved.
                boolean keyStateValue = false;
                if ("LOADED".equals(ss)) {
                    keyStateValue = PrefUtils.getPreferenceBooleanFromCe(
                            context, "pref_sim_change_state", "key_state");
                    EsimLog.d(TAG, "sim change LOADED state value of KEY_SIM_CHANGE_STATE: " + keyStateValue);
                }
                // For example, LOADED with key_state true enters this block, while LOADED with
                // key_state false skips it and goes straight to the indication.
                if ("READY".equals(ss) ||
                        ("LOADED".equals(ss) &&
                                keyStateValue)) {
                    GmContentProviderContract.Gears.updateESIMStatus(
                            context, dId, 0, 0);
                    MultiSimCallForwardManager.clear();
                    boolean result = EsimUtil.updateIMSIPrimaryDevice(context, dId, true);

                    EsimLog.d(TAG,"result : " + result);
                    // A failed update sets key_state to true, so a later LOADED event re-enters
                    // this block and retries; a successful update clears the flag.
                    if (!result) {
                        updateSharedPrefForSimChangeResult(context, dId, true);
                    } else {
                        // Scenario type 1 sends the UI to the failed screen before the flag is
                        // cleared.
                        if(HMeSIMManager.getInstance().getPhoneScenarioType() == 1) {
                            HMeSIMManager.getInstance().moveToFailedScreen();
                        }
                        updateSharedPrefForSimChangeResult(context, dId, false);
                    }
                    // The outcome is stored under "esim_simchange"/"key_sim_change", separate from
                    // the unresolved flag in "pref_sim_change_state".
                    PrefUtils.setPreferenceToCe(context, "esim_simchange",
                            "key_sim_change", result);
                    if(result) {
                        EsimUtil.resetOperatorInfo(context);
                        EsimUtil.resetOneNumberInfo(context);
                        // After resetting operator and number info, the raw operator data is
                        // replaced by a marker value, which flags it for refresh after the SIM
                        // change.
                        PrefUtils.setPreferenceToCe(context, "esim_operator_info",
                                "operator_info_raw_data",
                                "operator_info_need_update_from_sim_changed");
                        if (CommonUtils.isGearConnected() &&
                                StatusUtils.isSupportFeatureWearable(dId,
                                        "support.esim2.activation")) {
                            // The scenario type is switched to 2 before operator info is
                            // requested, so later eSIM handling sees the SIM-change scenario.
                            HMeSIMManager.getInstance().setPhoneScenarioType(2);
                            if (CommonUtils.isNetworkConnected(context)) {
                                if (StatusUtils.isSupportFeatureWearable(dId,
                                        "support.esim2.activation")) {
                                    HMeSIMManager.getInstance().requestOperatorInfo(dId);
                                }
                            }
                            else {
                                EsimLog.d(TAG, "Either internet or Gear is not connected " +
                                        "so Request Operator Info will not get called.");
                                // Without a network the request is not made here; the network
                                // check after the SIM change is started instead.
                                EsimUtil.checkNetworkConnectionAfterSIMChange(dId);
                            }
                        }
                        else {
                            EsimLog.d(TAG, "Either gear is disconnected or the " +
                                    "DEVICE_FEATURE_WEARABLE_ESIM2_ACTIVATION is false");
                        }
                    }
                }
                // The indication carries the device id with the current MNC, MCC and CSC, so the
                // wearable receives the new SIM's network codes.
                JSONObject object = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SIM_STATE_CHANGED_IND, dId, CommonUtils._getMNC(context), CommonUtils.getMCC(context), CommonUtils.getCSC(context));
                JSONSender.getInstance().sendNotSecureMessage(object.toString());
            }
        }
    }

    /**
     * Sim Change result
     * @param context context
     * @param deviceID device ID
     * @param value result
     */
    private void updateSharedPrefForSimChangeResult(Context context, String deviceID, boolean value) {
        // Writes the same CE flag that the LOADED branch reads; true means the last SIM change was
        // not resolved.
        PrefUtils.setPreferenceToCe(context, "pref_sim_change_state",
                "key_state", value);
    }

}
