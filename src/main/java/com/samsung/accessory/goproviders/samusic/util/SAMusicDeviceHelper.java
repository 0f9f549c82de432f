/*
 * Static device checks: brand detection from Build.BRAND and Build.MANUFACTURER, API-level tests
 * against Build.VERSION.SDK_INT, and a pass-through to ServiceHelper.isServiceEnabled.
 */
package com.samsung.accessory.goproviders.samusic.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.samsung.android.hostmanager.service.ServiceHelper;

public final class SAMusicDeviceHelper {
    private static final String BRAND_SAMSUNG = "samsung";
    private static final String BRAND_GOOGLE = "google";
    private static final String TAG = SAMusicDeviceHelper.class.getSimpleName();

    public SAMusicDeviceHelper() {
        Log.d(TAG, "SAMusicDeviceHelper()");
    }

    public static boolean isSamsungMobile() {
        // Brand decides when it matches, ignoring case; the manufacturer counts only when the
        // brand is not BRAND_GOOGLE, so brand BRAND_GOOGLE with manufacturer BRAND_SAMSUNG gives
        // false.
        return BRAND_SAMSUNG.equalsIgnoreCase(Build.BRAND)
                || (!BRAND_GOOGLE.equalsIgnoreCase(Build.BRAND) && BRAND_SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER));
    }

    public static boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAboveKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isServiceEnabled(Context context) {
        return ServiceHelper.isServiceEnabled(context);
    }
}
