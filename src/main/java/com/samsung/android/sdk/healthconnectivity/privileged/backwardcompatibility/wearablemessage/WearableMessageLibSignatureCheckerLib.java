package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * A package is trusted with wearable messages only when it is installed and signed with the same
 * certificate as the calling app.
 */
class WearableMessageLibSignatureCheckerLib {
    private WearableMessageLibSignatureCheckerLib() {
    }

    static boolean checkSignature(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
