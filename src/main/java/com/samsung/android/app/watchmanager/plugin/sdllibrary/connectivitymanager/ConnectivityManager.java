/*
 * Exposes two connectivity checks: one forwards a network type to the supplied
 * android.net.ConnectivityManager, the other reads the mobile-data flag.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.connectivitymanager;

import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libinterface.connectivitymanager.ConnectivityManagerInterface;

public class ConnectivityManager implements ConnectivityManagerInterface {

	@Override
	public boolean isNetworkSupported(android.net.ConnectivityManager manager, int networkType) {
		return manager.isNetworkSupported(networkType);
	}

	@Override
	public boolean isMobileDataEnabled(Context context) {
		// The manager is fetched from the context's connectivity system service on every call, so
		// nothing is cached between calls.
		android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getMobileDataEnabled();
	}
}
