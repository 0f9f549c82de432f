/*
 * Presenter for the Discover tab that shows connection state on its view. It reads connection
 * status, connect type and UPS mode from the shared CommonConnectionStatus presenter. It turns
 * ConnectionManager connect, disconnect and UPS events, and the full-sync broadcast, into view
 * calls. prepare subscribes and registers the receiver, cleanup undoes both, and start shows the
 * current status once.
 */
package com.samsung.android.gearoplugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.util.Log;

public class DiscoverPresenter implements DiscoverTab.Presenter {

    private static final String TAG = DiscoverPresenter.class.getSimpleName();
    private final DiscoverTab.View mView;
    private final CommonConnectionStatus.Presenter mConnectionPresenter;
    private final String mDeviceId;
    /**
     * Registered in prepare for four actions but acts only on ACTION_FULL_SYNC_NEEDED; the other
     * three are received and ignored here.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED".equals(intent.getAction())) {
                HostManagerInterface.getInstance().logging(TAG, "CM::Receive ACTION_FULL_SYNC_NEEDED.");
                mView.showFullSyncStatus();
            }
        }
    };

    private ConnectionManager.IEvents mConnectionEvents = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() {
            mView.showConnectedStatus();
        }

        @Override
        public void onDisconnected() {
            mView.showDisconnectedStatus();
        }

        @Override
        public void onReceived(Intent intent) {
        }
    };

    private ConnectionManager.IUPSEvents mUPSEvents = new ConnectionManager.IUPSEvents() {
        @Override
        public void onStateCanged(boolean isUPS) {
            Log.d(TAG, "ConnectionManager onStateCanged: "+ isUPS);
            mConnectionPresenter.setUPSMode(isUPS);
            mView.showConnectedUPSStatus();
        }
    };

    public DiscoverPresenter(@NonNull CommonConnectionStatus.Presenter connectionPresenter,
                             @NonNull DiscoverTab.View view, @NonNull String deviceId) {

        if (view == null) {
            Log.e(TAG, "view could not be null");
        }

        if (connectionPresenter == null) {
            Log.e(TAG, "connection Presenter could not be null");
        }

        mConnectionPresenter = connectionPresenter;
        mView = view;
        mDeviceId = deviceId;

        if (mView != null) {
            mView.setPresenter(this);
        }
    }

    @Override
    public void result(int requestCode, int resultCode) {
        Log.d(TAG, "result, requestCode [" + requestCode + "], resultCode [" + resultCode + "]");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, " inside onDestroy()");
    }

    @Override
    public boolean getUPSMode() {
        return mConnectionPresenter.getUPSMode();
    }

    @Override
    public void start() {
        Log.d(TAG, "start");

        // Status comes from the connection presenter rather than from ConnectionManager events, so
        // start can show the state before any event has arrived.
        if (getConnectionStatus()) {
            mView.showConnectedStatus();
        } else {
            mView.showDisconnectedStatus();
        }

    }

    @Override
    public int getConnectType() {
        return mConnectionPresenter.getConnectType();
    }

    @Override
    public void prepare() {
        Log.d(TAG, "prepare");

        ConnectionManager.getInstance().subscribe(mConnectionEvents);
        ConnectionManager.getInstance().subscribeupslistener(mUPSEvents);

        IntentFilter itf = new IntentFilter();
        itf.addAction("android.intent.watchmanager.action.RESET_GEAR_RECONNECT");
        itf.addAction("android.intent.watchmanager.action.WEARABLE_RESET_NEEDED");
        itf.addAction("com.samsung.android.app.watchmanager.widget.SAPCONNECT");
        itf.addAction("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");
        // The permission argument limits delivery to broadcasters that hold
        // ACCESS_UNIFIED_HOST_MANAGER.
        mView.getViewContext().registerReceiver(mReceiver, itf,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");

        ConnectionManager.getInstance().unsubscribe(mConnectionEvents);
        ConnectionManager.getInstance().unsubscribeupslistener(mUPSEvents);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when cleanup runs without prepare or runs twice.
        try {
            if (mReceiver != null) {
                mView.getViewContext().unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {}

    }

    @Override
    public boolean getConnectionStatus() {
        return mConnectionPresenter.getConnectionStatus();
    }


}
