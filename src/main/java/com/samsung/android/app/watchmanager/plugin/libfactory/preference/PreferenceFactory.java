/*
 * Lazily creates and caches an IPreferenceInterface, taking the selibrary Preference when
 * FeatureUtil.supportSem() returns true and the sdllibrary Preference otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.preference;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.preference.IPreferenceInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.preference.Preference;

public class PreferenceFactory {
    /**
     * Null marks that no implementation is chosen yet; get() fills it and returns it unchanged on
     * later calls.
     */
    private static IPreferenceInterface mInterface = null;

    public static IPreferenceInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new Preference();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.preference.Preference();
            }
        }
        return mInterface;
    }

}
