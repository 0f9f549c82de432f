/*
 * Keeps the view in step with the shared connection status held by ConnectionManager. prepare
 * subscribes to its connection and power saving events and makes sure the host manager is bound,
 * and cleanup drops those subscriptions. Each refresh reads the status anew rather than using an
 * event's argument. Connect and disconnect requests go through ConnectionUtil when a view exists
 * and straight to the host manager otherwise. A reset can be followed by one automatic reconnect,
 * armed by connectAfterGearReset and fired on the next disconnect event.
 */
package com.samsung.android.gearoplugin.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

/**
 * Presenter of the connection-status view of the root screen, shared by the tabs and the drawer:
 * it binds the host manager, follows the watch's connection and power saving state through
 * ConnectionManager and asks the host manager to connect, disconnect or reset the watch.
 */
public class ConnectionPresenter implements CommonConnectionStatus.Presenter, BaseHostManagerInterface.OnConnectedCb {
    private static final String TAG = ConnectionPresenter.class.getSimpleName();
    /** manageConnectionInfo codes: connect a known device, disconnect it. */
    private static final int CONNECT_TYPE_CONNECT = 6;
    private static final int CONNECT_TYPE_DISCONNECT = 2;

    private String mDeviceId;
    private CommonConnectionStatus.View mView;
    private boolean mUPSMode = false;
    /**
     * True from connect until a connect result message or a connection event arrives.
     */
    private boolean mConnecting = false;
    /**
     * When set, the next disconnect event triggers one connect and clears the flag.
     */
    private boolean mConnectAfterReset = false;
    private int mConnectType = 0;

