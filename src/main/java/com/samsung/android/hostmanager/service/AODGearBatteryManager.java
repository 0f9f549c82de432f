/*
 * Relays battery state in both directions through one lazily created instance.
 * checkAndSendBatteryState reads the AOD show-state system setting, updates a charge-mode flag
 * from the status code and sends the status to the wearable as a JSON message through JSONSender.
 * sendWearableBatteryState turns a wearable's JSON battery report into a broadcast restricted by
 * PERM_GEAR_CHARGING_INFO. isSupportFeature requires a Samsung device, a platform version of at
 * least 100000 and an AOD floating-feature value. mAODState and mChargeMode are written and logged
 * here, and are not read anywhere else in this file.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.CommonUtilFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AODGearBatteryManager {

    public static final String TAG = AODGearBatteryManager.class.getSimpleName();

    /**
     * Read and written only inside the synchronized getInstance, so at most one instance is
     * created even when several threads call it.
     */
    private static volatile AODGearBatteryManager instance = null;

    public static final String ACTION_GEAR_BATTERY_CHANGED = "com.samsung.android.app.aodservice.intent.action.GEAR_BATTERY_CHANGED";
    public static final String PERM_GEAR_CHARGING_INFO = "com.samsung.android.app.aodservice.permission.GEAR_CHARGING_INFO";

    private int mAODState = 0;
    private boolean mChargeMode = false;

    public static synchronized AODGearBatteryManager getInstance() {
        if (instance == null) {
            instance = new AODGearBatteryManager();
        }
        return instance;
    }

    public void checkAndSendBatteryState(Context context, int batteryStatus) {
        // Reset first so that a failed settings read logs 0 instead of the value from the previous
        // call.
        mAODState = 0;
        try {
            mAODState = Settings.System.getInt(context.getContentResolver(), "aod_show_state");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Statuses 2 and 5 set charge mode and 3 and 4 clear it. Any other status leaves the
        // earlier mode in place and is still forwarded unchanged below.
        switch (batteryStatus) {
            case 2:
            case 5:
                mChargeMode = true;
                break;
            case 3:
            case 4:
                mChargeMode = false;
                break;
        }
        Log.d(TAG, "checkAndSendState() mAODState : " + mAODState + " mChargeMode : " + mChargeMode);
        JSONObject state = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_PHONE_BATTERY_STATE_IND, batteryStatus);
        JSONSender.getInstance().sendNotSecureMessage(state.toString());
    }

    public void sendWearableBatteryState(JSONObject state) {
        try {
            // A missing key raises JSONException, which is caught below, so no broadcast goes out
            // for an incomplete report.
            int batteryStatus = (Integer) state.get("battery_status");
            int batteryLevel = (Integer) state.get("battery_level");
            long remainTime = state.getLong("remaining_time");
            Intent chargingInfo = new Intent(ACTION_GEAR_BATTERY_CHANGED);
            // device_type is always 1 for reports relayed from the wearable.
            chargingInfo.putExtra("device_type", 1);
            chargingInfo.putExtra("battery_status", batteryStatus);
            chargingInfo.putExtra("battery_level", batteryLevel);
            chargingInfo.putExtra("remaining_time", remainTime);
            // Only receivers holding PERM_GEAR_CHARGING_INFO get this broadcast.
            HMApplication.getAppContext().sendBroadcast(chargingInfo, PERM_GEAR_CHARGING_INFO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSupportFeature() {
        if (CommonUtils.isSamsungDevice()) {
            try {
                // For example, a version of 100000 or higher passes and 90500 fails.
                boolean SEP_100_SERIES = CommonUtilFactory.get().getSemPlatformVersion() >= 100000;
                // The empty default makes a missing feature string count as unsupported.
                boolean AOD_PACKAGE_AVALABLE = SemFloatingFeature.getInstance()
                        .getString("SEC_FLOATING_FEATURE_FRAMEWORK_CONFIG_AOD_ITEM", "").contains("aodversion");
                if (SEP_100_SERIES && AOD_PACKAGE_AVALABLE) {
                    return true;
                } else {
                    return false;
                }
            } catch (NoSuchFieldError | RuntimeException e) {
                Log.d(TAG, "isSupportFeature() can't get the feature value normally, will return false...");
                e.printStackTrace();
            }
        }
        return false;
    }
}
