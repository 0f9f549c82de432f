/*
 * Defines the contract between the info tab's view and its presenter: the view shows connection,
 * UPS and full-sync states and exposes its Context, and the presenter handles the prepare, start
 * and cleanup lifecycle and answers connection queries.
 */
package com.samsung.android.gearoplugin.activity;

import android.content.Context;

import com.samsung.android.gearoplugin.BasePresenter;
import com.samsung.android.gearoplugin.BaseView;

public interface InfoTab {
    interface View extends BaseView<InfoTab.Presenter> {
        void showDisconnectedStatus();

        void showConnectedStatus();

        void showConnectedUPSStatus();

        void showFullSyncStatus();

        /**
         * The presenter registers and unregisters its broadcast receiver on this Context.
         */
        Context getViewContext();
    }

    interface Presenter extends BasePresenter {
        void result(int requestCode, int resultCode);

        void cleanup();

        void onDestroy();

        boolean getConnectionStatus();

        boolean getUPSMode();

        int getConnectType();

        void prepare();
    }
}
