package com.samsung.android.hostmanager.connectionmanager.util;

/**
 * The manufacturer-specific data a wearable advertises: a type byte followed by a two-byte device
 * id, kept with the raw bytes they were read from.
 */
public class ManufacturerData {

    private final int mType;
    private final byte[] mDeviceId;
    private final byte[] mRawData;

    public ManufacturerData(int type, byte[] deviceId, byte[] rawData) {
        mType = type;
        mDeviceId = deviceId;
        mRawData = rawData;
    }

    public int getManufacturerType() {
        return mType;
    }

    public byte[] getDeviceId() {
        return mDeviceId;
    }

    public byte[] getManufacturerRawData() {
        return mRawData;
    }
}
