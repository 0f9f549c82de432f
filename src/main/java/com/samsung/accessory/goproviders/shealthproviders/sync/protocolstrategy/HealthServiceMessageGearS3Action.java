/*
 * Adds power-saving mode reporting on top of the S2 and GearS handling. Two actions give the mode
 * directly, and a third asks FunctionUtil for it. If FunctionUtil reports support for the
 * registered and suspended state, the mode and the wearable's Bluetooth id go to
 * DeviceStatusMonitorInternal. Otherwise they become a JSON extra on the provider intent, which
 * sendMessageToProvider sends on through IntentDataConnection. So execute must run before
 * sendMessageToProvider.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.device.DeviceStatusMonitorInternal;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthServiceMessageGearS3Action extends HealthServiceMessageGearS2Action {
	private static final String TAG = "SHealth_Provider - HealthServiceMessageGearS3Action";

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
		
		boolean powerSavingMode = false;
		// For example, upsmode gives true and upsmode_off gives false. Every other action keeps
		// false.
		if ("com.samsung.android.gearoplugin.wearable.upsmode".equals(action) || "com.samsung.android.gearoplugin.wearable.upsmode_off".equals(action)) {
			powerSavingMode = "com.samsung.android.gearoplugin.wearable.upsmode".equals(action) ? true : false;
		} else if ("com.samsung.mobile.app.shealth.intent.action.REQUEST_DEVICE_MODE".equals(action)) {
			// A NullPointerException ends execute before the mode change action is set.
			try {
				powerSavingMode = FunctionUtil.isGearUltraPowerSavingMode();
			} catch (NullPointerException e) {
				WLOG.e(TAG, e.getMessage());
				return;
			}
		}

		
		if(("com.samsung.android.gearoplugin.wearable.upsmode".equals(action) || "com.samsung.android.gearoplugin.wearable.upsmode_off".equals(action) || "com.samsung.mobile.app.shealth.intent.action.REQUEST_DEVICE_MODE".equals(action))){
			final String macAddress = GearTypeFinder.getInstance().getWearableBtId();
			if(TextUtils.isEmpty(macAddress)){
				WLOG.e(TAG, "execute() : Invalid Mac Address");
				return;
				}
			
			// When this is supported, the monitor gets the mode with a fixed value of 1. The
			// provider intent keeps whatever the parent classes set.
			if(FunctionUtil.isSupportRegisterAndSuspendedState()){
				WLOG.d(TAG, "execute() : This samsung health can support health connectivity communication.");
				DeviceStatusMonitorInternal.getInstance().setSuspendedStatus(macAddress, 1, powerSavingMode);
				return;
			}
			else{
				try {
					// Builds an object with keys device_id and power_saving_mode. A JSONException
					// leaves the action as the parents set it.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("device_id", macAddress);
					jsonObject.put("power_saving_mode", powerSavingMode);
					
					String extraValue = jsonObject.toString();
					WLOG.d(TAG, "execute() : [UPS_MODE] extraValue = " + extraValue);
					
					mProviderServiceIntent.setAction("com.samsung.wearable.app.shealth.intent.action.DEVICE_MODE_CHANGE");
					mProviderServiceIntent.putExtra("DEVICE_INFORMATION", extraValue);
				} catch (JSONException e) {
					WLOG.e(TAG, "execute() : JSONException = " + e.getMessage());
				}
			}
		}
	}
	
	@Override
	public void sendMessageToProvider() {
		// The parent sending runs first for every action. Only the mode change action gets extra
		// handling here.
		super.sendMessageToProvider();
		
		WLOG.i(TAG, "sendMessageToProvider()");
		String action = mProviderServiceIntent.getAction();
		if (TextUtils.isEmpty(action)) {
			WLOG.e(TAG, "sendMessageToProvider() : Action is Invalid");
			return;
		}
		
		if("com.samsung.wearable.app.shealth.intent.action.DEVICE_MODE_CHANGE".equals(action)){
			// The support check is made again here. If it now reports support, the JSON is not
			// sent.
			if(FunctionUtil.isSupportRegisterAndSuspendedState()){
				WLOG.d(TAG, "sendMessageToProvider() : This samsung health can support health connectivity communication.");
				return;
			}
			else{
				String extraValue = mProviderServiceIntent.getStringExtra("DEVICE_INFORMATION");
				WLOG.d(TAG, "sendMessageToProvider() : Action = " + action);
				WLOG.d(TAG, "sendMessageToProvider() : extraValue = " + extraValue);
				
				// The new intent carries only the action and the JSON string. Other extras on the
				// provider intent are not forwarded.
				Intent param_intent = new Intent(action);
				param_intent.putExtra("DEVICE_INFORMATION", extraValue);
				IntentDataConnection.sendDataToSHealth(param_intent);
			}
		}
	}
}
