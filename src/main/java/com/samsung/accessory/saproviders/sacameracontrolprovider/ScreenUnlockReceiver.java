/*
 * Forwards screen-unlock broadcasts to the provider service. On each broadcast it first takes the
 * service held statically by WifiDisplayCtrl. If none is set yet, it asks SAAgentV2 for one
 * asynchronously. It calls receiveScreenUnlockedEvent only when a service is already present and
 * the action is ACTION_USER_PRESENT.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class ScreenUnlockReceiver extends BroadcastReceiver {

	private ProviderServiceImpl mProviderServiceImpl = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Debug.logd(new Exception(), "intent.getAction() : " + action);
        
		// The static reference is set only after WifiDisplayCtrl.wifiDisplayFeatureOn's agent
		// request succeeds, so it can still be null here.
		mProviderServiceImpl = WifiDisplayCtrl.getProviderServiceImpl();
        
        if(mProviderServiceImpl == null){
        	SAAgentV2.requestAgent(context.getApplicationContext(), ProviderServiceImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
        		public void onAgentAvailable(SAAgentV2 agent) {
        			Debug.logd(new Exception(), "onAgentAvailable()");
        			// The callback fills the field with the agent that SAAgentV2 delivers, which
        			// can happen after the check below has already run for this broadcast.
        			mProviderServiceImpl = (ProviderServiceImpl)agent;
        		}
        		public void onError(int errorCode, String message) {
        			Debug.logd(new Exception(), "onError");
        		}
        	});
        }
        
        // When no service is available yet, the broadcast is only logged and no unlock event is
        // forwarded.
        if(mProviderServiceImpl != null){
	        if(Intent.ACTION_USER_PRESENT.equals(action))
	        {
	           mProviderServiceImpl.receiveScreenUnlockedEvent();
	        }
        }
    }

}
