/*
 * Holds one app's name, package name, icon text and an integer ratio, and parcels them as three
 * strings followed by one int.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Battery share of one watch app (ratio in percent); the fields are filled directly.
 */
public class WearableBatteryUsageAppInfo implements Parcelable {
    /**
     * The fields are public and not final, so any code holding the object can change them, and the
     * getters return whatever was last assigned.
     */
    public String appName;
    public String packageName;
    public String appIcon;
    /**
     * Stays 0 if never set; there is no range check, so any int passes through unchanged.
     */
    public int appRatio;

    public WearableBatteryUsageAppInfo() {
    }

    /**
     * Reads in the same order as writeToParcel writes; this and the no-argument constructor are
     * the only constructors, so otherwise the fields are set by direct assignment.
     */
    protected WearableBatteryUsageAppInfo(Parcel in) {
        appName = in.readString();
        packageName = in.readString();
        appIcon = in.readString();
        appRatio = in.readInt();
    }

    public static final Creator<WearableBatteryUsageAppInfo> CREATOR = new Creator<WearableBatteryUsageAppInfo>() {
        @Override
        public WearableBatteryUsageAppInfo createFromParcel(Parcel in) {
            return new WearableBatteryUsageAppInfo(in);
        }

        @Override
        public WearableBatteryUsageAppInfo[] newArray(int size) {
            return new WearableBatteryUsageAppInfo[size];
        }
    };

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public int getAppRatio() {
        return appRatio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(appIcon);
        dest.writeInt(appRatio);
    }
}
