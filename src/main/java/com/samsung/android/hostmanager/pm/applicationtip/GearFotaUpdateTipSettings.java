package com.samsung.android.hostmanager.pm.applicationtip;

import android.content.Context;

import com.samsung.android.hostmanager.utils.PrefUtils;

/**
 * Whether the home screen shows the tip that a watch software update is available
 * ("gear_fota_recommendation_tip_show" of bnr_hm_shared_preference).
 */
public final class GearFotaUpdateTipSettings {
    private static final String KEY_SHOW = "gear_fota_recommendation_tip_show";

    private GearFotaUpdateTipSettings() {
    }

    public static void setShow(Context context, boolean show) {
        PrefUtils.setPreferenceWithFilename(context, ApplicationTipSettings.connectedDevice(),
                ApplicationTipSettings.PREF_FILE, KEY_SHOW, show);
    }
}
