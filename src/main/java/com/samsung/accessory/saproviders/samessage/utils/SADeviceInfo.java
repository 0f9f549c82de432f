/*
 * Works out a display name for the wearable that is currently connected. getModelName first asks
 * getConnectedDeviceName, which scans the device rows of an external content provider for
 * connected entries. That scan stops at the first name in the auto-enabled list and otherwise
 * keeps the latest connected name, trimmed by getSimpleDeviceName. If no connected row is found,
 * getModelName falls back to a system setting, and finally to the plain name "Gear" when that is
 * empty.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.providers.SASettingsProvider;

public class SADeviceInfo {

    static String TAG = "GM/SADeviceInfo";

    public interface DeviceBTState {
        /**
         * Value of the connected column that marks a row as currently connected; rows with any
         * other value are only logged.
         */
        public static final int BT_CONNECTED = 2;
    }

    public interface DeviceName {
        public static final String MODEL_NAME_GEAR2 = "Gear 2";
        public static final String MODEL_NAME_GEAR3 = "Gear 3";
        public static final String MODEL_NAME_GEARA = "Gear A";
        public static final String MODEL_NAME_GEARS = "Gear S";
        public static final String MODEL_NAME_GEARC = "Gear C";
        public static final String MODEL_NAME_GEARPOP = "Gear POP";
        public static final String MODEL_NAME_GEARS2 = "Gear S2";
        public static final String MODEL_NAME_GEARS3 = "Gear S3";
    }

    public interface DeviceInfo {
        public static final String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
        public static final Uri DEVICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Device");

        public static final String DEVICE_CONNECTED = "connected";
        public static final String DEVICE_FIXED_NAME = "device_fixed_name";
    }

    /**
     * Exact names that end the device scan at once. Gear 2 is not in this list, so a connected
     * Gear 2 can be replaced by a later connected row.
     */
    private static final String[] AUTO_ENABLED_DEVICES = {
            DeviceName.MODEL_NAME_GEAR3,
            DeviceName.MODEL_NAME_GEARS,
            DeviceName.MODEL_NAME_GEARA,
            DeviceName.MODEL_NAME_GEARS2,
            DeviceName.MODEL_NAME_GEARS3,
            DeviceName.MODEL_NAME_GEARC,
            DeviceName.MODEL_NAME_GEARPOP
    };

    /**
     * Exact, case-sensitive match against the list; a null name returns false.
     */
    private static boolean isAutoEnabledDevice(String deviceName) {
        boolean isAutoEnabledDevices = false;

        int count = AUTO_ENABLED_DEVICES.length;

        if (deviceName != null) {
            for (int i = 0; i < count; i++) {
                if (AUTO_ENABLED_DEVICES[i].equals(deviceName)) {
                    isAutoEnabledDevices = true;
                    break;
                }
            }
        }
        return isAutoEnabledDevices;
    }

    /**
     * Cuts the name at its first "(" and also drops the one character before it: "Gear Fit (A1B2)"
     * becomes "Gear Fit". Names without "(" come back unchanged, and null gives null.
     */
    public static String getSimpleDeviceName(String name) {
        if (name == null) {
            return null;
        }

        Log.d(TAG, "getSimpleDeviceName() - name : " + name);
        String simpleName = name;

        int lastPosition = name.indexOf("(");

        if (lastPosition != -1) {
            simpleName = name.substring(0, lastPosition - 1);

            Log.d(TAG, "getSimpleDeviceName() - simpleName : " + simpleName);
        }

        return simpleName;
    }

    private static String getConnectedDeviceName(Context context) {
        String autoEnabledDeviceName = null;
        String commonModelName = null;

        // A null cursor, as ContentResolver returns when the provider is unknown, skips the scan
        // and leads to a null result.
        Cursor cursor = context.getContentResolver().query(DeviceInfo.DEVICE_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int connected = cursor.getInt(cursor.getColumnIndex(DeviceInfo.DEVICE_CONNECTED));
                if (connected == DeviceBTState.BT_CONNECTED) {
                    String deviceName = cursor.getString(cursor.getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME));
                    // A connected Gear 2 is recorded but the scan goes on, so a later connected
                    // row replaces it: [Gear 2, Gear S2] yields "Gear S2", and [Gear 2, "Other
                    // (X)"] yields "Other".
                    if (DeviceName.MODEL_NAME_GEAR2.equals(deviceName)) {
                        commonModelName = deviceName;
                    } else {
                        if (isAutoEnabledDevice(deviceName)) {
                            autoEnabledDeviceName = deviceName;
                            Log.d(TAG, "getAutoEnabledDeviceName - find gear name : " + autoEnabledDeviceName);

                            // If there is a auto enabled device, return the name immediately
                            commonModelName = autoEnabledDeviceName;
                            // Leaving the loop here skips the per-row log for this row; the cursor
                            // is still closed below.
                            break;
                        } else {
                            commonModelName = getSimpleDeviceName(deviceName);
                        }
                    }
                }

                Log.d(TAG,
                        "getConnectedDeviceName - device name : " + cursor.getString(cursor.getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME)) + ", connected: "
                                + connected);

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return commonModelName;
    }

    public static String getModelName(Context context) {
        String modelName = getConnectedDeviceName(context);

        // null means that no connected row was found.
        if (modelName == null) {
            // Get model from settings when uhm content provider has no device info
            if (SAOsUtil.isAtLeastM()) {
                // From Android M the read goes through SASettingsProvider with "Gear S2" passed as
                // a default value. Below M, Settings.System.getString returns null when the
                // setting is absent, and the empty check below turns that into "Gear".
                modelName = SASettingsProvider.System.getString(context.getContentResolver(), "connected_wearable", "Gear S2");
            } else {
                modelName = Settings.System.getString(context.getContentResolver(), "connected_wearable");
            }
        }

        Log.d(TAG, "getModelName - fixedName : " + modelName);

        if (TextUtils.isEmpty(modelName)) {
            modelName = "Gear";
        }
        return modelName;
    }
}
