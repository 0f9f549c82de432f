/*
 * Keeps one FloatingFeatureInterface, built on the first get() from selibrary when
 * FeatureUtil.supportSem() holds and from sdllibrary when it does not, then returned as is.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.floatingfeature.FloatingFeatureInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.floatingfeature.FloatingFeature;

public class FloatingFeatureFactory {
    private static FloatingFeatureInterface mInterface = null;

    public static FloatingFeatureInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new FloatingFeature();
            } else {
                // The sdllibrary class is written with its full package name since the imported
                // selibrary FloatingFeature already uses the simple name.
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.floatingfeature.FloatingFeature();
            }
        }
        return mInterface;
    }

}
