/*
 * Answers every operator-feature lookup with nothing set, whatever the tag.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.floatingfeature;

import com.samsung.android.app.watchmanager.plugin.libinterface.floatingfeature.CscFeatureInterface;

/**
 * Phones without the vendor's operator features: every feature is unset.
 */
public class CscFeature implements CscFeatureInterface {
    @Override
    public String getString(String tag) {
        // An empty string makes the interface's two-argument getEnableStatus return the caller's
        // default.
        return "";
    }

    @Override
    public boolean getEnableStatus(String tag) {
        return false;
    }

    @Override
    public int getInt(String tag) {
        return 0;
    }
}
