/*
 * Reacts to wearable connect and disconnect broadcasts by starting or stopping
 * GearVRStatusService. On connect, it starts the service with the download-check flag only for
 * connect type 1, and only if the stored notification count is zero or below or
 * Utils.isTestEnabled() returns true. On disconnect it stops the service, and any other action is
 * only logged.
 */
package com.samsung.accessory.saproviders.savrcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.service.ServiceHelper;

public class GearConnectionReceiver extends BroadcastReceiver {

    private static final String HM_ACTION_GEAR_CONNECTED = "com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED";
    private static final String HM_ACTION_GEAR_DISCONNECTED = "com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Common.I("action : " + action);

        if (action.equals(HM_ACTION_GEAR_CONNECTED)) {
            int connect_type = intent.getIntExtra("device_connect_type", 0);
            String deviceAddress = intent.getStringExtra("device_address");
            String deviceName = intent.getStringExtra("device_name");

            Common.D(deviceName + " is connected by " + connect_type + "[" + deviceAddress + "]");

            // A missing preference reads as 0, which counts as never notified.
            int iDownloadGearAppNotiCount = Utils.getPrefInt(context,
                    Common.KEY_DOWNLOAD_GEAR_APP_NOTI_COUNT, 0);
            Common.D("Noti Count : " + iDownloadGearAppNotiCount);

            // For example, type 1 with a stored count of 0 starts the service; type 1 with a count
            // of 2 starts it only when testing is enabled; any other type never starts it.
            if (connect_type == 1
                    && (iDownloadGearAppNotiCount <= 0 || Utils.isTestEnabled())) {
                Common.I("Download noti never been notifyed. Launch GearVRStatusService");
                Intent connectIntent = new Intent(context, GearVRStatusService.class);
                connectIntent.putExtra(Common.INTENT_KEY_CHECK_DOWNLOAD_NOTI, true);
                ServiceHelper.startService(context, connectIntent);
            }
        } else if (action.equals(HM_ACTION_GEAR_DISCONNECTED)) {
            Intent dcIntent = new Intent(context, GearVRStatusService.class);
            context.stopService(dcIntent);
        }
        Common.D("Done");
    }
}
