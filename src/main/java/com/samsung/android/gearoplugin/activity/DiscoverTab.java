/*
 * Contract between the Discover tab screen and its presenter. The view shows connected,
 * disconnected, full-sync and UPS states and supplies a Context. The presenter manages
 * subscriptions and reports connection status, connect type and UPS mode.
 */
package com.samsung.android.gearoplugin.activity;

import android.content.Context;

import com.samsung.android.gearoplugin.BasePresenter;
import com.samsung.android.gearoplugin.BaseView;

public interface DiscoverTab {
    interface View extends BaseView<Presenter> {
        void showConnectedStatus();

        void showDisconnectedStatus();

        void showFullSyncStatus();

        void showConnectedUPSStatus();

        Context getViewContext();
    }

    interface Presenter extends BasePresenter {

        void result(int requestCode, int resultCode);

        void onDestroy();

        boolean getUPSMode();

        void prepare();

        int getConnectType();

        void cleanup();

        boolean getConnectionStatus();
    }
}
