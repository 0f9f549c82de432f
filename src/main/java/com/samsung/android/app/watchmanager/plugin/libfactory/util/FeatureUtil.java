package com.samsung.android.app.watchmanager.plugin.libfactory.util;

import android.content.Context;
import android.os.Build;

/**
 * Decides which library the factories use: the vendor-call one (selibrary) on the maker's phones
 * from Android N on, where those calls exist, otherwise the one over public and reflected calls
 * (sdllibrary).
 */
public class FeatureUtil {
    private static Boolean sSupportSem = null;

    public static void init(Context context) {
        sSupportSem = null;
        supportSem();
    }

    public static boolean supportSem() {
        if (sSupportSem == null) {
            sSupportSem = "samsung".equalsIgnoreCase(Build.MANUFACTURER)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        }
        return sSupportSem;
    }
}
