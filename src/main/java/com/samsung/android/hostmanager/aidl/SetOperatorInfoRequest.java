/*
 * Packs the inputs of an operator information request into a Parcelable: a SIM slot number, mcc
 * and mnc, raw data text, the app's name and version, and a device name. The sender builds it with
 * the seven-argument constructor, and writeToParcel flattens the fields. The receiver rebuilds
 * them through CREATOR and the Parcel constructor, which must read in the same order: the int
 * first, then six strings.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the operator information of the phone SIM in slot simSlot (eSIM entitlement).
 */
public class SetOperatorInfoRequest implements Parcelable {
    /**
     * No range is checked, so any int the caller passes, including 0 or a negative number, is sent
     * as is.
     */
    private int simSlot;
    private String mcc;
    private String mnc;
    private String rawData;
    private String appName;
    private String appVersion;
    private String deviceName;

    /**
     * With this constructor all strings stay null and simSlot stays 0, and those values are what
     * get parceled.
     */
    public SetOperatorInfoRequest() {
    }

    public SetOperatorInfoRequest(int simSlot, String mcc, String mnc, String rawData, String appName, String appVersion, String deviceName) {
        this.simSlot = simSlot;
        this.mcc = mcc;
        this.mnc = mnc;
        this.rawData = rawData;
        this.appName = appName;
        this.appVersion = appVersion;
        this.deviceName = deviceName;
    }

    protected SetOperatorInfoRequest(Parcel in) {
        // Read first because writeToParcel writes it first; moving either line alone would make
        // every later read take the wrong bytes.
        simSlot = in.readInt();
        mcc = in.readString();
        mnc = in.readString();
        rawData = in.readString();
        appName = in.readString();
        appVersion = in.readString();
        deviceName = in.readString();
    }

    public static final Creator<SetOperatorInfoRequest> CREATOR = new Creator<SetOperatorInfoRequest>() {
        @Override
        public SetOperatorInfoRequest createFromParcel(Parcel in) {
            return new SetOperatorInfoRequest(in);
        }

        @Override
        public SetOperatorInfoRequest[] newArray(int size) {
            return new SetOperatorInfoRequest[size];
        }
    };

    public int getSimSlot() {
        return simSlot;
    }

    public String getMCC() {
        return mcc;
    }

    public String getMNC() {
        return mnc;
    }

    public String getRawData() {
        return rawData;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(simSlot);
        dest.writeString(mcc);
        dest.writeString(mnc);
        dest.writeString(rawData);
        dest.writeString(appName);
        dest.writeString(appVersion);
        dest.writeString(deviceName);
    }
}
