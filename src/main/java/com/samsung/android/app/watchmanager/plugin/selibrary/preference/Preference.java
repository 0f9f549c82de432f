/*
 * Colours a preference's summary by reflectively calling seslSetSummaryColor with the given
 * colour. The call's result is discarded, so a platform preference without that method goes
 * unnoticed here.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.preference;

import com.samsung.android.app.watchmanager.plugin.libinterface.preference.IPreferenceInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

/**
 * Colours a preference's summary where the platform offers it (selibrary).
 */
public class Preference implements IPreferenceInterface {
    @Override
    public void setSummaryColorToColorPrimaryDark(android.preference.Preference preference, int color) {
        ReflectUtil.callMethod(preference, "seslSetSummaryColor", color);
    }
}
