/*
 * Turns Bluetooth RSSI range alerts into service-controller events. getIntentFilter names the two
 * alert actions this class handles, and sendMessage posts a Message carrying the alert Intent to
 * an internal Handler. The handler unpacks the Intent from msg.obj and reads the remote device
 * from it. It then converts the device to a bundle and calls notifyEvent with code 551 for the
 * in-range alert or 550 for the out-of-range alert, passing the original Intent along.
 */
package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public class AutoLockEventHandler extends BaseEventHandler {
    private static String TAG = "AutoLockEventHandler";

    /**
     * Built with no Looper argument, so handleMessage runs on the looper of the thread that
     * constructs this object. Senders must put the alert Intent in msg.obj.
     */
    private final Handler mAutoUnlockHandler
        = new Handler () {
            @Override
            public void handleMessage (Message msg) {

                Intent intent = (Intent)msg.obj;

                if (intent == null) {
                    DLog.w_service(TAG, "handleMessage, intent is null!!");
                    return;
                }

                String action = intent.getAction();

                if (action == null) {
                    DLog.w_service(TAG, "handleMessage, intent action is null!");
                    return;
                }

                // The action strings are fetched from BluetoothDeviceFactory on each call, so they
                // match the ones getIntentFilter adds. Any other action falls through both
                // branches and is ignored without a log.
                if (action.equals(BluetoothDeviceFactory.get().getRssiInRangeAlert())) {
                    DLog.d_service(TAG, "action : Strong");

                    Bundle data = new Bundle();
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A missing EXTRA_DEVICE drops the alert, because the event bundle has no
                    // other way to say which device the alert is about.
                    if (device == null) {
                        DLog.w_service(TAG, "handleMessage: BluetoothDevice is null");
                        return;
                    }
                    Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
                    data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);

                    notifyEvent("SERVICECONTROLLER",
                            551, data, intent);
                } else if (action.equals(BluetoothDeviceFactory.get().getRssiOutOfRangeAlert())) {
                    DLog.d_service(TAG, "action : Weak");

                    Bundle data = new Bundle();
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) {
                        DLog.w_service(TAG, "handleMessage: BluetoothDevice is null");
                        return;
                    }
                    Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
                    data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);

                    notifyEvent("SERVICECONTROLLER",
                            550, data, intent);
                }
            }
        };

    public void sendMessage (Message msg) {

        if (mAutoUnlockHandler == null) {
            DLog.w_service(TAG, "sendMessage - mAutoUnlockHandler is null!!");
            return;
        }

        mAutoUnlockHandler.sendMessage(msg);
    }

    /**
     * Builds a new filter on every call that holds just the out-of-range and in-range actions
     * handleMessage distinguishes.
     */
    public IntentFilter getIntentFilter () {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDeviceFactory.get().getRssiOutOfRangeAlert());
        intentFilter.addAction(BluetoothDeviceFactory.get().getRssiInRangeAlert());

        return intentFilter;
    }
}
