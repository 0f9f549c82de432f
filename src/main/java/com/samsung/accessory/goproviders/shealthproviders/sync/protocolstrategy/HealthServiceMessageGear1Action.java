/*
 * Handles two intent actions by running the base execute first and then changing the inherited
 * provider intent. A null intent or an empty action returns after the base call. Any other action
 * leaves the provider intent as the base set it.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class HealthServiceMessageGear1Action extends HealthServiceMessageActionStrategy {
    private static final String TAG = "SHealth_Provider - " + HealthServiceMessageGear1Action.class.getSimpleName();

	
	@Override
	public void execute(Intent intent, Context context) {
		super.execute(intent, context);
		WLOG.i(TAG, "execute()");
		if (intent == null) {
			WLOG.e(TAG, "execute() : Intent is Null");
			return;
		}
		
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			WLOG.e(TAG, "execute() : Action is Invalid");
			return;
		}
		
		// Samsung health replaced
		if ("com.sec.android.SHEALTH_REPLACED".equals(action)) {
			mProviderServiceIntent.setAction("com.sec.android.SHEALTH_REPLACED_INTERNAL");
		}
	
		// The receiving path for requesting synch.	        	
		else if ("com.sec.android.app.pedometer.REQ_SYNC".equals(action)) {
			WLOG.d(TAG, "[WEARABLE_FLOW] [3] Gear1Action receive msg from SHealth = "+action);

			// Copies the string extra under the same key. If it is absent, null is stored.
			mProviderServiceIntent.setAction("param_INTERNAL");
			mProviderServiceIntent.putExtra("param", intent.getStringExtra("param"));
		}		
	}
}
