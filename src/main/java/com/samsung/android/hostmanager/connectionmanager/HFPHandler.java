/*
 * Tracks the headset link by asking the platform's headset proxy rather than driving it.
 * initialize requests the proxy, which arrives later through the listener. Until then, and after
 * terminate or a proxy loss, every query answers "not connected". connect and disconnect only
 * refresh the stored HFP state in WearableState from the proxy, and report whether the link
 * already matches the request.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.List;

/**
 * The hands-free (HFP) link. Its state is read from the platform's headset profile proxy; the
 * platform gives apps no call to open or close the headset link, so connect succeeds only when
 * the link is already up and disconnect only when it is already down (the phone's Bluetooth
 * settings own that link).
 */
public abstract class HFPHandler extends ProfileHandler {

    /**
     * Set and cleared from the listener callbacks and read by the query methods; null means no
     * proxy is held.
     */
    protected BluetoothHeadset mBluetoothHeadset = null;

    private final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The listener is registered only for HEADSET, but the check keeps a proxy of another
            // profile from being cast.
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };

    protected HFPHandler(ConnectionManager connectionManager) {
        super(connectionManager, ServiceType.HFP);
    }

    @Override
    public void initialize() {
        super.initialize();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            try {
                // getProfileProxy answers asynchronously through mProfileListener. A
                // SecurityException is logged and leaves the proxy null, so every query then
                // returns false.
                adapter.getProfileProxy(mConnectionManager.getApplicationContext(), mProfileListener, BluetoothProfile.HEADSET);
            } catch (SecurityException e) {
                DLog.w_service(TAG, "getProfileProxy " + e);
            }
        }
    }

    @Override
    public void terminate() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && mBluetoothHeadset != null) {
            // Closing releases the proxy. The field is cleared in every case, so later queries
            // return false until initialize runs again.
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }
        mBluetoothHeadset = null;
    }

    public boolean isHfpConnected(BluetoothDevice device) {
        if (device == null || mBluetoothHeadset == null) {
            return false;
        }
        try {
            // Only STATE_CONNECTED counts. CONNECTING, DISCONNECTING and a SecurityException all
            // give false.
            return mBluetoothHeadset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Whether any headset device is connected. */
    public boolean isConnectedHeadsetDevice() {
        if (mBluetoothHeadset == null) {
            return false;
        }
        try {
            List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
            // A null or empty list both mean no headset is connected.
            return devices != null && !devices.isEmpty();
        } catch (SecurityException e) {
            return false;
        }
    }

    public void updateConnectedState(BluetoothDevice device) {
        // Needs initialize to have run; before that mWearableState is null and nothing is stored.
        if (device != null && mWearableState != null) {
            mWearableState.setConnectedState(device, ServiceType.HFP,
                    isHfpConnected(device) ? ServiceState.CONNECTED : ServiceState.DISCONNECTED);
        }
    }

    @Override
    protected boolean connect(BluetoothDevice device) {
        // Refreshes the stored state first, so a caller reading WearableState after the call sees
        // the proxy's answer.
        updateConnectedState(device);
        return isHfpConnected(device);
    }

    @Override
    protected boolean disconnect(BluetoothDevice device) {
        updateConnectedState(device);
        // Succeeds only when the link is already down. For example, with the headset connected
        // this returns false and the stored state stays CONNECTED.
        return !isHfpConnected(device);
    }
}
