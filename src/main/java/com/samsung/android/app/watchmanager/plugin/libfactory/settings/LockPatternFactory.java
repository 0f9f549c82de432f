/*
 * Hands out one cached LockPatternInterface, created on the first get() from selibrary if
 * FeatureUtil.supportSem() is true, or from sdllibrary if it is false.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.settings;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.settings.LockPatternInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.settings.LockPattern;

public class LockPatternFactory {
    private static LockPatternInterface mInterface = null;

    public static LockPatternInterface get() {
        // The null check makes creation lazy, so supportSem() is not consulted until a caller
        // first asks.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new LockPattern();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.settings.LockPattern();
            }
        }
        return mInterface;
    }

}
