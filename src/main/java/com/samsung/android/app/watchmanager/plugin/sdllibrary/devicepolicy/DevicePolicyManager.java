/*
 * Answers device-policy queries for the interface. Two methods read hidden DevicePolicyManager
 * methods by name through ReflectUtil and unbox the result. One checks SD-card encryption
 * preferences through DirEncryptionManager, and one returns a fixed quality constant. The
 * Bluetooth and text-messaging reads fall back to defaults when the manager is null.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.devicepolicy;

import com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper.ReflectUtil;

import android.content.ComponentName;
import android.content.Context;
import android.dirEncryption.DirEncryptionManager;
import android.dirEncryption.SDCardEncryptionPolicies;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.devicepolicy.DevicePolicyManagerInterface;

public class DevicePolicyManager implements DevicePolicyManagerInterface {

	@Override
	public boolean getRequireStorageCardEncryption(android.app.admin.DevicePolicyManager DPM, ComponentName admin) {
		return (boolean) ReflectUtil.callMethod(DPM, "getRequireStorageCardEncryption", admin);
	}

	@Override
	public int PASSWORD_QUALITY_SMARTUNLOCK() {
		return 589824;
	}

	@Override
	public boolean supportSdPolicies(Context context) throws NoClassDefFoundError {
		DirEncryptionManager demManager = new DirEncryptionManager(context);
		SDCardEncryptionPolicies sdSupport = demManager.getSDCardEncryptionPrefs();
		Boolean supportSdPolicies = false;
		// Support needs non-null preferences whose mEnc is exactly 2; a null preferences object or
		// any other mode gives false.
		if (null != sdSupport && 2 == sdSupport.mEnc) {
			supportSdPolicies = true;
		}
		return supportSdPolicies;
	}

	@Override
	public int getAllowBluetoothMode(android.app.admin.DevicePolicyManager dpm) {
		// -1 stays the result when dpm is null; otherwise the reflected value must be non-null to
		// unbox into the int.
		int btMode = -1;

		if (dpm != null) {
			btMode = (int) ReflectUtil.callMethod(dpm, "getAllowBluetoothMode", (Object) null);
			Log.d("sdlDevicePolicyManager", "btMode : " + btMode);
		}
		return btMode;
	}

	@Override
	public boolean getAllowTextMessaging(android.app.admin.DevicePolicyManager dpm, ComponentName admin) {
		// A null manager short-circuits to true, so messaging counts as allowed; otherwise the
		// reflected result is unboxed to boolean.
		return (dpm == null || (boolean) ReflectUtil.callMethod(dpm, "getAllowTextMessaging", admin));
	}

}
