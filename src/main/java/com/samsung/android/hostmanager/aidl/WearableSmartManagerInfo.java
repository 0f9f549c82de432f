/*
 * Bundles a device summary and carries it between processes as a Parcelable. It holds a device id,
 * battery level and charging mode, a remaining time, three storage figures and three RAM figures.
 * The types are mixed: battery level and the storage figures are strings, while charging mode,
 * remaining time and the RAM figures are ints. writeToParcel and the Parcel constructor follow the
 * same sequence: two strings, two ints, three strings, three ints. Any change to one must be made
 * in the other.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Battery, storage and RAM summary of the watch (the device care card).
 */
public class WearableSmartManagerInfo implements Parcelable {
    private String deviceId;
    private String batteryLevel;
    /**
     * An int here, unlike the string chargingMode in WearableBatteryUsageInfo, so a value cannot
     * be copied between the two classes without conversion.
     */
    private int chargingMode;
    private int remainTime;
    /**
     * The storage figures travel as text and the RAM figures as ints; nothing converts or checks
     * them, so a null storage string arrives as null.
     */
    private String storageTotal;
    private String storageUsed;
    private String storageRemain;
    private int ramTotal;
    private int ramUsed;
    private int ramRemain;

    /**
     * Every field stays null or 0 unless the other constructor or a parcel sets it, since there
     * are no setters.
     */
    public WearableSmartManagerInfo() {
    }

    public WearableSmartManagerInfo(String deviceId, String batteryLevel, int chargingMode, int remainTime, String storageTotal, String storageUsed, String storageRemain, int ramTotal, int ramUsed, int ramRemain) {
        this.deviceId = deviceId;
        this.batteryLevel = batteryLevel;
        this.chargingMode = chargingMode;
        this.remainTime = remainTime;
        this.storageTotal = storageTotal;
        this.storageUsed = storageUsed;
        this.storageRemain = storageRemain;
        this.ramTotal = ramTotal;
        this.ramUsed = ramUsed;
        this.ramRemain = ramRemain;
    }

    protected WearableSmartManagerInfo(Parcel in) {
        deviceId = in.readString();
        batteryLevel = in.readString();
        // The first int read; it must follow the two string reads to match writeToParcel.
        chargingMode = in.readInt();
        remainTime = in.readInt();
        storageTotal = in.readString();
        storageUsed = in.readString();
        storageRemain = in.readString();
        // The three RAM ints are read last, after the storage strings, in the order total, used,
        // remain.
        ramTotal = in.readInt();
        ramUsed = in.readInt();
        ramRemain = in.readInt();
    }

    public static final Creator<WearableSmartManagerInfo> CREATOR = new Creator<WearableSmartManagerInfo>() {
        @Override
        public WearableSmartManagerInfo createFromParcel(Parcel in) {
            return new WearableSmartManagerInfo(in);
        }

        @Override
        public WearableSmartManagerInfo[] newArray(int size) {
            return new WearableSmartManagerInfo[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public int getChargingMode() {
        return chargingMode;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public String getStorageTotal() {
        return storageTotal;
    }

    public String getStorageUsed() {
        return storageUsed;
    }

    public String getStorageRemain() {
        return storageRemain;
    }

    public int getRamTotal() {
        return ramTotal;
    }

    public int getRamUsed() {
        return ramUsed;
    }

    public int getRamRemain() {
        return ramRemain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(batteryLevel);
        dest.writeInt(chargingMode);
        dest.writeInt(remainTime);
        dest.writeString(storageTotal);
        dest.writeString(storageUsed);
        dest.writeString(storageRemain);
        dest.writeInt(ramTotal);
        dest.writeInt(ramUsed);
        dest.writeInt(ramRemain);
    }
}
