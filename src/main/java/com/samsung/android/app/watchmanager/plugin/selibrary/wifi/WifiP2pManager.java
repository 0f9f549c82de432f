package com.samsung.android.app.watchmanager.plugin.selibrary.wifi;

/**
 * The vendor library has no own variant of this; the reflected one of the sdllibrary serves.
 */
public class WifiP2pManager extends com.samsung.android.app.watchmanager.plugin.sdllibrary.wifi.WifiP2pManager {
}
