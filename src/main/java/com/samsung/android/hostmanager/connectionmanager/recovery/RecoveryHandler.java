/*
 * Holds the state and helpers shared by recovery handlers: the WearableState instance for
 * per-device counters and auto-connect sets, a per-address SCS retry delay map in seconds, and
 * requests to the ConnectionManager. Subclasses must implement sendCommandMessage and close, and
 * must set mConnectionManager and create mSCSDelay themselves, because this class only fetches
 * WearableState in its constructor. The delay helpers keep the backoff in the map: a missing entry
 * counts as 0, the first increase sets 15, and later increases double it up to 1200.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.Event;
import com.samsung.android.hostmanager.connectionmanager.WearableState;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.HashMap;

public abstract class RecoveryHandler {
    private static final String TAG = "RecoveryHandler";
    protected WearableState mWearableState = null;
    
    protected final static int USER_REMOVED_BOND = 68;
    protected final static int GATT_SUCCESS = 0x00;

    // Link types
    protected final static int BREDR_LINK_TYPE = 1;
    protected final static int LE_LINK_TYPE = 2;
    
    
    // HCI error codes
    protected final static int AUTH_FAIL = 0x05;
    protected final static int CONN_FAILED_TO_BE_EASTABLISHED = 0x3E;
    protected final static int CONNECTION_ACCEPT_TIME_OUT_EXCEEDED = 0x10;
    protected final static int LOCAL_USER_DISCONNECTION = 0x16;
    protected final static int REMOTE_USER_DISCONNECTION = 0x13;

    protected ConnectionManager mConnectionManager = null;
    protected BluetoothAdapter mBluetoothAdapter = null;

    protected Context mContext = null;
    protected HashMap<String, Integer> mSCSDelay = null;
    
    protected GSIMManager mGSIMManager = null;

    public RecoveryHandler() {
        mWearableState = WearableState.getInstance(ConnectionManager.getContext());
        
        DLog.d_service(TAG, "initialize");
    }

    /**
     * Static so callers can compare a link's disconnect reason against REMOTE_USER_DISCONNECTION
     * without holding a handler.
     */
    public static int getRemoteDisconnectReasonCode() {
        return REMOTE_USER_DISCONNECTION;
    }

    public abstract void sendCommandMessage(BluetoothDevice device, Bundle data);
    
    public abstract void close();
    
    /**
     * A null address returns null without touching WearableState, and callers treat null as no
     * auto-connect record.
     */
    protected AutoConnectSet getDeviceSet(String macAddr) {
        if (macAddr == null) {
            return null;
        }

        return mWearableState.getACDeviceSet(macAddr);
    }

    /**
     * The address is logged before the null check; a null address is ignored.
     */
    protected void updateDataSet(String macAddr, AutoConnectSet set) {
        DLog.d_service(TAG, "updateDataSet : Address is " + macAddr);

        if (macAddr == null) {
            return;
        }

        mWearableState.updateACdeviceSet(macAddr, set);
    }
    
    /**
     * The device must be non-null. A device with no auto-connect record reports false.
     */
    public boolean isAutoConnectionRunning(BluetoothDevice device) {
        AutoConnectSet deviceSet = getDeviceSet(device.getAddress());
        if (deviceSet == null) {
            DLog.w_service(TAG, "isAutoConnectionRunning : deviceSet is null");
            return false;
        } else {
            return deviceSet.getAutoConnectionFlag();
        }
    }

    /**
     * Removing the entry, rather than storing 0, makes getSCSdelay return 0, so the next increase
     * restarts at 15.
     */
    protected void initSCSdelay(String address) {
        mSCSDelay.remove(address);
    }

    // SCS retry delay in seconds: starts at 15, doubles each retry, capped at 1200
    protected void increaseSCSdelay(String address) {
        // Trace: 0 becomes 15, then 30, 60, 120, 240, 480 and 960. Doubling 960 gives 1920, which
        // is capped to 1200, and later doublings (2400) are capped to 1200 again.
        int delay = getSCSdelay(address);
        if (delay == 0) {
            delay = 15;
        } else {
            delay = delay * 2;
            if (delay >= 1200) {
                delay = 1200;
            }
        }

        mSCSDelay.put(address, delay);
    }

    /**
     * Returns 0 for an address with no stored delay.
     */
    protected int getSCSdelay(String address) {
        int delay = 0;
        if (mSCSDelay.containsKey(address)) {
            delay = mSCSDelay.get(address);
        }
        return delay;
    }

    /**
     * True once any SPP recovery try has been counted for the address in WearableState.
     */
    public boolean isSppRetryRecoveried(String address) {
        if (mWearableState.getSppRecoveryTryCnt(address) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isScsRetryRecoveried(String address) {
        if (mWearableState.getScsRecoveryTryCnt(address) != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Sends command 36 for all service types of the device. A null device sends nothing.
     */
    protected void disconnectAllProfile(BluetoothDevice device) {
        if (device == null) {
            DLog.w_service(TAG, "disconnectAllProfile device is null");
            return;
        }
        
        Bundle bundle = new Bundle();
        Bundle itemBundle = DeviceConverter.convertToItemBundle(device);
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", itemBundle);
        bundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", Event.ServiceType.ALL.name());
        DLog.d_service(TAG, "request disconnect ALL profile");
        
        mConnectionManager.requestCommand(36, bundle);
    }
    
    protected void removeAutoFlag(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        
        // Cleanup runs only when the device is no longer bonded.
        boolean isBonded = mWearableState.isBonded(device);
        // A device that is still bonded keeps its auto-connect address and profile data.
        if (!isBonded) {
            DLog.v_service(TAG, "removeAutoFlag");
            mConnectionManager.getConnectionController().removeACAddress(device.getAddress());
            
            // The stored profile version is removed only when the CommonUtils device check passes;
            // the auto-connect address is removed either way.
            if (CommonUtils.isSamsungDevice()) {
                if (mWearableState.removeWearableProfileVersion(device.getAddress())) {
                    DLog.d_service(TAG, "SUCCESS: removeWearableProfileVersion");
                }
            }
            
        }
    }
    
}
