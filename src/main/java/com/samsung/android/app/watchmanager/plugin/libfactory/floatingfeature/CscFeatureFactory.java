/*
 * Lazily picks and caches a CscFeatureInterface: the selibrary CscFeature if
 * FeatureUtil.supportSem() returns true on the first get(), else the sdllibrary CscFeature.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.floatingfeature.CscFeatureInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.floatingfeature.CscFeature;

public class CscFeatureFactory {
    /**
     * No method of this class resets it, so the first choice lasts as long as the class stays
     * loaded.
     */
    private static CscFeatureInterface mInterface = null;

    public static CscFeatureInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new CscFeature();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.floatingfeature.CscFeature();
            }
        }
        return mInterface;
    }

}
