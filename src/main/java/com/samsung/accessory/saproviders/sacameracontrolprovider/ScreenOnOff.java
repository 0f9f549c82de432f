/*
 * Broadcast receiver that ProviderServiceImpl.registerReceiver registers for screen on, screen off
 * and shutdown. It locates the shared ProviderServiceImpl, then forwards screen on to
 * receiveScreenOnEvent and both screen off and shutdown to receiveScreenOffEvent.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class ScreenOnOff extends BroadcastReceiver{
    private ProviderServiceImpl mProviderServiceImpl = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        String strIntentAction = intent.getAction();
        Debug.logd(new Exception(), "intent.getAction() : " + strIntentAction);
        // The field is refreshed from WifiDisplayCtrl on every broadcast, so a value stored by an
        // earlier callback is replaced whenever this lookup succeeds.
        mProviderServiceImpl = WifiDisplayCtrl.getProviderServiceImpl();
        if(mProviderServiceImpl == null){            
            Context cont = context.getApplicationContext();
            // When no agent is registered, the SDK is asked for one. The callback stores it in the
            // field, and the event below is forwarded only if an instance is present when that
            // check runs.
            SAAgentV2.requestAgent(cont, ProviderServiceImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
                @Override
                public void onAgentAvailable(SAAgentV2 agent) {
                    Debug.logd(new Exception(), "onAgentAvailable()");
                    mProviderServiceImpl = (ProviderServiceImpl)agent;
                }
                @Override 
                public void onError(int errorCode, String message) {
                    Debug.logd(new Exception(), "onError");
                }
            });
        }

        if(mProviderServiceImpl != null){
            if (Intent.ACTION_SCREEN_ON.equals(strIntentAction)) {
                mProviderServiceImpl.receiveScreenOnEvent();
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(strIntentAction)){
                mProviderServiceImpl.receiveScreenOffEvent();
            }
            else if ("android.intent.action.ACTION_SHUTDOWN".equals(strIntentAction)){
                mProviderServiceImpl.receiveScreenOffEvent();
            }
        }
    }
    
}
