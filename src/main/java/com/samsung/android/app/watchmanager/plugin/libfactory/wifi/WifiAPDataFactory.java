/*
 * Lazily creates one WifiAPDataInterface and reuses it. The selibrary WifiApData is chosen when
 * FeatureUtil.supportSem() is true, the sdllibrary WifiApData otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.wifi;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.wifi.WifiAPDataInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.wifi.WifiApData;

public class WifiAPDataFactory {

    /**
     * Null until the first get() call, after which the cached object is always returned.
     */
    private static WifiAPDataInterface mInterface = null;
    
    public static WifiAPDataInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new WifiApData();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.wifi.WifiApData();
            }
        }
        return mInterface;
    }
}
