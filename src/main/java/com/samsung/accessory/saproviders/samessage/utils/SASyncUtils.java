/*
 * Caches two flags read from Settings.Global in static fields: whether the service version is
 * phase 2, and whether watch activation is on. updateCmcPhase and updateCmcWatchActive refresh
 * them from settings, while the getters and needBlockCMCRelayMessage read only the cached values.
 * Both flags stay false until the matching update runs.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;

public class SASyncUtils {
    private static final String TAG = "SA/SASyncUtils";
    private static boolean sIsWatchCmcActive = false;
    private static boolean sIsCmcPhase2 = false;
    private static final String CMC_WATCH_ACTIVATION_KEY = "cmc_watch_activation";

    public static final int CMC_VERSION_PHASE2 = 200;

    /**
     * Only devices passing both config checks can turn active. A missing setting leaves the value
     * 0, and only exactly 1 activates.
     */
    public static void updateCmcWatchActive(Context context) {
        if (SAAccessoryConfig.isSecDevice() && SAAccessoryConfig.isOverPeaceDevice()) {
            if(!isCMCPhase2()) {
                sIsWatchCmcActive = false;
            }
            int cmcWatchActivation = 0;
            try {
                cmcWatchActivation = Settings.Global.getInt(context.getContentResolver(), CMC_WATCH_ACTIVATION_KEY);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, "cmcWatchActivationError : " + e.getMessage());
            }

            Log.d(TAG, "isWatchCmcActive cmcWatchActivation : " + cmcWatchActivation);

            if (cmcWatchActivation == 1) {
                sIsWatchCmcActive = true;
            } else {
                sIsWatchCmcActive = false;
            }
        } else {
            sIsWatchCmcActive = false;
        }
    }

    public static boolean isWatchCmcActive() {
        return sIsWatchCmcActive;
    }

    /**
     * Blocks unless phase 2 is set and the watch is inactive; with both flags still false it
     * returns true.
     */
    public static boolean needBlockCMCRelayMessage() {
        return !isCMCPhase2() || isWatchCmcActive();
    }

    public static boolean isCMCPhase2() {
        return sIsCmcPhase2;
    }

    public static void updateCmcPhase(Context context) {
        sIsCmcPhase2 = (getCmcVersion(context) == CMC_VERSION_PHASE2);
    }

    /**
     * Maps the float setting: 1.0 gives 100 and 2.0 gives 200. Any other value, a missing setting
     * (default -1) or a null context gives -1.
     */
    private static int getCmcVersion(Context ctx) {
        int convertedCmcVersion = -1;

        if(ctx == null) {
            Log.d(TAG, "getCmcVersion: ctx is null");
        } else {
            final String cmcVersionKey = "cmc_service_version";
            float cmcVersion = Settings.Global.getFloat(ctx.getContentResolver(), cmcVersionKey, -1);

            if(cmcVersion == 1.0f) {
                convertedCmcVersion = 100;
            } else if(cmcVersion == 2.0f) {
                convertedCmcVersion = CMC_VERSION_PHASE2;
            }

            Log.d(TAG, "getCmcVersion: convertedCmcVersion=" + convertedCmcVersion);
        }

        return convertedCmcVersion;
    }
}
