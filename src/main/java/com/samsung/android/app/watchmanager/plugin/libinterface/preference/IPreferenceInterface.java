package com.samsung.android.app.watchmanager.plugin.libinterface.preference;

import android.preference.Preference;

/**
 * What the Preference factory hands out.
 */
public interface IPreferenceInterface {
    void setSummaryColorToColorPrimaryDark(Preference preference, int color);
}
