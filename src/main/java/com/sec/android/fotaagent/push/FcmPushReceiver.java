/*
 * Turns an FCM message broadcast into a background FOTA update. The code acts only on the
 * MESSAGE_RECEIVED action when its sender id extra matches a fixed sender id. For an unregistered
 * device, such a message is logged and ignored. For a registered device, the data extra is parsed
 * as JSON and its msg value goes to ProcessFOTA.updateOnBackgroundByPush. Parse failures are
 * logged instead of propagating.
 */
package com.sec.android.fotaagent.push;

import android.text.TextUtils;

import com.sec.android.fotaagent.PermissionCheckBroadcastReceiver;
import com.sec.android.fotaagent.ProcessFOTA;
import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;

import org.json.JSONObject;

public class FcmPushReceiver extends PermissionCheckBroadcastReceiver {
    @Override
    protected void onDoReceive() {
        Log.D("Receive broadcast message:" + action);

        if (!FotaProviderState.isDeviceRegisteredDB()) {
            Log.I("Device is not registered...");
            switch (String.valueOf(action)) {
                case "MESSAGE_RECEIVED":
                    // Calling equals on the constant means a missing sender extra just fails the
                    // match rather than throwing.
                    if ("YOUR_FCM_SENDER_ID".equals(intent.getStringExtra("SENDERID_EXTRA"))) {
                        Log.I("FCM push was sent by push handler but device is not registered, so ignored");
                    }
                    break;
                default:
                    Log.W("not acceptable intent, do nothing");
                    break;
            }
        } else {
            Log.I("Device is registered...");
            switch (String.valueOf(action)) {
                case "MESSAGE_RECEIVED":
                    if ("YOUR_FCM_SENDER_ID".equals(intent.getStringExtra("SENDERID_EXTRA"))) {
                        Log.I("FCM message received from: " + intent.getStringExtra("SENDERID_EXTRA"));
                        String pushData = intent.getStringExtra("DATA_EXTRA");
                        try {
                            JSONObject jsonObject = new JSONObject(pushData);

                            // getString throws JSONException when the msg key is absent, and the
                            // catch below logs it.
                            String pushMsg = jsonObject.getString("msg");
                            if (TextUtils.isEmpty(pushMsg)) {
                                Log.W("Push message is null!!");
                                // This break leaves the whole switch, so an empty msg never
                                // reaches ProcessFOTA.
                                break;
                            }
                            Log.H("Received: " + pushMsg);
                            new ProcessFOTA().updateOnBackgroundByPush(pushMsg);
                        } catch (Exception e) {
                            Log.W("JSON parsing error: " + e.toString());
                        }
                    }
                    break;
                default:
                    Log.W("not acceptable intent, do nothing");
                    break;
            }
        }
    }
}
