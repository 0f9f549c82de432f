/*
 * Gathers battery data for one device and parcels it for another process. It holds a device id,
 * battery level and charging mode as text, the int durations remainTime, usageTime and
 * psmRemainTime, an app count, and a list of per-app entries. writeToParcel sends three strings,
 * four ints and then the typed list. The Parcel constructor reads them back in that order and
 * rebuilds each list entry with WearableBatteryUsageAppInfo.CREATOR.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Battery state of the watch and the share each app used.
 */
public class WearableBatteryUsageInfo implements Parcelable {
    private String deviceId;
    /**
     * Kept as a string and sent with writeString, so a null level survives the trip as null.
     */
    private String batteryLevel;
    private String chargingMode;
    private int remainTime;
    private int usageTime;
    private int psmRemainTime;
    /**
     * Stored apart from appInfo and never compared with its size; for example, numOfApp 5 with a
     * list of 3 entries is passed through as is.
     */
    private int numOfApp;
    /**
     * Held by reference, so the list passed to the constructor and the one getAppInfo returns are
     * the same object.
     */
    private ArrayList<WearableBatteryUsageAppInfo> appInfo;

    public WearableBatteryUsageInfo() {
    }

    public WearableBatteryUsageInfo(String deviceId, String batteryLevel, String chargingMode, int remainTime, int usageTime, int psmRemainTime, int numOfApp, ArrayList<WearableBatteryUsageAppInfo> appInfo) {
        this.deviceId = deviceId;
        this.batteryLevel = batteryLevel;
        this.chargingMode = chargingMode;
        this.remainTime = remainTime;
        this.usageTime = usageTime;
        this.psmRemainTime = psmRemainTime;
        this.numOfApp = numOfApp;
        this.appInfo = appInfo;
    }

    protected WearableBatteryUsageInfo(Parcel in) {
        deviceId = in.readString();
        batteryLevel = in.readString();
        chargingMode = in.readString();
        remainTime = in.readInt();
        usageTime = in.readInt();
        psmRemainTime = in.readInt();
        numOfApp = in.readInt();
        // Must come last, as it does in writeToParcel; a null list on the sending side arrives
        // here as null.
        appInfo = in.createTypedArrayList(WearableBatteryUsageAppInfo.CREATOR);
    }

    public static final Creator<WearableBatteryUsageInfo> CREATOR = new Creator<WearableBatteryUsageInfo>() {
        @Override
        public WearableBatteryUsageInfo createFromParcel(Parcel in) {
            return new WearableBatteryUsageInfo(in);
        }

        @Override
        public WearableBatteryUsageInfo[] newArray(int size) {
            return new WearableBatteryUsageInfo[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getChargingMode() {
        return chargingMode;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public int getUsageTime() {
        return usageTime;
    }

    public int getPsmRemainTime() {
        return psmRemainTime;
    }

    public int getNumOfApp() {
        return numOfApp;
    }

    public ArrayList<WearableBatteryUsageAppInfo> getAppInfo() {
        return appInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(batteryLevel);
        dest.writeString(chargingMode);
        dest.writeInt(remainTime);
        dest.writeInt(usageTime);
        dest.writeInt(psmRemainTime);
        dest.writeInt(numOfApp);
        dest.writeTypedList(appInfo);
    }
}
