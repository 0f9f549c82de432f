/*
 * Shows a wearable's connection state on an info tab by turning connection-manager callbacks and
 * system broadcasts into view calls. prepare() subscribes to connection and UPS events and
 * registers a broadcast receiver, and cleanup() undoes both, so the two are meant to be called as
 * a pair. start() sets the initial status from the connection presenter, which also answers the
 * UPS-mode and connect-type queries. The constructor links view and presenter by calling
 * setPresenter on the view.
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

public class InfoPresenter implements InfoTab.Presenter {
    private final static String TAG = InfoPresenter.class.getSimpleName();

    private final CommonConnectionStatus.Presenter mConnectionPresenter;

    private final InfoTab.View mView;

    private final String mDeviceId;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only the full-sync action changes the view; the reset action and the two other
            // actions registered in prepare() pass through with no effect.
            if ("android.intent.watchmanager.action.WEARABLE_RESET_NEEDED".equals(intent.getAction())) {
                // Reset requests are not handled here
            } else if ("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED".equals(intent.getAction())) {
                HostManagerInterface.getInstance().logging(TAG, "CM::Receive ACTION_FULL_SYNC_NEEDED.");
                mView.showFullSyncStatus();
            }
        }
    };

    private ConnectionManager.IEvents mConnectionEvents = new ConnectionManager.IEvents() {

        @Override
        public void onReceived(final Intent data) {
        }

        @Override
        public void onDisconnected() {
            mView.showDisconnectedStatus();
        }

        @Override
        public void onConnected() {
            mView.showConnectedStatus();
        }
    };

    private ConnectionManager.IUPSEvents mUPSEvents = new ConnectionManager.IUPSEvents() {

        @Override
        public void onStateCanged(final boolean bUPSMode) {
            Log.d(TAG, "ConnectionManager onStateCanged: " + bUPSMode);
            // The new mode is stored in the connection presenter before the view is refreshed, so
            // getUPSMode() already returns it during showConnectedUPSStatus.
            mConnectionPresenter.setUPSMode(bUPSMode);
            mView.showConnectedUPSStatus();
        }
    };

    public InfoPresenter(@NonNull CommonConnectionStatus.Presenter connectionPresenter,
                         @NonNull InfoTab.View view,
                         @NonNull String deviceId) {
        // Null arguments are only logged, not rejected; construction continues and setPresenter is
        // skipped when the view is null.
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
        Log.d(TAG, "result, requestCode [" + requestCode + "]" + ", resultCode [" + resultCode + "]");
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
        // Sets a status from the stored state so the view shows something before any connection
        // event arrives.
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

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.watchmanager.action.RESET_GEAR_RECONNECT");
        intentFilter.addAction("android.intent.watchmanager.action.WEARABLE_RESET_NEEDED");
        intentFilter.addAction("com.samsung.android.app.watchmanager.widget.SAPCONNECT");
        intentFilter.addAction("com.samsung.android.watchmanager.ACTION_FULL_SYNC_NEEDED");

        // Only broadcasters holding this permission can deliver to the receiver; it is registered
        // on the view's context, and cleanup() unregisters it from that same context.
        mView.getViewContext().registerReceiver(mReceiver, intentFilter,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");
        ConnectionManager.getInstance().unsubscribe(mConnectionEvents);
        ConnectionManager.getInstance().unsubscribeupslistener(mUPSEvents);
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // swallowed so cleanup() can run without a prior prepare().
        try {
            if (mReceiver != null) mView.getViewContext().unregisterReceiver(mReceiver);
        } catch (Exception E) {
        }
    }

    @Override
    public boolean getConnectionStatus() {
        return mConnectionPresenter.getConnectionStatus();
    }
}
