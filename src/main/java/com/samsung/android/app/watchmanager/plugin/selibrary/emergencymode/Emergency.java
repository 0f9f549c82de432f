package com.samsung.android.app.watchmanager.plugin.selibrary.emergencymode;

import android.content.Context;
import android.provider.Settings;

import com.samsung.android.app.watchmanager.plugin.libinterface.emergencymode.EmergencyInterface;

/**
 * The number the vendor's emergency mode keeps in the system settings.
 */
public class Emergency implements EmergencyInterface {
    @Override
    public String getEmergencyModeNumber(Context context) {
        return Settings.System.getString(context.getContentResolver(), "emergency_mode_number");
    }
}
