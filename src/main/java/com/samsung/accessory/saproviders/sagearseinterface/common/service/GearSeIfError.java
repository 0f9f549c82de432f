package com.samsung.accessory.saproviders.sagearseinterface.common.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The error of a call to the secure-element service, handed back to the client as an out
 * parameter: the class name and message of the exception the service met, empty when none.
 */
public class GearSeIfError implements Parcelable {
    private String mClazz = "";
    private String mMessage = "";

    public void set(Exception e) {
        mClazz = e.getClass().getName();
        mMessage = e.getMessage() != null ? e.getMessage() : "";
    }

    public void readFromParcel(Parcel in) {
        mClazz = in.readString();
        mMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mClazz);
        out.writeString(mMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
