package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Health data goes only to a health app signed with the same certificate as this app. */
public class Signaturechecker {
    private static final String TAG = "Signaturechecker";

    public static boolean checkSignature(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
        } catch (RuntimeException e) {
            WLOG.e(TAG, "checkSignature : " + e);
            return false;
        }
    }
}
