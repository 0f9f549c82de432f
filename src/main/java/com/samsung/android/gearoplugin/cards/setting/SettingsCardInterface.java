/*
 * Contract between a settings card and its presenter. The presenter pushes connection, ups and scs
 * state to the view and exposes cached connection and ups flags, plus teardown.
 */
package com.samsung.android.gearoplugin.cards.setting;

import com.samsung.android.gearoplugin.BasePresenter;

public interface SettingsCardInterface {
    interface View {
        void deviceConnected();
        void deviceDisconnected();
        void upsModeOn();
        void scsModeOn();
    }

    interface Presenter extends BasePresenter {
        void onDestroy();
        boolean isConnectedWithDevice();
        boolean getUPSMode();
        void updateUPSMode();
    }
}
