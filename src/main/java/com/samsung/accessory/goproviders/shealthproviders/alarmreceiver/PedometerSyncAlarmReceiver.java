/*
 * Reacts to broadcasts that drive pedometer syncing with a connected wearable, but only while a
 * system setting marks the watch manager as connected. A boot broadcast re-arms the sync alarm
 * through PedometerUtil. Any other broadcast counts as a timer trigger: it starts the agent
 * service and then sends a start request to the health app, chosen by the type GearTypeFinder
 * reports. For two of the types the request carries a protocol version and is skipped when
 * FunctionUtil reports zero.
 */
package com.samsung.accessory.goproviders.shealthproviders.alarmreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.PedometerUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgent;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgentManager;

public class PedometerSyncAlarmReceiver extends BroadcastReceiver {

	private final static String TAG = "SHealth_Provider - PedometerSyncAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// This check comes before the intent is read, so nothing at all happens, not even boot
		// handling, unless the setting is exactly "1".
		if (!isWatchManagerConnected(context)) {
			return;
		}

		if (null == intent) {
			WLOG.e(TAG, "onReceive() : Intent is Null");
		} else {
			String action = intent.getAction();
			WLOG.d(TAG, "onReceive() : " + "Action = " + action);

			// Calling equalsIgnoreCase on the constant means a null action gives false rather than
			// an exception, so a null action is treated as a timer trigger.
			if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
				PedometerUtil.getInstance().resetAlarmOnSync(context);
			} else {
				WLOG.d(TAG, "[WEARABLE_FLOW] onReceive() : [2] Sync trigger by Timer");
				// The agent service is started on every timer trigger, even when the switch below
				// finds no matching type.
				startSAPService();

				double version;
				// Wearable device type decides which start request is sent to S Health
				switch (GearTypeFinder.getInstance().getWearableType()) {
				case 1000:
					WLOG.d(TAG, "onReceive() : Send Gear1 Request");
					// SDK levels above 23 get the prefixed action string; level 23 and below get
					// the plain one.
					if(Build.VERSION.SDK_INT > 23)
						IntentDataConnection.sendDataToSHealth("com.samsung.android.intent.action.PEDOMETER_SETTING_SYNC");
					else
						IntentDataConnection.sendDataToSHealth("android.intent.action.PEDOMETER_SETTING_SYNC");
					break;
				case 1001:
				case 1004:
					WLOG.d(TAG, "onReceive(): Send Gear2 Request");
					IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR2.START_SERVICE");
					break;
				case 1002:
					WLOG.d(TAG, "onReceive(): Send GearS Request");
					IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", "Gear S", 3.01);
					break;
				case 1003:
					WLOG.d(TAG, "onReceive(): Send GearS2 Request");
					version = FunctionUtil.getProtocolVersion(1003);
					// When the version is zero, no request is sent for this type.
					if (0 != version) {
						IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", "Gear S2", version, 10032);
					}
					break;
				case 1005:
					WLOG.d(TAG, "onReceive() : Send Gear Fit2 Request");
					version = FunctionUtil.getProtocolVersion(1005);
					if (0 != version) {
						IntentDataConnection.sendDataToSHealth("com.samsung.android.shealth.GEAR_START_SERVICE", "Gear Fit2", version, 10035);
					}
					break;
				// An unknown type only logs here, but the agent service was already started above.
				default:
					WLOG.e(TAG, "onReceive() : No matched device");
					break;
				}
			}
		}
	}

	private void startSAPService() {
		Intent intent = new Intent(ShealthProvidersApplication.getAppContext(), HealthSAgent.class);
		intent.setPackage(ShealthProvidersApplication.getAppContext().getPackageName());

		// The current wall-clock time is passed together with the intent that targets HealthSAgent
		// inside this package.
		HealthSAgentManager.getInstance().startSAPServiceV2(System.currentTimeMillis(), intent);
	}

	/**
	 * A missing setting (null) or any value other than "1" yields false.
	 */
	private boolean isWatchManagerConnected(final Context context) {
		boolean result = false;
		String connectState = Settings.System.getString(context.getContentResolver(),
				"wmanager_connected");
		if (null != connectState) {
			if (connectState.equals("1")) {
				result = true;
			}
		}
		WLOG.d(TAG, "isWatchManagerConnected() : result = " + result);
		
		return result;
	}
}
