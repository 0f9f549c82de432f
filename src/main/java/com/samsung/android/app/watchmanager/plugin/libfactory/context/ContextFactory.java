/*
 * Returns a cached ContextInterface, created on first use as the selibrary ContextManager or, when
 * FeatureUtil.supportSem() is false, as the sdllibrary ContextManager of the same simple name.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.context;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.context.ContextInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.context.ContextManager;

public class ContextFactory {
    private static ContextInterface mInterface = null;

    public static ContextInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new ContextManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.context.ContextManager();
            }
        }
        // Later calls return the field as stored, so callers share any state the object holds.
        return mInterface;
    }

}
