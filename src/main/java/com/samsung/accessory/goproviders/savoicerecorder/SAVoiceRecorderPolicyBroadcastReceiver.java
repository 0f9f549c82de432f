/*
 * Records the policy agreement without any UI when the policyReceive action arrives. It applies
 * the same settings as the agree button in SAVoiceRecorderPolicyActivity.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SAVoiceRecorderPolicyBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = SAVoiceRecorderPolicyBroadcastReceiver.class.getSimpleName();
    final String POLICY_SUMMIT = "com.samsung.accessory.goproviders.savoicerecorder.policyReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if(action != null) {
            Log.i(TAG, action);

            // Any other action is only logged. Network type "1" is written only when
            // checkSupportDataNetWork is false, and no result is returned to anyone.
            if (action.equals(POLICY_SUMMIT)) {
                SAVoiceRecorderSettings.setSettings("voicerecorder_stt_policy", true);
                if(!SAVoiceRecorderVRUtils.checkSupportDataNetWork(context)){
                    SAVoiceRecorderSettings.setSettings("voicerecorder_stt_network_type", "1");
                }
            }
        }
    }
}
