/*
 * Pairs a device id with an integer amount of freed RAM, and parcels them as one string followed
 * by one int; the Parcel constructor reads them in the same order.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How much RAM the watch freed on "clean now".
 */
public class WearableRamCleanedInfo implements Parcelable {
    private String deviceId;
    /**
     * Sent as a plain int with no range check; the no-argument constructor leaves it 0.
     */
    private int ramCleanedSize;

    public WearableRamCleanedInfo() {
    }

    public WearableRamCleanedInfo(String deviceId, int ramCleanedSize) {
        this.deviceId = deviceId;
        this.ramCleanedSize = ramCleanedSize;
    }

    protected WearableRamCleanedInfo(Parcel in) {
        deviceId = in.readString();
        // Must follow the string read, since writeToParcel writes deviceId before ramCleanedSize.
        ramCleanedSize = in.readInt();
    }

    public static final Creator<WearableRamCleanedInfo> CREATOR = new Creator<WearableRamCleanedInfo>() {
        @Override
        public WearableRamCleanedInfo createFromParcel(Parcel in) {
            return new WearableRamCleanedInfo(in);
        }

        @Override
        public WearableRamCleanedInfo[] newArray(int size) {
            return new WearableRamCleanedInfo[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public int getRamCleanedSize() {
        return ramCleanedSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(ramCleanedSize);
    }
}
