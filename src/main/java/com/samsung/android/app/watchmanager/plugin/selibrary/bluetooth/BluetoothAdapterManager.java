/*
 * Implements BluetoothAdapterInterface by forwarding each call by method name through ReflectUtil
 * to the given BluetoothAdapter and casting the result to the interface's return type. Apart from
 * the log tag, the class holds no state. getConnectionState and shutdown go through
 * callMethodThrowsException and the others through callMethod, while getLEAddress makes no call at
 * all.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth;

import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.BluetoothAdapterInterface;

public class BluetoothAdapterManager implements BluetoothAdapterInterface {
    public static String TAG = "BluetoothAdapterManager";
    @Override
    public boolean isBLEAutoconnectSupport (BluetoothAdapter mBluetoothAdapter)
            throws NoSuchMethodException {
        return (boolean) ReflectUtil.callMethod(mBluetoothAdapter, "semIsBleAutoConnectionSupported");
    }

    @Override
    public int getConnectionState(BluetoothAdapter mBluetoothAdapter) throws NoSuchMethodException {
        // Uses callMethodThrowsException rather than callMethod, as shutdown below also does.
        return (int) ReflectUtil.callMethodThrowsException(mBluetoothAdapter, "semGetConnectionState");
    }

    @Override
    public boolean configHciSnoopLogForExternal(BluetoothAdapter mBluetoothAdapter, boolean enabled)
            throws NoSuchMethodException {
       return (boolean) ReflectUtil.callMethod(mBluetoothAdapter, "semConfigHciSnoopLogForExternal", enabled);
    }

    @Override
    public boolean setConnectionScanParameter(BluetoothAdapter mBluetoothAdapter, int scan_interval, int scan_window)
            throws NoSuchMethodException {
        return (boolean) ReflectUtil.callMethod(mBluetoothAdapter, "semSetBleConnectionScanParameter", scan_interval, scan_window);
    }

    @Override
    public void clearAutoConnDevice(BluetoothAdapter mBluetoothAdapter) {
        // Any result of the reflective call is discarded, so nothing reaches the caller.
        ReflectUtil.callMethod(mBluetoothAdapter, "semClearBleAutoConnection");
    }

    @Override
    public boolean shutdown(BluetoothAdapter mBluetoothAdapter) throws NoSuchMethodException {
        return (boolean) ReflectUtil.callMethodThrowsException(mBluetoothAdapter, "semShutdown");
    }

    @Override
    public String getLEAddress(BluetoothAdapter mBluetoothAdapter) {
        // Logs and returns null without touching the adapter, so every call gets null whatever
        // adapter is passed.
        Log.d(TAG, "[SEBT]Unused SE-API");
        return null;
    }
}
