/*
 * Returns a shared SystemSettingsInterface, creating it lazily as the selibrary SystemSettings
 * when FeatureUtil.supportSem() is true and as the sdllibrary SystemSettings otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.settings;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.settings.SystemSettingsInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.settings.SystemSettings;

public class SystemSettingsFactory {
    private static SystemSettingsInterface mInterface = null;

    public static SystemSettingsInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new SystemSettings();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.settings.SystemSettings();
            }
        }
        // Once stored, this object is returned on each later call, so settings access goes through
        // the implementation chosen at first use.
        return mInterface;
    }

}
