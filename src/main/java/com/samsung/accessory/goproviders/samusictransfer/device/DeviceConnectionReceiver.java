/*
 * Listens for a connection-updated broadcast and, when its int extra carries the disconnect code
 * 1, queries a device content provider to see whether any supported model is still connected with
 * status 2. Only when that lookup finds no such device does it call the registered listener.
 * setOnDeviceDisconnectListener must be called before broadcasts arrive, or onReceive only logs
 * and returns. The supported-name list is filled once in a static initializer and checked by exact
 * string equality.
 */
package com.samsung.accessory.goproviders.samusictransfer.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = DeviceConnectionReceiver.class.getSimpleName();

    /**
     * Key of the int extra read in onReceive; when it is absent, getIntExtra yields 0, which is
     * not treated as a disconnect.
     */
    private static final String KEY_EXTRA_CONNECTION = "conntected";
    private static final String DEVICE_FIXED_NAME = "device_fixed_name";
    private static final String DEVICE_CONNECTED = "connected";
    /**
     * Only this value of the extra leads to the provider lookup; every other value, including the
     * default 0, is ignored.
     */
    private static final int DISCONNECTED = 1;

    public static final String ACTION_CONNECTION_UPDATED = "com.samsung.android.uhm.db.CONNECTION_UPDATED";

    /**
     * Provider table whose rows supply the "connected" and "device_fixed_name" columns read in
     * getConnectedDeviceName.
     */
    private static final Uri DEVICE_CONTENT_URI =
            Uri.parse("content://com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider/Device");

    /**
     * Null until setOnDeviceDisconnectListener is called; no method here clears it.
     */
    private OnDeviceDisconnectListener mOnDeviceDisconnectListener;

    public interface OnDeviceDisconnectListener {
        void onDisconnected();
    }

    public void setOnDeviceDisconnectListener(@NonNull OnDeviceDisconnectListener listener) {
        mOnDeviceDisconnectListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked before anything else, so no provider query runs while nobody is listening.
        if (mOnDeviceDisconnectListener == null) {
            iLog.d(TAG, "mOnDeviceDisconnectListener -  mOnDeviceDisconnectListener is null");
            return;
        }

        if (ACTION_CONNECTION_UPDATED.equals(intent.getAction())) {
            int connected = intent.getIntExtra(KEY_EXTRA_CONNECTION, 0);
            iLog.d(TAG, "onReceive -  connected : " + connected);
            // A disconnect event alone is not enough, because another supported device may still
            // be connected, so the provider is consulted before notifying.
            if (connected == DISCONNECTED) {
                String modelName = getConnectedDeviceName(context);
                iLog.d(TAG, "onReceive - modelName : " + modelName);
                // Both a null result (no rows, null cursor or no match) and an empty name count as
                // no supported device left.
                if (modelName == null || modelName.equals(""))
                    mOnDeviceDisconnectListener.onDisconnected();
            }
        }
    }

    private static final int CONNECTED = 0;             // CONNECTED
    private static final int BT_CONNECTED = 2;          // BT_CONNECTED

    /**
     * Walks rows in cursor order and returns the fixed name of the first row whose connected value
     * is 2 and whose name is in the supported list, else null. Example: a row with an unlisted
     * name and status 2, then a listed name with status 0, gives null.
     */
    private String getConnectedDeviceName(final Context context) {
        String gearName = null;
        String deviceName = null;
        Cursor deviceCursor = null;
        int connected;

        try {
            deviceCursor = context.getContentResolver().query(DEVICE_CONTENT_URI, null, null, null, null);

            if (deviceCursor != null) {
                if (deviceCursor.moveToFirst()) {
                    do {
                        connected = deviceCursor.getInt(deviceCursor.getColumnIndex(DEVICE_CONNECTED));
                        if (connected == BT_CONNECTED) {
                            deviceName = deviceCursor.getString(deviceCursor.getColumnIndex(DEVICE_FIXED_NAME));

                            if (isSupportedDevice(deviceName)) {
                                iLog.d(TAG, "getConnectedDeviceName - find gear name : " + deviceName);
                                gearName = deviceName;
                                break;
                            }
                        }

                        // Not reached for the matching row, because break leaves the loop first;
                        // deviceName keeps the name of the last row with status 2, so on other
                        // rows the logged name can belong to an earlier row.
                        iLog.d(TAG, "getConnectedDeviceName - device name : " + deviceName + ", connected: " + connected);
                    } while (deviceCursor.moveToNext());
                }
            }
        } finally {
            // Runs even if the query or a column read throws, so the cursor is closed on every
            // path.
            if (deviceCursor != null) {
                deviceCursor.close();
            }
        }

        return gearName;
    }


    private static class DeviceModelName {
        private static final String GEAR_A = "Gear A";
        private static final String GEAR_3 = "Gear 3";
        private static final String GEAR_S = "Gear S";
        private static final String GEAR_S2 = "Gear S2";
        private static final String GEAR_S3 = "Gear S3";
        private static final String GEAR_C = "Gear C";
        private static final String GEAR_FIT2 = "Gear Fit2";
        private static final String GEAR_FIT2_PRO = "Gear Fit2 Pro";
    }

    /**
     * Filled once at class load and only read afterwards, by isSupportedDevice.
     */
    private static final List<String> SUPPORT_GEAR_MODEL = new ArrayList<>();

    static {   // Supported model list
        SUPPORT_GEAR_MODEL.add(DeviceModelName.GEAR_A);
        SUPPORT_GEAR_MODEL.add(DeviceModelName.GEAR_3);
        SUPPORT_GEAR_MODEL.add(DeviceModelName.GEAR_S);
        SUPPORT_GEAR_MODEL.add(DeviceModelName.GEAR_S2);
        SUPPORT_GEAR_MODEL.add(DeviceModelName.GEAR_S3);
        SUPPORT_GEAR_MODEL.add(DeviceModelName.GEAR_C);
        SUPPORT_GEAR_MODEL.add(DeviceModelName.GEAR_FIT2);
        SUPPORT_GEAR_MODEL.add(DeviceModelName.GEAR_FIT2_PRO);
    }

    /**
     * Case-sensitive linear scan; a null name returns false without touching the list.
     */
    private static boolean isSupportedDevice(String deviceName) {
        boolean result = false;

        if (deviceName != null) {
            for (String support : SUPPORT_GEAR_MODEL) {
                if (support.equals(deviceName)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
