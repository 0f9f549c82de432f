/*
 * Holds one app's name, class name, icon text, RAM used, CPU usage ratio and a checked flag. It
 * parcels them as three strings, two ints and the flag as an int. Unlike the other fields, checked
 * also has a setter, and whatever value it holds when writeToParcel runs is what gets sent.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RAM use of one running watch app; the fields are filled directly.
 */
public class WearableRamUsageAppInfo implements Parcelable {
    public String appName;
    public String className;
    public String appIcon;
    public int ramUsed;
    public int cpuUsageRatio;
    /**
     * Public and mutable like the other fields, so both setChecked and direct assignment change
     * it.
     */
    public boolean checked;

    public WearableRamUsageAppInfo() {
    }

    protected WearableRamUsageAppInfo(Parcel in) {
        appName = in.readString();
        className = in.readString();
        appIcon = in.readString();
        ramUsed = in.readInt();
        cpuUsageRatio = in.readInt();
        // Nonzero reads as true, matching the 1 or 0 that writeToParcel writes last.
        checked = in.readInt() != 0;
    }

    public static final Creator<WearableRamUsageAppInfo> CREATOR = new Creator<WearableRamUsageAppInfo>() {
        @Override
        public WearableRamUsageAppInfo createFromParcel(Parcel in) {
            return new WearableRamUsageAppInfo(in);
        }

        @Override
        public WearableRamUsageAppInfo[] newArray(int size) {
            return new WearableRamUsageAppInfo[size];
        }
    };

    public String getAppName() {
        return appName;
    }

    public String getClassName() {
        return className;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public int getRamUsed() {
        return ramUsed;
    }

    public int getCpuUsageRatio() {
        return cpuUsageRatio;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(className);
        dest.writeString(appIcon);
        dest.writeInt(ramUsed);
        dest.writeInt(cpuUsageRatio);
        // Written last, after the two ints, so the reader's order stays string, string, string,
        // int, int, int.
        dest.writeInt(checked ? 1 : 0);
    }
}
