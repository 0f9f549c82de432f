/*
 * Declares the view and presenter pair for a screen showing the connected device's battery, RAM
 * and storage figures. The view receives connection events and the figures, while the presenter
 * answers support and connection-type queries and is released through onDestroy.
 */
package com.samsung.android.gearoplugin.activity;

import com.samsung.android.gearoplugin.BasePresenter;
import com.samsung.android.gearoplugin.BaseView;

public interface SmartManager {
    interface View extends BaseView<Presenter> {
        void deviceConnected();
        void deviceDisconnected();
        /**
         * Each metric arrives both as display strings and as raw numbers, with a flag that says
         * whether the figure is available.
         */
        void setBatteryInformation(int level, int temperature, int power, boolean isAvailable);
        void setRAMInformation(String ramTotal, String ramUsed, String ramFree, String ramUnit, String ramPercent, String ramStatus, int ramTotalValue, int ramUsedValue, int ramFreeValue, boolean isRamAvailable);
        void setStorageInformation(String memoryTotal, String memoryUsed, String memoryFree, String memoryUnit, String memoryPercent, String memoryStatus, long memoryTotalValue, long memoryUsedValue, int memoryUnitValue, boolean isStorageAvailable);
        boolean checkFiveMinElapseSinceLastDataRecieved();
        void setSmartMangerCardValuesFromSP();
    }

    interface Presenter extends BasePresenter {
        boolean getIsSupportBatteryUsage();
        int getConnectedType();
        void onDestroy();
    }
}
