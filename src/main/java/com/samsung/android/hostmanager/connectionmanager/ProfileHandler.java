package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

/**
 * One link type (profile) of the connection manager. requestMessage takes the connection
 * commands the service controller forwards (connect, reconnect, auto connect, connect all;
 * disconnect, disconnect all, manual disconnect, cancel) for the device in the message's
 * BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE; onConnectionEventReceived records the state an event
 * reports (BUNDLE_CMKEY_STRING_SERVICESTATE) for this profile.
 */
public abstract class ProfileHandler {

    protected final String TAG;
    protected final ConnectionManager mConnectionManager;
    protected final ServiceType mServiceType;
    protected WearableState mWearableState;

    protected ProfileHandler(ConnectionManager connectionManager, ServiceType serviceType) {
        mConnectionManager = connectionManager;
        mServiceType = serviceType;
        TAG = serviceType.name() + "Handler";
    }

    public void initialize() {
        mWearableState = WearableState.getInstance(mConnectionManager.getApplicationContext());
    }

    public void terminate() {
    }

    /** Returns false when the command is not one this profile takes or the request failed. */
    public boolean requestMessage(CVMessage message) {
        if (message == null || message.getBundle() == null) {
            return false;
        }
        Bundle itemBundle = (Bundle) message.getBundle().getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");
        BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(itemBundle);
        if (device == null) {
            DLog.w_service(TAG, "requestMessage - no device");
            return false;
        }
        switch (message.getCmdID()) {
            case 21: // CMD_CONNECT
            case 23: // CMD_AUTO_CONNECT
            case 24: // CMD_RECONNECT
            case 25: // CMD_CONNECTALL
                DLog.d_service(TAG, "connect");
                return connect(device);
            case 22: // CMD_DISCONNECT
            case 32: // CMD_DISCONNECTALL
            case 35: // CMD_MANUAL_DISCONNECT
            case 36: // CMD_CANCEL
                DLog.d_service(TAG, "disconnect");
                return disconnect(device);
            default:
                DLog.w_service(TAG, "requestMessage - not handled : " + message.getCmdID());
                return false;
        }
    }

    protected abstract boolean connect(BluetoothDevice device);

    protected abstract boolean disconnect(BluetoothDevice device);

    /** Records the reported state when the event names this profile. */
    public void onConnectionEventReceived(BluetoothDevice device, Bundle bundle) {
        if (device == null || bundle == null || mWearableState == null) {
            return;
        }
        String type = bundle.getString("BUNDLE_CMKEY_STRING_SERVICETYPE");
        String state = bundle.getString("BUNDLE_CMKEY_STRING_SERVICESTATE");
        if (mServiceType.name().equals(type) && state != null) {
            try {
                mWearableState.setConnectedState(device, mServiceType, ServiceState.valueOf(state));
            } catch (IllegalArgumentException e) {
                DLog.w_service(TAG, "unknown state " + state);
            }
        }
    }

    protected boolean isConnected(BluetoothDevice device) {
        return mWearableState != null && mWearableState.isConnected(device, mServiceType);
    }
}
