/*
 * Moves a backup entry across a Parcel. writeToParcel writes package, path and time in that order,
 * and the Parcel constructor, used by CREATOR, reads them back in the same order. The no-argument
 * constructor leaves both strings null and the time 0. There are no setters, so values are set
 * only through the constructors.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One watch app whose data is backed up on the phone: its package, the backup file and when it
 * was made (ms since 1970).
 */
public class BackupInfo implements Parcelable {
    private String pkgName;
    private String filePath;
    private long time;

    public BackupInfo() {
    }

    public BackupInfo(String pkgName, String filePath, long time) {
        this.pkgName = pkgName;
        this.filePath = filePath;
        this.time = time;
    }

    protected BackupInfo(Parcel in) {
        pkgName = in.readString();
        filePath = in.readString();
        time = in.readLong();
    }

    public static final Creator<BackupInfo> CREATOR = new Creator<BackupInfo>() {
        @Override
        public BackupInfo createFromParcel(Parcel in) {
            return new BackupInfo(in);
        }

        @Override
        public BackupInfo[] newArray(int size) {
            return new BackupInfo[size];
        }
    };

    public String getPkgName() {
        return pkgName;
    }

    public String getFilePath() {
        return filePath;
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
        // writeString accepts null and readString returns it, so unset strings survive the round
        // trip; the long stays last to match the reader.
        dest.writeString(pkgName);
        dest.writeString(filePath);
        dest.writeLong(time);
    }
}
