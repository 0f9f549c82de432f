/*
 * Stub for the privileged Wi-Fi network lookup: it only logs a debug message and returns null, so
 * callers must handle a null list.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.wifi.WifiAPDataInterface;

import java.util.List;

public class WifiApData implements WifiAPDataInterface {
    public static String TAG = "WifiAPDataHandler";

    @Override
    public List<WifiConfiguration> getPrivilegedConfiguredNetworks(WifiManager wifiManager) {
        Log.d(TAG, "is Not SEP,should not be take this");
        return null;
    }
}
