/*
 * Reads device-policy settings. Most values come from DevicePolicyManager extension methods called
 * by name through ReflectUtil, while SD-card support is read from the SemSdCardEncryption classes
 * directly. Each method stands alone and no state is kept.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.devicepolicy;

import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.devicepolicy.DevicePolicyManagerInterface;
import com.samsung.android.security.SemSdCardEncryption;
import com.samsung.android.security.SemSdCardEncryptionPolicy;

public class DevicePolicyManager implements DevicePolicyManagerInterface {
	@Override
	public int PASSWORD_QUALITY_SMARTUNLOCK() {
		return 589824;
	}

	@Override
	public boolean getRequireStorageCardEncryption(android.app.admin.DevicePolicyManager DPM, ComponentName admin) {
		return (boolean) ReflectUtil.callMethod(DPM, "semGetRequireStorageCardEncryption", admin);
	}

	@Override
	public boolean supportSdPolicies(Context context) throws NoClassDefFoundError {

		// If the SemSdCardEncryption classes are absent at run time, NoClassDefFoundError
		// propagates from here.
		SemSdCardEncryption mSemSdCardEncryption = new SemSdCardEncryption(context);
		SemSdCardEncryptionPolicy mSemSdCardEncryptionPolicy = mSemSdCardEncryption
				.getSdCardEncryptionPreferences();
		Boolean isSdcardEncryptionSupported = false;
		// supported only when the encryption state is 2
		if (mSemSdCardEncryptionPolicy != null && 2 == mSemSdCardEncryptionPolicy.getEncryptionState()) {
			isSdcardEncryptionSupported = true;
		}

		return isSdcardEncryptionSupported;
	}

	@Override
	public int getAllowBluetoothMode(android.app.admin.DevicePolicyManager dpm) {
		int btMode = -1;
		if (dpm != null) {
			// A null manager skips this call, and the method returns -1.
			btMode = (int) ReflectUtil.callMethod(dpm, "semGetAllowBluetoothMode", (Object) null);
			Log.d("semDevicePolicyManager", "btMode : " + btMode);
		}
		return btMode;
	}

	@Override
	public boolean getAllowTextMessaging(android.app.admin.DevicePolicyManager dpm, ComponentName componentName) {
		// Only an exact Boolean.FALSE result gives false; a true result, a null result or a null
		// manager all give true.
		if (dpm != null && Boolean.FALSE.equals(ReflectUtil.callMethod(dpm, "semGetAllowTextMessaging", componentName))) {
			return false;
		}
		return true;
	}
}
