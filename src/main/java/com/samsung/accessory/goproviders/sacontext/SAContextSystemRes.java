package com.samsung.accessory.goproviders.sacontext;

import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;

/** Features of this phone the context provider depends on. */
public class SAContextSystemRes {
    /** Whether apps can be shown in the window of a closed S View cover (cover version 2). */
    public static final boolean FLAG_SUPPORT_SVIEW_COVER_V2 = readSupportSViewCoverV2();

    private static boolean readSupportSViewCoverV2() {
        try {
            return "true".equalsIgnoreCase(FloatingFeatureFactory.get().getString(
                    "SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_SVIEW_COVER_V2", "false"));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
