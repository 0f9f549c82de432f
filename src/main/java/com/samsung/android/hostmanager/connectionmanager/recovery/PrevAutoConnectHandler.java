/*
 * Turns auto-connect step names from the recovery flow into connection manager commands for one
 * device, and keeps one shared instance. sendCommandMessage reads the step from the bundle,
 * updates the device's auto-connection flag in its AutoConnectSet, then requests the command.
 * close drops the instance, so the next getInstance builds a new one.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.HashMap;

/**
 * Auto connection for wearables on old platforms (4.3 and earlier) that share one address for
 * Bluetooth classic and LE and support HFP: recovery is left to the connection manager's own
 * auto-connect command (23) for the device, and stopping it cancels all profiles (command 36).
 */
public class PrevAutoConnectHandler extends RecoveryHandler {

    private static final String TAG = "PrevAutoConnectHandler";
    private static PrevAutoConnectHandler pInstance = null;
    private static final Object mLocker = new Object();

    private PrevAutoConnectHandler(ConnectionManager cm) {
        // getDefaultAdapter returns null on hardware without Bluetooth, so mBluetoothAdapter may
        // be null.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectionManager = cm;
        mContext = cm.getApplicationContext();
        mSCSDelay = new HashMap<String, Integer>();
        mGSIMManager = GSIMManager.getInstance(mContext);
    }

    /** A null manager yields null; later calls return the same instance until close(). */
    public static PrevAutoConnectHandler getInstance(ConnectionManager cm) {
        if (cm == null) {
            return null;
        }
        // Once an instance exists, the manager passed on later calls is ignored.
        synchronized (mLocker) {
            if (pInstance == null) {
                pInstance = new PrevAutoConnectHandler(cm);
            }
        }
        return pInstance;
    }

    @Override
    public void sendCommandMessage(BluetoothDevice device, Bundle data) {
        String step = data != null ? data.getString("AUTO_CONNECTION_STRING_STEP") : null;
        // A missing device or step drops the call. Any step other than the three named below is
        // only logged.
        if (device == null || step == null) {
            return;
        }
        DLog.d_service(TAG, "sendCommandMessage " + step);
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (step.equals("REQUEST_RECOVERY") || step.equals("RESTART_AUTO_CONNECT")) {
            // Only the start steps check bonding. An unbonded device keeps its current flag, and
            // no command is sent.
            if (!mWearableState.isBonded(device)) {
                DLog.w_service(TAG, "device is unbonded, no auto connection");
                return;
            }
            // A device without a stored set still gets the command; only the flag update is
            // skipped.
            if (deviceSet != null) {
                deviceSet.setAutoConnectionFlag(true);
                updateDataSet(device.getAddress(), deviceSet);
            }
            mConnectionManager.requestCommand(23, deviceBundle(device));
        } else if (step.equals("STOP_AUTO_CONNECTION")) {
            if (deviceSet != null) {
                deviceSet.setAutoConnectionFlag(false);
                updateDataSet(device.getAddress(), deviceSet);
            }
            Bundle bundle = deviceBundle(device);
            bundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
            mConnectionManager.requestCommand(36, bundle);
        }
    }

    private static Bundle deviceBundle(BluetoothDevice device) {
        // Each call builds a fresh bundle, so the service type added for command 36 never carries
        // into a later command 23 request.
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", DeviceConverter.convertToItemBundle(device));
        return bundle;
    }

    @Override
    public void close() {
        pInstance = null;
    }
}
