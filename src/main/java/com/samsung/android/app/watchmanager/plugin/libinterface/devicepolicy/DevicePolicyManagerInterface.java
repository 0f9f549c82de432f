package com.samsung.android.app.watchmanager.plugin.libinterface.devicepolicy;

import android.content.ComponentName;
import android.content.Context;

/**
 * What the DevicePolicyManager factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface DevicePolicyManagerInterface {
    int PASSWORD_QUALITY_SMARTUNLOCK();

    boolean getRequireStorageCardEncryption(android.app.admin.DevicePolicyManager DPM, ComponentName admin);

    boolean supportSdPolicies(Context context) throws NoClassDefFoundError;

    int getAllowBluetoothMode(android.app.admin.DevicePolicyManager dpm);

    boolean getAllowTextMessaging(android.app.admin.DevicePolicyManager dpm, ComponentName componentName);
}
