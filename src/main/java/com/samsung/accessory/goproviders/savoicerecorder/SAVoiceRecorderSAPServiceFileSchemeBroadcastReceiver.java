/*
 * Forwards only the VOICE_CONVERTING_FINISHED action, with its extras, to the
 * SAVoiceRecorderProviderImpl agent, in the same way as the data receiver.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class SAVoiceRecorderSAPServiceFileSchemeBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = "SAVoiceRecorderReceiver";

    @Override
    public void onReceive(final Context context,final  Intent intent) {
        final String action = intent.getAction();
        Log.d(TAG, "onReceive : "+action);

        // Every other action is logged and ignored.
        if("android.intent.action.VOICE_CONVERTING_FINISHED".equals(action)){
            intent.setComponent(new ComponentName(context,
                SAVoiceRecorderProviderImpl.class));

            // The application context outlives this call, and the callback may run after onReceive
            // returns; an error only logs.
            SAAgentV2.requestAgent(context.getApplicationContext(), SAVoiceRecorderProviderImpl.class.getName(),
                    new SAAgentV2.RequestAgentCallback() {
                @Override
                public void onAgentAvailable(SAAgentV2 agent) {
                    SAVoiceRecorderProviderImpl saVoiceRecorderProviderImpl = (SAVoiceRecorderProviderImpl) agent;
                    saVoiceRecorderProviderImpl.onStartCommand(intent);
                }

                @Override
                public void onError(int errorCode, String message) {
                   Log.d(TAG, "ERROR _____");
                }
            });
        }
    }
};
