/*
 * Answers a gear connection-state request with a reply broadcast that describes one wearable from
 * the registry DB. The reply looks up the connected device id of type "Gear" and queries that
 * device's registry rows, or the last launched device when no id is found. The reply starts as the
 * disconnection-info action with a fixed package name and switches to connection-info only when
 * the first row's isConnected is 2. When the query returns no rows, the bare disconnection reply
 * is still sent.
 */
package com.samsung.android.hostmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;

public class GearConnInfoReceiver extends BroadcastReceiver {

    private final static String TAG = GearConnInfoReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a String throws NullPointerException for a null action. Any action other
        // than the registered one is ignored.
        switch (action) {
            case "com.samsung.android.hostmanager.action.REQUEST_GEAR_CONNECTION_STATE": {
                responseForRequestGearConnectionState(context);
                Log.d(TAG, "send broadcast for action : " + action);
                break;
            }
        }
    }

    private void responseForRequestGearConnectionState(Context context) {
        RegistryDbManagerWithProvider uhmDbManager = new RegistryDbManagerWithProvider();
        String id = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        Intent intent = new Intent("com.samsung.android.hostmanager.action.RESPONSE_GEAR_DISCONNECTION_INFO");
        intent.putExtra("wearable_package_name", "com.samsung.android.gearpplugin");

        ArrayList<DeviceRegistryData> devices = null;
        if (!TextUtils.isEmpty(id)) {
            devices = (ArrayList<DeviceRegistryData>) uhmDbManager.queryDevicebyDeviceIdRegistryData(id, context);

        } else {
            devices = (ArrayList<DeviceRegistryData>) uhmDbManager.queryLastLaunchDeviceRegistryData(context);
        }
        // With an empty list the intent keeps only the disconnection action and the fixed package
        // name.
        if (!devices.isEmpty()) {
            setIntentFromUhmDB(intent, devices);
        }
        BroadcastHelper.sendBroadcast(context, intent);
    }

    private void setIntentFromUhmDB(Intent intent, ArrayList<DeviceRegistryData> devices) {
        // Only the first row is used, even when the query returns several rows.
        DeviceRegistryData data = devices.get(0);
        // A value of -1 remains for a row that is not connected. Otherwise it becomes 1, or 2 when
        // SAPHolder reports an SCS connection for the device's BT id.
        int connectionType = -1;
        if (data.isConnected == 2) {
            connectionType = 1;
            if (SAPHolder.isSCSConnection(data.deviceBtID)) {
                connectionType = 2;
            }
            intent.setAction("com.samsung.android.hostmanager.action.RESPONSE_GEAR_CONNECTION_INFO");
        }
        // For example, a row with BT id X that is connected without SCS gives "X#1", with SCS
        // gives "X#2", and when not connected gives "X#-1".
        String connectType = data.deviceBtID + '#' + connectionType;
        intent.putExtra("wearable_connect_type", connectType);
        // Replaces the fixed package name that was set when the intent was created.
        intent.putExtra("wearable_package_name", data.packagename);
        intent.putExtra("connected_wearable_device_name", data.deviceModelName);
        intent.putExtra("wearable_device_name", data.deviceName);
    }
}
