/*
 * Lazily builds one scan-settings builder implementation and keeps it in a static field. It is the
 * selibrary class when FeatureUtil.supportSem() is true, and the sdllibrary class otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.bluetooth.ScanSettingsBuilderInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth.ScanSettingsBuilderManager;

public class ScanSettingsBuilderFactory {
    private static ScanSettingsBuilderInterface mInterface = null;

    public static ScanSettingsBuilderInterface get() {
        // All callers share this single cached object, so any state it holds is shared between
        // them as well.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new ScanSettingsBuilderManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth.ScanSettingsBuilderManager();
            }
        }
        return mInterface;
    }
}
