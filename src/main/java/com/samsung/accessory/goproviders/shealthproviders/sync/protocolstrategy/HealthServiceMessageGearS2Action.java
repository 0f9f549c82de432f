/*
 * Adds three actions on top of the GearS handling, which super.execute runs first. For service
 * status and sync requests, it adds the device type and timing values as extras and keeps the
 * action already on the provider intent. For socket responses, it replaces the action and copies
 * the response payload.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class HealthServiceMessageGearS2Action extends HealthServiceMessageGearSAction {
	private static final String TAG = "SHealth_Provider - " + HealthServiceMessageGearS2Action.class.getSimpleName();
	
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
		
		// Case 1. ACTION_GEAR_SERVICE_STATUS
		if ("com.samsung.android.shealth.GEAR_SERVICE_STATUS".equals(action)) {
			WLOG.d(TAG, "execute() : [GEAR_SERVICE_STATUS]");
			// With no extras, nothing is added. Otherwise a missing DEVICETYPE is sent as -1 on
			// both the provider intent and the internal broadcast intent.
			if (intent.getExtras() == null) {
				WLOG.e(TAG, "execute() : [GEAR_SERVICE_STATUS] Extras is Null");
				return;
			}
			
			int type = intent.getIntExtra("DEVICETYPE", -1);
			WLOG.d(TAG, "execute() : [GEAR_SERVICE_STATUS] Type = " + type);
			
			mProviderServiceIntent.putExtra("DEVICETYPE", type);
			mInternalBR.putExtra("DEVICETYPE", type);
			
		} 
		
		// Case 2. ACTION_GEAR_REQUEST_SYNC
		else if ("com.samsung.android.shealth.ACTION_GEAR_REQUEST_SYNC".equals(action)) {
			WLOG.d(TAG, "execute() : [ACTION_GEAR_REQUEST_SYNC]");
			
			// Defaults when absent: the type is -1, and the two times and the reset value are 0.
			int type = intent.getIntExtra("DEVICETYPE", -1);
			long lastSync = intent.getLongExtra("EXTRA_LASTRECEIVE_TIME", (long) 0.0);
	 		int reset = intent.getIntExtra("EXTRA_RESET_TIME", 0);
			long startTime = intent.getLongExtra("EXTRA_START_TIME", 0);
	
			WLOG.d(TAG, "[WEARABLE_FLOW] execute() : DeviceType = " + type);
			WLOG.d(TAG, "[WEARABLE_FLOW] execute() : Last Receive Time = " + lastSync);
			WLOG.d(TAG, "[WEARABLE_FLOW] execute() : Reset Time = " + reset);
			WLOG.d(TAG, "[WEARABLE_FLOW] execute() : Start Time = " + startTime);
					
			// Stores the arrival time in shared state only while the Performtest flag is on.
			if(ShealthProvidersSettingVariables.Performtest){
				ShealthProvidersSettingVariables.previousTime = System.currentTimeMillis();
			}
			mProviderServiceIntent.putExtra("DEVICETYPE", type);
			mProviderServiceIntent.putExtra("EXTRA_LASTRECEIVE_TIME", lastSync);
			mProviderServiceIntent.putExtra("EXTRA_RESET_TIME", reset);
			mProviderServiceIntent.putExtra("EXTRA_START_TIME", startTime);
	
			// Removes any timeslot extras the provider intent still holds, so only this request's
			// values go out.
			mProviderServiceIntent.removeExtra("EXTRA_PEDO_TIMESLOT");
			mProviderServiceIntent.removeExtra("EXTRA_SLEEP_TIMESLOT");
			try {
				// Outside socket mode the stored nonce is cleared to 0. An exception while
				// checking clears it as well.
				if(!isSocketConnection){
					ShealthProvidersSettingVariables.setNonce_Num(0);
				}
			}catch(Exception e) { 	
				ShealthProvidersSettingVariables.setNonce_Num(0);
			}
		}
		
		// Case 3. ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET
		else if ("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET".equals(action)) {
			boolean isCompressed = intent.getBooleanExtra("COMPRESSED", false);
			WLOG.d(TAG, "execute() : [ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET] isCompressed = " + isCompressed);
			
			mProviderServiceIntent.setAction("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET");
			mProviderServiceIntent.putExtra("COMPRESSED", isCompressed);
			// The payload type follows the flag: a byte array when compressed, a string otherwise,
			// both under the same key. The COMPRESSED extra tells which type to read back.
			if(isCompressed)
				mProviderServiceIntent.putExtra("EXTRA_COACHING_RESPONSE", intent.getByteArrayExtra("EXTRA_COACHING_RESPONSE"));
			else
				mProviderServiceIntent.putExtra("EXTRA_COACHING_RESPONSE", intent.getStringExtra("EXTRA_COACHING_RESPONSE"));
		
		}
	}
}
