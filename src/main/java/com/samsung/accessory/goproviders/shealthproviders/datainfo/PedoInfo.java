/*
 * Holds a pedometer snapshot (timestamp, walk and run step counts, distance, calories) and moves
 * it across a Parcel. The only constructor reads from a Parcel, so the values are whatever
 * writeToParcel produced on the other side.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import android.os.Parcel;
import android.os.Parcelable;

public class PedoInfo implements Parcelable {
    private long mTimeStamp;
    private int mWalkStepCount;
    private int mRunStepCount;
    private double mDistance;
    private double mCalory;

    public String toString() {
        return "SPedoInfo::: TimeStamp: " + this.mTimeStamp + " WalkSC: " + this.mWalkStepCount + " RunSC :" + this.mRunStepCount + " Dis: " + this.mDistance + " Cli :" + this.mCalory;
    }

    public PedoInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mTimeStamp);
        dest.writeInt(this.mWalkStepCount);
        dest.writeInt(this.mRunStepCount);
        dest.writeDouble(this.mDistance);
        dest.writeDouble(this.mCalory);
    }

    /**
     * Static CREATOR that Android requires to unparcel PedoInfo objects and arrays.
     */
    public static final Parcelable.Creator<PedoInfo> CREATOR = new Parcelable.Creator<PedoInfo>() {
        @Override
        public PedoInfo createFromParcel(Parcel source) {
            return new PedoInfo(source);
        }

        @Override
        public PedoInfo[] newArray(int size) {
            return new PedoInfo[size];
        }
    };

    /**
     * Field order mirrors writeToParcel: long, int, int, double, double. Any change must be made
     * to both methods together.
     */
    private void readFromParcel(Parcel in) {
        this.mTimeStamp = in.readLong();
        this.mWalkStepCount = in.readInt();
        this.mRunStepCount = in.readInt();
        this.mDistance = in.readDouble();
        this.mCalory = in.readDouble();

    }

}
