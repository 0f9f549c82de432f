/*
 * Holds a ring tone's name and user-tone value, both as strings, and passes them between processes
 * as a Parcelable, writing and reading the two strings in the same order.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class RingTone implements Parcelable {
    private String mName;
    /**
     * Kept as text, not a boolean, so whatever string the sender sets arrives unchanged and
     * getUserTone callers get that text back as is.
     */
    private String mUserTone;

    /** name is the ring tone's title; userTone tells whether the user added it ("true"/"false"). */
    public RingTone(String name, String userTone) {
        mName = name;
        mUserTone = userTone;
    }

    public String getName() {
        return mName;
    }

    public String getUserTone() {
        return mUserTone;
    }


    /**
     * Leaves both fields null; writeString accepts null and the reader gets null back.
     */
    public RingTone() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected RingTone(Parcel in) {
        mName = in.readString();
        mUserTone = in.readString();
    }

    public static final Creator<RingTone> CREATOR = new Creator<RingTone>() {
        @Override
        public RingTone createFromParcel(Parcel in) {
            return new RingTone(in);
        }

        @Override
        public RingTone[] newArray(int size) {
            return new RingTone[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mUserTone);
    }
}
