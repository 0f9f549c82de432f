package com.samsung.android.hostmanager.manager;

/**
 * The setup data of one wearable (see setup.SetupManager).
 */
public interface ISetupManager {

    /**
     * Sends the restored settings of a preloaded watch face to the watch. Returns 1 when there was
     * nothing to send (the caller goes on at once); any other value means the watch's modify
     * result is awaited.
     */
    int restoreClockSettingsForPreType(String deviceId, String appName, String packageName,
            String settingFileName, String clockType);
}
