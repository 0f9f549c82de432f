package com.samsung.android.app.watchmanager.plugin.libinterface.SECCalendarFeature;

/**
 * What the SECCalendarFeature factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface SECCalendarFeatureInterface {
    boolean isLunarCalendarSupported() throws NoClassDefFoundError, NoSuchMethodError;
}
