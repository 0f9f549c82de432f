package com.samsung.android.app.watchmanager.plugin.libinterface.preference;

import android.preference.Preference;

/**
 * What the Preference factory hands out.
 */
public interface IPreferenceInterface {
    void setSummaryColorToColorPrimaryDark(Preference preference, int color);

    /** With true, the summary takes the theme's colorPrimaryDark; false leaves it as it is. */
    default void setSummaryColorToColorPrimaryDark(Preference preference, boolean primaryDark) {
        if (primaryDark) {
            android.util.TypedValue value = new android.util.TypedValue();
            if (preference.getContext().getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true)) {
                setSummaryColorToColorPrimaryDark(preference, value.data);
            }
        }
    }
}
