/*
 * Pairs a connection-status view with its presenter. The view renders states and popups and
 * exposes its context, window and activity launching. The presenter handles host-manager
 * connection, connecting and disconnecting by type, the UPS mode flag, gear reset and
 * reconnection, and the current device id.
 */
package com.samsung.android.gearoplugin.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Window;

import com.samsung.android.gearoplugin.BasePresenter;
import com.samsung.android.gearoplugin.BaseView;

public interface CommonConnectionStatus {

    interface View extends BaseView<Presenter> {
        void showConnectedStatus();
        void showDisconnectedStatus();
        void showFullSyncStatus();
        void showFirstConnectionPopup();
        void showGearResetPopup();
        void startActivity(Intent intent);
        void startActivityForResult(Intent intent, int requestCode);
        Context getViewContext();
        Window getViewWindow();
        void restartActivity(String action);
        void showFotaProgressDialog();
        void establishedHMConnection();
    }

    interface Presenter extends BasePresenter {
        void init(View view);
        void connect(int connectType);
        void disconnect(int disconnectType);
        void setUPSMode(boolean isUps);
        boolean getUPSMode();
        void prepare();
        void connectHostManager();
        void disconnectHostManager();
        int getConnectType();
        boolean getConnectionStatus();
        void resetGear();
        void cancelConnectAfterGearReset();
        void cleanup();
        String getCurrentDeviceId();

        /**
         * Takes the request code, result code and data of an activity result, matching
         * startActivityForResult on the view.
         */
        void result(int requestCode, int resultCode, Intent data);

        void cancelResetGear();

        void connectAfterGearReset();
    }
}
