/*
 * Static helpers that report whether Wi-Fi or mobile data is connected or connecting, and whether
 * the connected wearable has a BT connection, each logging its answer.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.SAPHolder;

public abstract class Utils {

    private static final String TAG = "PM:AutoUpdateUtils";

    /**
     * Starts from true and drops to false when the platform has no Wi-Fi network info or that
     * network is neither connected nor connecting.
     */
    public static boolean isWiFiConnected(Context context) {
        boolean res = true;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi == null || !mWifi.isConnectedOrConnecting()) {
            res = false;
        }
        Log.d(TAG, "isWiFiConnected, res [" + res + "]");
        return res;
    }

    /**
     * True only when mobile network info exists and is connected or connecting.
     */
    public static boolean isMobileConnected(Context context) {

        boolean res = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null && mMobile.isConnectedOrConnecting()) {
            res = true;
        }

        Log.d(TAG, "isMobileConnected, res [" + res + "]");
        return res;
    }

    /**
     * Resolves the connected device id for the type string and returns SAPHolder.isBTConnection
     * for that id.
     */
    public static boolean isGearConnected() {

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Log.d(TAG, "isGearConnected, deviceId [" + deviceId + "]");
        boolean res = SAPHolder.isBTConnection(deviceId);
        Log.d(TAG, "isGearConnected, res [" + res + "]");
        return res;
    }

}
