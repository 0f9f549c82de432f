/*
 * Lazily creates one PMFeatureInterface, choosing the selibrary PMFeature when
 * FeatureUtil.supportSem() is true and the sdllibrary PMFeature otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.pm;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PMFeatureInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.pm.PMFeature;

public class PMFeatureFactory {
    private static PMFeatureInterface mInterface = null;

    public static PMFeatureInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new PMFeature();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.pm.PMFeature();
            }
        }
        // Later calls get this same stored object, not a fresh one.
        return mInterface;
    }

}
