package com.samsung.android.hostmanager.pm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;

/**
 * Phone packages added, replaced, removed or cleared: the watch is told the new state of the
 * phone-side (companion) apps of its apps, and a watch app removed from the phone's app list is
 * handled by the package manager.
 */
public class HMPackageBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PM:" + HMPackageBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        Log.d(TAG, "onReceive " + action + " " + packageName);
        if (packageName == null) {
            return;
        }
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = CommonUtils.getPackageManager(deviceId);
        if (pm == null) {
            Log.d(TAG, "no watch connected");
            return;
        }
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            pm.handleIfUninstallFromGearManager(packageName);
        }
        pm.doVersionSync(CommonUtils.getCompanionAppInitList(context, "installed"));
    }
}
