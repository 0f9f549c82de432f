/*
 * Reacts to package-removal broadcasts. When the package named by
 * HMApplication.getTuhmPackageName() is fully removed, it clears the stored connected-wearable
 * settings if they name a device containing "gear". It then starts the "UHM.UNINSTALLED" activity
 * unless a certain package is installed, and disconnects the connected device of type "Gear"
 * through SAPHolder. Removal of one other fixed package triggers only that disconnect. Removals
 * that are part of an update are logged and ignored, as is every other action.
 */
package com.samsung.android.hostmanager.tuhm;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

public class PackageReceiver extends BroadcastReceiver {
    private final String TAG = "HMPackageReceiver";

    public PackageReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);

            if (action != null) {
                if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    Uri data = intent.getData();
                    if (data != null) {
                        // For package broadcasts the data URI has the form package:<name>, so the
                        // scheme-specific part is the bare package name.
                        String removedPackageName = data.getSchemeSpecificPart();
                        if (isReplacing(intent)) {
                            Log.e(TAG, "This package will be replaced = " + removedPackageName);
                        } else {
                            Log.d(TAG, "ACTION_PACKAGE_REMOVED = " + removedPackageName);
                            com.samsung.android.hostmanager.utils.Log.d("CrossConnection", "Package removed : " + removedPackageName);

                            if (HMApplication.getTuhmPackageName().equalsIgnoreCase(removedPackageName)) {
                                String bondedDevice = null;
                                // At API level 23 and above the value is read through the app's
                                // own Settings provider class, whose getString can throw
                                // SettingNotFoundException; below 23 the platform System settings
                                // are read directly. If the read throws, bondedDevice stays null
                                // and no setting is cleared.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    try {
                                        bondedDevice = com.samsung.android.hostmanager.provider.Settings.System.getString(context, "connected_wearable");
                                    } catch (android.provider.Settings.SettingNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    bondedDevice = android.provider.Settings.System.getString(context.getContentResolver(), "connected_wearable");
                                }

                                // Example: a stored value of "MyGear" lowercases to "mygear",
                                // which contains "gear", so it is cleared. A null or empty value
                                // leaves both settings untouched.
                                if ((null != bondedDevice) && (0 < bondedDevice.length()) && (bondedDevice.toLowerCase().contains("gear"))) {
                                    com.samsung.android.hostmanager.utils.Log.d("CrossConnection", "Gear Manager removed. Write null");
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        // Both keys are set to an empty string rather than
                                        // removed. On API 23 and above the app's provider is
                                        // written first. The platform settings are also written
                                        // only when CommonUtils.isSamsungDevice() holds, and any
                                        // exception from that write is caught so the rest of the
                                        // handler still runs.
                                        com.samsung.android.hostmanager.provider.Settings.System.putString(context, "connected_wearable", "");
                                        com.samsung.android.hostmanager.provider.Settings.System.putString(context, "connteced_wearable_id", "");

                                        if (CommonUtils.isSamsungDevice()) {
                                            try {
                                                android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                                                android.provider.Settings.System.putString(context.getContentResolver(), "connteced_wearable_id", "");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                com.samsung.android.hostmanager.log.Log.d("HMPackageReceiver", "CM::write setting exeption = " + e.toString());
                                            }
                                        }
                                    } else {
                                        android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                                        android.provider.Settings.System.putString(context.getContentResolver(), "connteced_wearable_id", "");
                                    }
                                }

                                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                                // receiver context, and a missing handler for the action is
                                // caught.
                                if (CommonUtils.isInstalledApplication(context, "com.samsung.android.app.watchmanagerstub") == false) {
                                    Intent appIntent = new Intent("UHM.UNINSTALLED");
                                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    try {
                                        context.startActivity(appIntent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // This disconnect runs whether or not the settings were cleared or
                                // the activity was started.
                                String bondedGear = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                                SAPHolder.disconnectDevice(bondedGear);
                            } else if ("com.samsung.android.app.twatchmanager".equalsIgnoreCase(removedPackageName)) {
                                String bondedGear = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                                SAPHolder.disconnectDevice(bondedGear);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isReplacing(Intent intent) {
        boolean res = false;
        // EXTRA_REPLACING is true when the removal is the first half of an update that re-adds the
        // same package, so the connection state is kept.
        if (intent.hasExtra(Intent.EXTRA_REPLACING) && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            Log.e(TAG, "this package will be replased, skip this package");
            res = true;
        }
        return res;
    }
}
