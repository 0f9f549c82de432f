/*
 * Holds one backup-history record and moves it through a Parcel as string, int, string, long,
 * which the Parcel constructor reads back in that same order; only the constructors set fields.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the backup history of a watch: the kind of entry (msg), the app and when.
 */
public class HistoryInfo implements Parcelable {
    private String deviceId;
    /**
     * Carried as a raw int; nothing here checks its range.
     */
    private int msg;
    private String pkgName;
    /**
     * No unit is fixed by this class; the long round-trips unchanged through writeLong and
     * readLong.
     */
    private long time;

    public HistoryInfo() {
    }

    public HistoryInfo(String deviceId, int msg, String pkgName, long time) {
        this.deviceId = deviceId;
        this.msg = msg;
        this.pkgName = pkgName;
        this.time = time;
    }

    /**
     * The order must mirror writeToParcel; a mismatch would read the long from the wrong bytes.
     */
    protected HistoryInfo(Parcel in) {
        deviceId = in.readString();
        msg = in.readInt();
        pkgName = in.readString();
        time = in.readLong();
    }

    public static final Creator<HistoryInfo> CREATOR = new Creator<HistoryInfo>() {
        @Override
        public HistoryInfo createFromParcel(Parcel in) {
            return new HistoryInfo(in);
        }

        @Override
        public HistoryInfo[] newArray(int size) {
            return new HistoryInfo[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public int getMsg() {
        return msg;
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(msg);
        dest.writeString(pkgName);
        dest.writeLong(time);
    }
}
