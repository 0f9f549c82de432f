package com.samsung.android.app.watchmanager.plugin.libinterface.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import java.util.List;

/**
 * What the WifiAPData factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface WifiAPDataInterface {
    List<WifiConfiguration> getPrivilegedConfiguredNetworks(WifiManager wifiManager);
}
