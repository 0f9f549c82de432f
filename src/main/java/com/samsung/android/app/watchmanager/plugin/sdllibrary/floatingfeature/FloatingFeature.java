/*
 * Answers model-feature lookups by handing back the caller's default, or false where no default is
 * given.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.floatingfeature;

import com.samsung.android.app.watchmanager.plugin.libinterface.floatingfeature.FloatingFeatureInterface;

/**
 * Phones without the vendor's model features: every feature has its default.
 */
public class FloatingFeature implements FloatingFeatureInterface {
    @Override
    public String getString(String tag, String defaultValue) {
        return defaultValue;
    }

    @Override
    public boolean getEnableStatus(String tag) {
        // The one-argument form has no default to return, so it gives false; the two-argument form
        // goes through getBoolean instead.
        return false;
    }

    @Override
    public boolean getBoolean(String tag, boolean defaultValue) {
        return defaultValue;
    }
}