    /**
     * Runs on the main thread and ignores the message code: any result, success or failure, ends
     * the connecting state and redraws from the shared status.
     */
    private final Handler mConnectResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "connect result " + msg.what);
            mConnecting = false;
            refreshView();
        }
    };

    private final ConnectionManager.IEvents mConnectionEvents = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() {
            mConnecting = false;
            if (mView != null) {
                mView.showConnectedStatus();
            }
        }

        @Override
        public void onDisconnected() {
            mConnecting = false;
            if (mView != null) {
                mView.showDisconnectedStatus();
            }
            // The flag is cleared before connecting, so a later disconnect does not reconnect
            // again.
            if (mConnectAfterReset) {
                mConnectAfterReset = false;
                connect(CONNECT_TYPE_CONNECT);
            }
        }

        @Override
        public void onReceived(Intent intent) {
        }
    };

    private final ConnectionManager.IUPSEvents mUPSEvents = new ConnectionManager.IUPSEvents() {
        @Override
        public void onStateCanged(boolean isUPS) {
            // Stores the new mode; refreshView then redraws only the connected or disconnected
            // status.
            mUPSMode = isUPS;
            refreshView();
        }
    };

    public ConnectionPresenter(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    @Override
    public String getCurrentDeviceId() {
        return mDeviceId;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    @Override
    public void init(CommonConnectionStatus.View view) {
        mView = view;
        if (mView != null) {
            // A null view is accepted; every later use of the view checks it for null first.
            mView.setPresenter(this);
        }
    }

    @Override
    public void start() {
        refreshView();
    }

    private void refreshView() {
        if (mView == null) {
            return;
        }
        if (getConnectionStatus()) {
            mView.showConnectedStatus();
        } else {
            mView.showDisconnectedStatus();
        }
    }

    @Override
    public void prepare() {
        ConnectionManager.getInstance().subscribe(mConnectionEvents);
        ConnectionManager.getInstance().subscribeupslistener(mUPSEvents);
        // When the host manager is already available there is no bind callback to wait for, so
        // onConnected runs at once.
        if (!HostManagerInterface.getInstance().IsAvailable()) {
            connectHostManager();
        } else {
            onConnected();
        }
    }

    @Override
    public void cleanup() {
        // Unsubscribes the same field instances that prepare subscribed.
        ConnectionManager.getInstance().unsubscribe(mConnectionEvents);
        ConnectionManager.getInstance().unsubscribeupslistener(mUPSEvents);
    }

    @Override
    public void connectHostManager() {
        // The callback is queued before init so it is in place when the bind completes; without a
        // view the callback is queued but no bind starts here.
        HostManagerInterface.getInstance().addConnCallbackToQ(this, 0);
        if (mView != null) {
            HostManagerInterface.getInstance().init(mView.getViewContext());
        }
    }

    @Override
    public void disconnectHostManager() {
        if (mView != null) {
            HostManagerInterface.getInstance().disconnect(mView.getViewContext());
        }
    }

    /** The host manager service is bound: read the watch's state and tell the view. */
    @Override
    public void onConnected() {
        ConnectionManager.getInstance().init();
        // Seeds the shared status from the host manager for this device before the view redraws
        // from it.
        ConnectionManager.getInstance().setConnectionStatus(HostManagerInterface.getInstance().isConnected(mDeviceId));
        mUPSMode = Utilities.isUltraPowerSavingMode(mDeviceId);
        if (mView != null) {
            mView.establishedHMConnection();
        }
        refreshView();
    }

    @Override
    public void connect(int connectType) {
        Log.d(TAG, "connect(" + connectType + ") " + mDeviceId);
        mConnectType = connectType;
        // Set before the request; without a view the result handler is not passed on, so only a
        // connection event clears it.
        mConnecting = true;
        if (mView != null) {
            ConnectionUtil.connectDevice(mDeviceId, mConnectResultHandler, mView.getViewContext(), mConnectResultHandler);
        } else {
            // Without a view, the connect code is always CONNECT_TYPE_CONNECT, whatever
            // connectType was.
            HostManagerInterface.getInstance().manageConnectionInfo(mDeviceId, CONNECT_TYPE_CONNECT);
        }
    }

    /** Connects the watch the auto switch chose (the current device of the registry). */
    public void connectAutoSwitchDevice() {
        if (mView != null) {
            // Without a view, the previous device id is kept.
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mView.getViewContext());
        }
        connect(CONNECT_TYPE_CONNECT);
    }

    @Override
    public void disconnect(int disconnectType) {
        Log.d(TAG, "disconnect(" + disconnectType + ") " + mDeviceId);
        // disconnectType is only logged, and the connecting flag is left as it was.
        if (mView != null) {
            ConnectionUtil.disconnectDevice(mDeviceId, mConnectResultHandler, mView.getViewContext());
        } else {
            HostManagerInterface.getInstance().manageConnectionInfo(mDeviceId, CONNECT_TYPE_DISCONNECT);
        }
    }

    @Override
    public void setUPSMode(boolean isUps) {
        // Only stores the mode; the view is not redrawn.
        mUPSMode = isUps;
    }

    @Override
    public boolean getUPSMode() {
        return mUPSMode;
    }

    @Override
    public int getConnectType() {
        // Read from HostManagerUtils for the current device, not from the type stored by connect.
        return HostManagerUtils.getConnectedType(mDeviceId);
    }

    @Override
    public boolean getConnectionStatus() {
        return ConnectionManager.getInstance().getConnectionStatus();
    }

    @Override
    public void resetGear() {
        // The reset is requested before the popup shows. The reconnect happens only if the flag
        // set by connectAfterGearReset is on when the next disconnect event arrives.
        HostManagerInterface.getInstance().startReset(mDeviceId);
        if (mView != null) {
            mView.showGearResetPopup();
        }
    }

    @Override
    public void cancelResetGear() {
        // Same effect as cancelConnectAfterGearReset: only the reconnect flag is cleared, and the
        // reset request already sent is not withdrawn.
        mConnectAfterReset = false;
    }

    @Override
    public void connectAfterGearReset() {
        mConnectAfterReset = true;
    }

    @Override
    public void cancelConnectAfterGearReset() {
        mConnectAfterReset = false;
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Activity results are only logged.
        Log.d(TAG, "result, requestCode [" + requestCode + "], resultCode [" + resultCode + "]");
    }
}
