/*
 * Hands out one cached WifiP2pManagerInterface: the selibrary WifiP2pManager when
 * FeatureUtil.supportSem() is true, the sdllibrary WifiP2pManager otherwise. The choice is made on
 * the first get() call.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.wifi;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.wifi.WifiP2pManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.wifi.WifiP2pManager;

public class WifiP2pManagerFactory {
    
    /**
     * Keeps the first-built implementation, and nothing in this class clears it.
     */
    private static WifiP2pManagerInterface mInterface = null;
    
    public static WifiP2pManagerInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new WifiP2pManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.wifi.WifiP2pManager();
            }
        }
        return mInterface;
    }
}
