package com.samsung.android.gearoplugin.activity;

import com.samsung.android.gearoplugin.BasePresenter;
import com.samsung.android.gearoplugin.BaseView;

/**
 * Contract of the battery card: the presenter follows the watch's battery level, charging and
 * power saving state, and the card redraws from it.
 */
public interface BatteryStatus {
    interface View extends BaseView<Presenter> {
        void deviceConnected();

        void deviceDisconnected();

        void showConnectedUPSStatus();

        void setBatteryIconImage(int level, int chargingState);

        void refreshBatteryStatus();
    }

    interface Presenter extends BasePresenter {
        void registerPowerButton();

        void getBatteryStatus();

        boolean getUPSMode();

        void onDestroy();

        boolean getIsSupportBatteryUsage();
    }
}
