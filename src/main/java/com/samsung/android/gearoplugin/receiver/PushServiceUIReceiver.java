/*
 * Handles one push-triggered action by opening HMRootActivity with HMBackgroundData's class name
 * as the settings fragment to show, for the device in the deviceid extra. A null or empty device
 * id stops the launch. In debuggable builds a toast reports which branch was taken.
 */
package com.samsung.android.gearoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.setting.HMBackgroundData;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.hostmanager.log.Log;

public class PushServiceUIReceiver extends BroadcastReceiver {
    public static String TAG = "[PUSH]"+PushServiceUIReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d(TAG, "onReceive() starts, action : " + action);
        // Any other action matches no case and the switch does nothing.
        switch (action) {
            case "com.samsung.android.gearoplugin.ACTION_BACKGROUND_DATA_SETTINGS":
                showBackgroundDataSettingFragment(context, intent);
                break;
        }
    }

    private void showBackgroundDataSettingFragment(Context context, Intent intent) {
        String deviceId = intent.getStringExtra("deviceid");
        // TextUtils.isEmpty treats both null and "" as empty, so either one stops the launch.
        if (TextUtils.isEmpty(deviceId)) {
            Log.d(TAG, "onReceive() deviceId is empty, can't go through");
            if(Utilities.DEBUGGABLE()) {
                Toast.makeText(context, "[PUSH] device id is empty", Toast.LENGTH_SHORT).show();
            }
        } else {
            if(Utilities.DEBUGGABLE()) {
                Toast.makeText(context, "[PUSH] show fragment", Toast.LENGTH_SHORT).show();
            }
            Intent intentCall = new Intent(context, HMRootActivity.class);
            // The fragment travels as its fully qualified class name string, and the device id
            // goes in a separate extra.
            intentCall.putExtra("showFragmentInSetting",
                    HMBackgroundData.class.getName());
            intentCall.putExtra("deviceid", deviceId);
            // NEW_TASK is needed to start an activity from a receiver context.
            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentCall);
        }
    }

}
