/*
 * Adapts BluetoothDevice extensions to BluetoothDeviceInterface. Most methods forward a call by
 * name through ReflectUtil to the given device and cast the result. The three model RSSI getters
 * target BluetoothDevice.class instead of an instance. The action and extra name getters return
 * fixed strings and call nothing, and setDeviceTypeAndDmtSupport only logs. No state is kept apart
 * from the log tag.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth;

import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothDeviceInterface;

public class BluetoothDeviceManager implements BluetoothDeviceInterface {

    public static String TAG = "BluetoothDeviceManager";

    @Override
    public String getAliasName(BluetoothDevice mBluetoothDevice ) {
        return (String) ReflectUtil.callMethod(mBluetoothDevice, "semGetAliasName");
    }

    @Override
    public boolean setAlias(BluetoothDevice device, String alis) {
        return (boolean) ReflectUtil.callMethod(device, "semSetAlias", alis);
    }

    @Override
    public boolean removeBond(BluetoothDevice device) {
        return (boolean) ReflectUtil.callMethod(device, "semRemoveBond");
    }

    @Override
    public int getModelLowRssi() {
        // The target is the class object rather than a device, so no instance is needed, and the
        // mid and high getters below work the same way.
        return (int) ReflectUtil.callMethod(BluetoothDevice.class, "semGetModelLowRssi");
    }

    @Override
    public int getModelMidRssi() {
        return (int) ReflectUtil.callMethod(BluetoothDevice.class, "semGetModelMidRssi");
    }

    @Override
    public int getModelHighRssi() {
        return (int) ReflectUtil.callMethod(BluetoothDevice.class, "semGetModelHighRssi");
    }

    @Override
    public boolean monitorRawRssi(BluetoothDevice device, int low, int mid, int high) {
        // Takes the three thresholds in low, mid, high order, which is the same trio the model
        // RSSI getters above return.
        return (boolean) ReflectUtil.callMethod(device, "semMonitorRssi", low, mid, high);
    }

    @Override
    public boolean setDeviceTypeAndDmtSupport(BluetoothDevice device, int type, boolean dmt_supported)
            throws NoSuchMethodException {
        // Only logs, so the device is never changed and the result is always false.
        Log.d(TAG, "[SEBT]Unused SE-API");
        return false;
    }

    @Override
    public BluetoothGatt connectGattUsePublicAddr(BluetoothDevice bluetoothDevice, Context context,
                                                  BluetoothGattCallback gattCallback) throws NoSuchMethodException {
        // Uses callMethodThrowsException and passes the context and the callback as the two
        // arguments, in that order.
        return (BluetoothGatt) ReflectUtil.callMethodThrowsException(bluetoothDevice, "semConnectGattByPublicAddress", context, gattCallback);
    }

    @Override
    public String getExtraDisconnectionReason() {
        // Returns a fixed intent extra key with no lookup at run time, and the same holds for each
        // name getter below through getActionAutoLockService.
        return "com.samsung.bluetooth.device.extra.DISCONNECTION_REASON";
    }

    @Override
    public String getExtraLinkType() {
        return "com.samsung.bluetooth.device.extra.LINKTYPE";
    }

    @Override
    public String getRssiOutOfRangeAlert() {
        return "com.samsung.bluetooth.device.action.RSSI_OUT_OF_RANGE_ALERT";
    }

    @Override
    public String getRssiInRangeAlert() {
        return "com.samsung.bluetooth.device.action.RSSI_IN_RANGE_ALERT";
    }

    @Override
    public String getActionOutOfRangeAlert() {
        return "com.samsung.bluetooth.device.action.ACTION_OUT_OF_RANGE_ALERT";
    }

    @Override
    public String getActionInRangeAlert() {
        return "com.samsung.bluetooth.device.action.ACTION_IN_RANGE_ALERT";
    }

    @Override
    public String getActionAutoLockService() {
        return "com.samsung.bluetooth.device.action.AUTO_LOCK_SERVICE";
    }

    @Override
    public byte[] getManufacturerData(BluetoothDevice mBluetoothDevice) throws NoSuchMethodException {
        // The reflective result is cast straight to a byte array, so a null result stays null for
        // the caller.
        return (byte[]) ReflectUtil.callMethod(mBluetoothDevice, "semGetManufacturerData");
    }

    @Override
    public boolean setManufacturerData(BluetoothDevice mBluetoothDevice, byte[] data) throws NoSuchMethodException {
        return (boolean) ReflectUtil.callMethod(mBluetoothDevice, "semSetManufacturerData", (Object) data);
    }

    @Override
    public boolean setBluetoothClass(BluetoothDevice mBluetoothDevice, int btClass) throws NoSuchMethodException {
        return (boolean) ReflectUtil.callMethod(mBluetoothDevice, "semSetBluetoothClass", btClass);
    }
}
