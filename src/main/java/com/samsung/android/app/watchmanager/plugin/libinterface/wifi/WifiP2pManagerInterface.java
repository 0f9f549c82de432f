package com.samsung.android.app.watchmanager.plugin.libinterface.wifi;

import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * What the WifiP2pManager factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface WifiP2pManagerInterface {
    void enableP2p(android.net.wifi.p2p.WifiP2pManager wifiP2pManager, android.net.wifi.p2p.WifiP2pManager.Channel channel);

    void discoverPeers(android.net.wifi.p2p.WifiP2pManager wifiP2pManager, android.net.wifi.p2p.WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pManager.ActionListener listener);

    void disableWifiP2p(android.net.wifi.p2p.WifiP2pManager wifiP2pManager, android.net.wifi.p2p.WifiP2pManager.Channel channel);

    String getProxyUsername(ProxyInfo proxyInfo);

    String getProxyPassword(ProxyInfo proxyInfo);

    ProxyInfo getHttpProxy(WifiConfiguration wifiConfiguration);

    boolean isWifiAPEnabled(WifiManager mWifiManager);
}
