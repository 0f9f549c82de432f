/*
 * Drives the Bluetooth accessory link through the accessory manager, with a per-device timeout
 * guarding each connect. connect marks the link CONNECTING, sends the request and posts a
 * state-check task. If the state is still CONNECTING when the task runs, it is set to
 * DISCONNECTED. disconnect, forceDisconnect and a new connect cancel the pending task for that
 * address first. initialize must run before any request, because it creates the handler that runs
 * the tasks and sets up the state store.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.sdk.accessorymanager.SamAccessoryManager;
import com.samsung.android.sdk.accessorymanager.SamDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Bluetooth accessory link (SPP, accessory transport 2), driven through the accessory
 * manager. A connect request that is not answered within SPP_STATE_CHECK_TIME falls back to
 * DISCONNECTED (the state-check task).
 */
public class SPPHandler extends ProfileHandler {

    private static final int TRANSPORT_BT = 2;
    private static final int CONNECT_MODE_DEFAULT = 0;
    /**
     * Timeout in milliseconds: 30000 ms, that is 30 seconds after the connect request.
     */
    private static final long SPP_STATE_CHECK_TIME = 30000;

    /**
     * Keyed by device address, with at most one pending task per address, so a later task can be
     * found and cancelled with removeCallbacks.
     */
    private final Map<String, Runnable> mStateCheckTasks = new ConcurrentHashMap<>();
    private Handler mHandler;

    public SPPHandler(ConnectionManager connectionManager) {
        super(connectionManager, ServiceType.SPP);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The tasks run on the connection manager's main looper, so the timeout check runs on that
        // thread.
        mHandler = new Handler(ConnectionManager.getCMMainLooper());
    }

    @Override
    public void terminate() {
        // A null token removes every callback and message posted to this handler, which covers
        // every pending state check.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mStateCheckTasks.clear();
    }

    private SamAccessoryManager accessoryManager() {
        return mConnectionManager.getEventHandler().getAccessoryManager();
    }

    @Override
    protected boolean connect(final BluetoothDevice device) {
        SamAccessoryManager manager = accessoryManager();
        if (manager == null) {
            return false;
        }
        // An already connected device gets no new request and no timeout task.
        if (isConnected(device)) {
            return true;
        }
        mWearableState.setConnectedState(device, ServiceType.SPP, ServiceState.CONNECTING);
        manager.connect(device.getAddress(), TRANSPORT_BT, CONNECT_MODE_DEFAULT);
        // Started after the request is sent, so the 30 s window counts from the request.
        startStateCheckTask(device);
        return true;
    }

    @Override
    protected boolean disconnect(BluetoothDevice device) {
        SamAccessoryManager manager = accessoryManager();
        // Cancels the timeout before the manager check, so even a refused disconnect leaves no
        // task that could later overwrite the state.
        removeSPPStateCheckTaskOnUnknwonError(device);
        if (manager == null) {
            return false;
        }
        if (mWearableState.isDisconnected(device, ServiceType.SPP)) {
            return true;
        }
        mWearableState.setConnectedState(device, ServiceType.SPP, ServiceState.DISCONNECTING);
        manager.disconnect(device.getAddress(), TRANSPORT_BT);
        return true;
    }

    /** Drops the link without waiting for the peer. */
    public void forceDisconnect(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        SamAccessoryManager manager = accessoryManager();
        removeSPPStateCheckTaskOnUnknwonError(device);
        if (manager != null) {
            manager.disconnect(device.getAddress(), TRANSPORT_BT);
        }
        // Set to DISCONNECTED at once, whether or not the manager exists or the peer answered.
        mWearableState.setConnectedState(device, ServiceType.SPP, ServiceState.DISCONNECTED);
    }

    /** Reads from the accessory manager whether the device's SPP link is up. */
    public void updateConnectedState(BluetoothDevice device) {
        SamAccessoryManager manager = accessoryManager();
        if (device == null || manager == null) {
            return;
        }
        boolean connected = false;
        List<SamDevice> list = manager.getConnectedAccessories();
        if (list != null) {
            for (SamDevice d : list) {
                // Addresses are compared without regard to case, and only transport 2 counts. The
                // same device linked only over transport 16 is reported as DISCONNECTED here.
                if (device.getAddress().equalsIgnoreCase(d.getAddress()) && d.getTransportType() == TRANSPORT_BT) {
                    connected = true;
                }
            }
        }
        mWearableState.setConnectedState(device, ServiceType.SPP,
                connected ? ServiceState.CONNECTED : ServiceState.DISCONNECTED);
    }

    private void startStateCheckTask(final BluetoothDevice device) {
        // Cancels any earlier task for this address, so repeated connects keep only the newest 30
        // s window.
        removeSPPStateCheckTaskOnUnknwonError(device);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Removes its own map entry first, so a later cancel for this address finds
                // nothing.
                mStateCheckTasks.remove(device.getAddress());
                // Only a link still in CONNECTING is changed. If a reply already moved it to
                // CONNECTED or DISCONNECTED, that state is kept.
                if (mWearableState.getServiceState(device, ServiceType.SPP) == ServiceState.CONNECTING) {
                    DLog.w_service(TAG, "SPP connect not answered, set DISCONNECTED");
                    mWearableState.setConnectedState(device, ServiceType.SPP, ServiceState.DISCONNECTED);
                }
            }
        };
        mStateCheckTasks.put(device.getAddress(), task);
        // Before initialize the handler is null, so the task is only stored and never runs.
        if (mHandler != null) {
            mHandler.postDelayed(task, SPP_STATE_CHECK_TIME);
        }
    }

    public void removeSPPStateCheckTaskOnUnknwonError(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // Removing from the map and the handler together keeps them in step; a missing entry makes
        // this a no-op.
        Runnable task = mStateCheckTasks.remove(device.getAddress());
        if (task != null && mHandler != null) {
            mHandler.removeCallbacks(task);
        }
    }
}
