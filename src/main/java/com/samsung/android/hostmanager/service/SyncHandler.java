/*
 * Routes two sync message codes from the handler's thread to JSON receiver singletons, passing
 * along string values taken from each message's Bundle. Any other code is ignored.
 */
package com.samsung.android.hostmanager.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SettingsJSONReceiver;
import com.samsung.android.hostmanager.utils.Log;

public class SyncHandler extends Handler {
    private static final String TAG = SyncHandler.class.getSimpleName();

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // Reads the "packageName" and "DEVICEID" keys. A missing key reaches reqSetIdleClock
            // as null.
            case 6001:
                Log.d(TAG, "SyncHandler :: GlobalConst.SYNC_IDLE_CLOCK");
                Bundle b = msg.getData();
                String clockPackageName = b.getString("packageName");
                String deviceID = b.getString("DEVICEID");
                Log.d(TAG, "IDLE_CLOCK = " + clockPackageName);
                ClockSettingsJSONReceiver.getInstance().reqSetIdleClock(clockPackageName,deviceID);
                break;
            // Reads "DEVICEID" and "smartrelay" from the Bundle and hands both to updateSmartRelay
            // unchanged.
            case 6003:
                Log.d(TAG, "SyncHandler :: GlobalConst.SYNC_SETTING_LIST");
                Bundle bSetting = msg.getData();
                deviceID = bSetting.getString("DEVICEID");
                String smartData = bSetting.getString("smartrelay");
                Log.d(TAG, "SmartRelay = " + smartData);
                SettingsJSONReceiver.getInstance().updateSmartRelay(deviceID,smartData);
            default:
                break;
        }
    }

}
