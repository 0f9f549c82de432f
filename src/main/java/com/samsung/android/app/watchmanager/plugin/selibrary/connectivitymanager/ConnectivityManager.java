/*
 * Queries two connectivity flags through extension methods found by name via ReflectUtil. One
 * lives on the given ConnectivityManager and the other on the TelephonyManager obtained from a
 * Context. In both, a null result or an Exception from the reflective call is logged and reported
 * as false.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.connectivitymanager;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.connectivitymanager.ConnectivityManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

public class ConnectivityManager implements ConnectivityManagerInterface {

    public boolean isNetworkSupported(android.net.ConnectivityManager cm, int networkType) {
        Object isNetworkSupported = null;
        boolean returnValue = false;
        try {
            isNetworkSupported = ReflectUtil.callMethod(cm, "semIsNetworkSupported", networkType);
            // Checked before the boolean cast, because unboxing null would throw
            // NullPointerException.
            if (isNetworkSupported == null) {
                Log.d("ConnectivityManager", "isNetworkSupported is null. so return.");
                return false;
            }

            returnValue = (boolean) isNetworkSupported;
        } catch (Exception e) {
            Log.d("ConnectivityManager", "semIsNetworkSupported exception : " + e);
        }
        return returnValue;
    }

    public boolean isMobileDataEnabled(Context _context) {
        Object isMobileDataEnabled = null;
        boolean returnValue = false;

        // This line is outside the try block, so a null context throws here instead of returning
        // false.
        TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.d("ConnectivityManager","libse semGetDataEnabled");
        try {
            isMobileDataEnabled = ReflectUtil.callMethod(tm, "semGetDataEnabled");

            if (isMobileDataEnabled == null) {
                Log.d("ConnectivityManager", "isMobileDataEnabled is null. so return.");
                return false;
            }

            // If this cast throws, for example when the result is not a Boolean, the catch logs
            // the error and returnValue stays false.
            returnValue = (boolean) isMobileDataEnabled;
        } catch (Exception e) {
            Log.d("ConnectivityManager", "semGetDataEnabled exception : " + e);
        }
        return returnValue;
    }
}
