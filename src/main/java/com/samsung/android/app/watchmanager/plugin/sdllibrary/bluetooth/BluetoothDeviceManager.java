/*
 * Implements BluetoothDeviceInterface without compile-time access to non-public BluetoothDevice
 * methods. Device calls are made by method name through ReflectUtil, and the model RSSI getters
 * are invoked against the BluetoothDevice class rather than an instance. Action and extra key
 * strings are returned from fields. Methods that declare NoSuchMethodException use
 * callMethodThrowsException, so a missing method reaches the caller; the others use callMethod.
 * The manufacturer data and device class methods only log and return null or false.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth;

import com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper.ReflectUtil;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothDeviceInterface;

public class BluetoothDeviceManager implements BluetoothDeviceInterface {
	public static String TAG = "BluetoothDeviceManager";
	/**
	 * Returned as-is by the getters below; the two extra keys are static final, while the five
	 * action strings are package-private instance fields.
	 */
	public static final String EXTRA_DISCONNECTION_REASON = "android.bluetooth.device.extra.DISCONNECTION_REASON";
	public static final String EXTRA_LINKTYPE = "android.bluetooth.device.extra.LINKTYPE";
    String RSSI_OUT_OF_RANGE_ALERT = "android.bluetooth.device.action.RSSI_OUT_OF_RANGE_ALERT";
    String RSSI_IN_RANGE_ALERT = "android.bluetooth.device.action.RSSI_IN_RANGE_ALERT";
    String ACTION_OUT_OF_RANGE_ALERT = "android.bluetooth.device.action.ACTION_OUT_OF_RANGE_ALERT";
    String ACTION_IN_RANGE_ALERT = "android.bluetooth.device.action.ACTION_IN_RANGE_ALERT";
    String ACTION_AUTO_LOCK_SERVICE = "android.bluetooth.device.action.AUTO_LOCK_SERVICE";

	@Override
	public BluetoothGatt connectGattUsePublicAddr(
			BluetoothDevice bluetoothDevice, Context context,
			BluetoothGattCallback bluetoothGattCallback) throws NoSuchMethodException {
		// Passes the parameter types explicitly alongside the arguments, so the method lookup does
		// not depend on inferring types from the argument objects. The Object result is cast to
		// BluetoothGatt.
		return (BluetoothGatt)ReflectUtil.callMethodThrowsException(bluetoothDevice, "connectGattUsePubilcAddr", 
				new Class[]{Context.class, BluetoothGattCallback.class},
				new Object[]{context, bluetoothGattCallback});
	}

	@Override
	public String getAliasName(BluetoothDevice device) {
		return (String) ReflectUtil.callMethod(device, "getAliasName");
	}

	@Override
	public boolean setAlias(BluetoothDevice device, String alias) {
		return (boolean)ReflectUtil.callMethod(device, "setAlias", alias);
	}

	@Override
	public boolean removeBond(BluetoothDevice btDevice) {
		return (boolean)ReflectUtil.callMethod(btDevice, "removeBond");
	}
	
	@Override
	public int getModelLowRssi() {
		// A null result from the reflective call becomes -1; any other result is unboxed as an int
		// and returned unchanged.
		Object obj = ReflectUtil.callMethod(BluetoothDevice.class, "getModelLowRssi");
		return obj == null ? -1 : (int) obj;
	}

	@Override
	public int getModelMidRssi() {
		// Same null-to--1 fallback as getModelLowRssi.
		Object obj = ReflectUtil.callMethod(BluetoothDevice.class, "getModelMidRssi");
		return obj == null ? -1 : (int) obj;
	}

	@Override
	public int getModelHighRssi() {
		// Same null-to--1 fallback as getModelLowRssi.
		Object obj = ReflectUtil.callMethod(BluetoothDevice.class, "getModelHighRssi");
		return obj == null ? -1 : (int) obj;
	}

	@Override
	public boolean monitorRawRssi(BluetoothDevice btDevice, int lowRssi,
			int midRssi, int highRssi) {
		// The three thresholds are boxed and passed by position, so they must stay in low, mid,
		// high order.
		return (boolean) ReflectUtil.callMethod(btDevice, "monitorRawRssi", lowRssi, midRssi, highRssi);
	}

	@Override
	public boolean setDeviceTypeAndDmtSupport(BluetoothDevice btDevice, int type, boolean dmt_support) throws NoSuchMethodException {
		// A missing method surfaces to the caller as NoSuchMethodException rather than being
		// swallowed.
		return (boolean) ReflectUtil.callMethodThrowsException(btDevice, "setDeviceTypeAndDmtSupport", type, dmt_support);
	}

	@Override
	public String getExtraDisconnectionReason() {
	    return EXTRA_DISCONNECTION_REASON;
	}

	@Override
	public String getExtraLinkType() {
	    return EXTRA_LINKTYPE;
	}

	@Override
	public String getRssiOutOfRangeAlert() {
	    return RSSI_OUT_OF_RANGE_ALERT;
	}

	@Override
	public String getRssiInRangeAlert() {
	    return RSSI_IN_RANGE_ALERT;
	}

	@Override
	public String getActionOutOfRangeAlert() {
	    return ACTION_OUT_OF_RANGE_ALERT;
	}

	@Override
	public String getActionInRangeAlert() {
	    return ACTION_IN_RANGE_ALERT;
	}

	@Override
	public String getActionAutoLockService() {
	    return ACTION_AUTO_LOCK_SERVICE;
	}

	@Override
	public byte[] getManufacturerData(BluetoothDevice btDevice) {
		// Always returns null, so callers must handle a null array.
		Log.d(TAG, "[SDL_BT]Unused API");
		return null;
	}

	@Override
	public boolean setManufacturerData(BluetoothDevice bluetoothDevice, byte[] data) {
		Log.d(TAG, "[SDL_BT]Unused API");
	    // Always reports failure; no data is written.
	    return false;
	}

	@Override
	public boolean setBluetoothClass(BluetoothDevice btDevice,
			int deviceClass) {
		// Always reports failure; the device class is left unchanged.
		Log.d(TAG, "[SDL_BT]Unused API");
		return false;
	}


}
