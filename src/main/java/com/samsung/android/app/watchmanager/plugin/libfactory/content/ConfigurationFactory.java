/*
 * Lazily builds and caches a ConfigurationInterface, using the selibrary Configuration when
 * FeatureUtil.supportSem() is true and the sdllibrary one otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.content;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.content.ConfigurationInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.content.Configuration;

public class ConfigurationFactory {
    private static ConfigurationInterface mInterface = null;

    public static ConfigurationInterface get() {
        // The choice is made when the field is empty; a later change in what supportSem() reports
        // has no effect once the field is set.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new Configuration();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.content.Configuration();
            }
        }
        return mInterface;
    }

}
