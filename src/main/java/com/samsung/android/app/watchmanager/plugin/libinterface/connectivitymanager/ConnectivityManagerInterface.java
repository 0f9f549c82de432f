package com.samsung.android.app.watchmanager.plugin.libinterface.connectivitymanager;

import android.content.Context;

/**
 * What the ConnectivityManager factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface ConnectivityManagerInterface {
    boolean isNetworkSupported(android.net.ConnectivityManager cm, int networkType);

    boolean isMobileDataEnabled(Context _context);
}
