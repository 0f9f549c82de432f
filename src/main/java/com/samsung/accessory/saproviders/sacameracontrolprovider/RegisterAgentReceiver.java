/*
 * Broadcast receiver that, on the accessory register-agent action, asks the accessory SDK to
 * provide a ProviderServiceImpl agent. Every other action is only logged.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class RegisterAgentReceiver extends BroadcastReceiver 
{
    static final String STR_REGISTER_AGENT = "com.samsung.accessory.action.REGISTER_AGENT";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Debug.logd(new Exception(), "RegisterAgentReceiver::onReceive - start_mirroring");
        String strIntentAction = intent.getAction();
        Debug.logd(new Exception(), "intent.getAction() : " + strIntentAction);
        
        // Calling equals on the constant keeps a null action from throwing; any other action is
        // ignored after logging.
        if(STR_REGISTER_AGENT.equals(strIntentAction))
        {
            Intent agentIntent = new Intent(context, ProviderServiceImpl.class);
            agentIntent.putExtra("command", "start_mirroring");
            Debug.logd(new Exception(), "Has data?: [" + agentIntent.hasExtra("command") + "]");
            Debug.logd(new Exception(), "Extra data: [" + agentIntent.getStringExtra("command") +"]");                    
            
            Context cont = context.getApplicationContext();
            // The application context is used because the receiver's own context is valid only
            // during onReceive. Both callbacks only log, so the agent instance is not kept here.
            SAAgentV2.requestAgent(cont, ProviderServiceImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
                @Override
                public void onAgentAvailable(SAAgentV2 agent) {
                    Debug.logd(new Exception(), "onAgentAvailable()");        
                }
                @Override 
                public void onError(int errorCode, String message) {
                    Debug.logd(new Exception(), "onError");
                }
            });
        }
    }
}
