/*
 * Drives one Wi-Fi P2P socket attempt at a time. connect records the device and hands off to
 * connectSAP, which stores the pending address, counts the try and asks the accessory manager to
 * connect. The manager's answer arrives through processConnectionSuccess or processConnectionFail,
 * which settle mState, zero the try count and report through publish. The address map, the pending
 * address and the counters are shared across these calls without locks, hence the volatile fields
 * and the concurrent map.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Wi-Fi Direct accessory link (accessory transport 1). A connect request opens the accessory
 * socket over the peer's Wi-Fi P2P address (connectSAP) and waits for the accessory manager's
 * answer (State.WIFI_P2P_HANDLER_WAITING_SAP_CONNECT); a failed socket is retried by the SAP event
 * handler while getWiFiSocketConRetryCount() is below 3. The outcome is published as a WIFIP2P
 * state event (533).
 */
public class WifiP2pHandler extends ProfileHandler {

    private static final int TRANSPORT_WIFI_P2P = 1;
    private static final int CONNECT_MODE_DEFAULT = 0;

    public enum State {
        WIFI_P2P_HANDLER_IDLE,
        WIFI_P2P_HANDLER_WAITING_SAP_CONNECT,
        WIFI_P2P_HANDLER_CONNECTED
    }

    /** Bluetooth address of the wearable -> the address its Wi-Fi P2P link uses. */
    private final Map<String, String> mDeviceIds = new ConcurrentHashMap<>();
    private volatile State mState = State.WIFI_P2P_HANDLER_IDLE;
    /**
     * Set by connectSAP and read by processConnectionSuccess, which takes no address and reports
     * whatever address was last tried.
     */
    private volatile String mPendingAddress = null;
    /**
     * Reads 1 after connect, because connect zeroes it and connectSAP adds one. Success and
     * failure both put it back to 0.
     */
    private volatile int mSocketConRetryCount = 0;
    private volatile String mLastCommandStatus = "";

    public WifiP2pHandler(ConnectionManager connectionManager) {
        super(connectionManager, ServiceType.WIFIP2P);
    }

    public State getHandlerState() {
        return mState;
    }

    public int getWiFiSocketConRetryCount() {
        return mSocketConRetryCount;
    }

    public String getLastCommandStatus() {
        return "WifiP2pHandler last command : " + mLastCommandStatus + "\n";
    }

    /** The Wi-Fi P2P address recorded for the accessory address, or null. */
    public String getDeviceId(String address) {
        // Returns a key, not a stored value. An address that is itself a key comes back unchanged;
        // otherwise the result is the key whose value matches ignoring case. Since connect stores
        // each address under itself, a lower-case spelling of a connected address misses the
        // case-sensitive containsKey and is found by the loop.
        if (address == null) {
            return null;
        }
        if (mDeviceIds.containsKey(address)) {
            return address;
        }
        for (Map.Entry<String, String> e : mDeviceIds.entrySet()) {
            if (address.equalsIgnoreCase(e.getValue())) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    protected boolean connect(BluetoothDevice device) {
        mLastCommandStatus = "CONNECT " + device.getAddress();
        mSocketConRetryCount = 0;
        mDeviceIds.put(device.getAddress(), device.getAddress());
        // CONNECTING goes only to the wearable state. No 533 event is published for it, unlike
        // DISCONNECTED and CONNECTED.
        mWearableState.setConnectedState(device, ServiceType.WIFIP2P, ServiceState.CONNECTING);
        return connectSAP(null, device.getAddress());
    }

    @Override
    protected boolean disconnect(BluetoothDevice device) {
        mLastCommandStatus = "DISCONNECT " + device.getAddress();
        SamAccessoryManager manager = mConnectionManager.getEventHandler().getAccessoryManager();
        // The mapping is dropped even when the manager is missing. The handler still ends IDLE
        // with a DISCONNECTED event, so disconnect reports success in every case.
        String p2pAddress = mDeviceIds.remove(device.getAddress());
        if (manager != null && p2pAddress != null) {
            manager.disconnect(p2pAddress, TRANSPORT_WIFI_P2P);
        }
        mState = State.WIFI_P2P_HANDLER_IDLE;
        publish(device, ServiceState.DISCONNECTED);
        return true;
    }

    /**
     * Opens the accessory socket to the peer; peerName is the P2P device name when known. Every
     * call counts as one socket try.
     */
    public boolean connectSAP(String peerName, String address) {
        SamAccessoryManager manager = mConnectionManager.getEventHandler().getAccessoryManager();
        // On this early exit neither the try count nor the state changes, and connect passes the
        // false back to its caller.
        if (manager == null || address == null) {
            return false;
        }
        mSocketConRetryCount++;
        mPendingAddress = address;
        mState = State.WIFI_P2P_HANDLER_WAITING_SAP_CONNECT;
        String p2pAddress = mDeviceIds.get(address);
        manager.connect(p2pAddress != null ? p2pAddress : address, TRANSPORT_WIFI_P2P, CONNECT_MODE_DEFAULT);
        return true;
    }

    public void processConnectionSuccess() {
        String address = mPendingAddress;
        mState = State.WIFI_P2P_HANDLER_CONNECTED;
        mSocketConRetryCount = 0;
        mLastCommandStatus = "CONNECTED " + address;
        // If the pending address no longer maps to a device, mState still becomes CONNECTED and
        // the count is reset, but no event goes out.
        BluetoothDevice device = DeviceConverter.getBluetoothDevice(getDeviceId(address));
        if (device != null) {
            publish(device, ServiceState.CONNECTED);
        }
    }

    public void processConnectionFail(String address, String reason) {
        DLog.w_service(TAG, "processConnectionFail " + reason);
        mState = State.WIFI_P2P_HANDLER_IDLE;
        mSocketConRetryCount = 0;
        mLastCommandStatus = "FAIL " + reason;
        BluetoothDevice device = DeviceConverter.getBluetoothDevice(getDeviceId(address));
        if (device != null) {
            // With the mapping removed, a later disconnect for this device finds no P2P address
            // and skips the accessory manager call.
            mDeviceIds.remove(device.getAddress());
            publish(device, ServiceState.DISCONNECTED);
        }
    }

    private void publish(BluetoothDevice device, ServiceState state) {
        // The wearable state is written before event 533 is published, so the two agree by the
        // time the event goes out.
        mWearableState.setConnectedState(device, ServiceType.WIFIP2P, state);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", DeviceConverter.convertToItemBundle(device));
        bundle.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.WIFIP2P.name());
        bundle.putString("BUNDLE_CMKEY_STRING_SERVICESTATE", state.name());
        mConnectionManager.publishEvent(533, bundle);
    }
}
