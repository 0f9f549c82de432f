package com.samsung.android.app.watchmanager.plugin.sdllibrary.emergencymode;

import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libinterface.emergencymode.EmergencyInterface;

/**
 * Phones without the vendor's emergency mode have no emergency mode number.
 */
public class Emergency implements EmergencyInterface {
    @Override
    public String getEmergencyModeNumber(Context context) {
        return null;
    }
}
