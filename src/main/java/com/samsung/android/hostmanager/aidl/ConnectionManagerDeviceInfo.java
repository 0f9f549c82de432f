/*
 * Holds one wearable's Bluetooth address, name, class-of-device int, and connected and bonded
 * flags, and carries them across a binder. The values are set all at once through
 * setConnectionManagerDeviceInfo rather than through a constructor. The two booleans travel as
 * ints.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wearable as the connection manager reports it to the screens: its Bluetooth address and
 * name, its class of device, and whether it is connected and bonded.
 */
public class ConnectionManagerDeviceInfo implements Parcelable {
    private String mBTAddress;
    private String mBTName;
    private int mBTCOD;
    private boolean mConnected;
    private boolean mBonded;

    /**
     * Fields stay null, 0 and false until setConnectionManagerDeviceInfo is called.
     */
    public ConnectionManagerDeviceInfo() {
    }

    public void setConnectionManagerDeviceInfo(String btAddress, String btName, int btCod, boolean connected, boolean bonded) {
        mBTAddress = btAddress;
        mBTName = btName;
        mBTCOD = btCod;
        mConnected = connected;
        mBonded = bonded;
    }

    public String getBTAddress() {
        return mBTAddress;
    }

    /**
     * Reads the same field as getBTAddress, so the two getters always return the same value.
     */
    public String getDeviceAddress() {
        return mBTAddress;
    }

    public String getBTName() {
        return mBTName;
    }

    public int getBTCOD() {
        return mBTCOD;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isBonded() {
        return mBonded;
    }

    protected ConnectionManagerDeviceInfo(Parcel in) {
        mBTAddress = in.readString();
        mBTName = in.readString();
        mBTCOD = in.readInt();
        // Any nonzero int reads as true, which covers the 1 that writeToParcel writes for a set
        // flag.
        mConnected = in.readInt() != 0;
        mBonded = in.readInt() != 0;
    }

    public static final Creator<ConnectionManagerDeviceInfo> CREATOR = new Creator<ConnectionManagerDeviceInfo>() {
        @Override
        public ConnectionManagerDeviceInfo createFromParcel(Parcel in) {
            return new ConnectionManagerDeviceInfo(in);
        }

        @Override
        public ConnectionManagerDeviceInfo[] newArray(int size) {
            return new ConnectionManagerDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: two strings, the class-of-device int, then
        // the connected and bonded flags as 1 or 0.
        dest.writeString(mBTAddress);
        dest.writeString(mBTName);
        dest.writeInt(mBTCOD);
        dest.writeInt(mConnected ? 1 : 0);
        dest.writeInt(mBonded ? 1 : 0);
    }
}
