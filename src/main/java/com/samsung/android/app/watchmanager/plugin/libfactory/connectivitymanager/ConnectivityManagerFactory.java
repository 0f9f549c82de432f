/*
 * Hands out one shared ConnectivityManagerInterface, choosing between the selibrary and sdllibrary
 * implementations on the first get() call and returning that cached object on later calls.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.connectivitymanager;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.connectivitymanager.ConnectivityManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.connectivitymanager.ConnectivityManager;

public class ConnectivityManagerFactory {
    /**
     * Stays null until the first get(); once filled, later calls skip the platform check and
     * return it directly.
     */
    private static ConnectivityManagerInterface mInterface = null;

    public static ConnectivityManagerInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new ConnectivityManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.connectivitymanager.ConnectivityManager();
            }
        }
        return mInterface;
    }

}
