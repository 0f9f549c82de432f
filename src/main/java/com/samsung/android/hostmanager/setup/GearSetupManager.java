/*
 * SetupManager subclass that only passes the device ID to the parent constructor and logs its
 * creation.
 */
package com.samsung.android.hostmanager.setup;

import com.samsung.android.hostmanager.utils.Log;

public class GearSetupManager extends SetupManager{	
	private static final String TAG = "GearSetupManager";
	
	public GearSetupManager(String deviceID) {
		super(deviceID);
		Log.i(TAG,"GearSetupManager(" + deviceID + ")"+"  No.1 *****************");
	}
}
