/*
 * Maps three intent actions onto the inherited provider intent after the base execute has run: a
 * service status, a sync request and a coaching response. Any other action leaves the provider
 * intent unchanged. The status case also sends its own internal intent at once through
 * FunctionUtil. The sync case writes socket mode and the nonce into static
 * ShealthProvidersSettingVariables, which other code reads.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class HealthServiceMessageGear2Action extends HealthServiceMessageActionStrategy {
	private static final String TAG = "SHealth_Provider - HealthServiceMessageGear2Action";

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
		
		// Case 1. GEAR2.SERVICE_STATUS
		if ("com.samsung.android.shealth.GEAR2.SERVICE_STATUS".equals(action)) {
			WLOG.d(TAG, "[WEARABLE_FLOW] [3] MobileConnectionReceiver received GEAR2.SERVICE_STATUS");
			// getExtras returns null when the intent has no extras, so it is checked before
			// getBoolean is called on it.
			if (intent.getExtras() == null) {
				WLOG.e(TAG, "execute() : [ACTION_SHEALTH_SERVICE_STATUS] Extra is Null");
				return;
			}
			
			// A missing EXTRA_RESULT reads as false, and a missing EXTRA_ERROR reads as 0.
			boolean result = intent.getExtras().getBoolean("EXTRA_RESULT");
			int error = intent.getIntExtra("EXTRA_ERROR", 0);
			WLOG.d(TAG, "execute() : [ACTION_SHEALTH_SERVICE_STATUS] result = " + result);
			
			mProviderServiceIntent.setAction("com.samsung.android.shealth.SERVICE_STATUS_INTERNAL");
			mProviderServiceIntent.putExtra("param", result);
			
			
			// This separate intent also carries the error code, which the provider intent never
			// receives.
			Intent param_intent = new Intent("com.samsung.android.shealth.SERVICE_STATUS_INTERNAL");
			param_intent.putExtra("param", result);
			param_intent.putExtra("EXTRA_ERROR", error);
			FunctionUtil.sendDataToInternal(param_intent);
		}
		
		// Case 2. ACTION_REQUEST_SYNC
		else if ("com.samsung.android.shealth.ACTION_GEAR2_REQUEST_SYNC".equals(action)) {
			// Defaults to 0 when the extra is absent.
			long startTime = intent.getLongExtra("EXTRA_START_TIME", 0);
			WLOG.d(TAG, "[WEARABLE_FLOW] [5] MobileConnectionReceiver Received ACTION_GEAR2_REQUEST_SYNC");
			WLOG.d(TAG, "[WEARABLE_FLOW] execute() : [ACTION_REQUEST_SYNC] Last Sync Time = " + startTime);
	
			mProviderServiceIntent.setAction("com.samsung.android.shealth.ACTION_REQUEST_SYNC_INTERNAL");
			mProviderServiceIntent.putExtra("param", startTime);
			
			try { 
				// Only the presence of the nonce extra decides socket mode. For example, a nonce
				// value of 0 still sets useSocket to true.
				boolean isSocketConnection = intent.hasExtra("EXTRA_CRYPTOGRAPHIC_NONCE");
				WLOG.d(TAG, "execute() : [ACTION_REQUEST_SYNC] isSocketConnection = " + isSocketConnection);
				
				if(isSocketConnection){
					ShealthProvidersSettingVariables.useSocket = true;
					ShealthProvidersSettingVariables.setNonce_Num(intent.getLongExtra("EXTRA_CRYPTOGRAPHIC_NONCE", 0));
					WLOG.d(TAG, "[WEARABLE_FLOW] execute() : [ACTION_REQUEST_SYNC] CRYPTOGRAPHIC_NONCE received");
				}else{
					ShealthProvidersSettingVariables.useSocket = false;
				}
			}catch(Exception e) { 	
				WLOG.e(TAG,"[WEARABLE_FLOW] execute() : [ACTION_REQUEST_SYNC] No NONCE");
				ShealthProvidersSettingVariables.useSocket = false;
				e.printStackTrace();
			}
		}
		
		
		else if ("com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE".equals(action)) {
			WLOG.d(TAG, "[WEARABLE_FLOW] [9] MobileConnectionReceiver ACTION_GEAR2_COACHING_RESPONSE");
	
			mProviderServiceIntent.setAction("com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE_INTERNAL");
	
			try {
				
				// The coaching variable is copied even when there are no extras, in which case
				// null is stored. The cast selects the Parcelable overload of putExtra.
				mProviderServiceIntent.putExtra("EXTRA_COACHING_VAR",
						(Parcelable) intent.getParcelableExtra("EXTRA_COACHING_VAR"));
				
				// Each missing key stores null under its name. An exception partway through is
				// only logged, so the extras already copied stay on the provider intent.
				if(intent.getExtras() != null){
					mProviderServiceIntent.putExtra("EXTRA_COACHING_RESULT",
							intent.getExtras().getParcelableArray("EXTRA_COACHING_RESULT"));
					mProviderServiceIntent.putExtra("EXTRA_COACHING_RUN",
							intent.getExtras().getParcelableArray("EXTRA_COACHING_RUN"));
					mProviderServiceIntent.putExtra("EXTRA_COACHING_ENERGY",
							intent.getExtras().getParcelableArray("EXTRA_COACHING_ENERGY"));
					mProviderServiceIntent.putExtra("EXTRA_COACHING_PROFILE",
							intent.getExtras().getParcelableArray("EXTRA_COACHING_PROFILE"));
					mProviderServiceIntent.putExtra("EXTRA_USER_PROFILE",
							(Parcelable) intent.getExtras().getParcelable("EXTRA_USER_PROFILE"));
					mProviderServiceIntent.putExtra("EXTRA_PEDOMETER_GOAL",
							(Parcelable) intent.getExtras().getParcelable("EXTRA_PEDOMETER_GOAL"));				
				}
			} 
			catch (Exception e) {
				WLOG.e(TAG, "execute() : [ACTION_COACHING_RESPONSE_SHEALTH] Exception = " + e.getMessage());
			}	
		}

	}
}
