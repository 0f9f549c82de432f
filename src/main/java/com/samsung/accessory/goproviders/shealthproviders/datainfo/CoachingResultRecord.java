/*
 * Carries one coaching result (timestamp, duration, calorie, heart rate, distance, fitness level)
 * across a Parcel. Instances are built only by reading a Parcel through CREATOR, so writeToParcel
 * and readFromParcel must list the six fields in the same order and types.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import android.os.Parcel;
import android.os.Parcelable;

public class CoachingResultRecord implements Parcelable {
    private long mTimeStamp;
    private long mDuration;
    private double mCalorie;
    private double mHeartRate;
    private double mDistance;
    private int mFitnessLevel;

    public String toString() {
        return "SCoachingResultRecord:::TimeStamp: " + this.mTimeStamp + "Dn: " + this.mDuration + "Cli :" + this.mCalorie + "Hr" + this.mHeartRate + "Dis" + this.mDistance + "FitnessLevel" + this.mFitnessLevel;
    }

    public CoachingResultRecord(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mTimeStamp);
        dest.writeLong(this.mDuration);
        dest.writeDouble(this.mCalorie);
        dest.writeDouble(this.mHeartRate);
        dest.writeDouble(this.mDistance);
        dest.writeInt(this.mFitnessLevel);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild records, and arrays of records, from
     * a Parcel.
     */
    public static final Parcelable.Creator<CoachingResultRecord> CREATOR = new Parcelable.Creator<CoachingResultRecord>() {
        @Override
        public CoachingResultRecord createFromParcel(Parcel source) {
            return new CoachingResultRecord(source);
        }

        @Override
        public CoachingResultRecord[] newArray(int size) {
            return new CoachingResultRecord[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote: two longs, three doubles, one int. Swapping
     * any pair would shift the bytes and corrupt every later field.
     */
    private void readFromParcel(Parcel in) {
        this.mTimeStamp = in.readLong();
        this.mDuration = in.readLong();
        this.mCalorie = in.readDouble();
        this.mHeartRate = in.readDouble();
        this.mDistance = in.readDouble();
        this.mFitnessLevel = in.readInt();
    }
}
