package com.samsung.android.app.watchmanager.plugin.libinterface.emergencymode;

import android.content.Context;

/**
 * What the Emergency factory hands out.
 */
public interface EmergencyInterface {
    String getEmergencyModeNumber(Context context);
}
