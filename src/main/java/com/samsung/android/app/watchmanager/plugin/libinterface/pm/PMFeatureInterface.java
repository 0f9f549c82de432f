package com.samsung.android.app.watchmanager.plugin.libinterface.pm;

/**
 * What the PMFeature factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface PMFeatureInterface {
    String FEATURE_FOLDER_TYPE();

    String FEATURE_DUAL_LCD();
}
