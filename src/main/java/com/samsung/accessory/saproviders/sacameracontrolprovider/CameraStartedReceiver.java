/*
 * Handles the camera-started broadcast by fetching the ProviderServiceImpl agent through the
 * accessory SDK. When the agent becomes available, it passes the agent a new intent with the same
 * action through onStartCommand. Any other action is ignored. An agent error is only logged, and
 * nothing is retried.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.accessory.SAAgentV2;

/**
 * Told by the camera app that it has started: hands CAMERA_STARTED to the provider agent, which
 * looks for the watch's controller if it has none yet.
 */
public class CameraStartedReceiver extends BroadcastReceiver
{
    /**
     * Used both to match the incoming action and as the action of the intent forwarded to the
     * agent.
     */
    static final String STR_CAMERA_STARTED = "com.samsung.accessory.saproviders.sacameracontrolprovider.CAMERA_STARTED";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent is dereferenced here before any check, so it must be non-null.
        Debug.logd(new Exception(), "intent.getAction() : " + intent.getAction());
        if (STR_CAMERA_STARTED.equals(intent.getAction()))
        {
            // The forwarded intent carries only the action, not the extras of the broadcast.
            final Intent agentIntent = new Intent(STR_CAMERA_STARTED);
            // The agent is requested by class name with the application context, and the callback
            // casts it back to ProviderServiceImpl. It then calls onStartCommand with flags 0 and
            // start id 0.
            SAAgentV2.requestAgent(context.getApplicationContext(), ProviderServiceImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
                @Override
                public void onAgentAvailable(SAAgentV2 agent) {
                    ((ProviderServiceImpl) agent).onStartCommand(agentIntent, 0, 0);
                }
                @Override
                public void onError(int errorCode, String message) {
                    // On error the start notice is dropped after logging.
                    Debug.loge(new Exception(), "onError " + errorCode + " " + message);
                }
            });
        }
    }
}
