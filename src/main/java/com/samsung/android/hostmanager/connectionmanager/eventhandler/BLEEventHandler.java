/*
 * Supplies a BLE scan callback and a GATT callback and forwards what they observe to the
 * connection controller as events. Each scan result that carries the expected manufacturer data
 * has its LE device mapped to the BR device through the shared mWearableState. That device's
 * AutoConnectSet is then checked, and the result is reported either as a found device with its
 * RSSI or as a request to stop auto connection. GATT connection changes, RSSI readings and scan
 * failures are packed into bundles whose AUTO_CONNECTION_STRING_STEP string tells the receiver
 * which step happened. A scan failure is reported only after setTargetAddress has named a device.
 */
package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.List;

public class BLEEventHandler extends BaseEventHandler {

    private static String TAG = "BleEventHandler";

    /**
     * Manufacturer IDs looked up in the scan record. The second is the first with its two bytes
     * swapped, and onScanResult tries the swapped form first.
     */
    private static int SAMSUNG_MANUFACTURE_DATA = 0x0075;
    private static int SAMSUNG_MANUFACTURE_DATA_REVERSE = 0x7500;

    /**
     * Left null on API 19 and below, where the android.bluetooth.le scanning classes are
     * unavailable, so getScanCallback returns null there and callers must check for it.
     */
    GearScanCallback mScanCallback = (Build.VERSION.SDK_INT <= 19)
            ? null
            : new GearScanCallback() {
                // Index of the purpose byte in the manufacturer data. When that byte equals
                // RESET_MODE, IsAutoConnectionMode reports that the device is not in auto
                // connection mode.
                private static final int PRPOSE_DATA = 5;
                private static final int RESET_MODE = 1;
                // Set by setTargetAddress and read by onScanFailed, which has no ScanResult to
                // name a device and reports this one instead.
                private BluetoothDevice mTargetDevice = null;

                @Override
                public BluetoothDevice getTargetDevice() {
                    return mTargetDevice;
                }

                @Override
                public void setTargetAddress(BluetoothDevice bluetoothDevice) {
                    mTargetDevice = bluetoothDevice;
                }

                // Both helpers send event 545 to the connection controller. The step string, not
                // the event code, tells a stop request apart from a found device.
                private void sendStopAutoConnectionMessage(BluetoothDevice device) {
                    Bundle data = new Bundle();
                    Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
                    data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                    data.putString("AUTO_CONNECTION_STRING_STEP", "STOP_AUTO_CONNECTION");

                    notifyEvent("CONNECTIONCONTROLLER", 545, data, null);
                }

                private void sendFoundMessage(BluetoothDevice originDevice, int rssi) {

                    Bundle data = new Bundle();
                    Bundle deviceBundle = DeviceConverter.convertToItemBundle(originDevice);
                    data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                    data.putString("AUTO_CONNECTION_STRING_STEP", "MSG_FOUND_DEVICE");
                    data.putInt("AUTO_CONNECTION_INT_MONITOR_RSSI", rssi);

                    notifyEvent("CONNECTIONCONTROLLER", 545, data, null);
                }

                // Data longer than five bytes counts as auto connection mode unless byte 5 equals
                // 1. For example, a six-byte array with byte 5 set to 3 gives true, byte 5 set to
                // 1 gives false, and a five-byte array gives false because it has no purpose byte.
                public boolean IsAutoConnectionMode(byte[] manufacturerData) {

                    boolean ret = false;

                    if (manufacturerData.length > PRPOSE_DATA) {
                        int purp = manufacturerData[PRPOSE_DATA];
                        if (purp != RESET_MODE) {
                            ret = true;
                        }
                    }

                    return ret;
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {

                    DLog.d_service(TAG, "[BLE] onScanResult");

                    BluetoothDevice device = result.getDevice();

                    if (result == null) {
                        DLog.w_service(TAG, "onScanResult - result is null");
                        return;
                    } else if (device == null || device.getAddress() == null) {
                        DLog.w_service(TAG, "onScanResult - device object or address was null. return");
                        return;
                    }

                    // Looks up the swapped ID first and falls back to the plain one. A result with
                    // neither entry is dropped without any event.
                    byte[] manufacturerData = result.getScanRecord().getManufacturerSpecificData(SAMSUNG_MANUFACTURE_DATA_REVERSE);

                    if (manufacturerData == null) {
                        DLog.d_service(TAG, "onScanResult - manufacture_data is null - get again");
                        manufacturerData = result.getScanRecord().getManufacturerSpecificData(SAMSUNG_MANUFACTURE_DATA);
                        if (manufacturerData == null) {
                            DLog.w_service(TAG, "onScanResult - manufacture_data is null");
                            return;
                        }
                    }

                    if (mWearableState == null) {
                        DLog.w_service(TAG, "mWearableState is null");
                        return;
                    }
                    // Scan results carry the LE device while AutoConnectSet entries are looked up
                    // by BR address, so the device is converted before the lookup and before it is
                    // sent in any event.
                    BluetoothDevice brDevice = mWearableState.convertBRdeviceFromLEdevice(device);
                    AutoConnectSet acSet = mWearableState.getACDeviceSet(brDevice.getAddress());
                    boolean isAutoConnMode = IsAutoConnectionMode(manufacturerData);
                    DLog.d_service(TAG, "onScanResult - IsAutoConnectionMode(Gear) : " + isAutoConnMode);

                    if (acSet == null) {
                        DLog.w_service(TAG, "onScanResult - deviceSet is null.");
                        return;
                    }
                    boolean isOnAC = acSet.getAutoConnectionFlag();

                    // There are three outcomes. If auto connection was cancelled while waiting,
                    // nothing is sent; if the device does not report auto connection mode, a stop
                    // request is sent; otherwise its RSSI goes out with MSG_FOUND_DEVICE.
                    if (!isOnAC) {
                        DLog.w_service(TAG, "On the case of cancel AC during wait response, stop this logic.");
                    } else if (!isAutoConnMode) {
                        DLog.d_service(TAG, "onScanResult - it is not auto connection mode. stop AC.");
                        sendStopAutoConnectionMessage(brDevice);
                    } else {
                        int rssi = result.getRssi();
                        DLog.k_service(TAG, "[BLE] onScanResult - " + device.getAddress() + "'s rssi : " + rssi);
                        sendFoundMessage(brDevice, rssi);
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Batch results are only logged, so batch delivery produces no event for the
                    // controller.
                    DLog.i_service(TAG, "onBatchScanResults");
                }

                @Override
                public void onScanFailed(int errorCode) {

                    DLog.k_service(TAG, "[BLE] onScanFailed");

                    // The switch only picks a log line; every error code, known or not, is
                    // forwarded in the bundle below.
                    switch (errorCode) {
                        case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                            DLog.w_service(TAG, "SCAN_FAILED_ALREADY_STARTED");
                            break;
                        case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                            DLog.w_service(TAG, "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");
                            break;
                        case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                            DLog.w_service(TAG, "SCAN_FAILED_INTERNAL_ERROR");
                            break;
                        case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                            DLog.w_service(TAG, "SCAN_FAILED_FEATURE_UNSUPPORTED");
                            break;
                        default:
                            DLog.i_service(TAG, "onScanFailed : errorCode : " + errorCode);
                    }

                    Bundle data = new Bundle();

                    // Reads the outer field, which holds this same callback, to get the device set
                    // by setTargetAddress. If no target was set, no failure event is sent.
                    if (mScanCallback == null) {
                        DLog.d_service(TAG, "mScanCallbacks is null. so return.");
                        return;
                    }
                    BluetoothDevice device = mScanCallback.getTargetDevice();
                    if (device == null) {
                        DLog.d_service(TAG, "device is null. so return.");
                        return;
                    }
                    Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
                    data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                    data.putString("AUTO_CONNECTION_STRING_STEP", "MSG_LE_SCAN_FAIL_CALLBACK");
                    data.putInt("BUNDLE_CMKEY_STRING_ERRORCODE", errorCode);

                    notifyEvent("CONNECTIONCONTROLLER", 545, data, null);
                }
            };

    /**
     * Both connection changes and RSSI readings convert the LE device to its BR device through
     * mWearableState before reporting, the same way onScanResult identifies devices.
     */
    private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Bundle data = new Bundle();
            BluetoothDevice device = gatt.getDevice();

            DLog.k_service(TAG, "[BLE] onConnectionStateChange device is " + device + ", " + status + ", " + newState);
            if (mWearableState == null) {
                DLog.w_service(TAG, "mWearableState is null");
                return;
            }
            device = mWearableState.convertBRdeviceFromLEdevice(device);
            Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
            data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
            data.putString("AUTO_CONNECTION_STRING_STEP", "MSG_GATT_CONNECTION_STATE_CHANGE");
            // The raw GATT status and new state are passed through unchanged for the controller to
            // interpret.
            data.putInt("AUTO_CONNECTION_INT_GATT_STATE", status);
            data.putInt("AUTO_CONNECTION_INT_GATT_NEWSTATE", newState);

            notifyEvent("CONNECTIONCONTROLLER", 545, data, null);
        };

        public void onMonitorRssi (BluetoothGatt gatt, int rssi) {

            BluetoothDevice device = gatt.getDevice();
            DLog.k_service(TAG, "[BLE] onMonitorRssi rssi value is " + rssi + " and device is " + device);

            if (mWearableState == null) {
                DLog.w_service(TAG, "mWearableState is null");
                return;
            }
            device = mWearableState.convertBRdeviceFromLEdevice(device);

            Bundle data = new Bundle();
            Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
            data.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
            data.putString("AUTO_CONNECTION_STRING_STEP", "MSG_MONITOR_RSSI");
            data.putInt("AUTO_CONNECTION_INT_MONITOR_RSSI", rssi);

            // RSSI readings use event 546, while every other message from this class uses 545.
            notifyEvent("CONNECTIONCONTROLLER", 546, data, null);
        };

        // Forwards to onMonitorRssi so that a reading delivered under either method name produces
        // the same MSG_MONITOR_RSSI event.
        public void semOnMonitorLeRssi(BluetoothGatt gatt, int rssi) {

            DLog.k_service(TAG, "semOnMonitorLeRssi called. transfer legacy callbacks");
            onMonitorRssi(gatt, rssi);
        };
    };

    public BLEEventHandler() {
        DLog.d_service(TAG, "initialize");
    }

    /**
     * Returns the single instance created with this handler, so every caller gets the same
     * callback and the same reporting path.
     */
    public BluetoothGattCallback getGattCallback() {

        BluetoothGattCallback ret = mGattCallbacks;

        if (ret == null) {
            DLog.w_service(TAG, "mGattCallbacks is null");
            return null;
        }

        return ret;
    }

    /**
     * Returns null on API 19 and below, where mScanCallback is never created.
     */
    public GearScanCallback getScanCallback() {

        GearScanCallback ret = mScanCallback;

        if (ret == null) {
            DLog.w_service(TAG, "mScanCallback is null");
            return null;
        }

        return ret;
    }
}
