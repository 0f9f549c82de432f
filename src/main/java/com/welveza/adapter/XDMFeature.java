package com.welveza.adapter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welveza.XDMDmUtils;

/**
 * Features of the phone the client runs on.
 */
public class XDMFeature {
    /** A phone without telephony reaches the server over Wi-Fi only. */
    public static final boolean XDM_FEATURE_WIFI_ONLY_MODEL = xdmCheckWifiOnlyModel();

    private static boolean xdmCheckWifiOnlyModel() {
        Context context = XDMDmUtils.getContext();
        if (context == null) {
            return false;
        }
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
