package com.samsung.android.app.watchmanager.plugin.libinterface.content;

/**
 * What the Configuration factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface ConfigurationInterface {
    int MOBILEKEYBOARD_COVERED_YES();

    int MobileKeyboardCovered(android.content.res.Configuration conf);
}
