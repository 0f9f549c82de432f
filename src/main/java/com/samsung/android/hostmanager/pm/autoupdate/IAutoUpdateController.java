package com.samsung.android.hostmanager.pm.autoupdate;

/**
 * Auto update of watch apps: checks the store for newer versions on a timer and installs them.
 */
public interface IAutoUpdateController {
    boolean checkUpdateApps();

    void stopAutoUpdate();

    void notifyAutoUpdateSettingChanged();

    void notifyAutoUpdateNotificationSettingChanged();
}
