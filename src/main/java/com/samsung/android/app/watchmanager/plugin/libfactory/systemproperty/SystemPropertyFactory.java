/*
 * Hands out one AndroidSystemInterface per process: the selibrary AndroidSystemProperties when
 * FeatureUtil.supportSem() is true, the sdllibrary class of the same name otherwise. The choice is
 * made on the first call.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.systemproperty.AndroidSystemInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.systemproperty.AndroidSystemProperties;

public class SystemPropertyFactory {
    /**
     * Caches whichever implementation the first getAndroidSystemProperty() call built, and nothing
     * here resets it.
     */
    private static AndroidSystemInterface mInterface = null;
    
    public static AndroidSystemInterface getAndroidSystemProperty() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new AndroidSystemProperties();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.systemproperty.AndroidSystemProperties();
            }
        }
        return mInterface;
    }
}
