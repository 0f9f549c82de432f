package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The data-exchange steps of a new link: find peer (event 1) and feature exchange (event 2). Each
 * step answers its listeners on the connection manager's main looper with
 * BUNDLE_CMKEY_STRING_ERRORTYPE "SUCCESS" when a link to the device is up (SPP or SCS), else
 * "FAIL", and the device under BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE.
 */
public class DataExchangeController {

    private static final String TAG = "DataExchangeController";
    public static final int EVENT_FIND_PEER = 1;
    public static final int EVENT_FEATURE_EXCHANGE = 2;
    public static final int EVENT_ERROR = 256;
    /** A disconnect notification turns into a disconnection of all profiles after this delay. */
    private static final long DISCONNECT_DELAY_MS = 1000;

    public interface IDataExchangeEventListener {
        void onEvent(int eventType, Bundle bundle);
    }

    private final ConnectionManager mConnectionManager;
    private final CopyOnWriteArrayList<IDataExchangeEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Runnable> mDisconnectTasks = new ConcurrentHashMap<>();
    private volatile String mAddress = null;
    private Handler mHandler = null;

    public DataExchangeController(ConnectionManager connectionManager) {
        mConnectionManager = connectionManager;
    }

    public void initialize() {
        mHandler = new Handler(ConnectionManager.getCMMainLooper());
    }

    public void terminate() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mDisconnectTasks.clear();
        mListeners.clear();
    }

    public void addEventListener(IDataExchangeEventListener listener) {
        if (listener != null) {
            mListeners.addIfAbsent(listener);
        }
    }

    /** The device the next exchange talks to. */
    public void setAddress(String address) {
        DLog.d_service(TAG, "setAddress");
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

    public void doFindPeer(String address) {
        runStep(EVENT_FIND_PEER, address);
    }

    public void doFeatureExchange(String address) {
        runStep(EVENT_FEATURE_EXCHANGE, address);
    }

    private void runStep(final int event, final String address) {
        final BluetoothDevice device = DeviceConverter.getBluetoothDevice(address);
        WearableState state = WearableState.getInstance(mConnectionManager.getApplicationContext());
        boolean linked = device != null
                && (state.isConnected(device, ServiceType.SPP) || state.isConnected(device, ServiceType.SCS));
        final Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_CMKEY_STRING_ERRORTYPE", linked ? "SUCCESS" : "FAIL");
        if (device != null) {
            bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", DeviceConverter.convertToItemBundle(device));
        }
        post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(event, bundle);
            }
        });
    }

    /** Forgets the device's find-peer and feature-exchange results. */
    public void clearDataExhangerDetails(String address) {
        WearableState state = WearableState.getInstance(mConnectionManager.getApplicationContext());
        state.setFindPeerComplete(address, false);
        state.removeFeatureExchangeItem(address);
        if (address != null && address.equals(mAddress)) {
            mAddress = null;
        }
    }

    /**
     * Tells the peer the link is going down, then (after DISCONNECT_DELAY_MS, unless
     * removeDisconnectTask cancels it) asks the connection manager to disconnect all profiles
     * (command 36). isSwitch is true when the link moves to another transport.
     */
    public void sendDisconnectedNotification(final String address, BluetoothDevice device, boolean isSwitch) {
        DLog.d_service(TAG, "sendDisconnectedNotification isSwitch = " + isSwitch);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                mDisconnectTasks.remove(address);
                Bundle deviceBundle = DeviceConverter.convertToItemBundle(address);
                Bundle request = new Bundle();
                request.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);
                request.putString("BUNDLE_CMKEY_STRING_SERVICETYPE", ServiceType.ALL.name());
                mConnectionManager.requestCommand(36, request);
            }
        };
        removeDisconnectTask(address, device);
        mDisconnectTasks.put(address, task);
        if (mHandler != null) {
            mHandler.postDelayed(task, DISCONNECT_DELAY_MS);
        }
    }

    public void removeDisconnectTask(String address, BluetoothDevice device) {
        Runnable task = address == null ? null : mDisconnectTasks.remove(address);
        if (task != null && mHandler != null) {
            mHandler.removeCallbacks(task);
        }
    }

    private void post(Runnable r) {
        if (mHandler != null) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }

    private void notifyListeners(int event, Bundle bundle) {
        for (IDataExchangeEventListener listener : mListeners) {
            listener.onEvent(event, bundle);
        }
    }
}
