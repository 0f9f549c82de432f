package com.samsung.android.hostmanager.connectionmanager.util;

import android.bluetooth.BluetoothDevice;

import com.samsung.android.hostmanager.log.Log;

/**
 * Reads the manufacturer data of the vendor's advertising format: an optional company id
 * (0x0075, little endian), then the type byte and the two-byte device id.
 */
public class SamsungFormatConverter {

    private static final String TAG = "SamsungFormatConverter";
    private static final int COMPANY_ID_LOW = 0x75;
    private static final int COMPANY_ID_HIGH = 0x00;

    private SamsungFormatConverter() {
    }

    /**
     * A bonded device object does not carry its advertising data (only an LE scan result does),
     * so there is nothing to read: null.
     */
    public static ManufacturerData getManufacturerData(BluetoothDevice device) {
        return null;
    }

    /** Null when the bytes are too short to hold the type and device id. */
    public static ManufacturerData getManufacturerData(byte[] raw) {
        if (raw == null) {
            return null;
        }
        int offset = 0;
        if (raw.length >= 2 && (raw[0] & 0xff) == COMPANY_ID_LOW && (raw[1] & 0xff) == COMPANY_ID_HIGH) {
            offset = 2;
        }
        if (raw.length < offset + 3) {
            return null;
        }
        byte[] deviceId = new byte[] {raw[offset + 1], raw[offset + 2]};
        return new ManufacturerData(raw[offset] & 0xff, deviceId, raw);
    }

    public static void printRawdataByte(byte[] raw) {
        if (raw == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : raw) {
            sb.append(String.format("%02X ", b));
        }
        Log.d(TAG, "raw data : " + sb.toString().trim());
    }
}
