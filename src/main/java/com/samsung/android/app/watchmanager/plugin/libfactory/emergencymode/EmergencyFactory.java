/*
 * Provides a lazily created, cached EmergencyInterface whose implementation comes from selibrary
 * or sdllibrary depending on FeatureUtil.supportSem() at the first get() call.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.emergencymode;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.emergencymode.EmergencyInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.emergencymode.Emergency;

public class EmergencyFactory {
    private static EmergencyInterface mInterface = null;

    public static EmergencyInterface get() {
        // Null means no implementation has been chosen yet; after the first call this test is
        // false and the stored object is returned directly.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new Emergency();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.emergencymode.Emergency();
            }
        }
        return mInterface;
    }

}
