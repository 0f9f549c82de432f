/*
 * Starts a background FOTA update on the polling alarm broadcast, but only when the database says
 * the device is registered; anything else just logs.
 */
package com.sec.android.fotaagent;

import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;

public class PollingReceiver extends PermissionCheckBroadcastReceiver {

	@Override
	protected void onDoReceive() {
		Log.D("Receive broadcast message:" + action);

		if (FotaProviderState.isDeviceRegisteredDB()) {
			Log.I("Device is registered...");

			// String.valueOf turns a null action into "null", so the switch falls to default
			// instead of throwing.
			switch (String.valueOf(action)) {
			case "sec.fotaprovider.action.POLLING_TIME":
				Log.I("process FOTA because Polling Alarm is received");
				new ProcessFOTA().updateOnBackgroundByPollingAlarm();
				break;
			default:
				Log.W("Wrong BT connection info");
				break;
			}
		}
	}
}
