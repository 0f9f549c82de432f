/*
 * Reacts to accessory connection actions. A detach stops the SAVoiceRecorderProviderImpl service.
 * A restore or start action builds a fresh intent addressed to SAVoiceRecorderProviderImpl and
 * hands it to the provider agent, which is obtained asynchronously through SAAgentV2.requestAgent.
 * An attach, or any other action, does nothing beyond the log line.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class SAVoiceRecorderSAPServiceConnectionBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = "SAVoiceRecorderReceiver";
    public static final String SAP_ACTION_ATTACHED = "android.accessory.device.action.ATTACHED";
    public static final String SAP_ACTION_DETACHED = "android.accessory.device.action.DETACHED";
    public static final String SAP_ACTION_RESTORE = "android.intent.watchmanager.action.RESTORE";

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d(TAG, "onReceive : "+action);
        if (SAP_ACTION_ATTACHED.equals(action)){
        } else if(SAP_ACTION_DETACHED.equals(action)) {
            context.stopService(new Intent(context, SAVoiceRecorderProviderImpl.class));
        } else if(SAP_ACTION_RESTORE.equals(action)
            || "com.sec.android.app.voicerecorderprovider4h.start.voicerecorder".equals(action)) {

            // Only the action is copied, so extras of the received intent do not reach the
            // provider.
            final Intent startIntent = new Intent(action);
            startIntent.setComponent(new ComponentName(context,
                SAVoiceRecorderProviderImpl.class));

            // The application context is used because the callback can arrive after onReceive has
            // returned.
            SAAgentV2.requestAgent(context.getApplicationContext(), SAVoiceRecorderProviderImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
                @Override
                public void onAgentAvailable(SAAgentV2 agent) {
                    SAVoiceRecorderProviderImpl saVoiceRecorderProviderImpl = (SAVoiceRecorderProviderImpl) agent;
                    // The intent is passed directly to the agent's onStartCommand rather than
                    // through startService.
                    saVoiceRecorderProviderImpl.onStartCommand(startIntent);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure the error is only logged and the start intent is dropped.
                    Log.d(TAG, "ERROR _____");
                }
            });
        }
    }
};
