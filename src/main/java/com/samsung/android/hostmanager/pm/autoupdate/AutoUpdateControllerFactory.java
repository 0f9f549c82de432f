package com.samsung.android.hostmanager.pm.autoupdate;

/**
 * The auto update controller to use: the store-backed one, or the mock that only logs when the
 * update checks are faked (AutoUpdateSettings.isFakeUpgrade).
 */
public final class AutoUpdateControllerFactory {
    private AutoUpdateControllerFactory() {
    }

    public static IAutoUpdateController getInstance() {
        if (AutoUpdateSettings.isFakeUpgrade()) {
            return MockAutoUpdateController.getInstance();
        }
        return AutoUpdateController.getInstance();
    }
}
