/*
 * Drives the server-relayed link through the same accessory manager as SPP, using transport 16.
 * setAccount must succeed before connect. connect and disconnect mark the link CONNECTING or
 * DISCONNECTING in WearableState and send the request. A true return means the request was sent or
 * nothing needed doing, not that the link is up. The account fields are plain instance state and
 * are kept for the life of the object.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;

import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;

/**
 * The remote link through the server (SCS, accessory transport 16). It needs the account set by
 * setAccount; without one a connect request is refused.
 */
public class SCSHandler extends ProfileHandler {

    /**
     * Transport number passed to the accessory manager to pick the server link; SPPHandler uses 2
     * for Bluetooth.
     */
    private static final int TRANSPORT_SCS = 16;
    private static final int CONNECT_MODE_DEFAULT = 0;

    private String mGuid = null;
    private String mToken = null;

    public SCSHandler(ConnectionManager connectionManager) {
        super(connectionManager, ServiceType.SCS);
    }

    /**
     * Keeps the account the remote link signs in with. Returns 0, or 2
     * (STATUS_ERROR_SCS_ACCOUNT_INVALID_PARAMS) when the user id or token is missing.
     */
    public int setAccount(String guid, String appId, String targetAppId, String token, String cc,
            String email, String appSecret, boolean dataNetwork, int mcc, int mnc, String tokenSecret) {
        // Only the user id and token are checked and kept. Both must be non-empty, so an empty
        // string is refused just like null.
        if (guid == null || guid.isEmpty() || token == null || token.isEmpty()) {
            DLog.w_service(TAG, "setAccount - invalid params");
            return 2;
        }
        mGuid = guid;
        mToken = token;
        return 0;
    }

    private SamAccessoryManager accessoryManager() {
        return mConnectionManager.getEventHandler().getAccessoryManager();
    }

    @Override
    protected boolean connect(BluetoothDevice device) {
        SamAccessoryManager manager = accessoryManager();
        // Only connect needs the account; disconnect works without one.
        if (manager == null || mGuid == null || mToken == null) {
            DLog.w_service(TAG, "connect refused: no account or accessory manager");
            return false;
        }
        // Only CONNECTED returns early. A device still in CONNECTING gets a second connect
        // request.
        if (isConnected(device)) {
            return true;
        }
        // Marked CONNECTING before the request, so a state query made while the request runs
        // already sees the attempt.
        mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.CONNECTING);
        manager.connect(device.getAddress(), TRANSPORT_SCS, CONNECT_MODE_DEFAULT);
        return true;
    }

    @Override
    protected boolean disconnect(BluetoothDevice device) {
        SamAccessoryManager manager = accessoryManager();
        if (manager == null) {
            return false;
        }
        // Any state other than DISCONNECTED, including CONNECTING or UNKNOWN, leads to a
        // disconnect request.
        if (mWearableState.isDisconnected(device, ServiceType.SCS)) {
            return true;
        }
        mWearableState.setConnectedState(device, ServiceType.SCS, ServiceState.DISCONNECTING);
        manager.disconnect(device.getAddress(), TRANSPORT_SCS);
        return true;
    }
}
