package com.samsung.android.hostmanager.pm.applicationtip;

import android.content.Context;

import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.PrefUtils;

/**
 * Whether the home screen shows the tip recommending watch apps, for the connected watch
 * ("app_recommendation_tip_show" of bnr_hm_shared_preference, read by the tips card).
 */
public final class ApplicationTipSettings {
    static final String PREF_FILE = "bnr_hm_shared_preference";
    static final String KEY_SHOW = "app_recommendation_tip_show";
    static final String KEY_APP_COUNT = "app_recommendation_tip_app_count_show";

    private ApplicationTipSettings() {
    }

    static String connectedDevice() {
        return WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
    }

    public static void setShow(Context context, boolean show) {
        PrefUtils.setPreferenceWithFilename(context, connectedDevice(), PREF_FILE, KEY_SHOW, show);
    }

    static void setAppCount(Context context, String deviceId, int count) {
        PrefUtils.setPreferenceWithFilename(context, deviceId, PREF_FILE, KEY_APP_COUNT, String.valueOf(count));
    }
}
