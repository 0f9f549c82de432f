/*
 * Contract for device-level Bluetooth calls beyond the public BluetoothDevice API: GATT connection
 * by public address, alias and bond handling, RSSI range monitoring, manufacturer data and device
 * class. It also has getters that supply intent action and extra key strings. Several methods
 * declare NoSuchMethodException, so callers must handle the case where an implementation cannot
 * reach the underlying method.
 */
package com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

public interface BluetoothDeviceInterface {
	public BluetoothGatt connectGattUsePublicAddr(BluetoothDevice bluetoothDevice, Context context, BluetoothGattCallback bluetoothGattCallback) throws NoSuchMethodException;
	public String getAliasName(BluetoothDevice device);
	public boolean setAlias(BluetoothDevice device, String alias);
	public boolean removeBond(BluetoothDevice btDevice);
	/**
	 * These three getters match by name the lowRssi, midRssi and highRssi parameters of
	 * monitorRawRssi.
	 */
	public int getModelLowRssi();
	public int getModelMidRssi();
	public int getModelHighRssi();
	public boolean monitorRawRssi(BluetoothDevice btDevice, int lowRssi, int midRssi, int highRssi);
	public boolean setDeviceTypeAndDmtSupport(BluetoothDevice btDevice, int type, boolean dmt_support) throws NoSuchMethodException;
	public String getExtraDisconnectionReason();
	public String getExtraLinkType();
	public String getRssiOutOfRangeAlert();
	public String getRssiInRangeAlert();
	public String getActionOutOfRangeAlert();
	public String getActionInRangeAlert();
	public String getActionAutoLockService();
	public byte[] getManufacturerData(BluetoothDevice btDevice) throws NoSuchMethodException;
	public boolean setManufacturerData(BluetoothDevice bluetoothDevice, byte[] data) throws NoSuchMethodException;
	public boolean setBluetoothClass(BluetoothDevice btDevice, int deviceClass) throws NoSuchMethodException ;
}
