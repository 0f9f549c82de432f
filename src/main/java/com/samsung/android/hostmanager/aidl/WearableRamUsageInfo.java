/*
 * Carries a device id, four int RAM figures (total, used, remain, reserved) and a list of per-app
 * RAM entries as a Parcelable. The fields are written as one string, four ints and a typed list.
 * The Parcel constructor reads them back in that order and rebuilds each entry via
 * WearableRamUsageAppInfo.CREATOR.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * RAM use of the watch and of its running apps.
 */
public class WearableRamUsageInfo implements Parcelable {
    private String deviceId;
    private int ramTotal;
    private int ramUsed;
    /**
     * Each figure is stored as given, and nothing checks that the four agree; for example, total
     * 100 with used 60 and remain 30 passes through unchanged.
     */
    private int ramRemain;
    private int ramReserved;
    private ArrayList<WearableRamUsageAppInfo> appInfo;

    public WearableRamUsageInfo() {
    }

    public WearableRamUsageInfo(String deviceId, int ramTotal, int ramUsed, int ramRemain, int ramReserved, ArrayList<WearableRamUsageAppInfo> appInfo) {
        this.deviceId = deviceId;
        this.ramTotal = ramTotal;
        this.ramUsed = ramUsed;
        this.ramRemain = ramRemain;
        this.ramReserved = ramReserved;
        this.appInfo = appInfo;
    }

    protected WearableRamUsageInfo(Parcel in) {
        deviceId = in.readString();
        ramTotal = in.readInt();
        ramUsed = in.readInt();
        ramRemain = in.readInt();
        ramReserved = in.readInt();
        // Returns null when the sender wrote a null list, so getAppInfo may return null.
        appInfo = in.createTypedArrayList(WearableRamUsageAppInfo.CREATOR);
    }

    public static final Creator<WearableRamUsageInfo> CREATOR = new Creator<WearableRamUsageInfo>() {
        @Override
        public WearableRamUsageInfo createFromParcel(Parcel in) {
            return new WearableRamUsageInfo(in);
        }

        @Override
        public WearableRamUsageInfo[] newArray(int size) {
            return new WearableRamUsageInfo[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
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

    public int getRamReserved() {
        return ramReserved;
    }

    /**
     * Returns the stored list itself, not a copy, so an entry's checked flag can be changed in
     * place through it.
     */
    public ArrayList<WearableRamUsageAppInfo> getAppInfo() {
        return appInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(ramTotal);
        dest.writeInt(ramUsed);
        dest.writeInt(ramRemain);
        dest.writeInt(ramReserved);
        dest.writeTypedList(appInfo);
    }
}
