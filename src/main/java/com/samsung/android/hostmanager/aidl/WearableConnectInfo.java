/*
 * Carries one device entry as a Parcelable: a package name, an integer connection status, a device
 * id, a btName and a boolean for status support. The boolean is sent last as an int, 1 or 0, and
 * read back as nonzero. The other four fields go as string, int, string, string in the same order
 * on both sides.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A registered watch as the host app lists it: its plugin package, connection status, id and
 * name, and whether it reports its status.
 */
public class WearableConnectInfo implements Parcelable {
    private String packageName;
    /**
     * Sent unchanged as a plain int with no checks; the no-argument constructor leaves it 0.
     */
    private int connectStatus;
    private String deviceId;
    private String btName;
    private boolean supportWearableStatus;

    public WearableConnectInfo() {
    }

    public WearableConnectInfo(String packageName, int connectStatus, String deviceId, String btName, boolean supportWearableStatus) {
        this.packageName = packageName;
        this.connectStatus = connectStatus;
        this.deviceId = deviceId;
        this.btName = btName;
        this.supportWearableStatus = supportWearableStatus;
    }

    protected WearableConnectInfo(Parcel in) {
        packageName = in.readString();
        connectStatus = in.readInt();
        deviceId = in.readString();
        btName = in.readString();
        // Nonzero means true, matching the 1 or 0 that writeToParcel writes for this flag at the
        // end.
        supportWearableStatus = in.readInt() != 0;
    }

    public static final Creator<WearableConnectInfo> CREATOR = new Creator<WearableConnectInfo>() {
        @Override
        public WearableConnectInfo createFromParcel(Parcel in) {
            return new WearableConnectInfo(in);
        }

        @Override
        public WearableConnectInfo[] newArray(int size) {
            return new WearableConnectInfo[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBtName() {
        return btName;
    }

    /**
     * Returns the flag restored from the final int of the parcel, or false if the no-argument
     * constructor was used.
     */
    public boolean isSupportWearableStatus() {
        return supportWearableStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(connectStatus);
        dest.writeString(deviceId);
        dest.writeString(btName);
        dest.writeInt(supportWearableStatus ? 1 : 0);
    }
}
