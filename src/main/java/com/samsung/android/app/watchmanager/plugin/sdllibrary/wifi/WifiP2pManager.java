/*
 * Drives Wi-Fi peer-to-peer, proxy and hotspot-state queries through reflective calls on platform
 * objects that the caller passes in, and keeps no state of its own. Each method forwards its
 * arguments to a named method on the given manager, proxy or configuration object and casts the
 * result back. Methods that return objects hand back whatever the reflective call yields, which
 * may be null.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.wifi;

import android.annotation.TargetApi;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.samsung.android.app.watchmanager.plugin.libinterface.wifi.WifiP2pManagerInterface;
import com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper.ReflectUtil;

public class WifiP2pManager implements WifiP2pManagerInterface {

    @TargetApi(14)
    @Override
    public void enableP2p(android.net.wifi.p2p.WifiP2pManager wifiP2pManager, android.net.wifi.p2p.WifiP2pManager.Channel channel) {
        ReflectUtil.callMethod(wifiP2pManager, "enableP2p", channel);
    }


    @TargetApi(14)
    @Override
    public void discoverPeers(android.net.wifi.p2p.WifiP2pManager wifiP2pManager, android.net.wifi.p2p.WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pManager.ActionListener listener) {
        // The explicit parameter-type array lets the reflective lookup find the overload that
        // takes a primitive int, which the boxed argument alone would not select.
        ReflectUtil.callMethod(wifiP2pManager, "discoverPeers", new Class<?>[] {android.net.wifi.p2p.WifiP2pManager.Channel.class, int.class, android.net.wifi.p2p.WifiP2pManager.ActionListener.class},
                new Object[] {channel, Integer.valueOf(1), listener});
    }

    @Override
    public void disableWifiP2p(android.net.wifi.p2p.WifiP2pManager wifiP2pManager, android.net.wifi.p2p.WifiP2pManager.Channel channel) {
        // Reflectively invokes the platform's disableP2p, not a method named after this wrapper.
        ReflectUtil.callMethod(wifiP2pManager, "disableP2p", channel);
    }

    @Override
    public String getProxyUsername(ProxyInfo proxyInfo) {
        return (String)ReflectUtil.callMethod(proxyInfo, "getUsername");
    }

    @Override
    public String getProxyPassword(ProxyInfo proxyInfo) {
        return (String)ReflectUtil.callMethod(proxyInfo, "getPassword");
    }

    @Override
    public ProxyInfo getHttpProxy(WifiConfiguration wifiConfiguration) {

        ProxyInfo res = null;
        // A NoClassDefFoundError from the reflective call is swallowed, which leaves res null.
        try {
            res = (ProxyInfo) ReflectUtil.callMethod(wifiConfiguration, "getHttpProxy");
        } catch (NoClassDefFoundError e) {

        }
        return res;
    }
    
    @Override
    public boolean isWifiAPEnabled(WifiManager mWifiManager){
    	// A null result means the lookup failed, so the AP is reported as not
    	// enabled.
    	Integer ret = (Integer)ReflectUtil.callMethod(mWifiManager, "getWifiApState");
    	// Only state 13 (enabled) counts as enabled
    	return ret != null && ret == 13;
    }
}
