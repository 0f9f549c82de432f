/*
 * Wraps one name/value pair so it can cross a Binder boundary: writeToParcel writes key then
 * value, and the Parcel constructor reads them back in that order.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One HTTP header (name and value) of a web page the entitlement flow opens.
 */
public class WebviewDataHeaders implements Parcelable {
    private String key;
    private String value;

    /**
     * Leaves key and value null; Parcel strings carry null, so an empty instance still
     * round-trips.
     */
    public WebviewDataHeaders() {
    }

    public WebviewDataHeaders(String key, String value) {
        this.key = key;
        this.value = value;
    }

    protected WebviewDataHeaders(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public static final Creator<WebviewDataHeaders> CREATOR = new Creator<WebviewDataHeaders>() {
        @Override
        public WebviewDataHeaders createFromParcel(Parcel in) {
            return new WebviewDataHeaders(in);
        }

        @Override
        public WebviewDataHeaders[] newArray(int size) {
            return new WebviewDataHeaders[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
