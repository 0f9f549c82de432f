package com.samsung.android.hostmanager.status;

import com.samsung.android.hostmanager.utils.Log;

/**
 * Status manager for a Gear device; all behaviour is inherited from StatusManager.
 */
public class GearStatusManager extends StatusManager {
    private static final String TAG = "GearStatusManager";

    public GearStatusManager(String deviceID) {
        super(deviceID);
        Log.i(TAG, "GearStatusManager(" + deviceID + ")");
    }
}
