/*
 * Parcels a single stress reading made of a timestamp and an integer stress state. The constructor
 * fills both fields by reading them back in the order writeToParcel wrote them.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import android.os.Parcel;
import android.os.Parcelable;

public class StressResultRecord implements Parcelable {
    private long mTimeStamp;
    private int mStressState;

    public String toString() {
        return "SStressResultRecord:::TimeStamp: " + this.mTimeStamp + "StressState: " + this.mStressState;
    }

    public StressResultRecord(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mTimeStamp);
        dest.writeInt(this.mStressState);
    }

    public static final Parcelable.Creator<StressResultRecord> CREATOR = new Parcelable.Creator<StressResultRecord>() {
        @Override
        public StressResultRecord createFromParcel(Parcel source) {
            return new StressResultRecord(source);
        }

        @Override
        public StressResultRecord[] newArray(int size) {
            return new StressResultRecord[size];
        }
    };

    /**
     * Reads the long first, then the int, matching writeToParcel. Exactly these two values must be
     * consumed before any later data in the same Parcel.
     */
    private void readFromParcel(Parcel in) {
        this.mTimeStamp = in.readLong();
        this.mStressState = in.readInt();
    }
}
