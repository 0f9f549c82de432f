/*
 * Moves a user profile between processes as a Parcel. The seven char fields (height, weight, age,
 * three units, gender) travel as one char array, followed by the activity class int, and
 * readFromParcel unpacks them by fixed array index.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import android.os.Parcel;
import android.os.Parcelable;

public class UserProfile implements Parcelable {
    /**
     * Measurements are stored as char, so each holds an unsigned 16-bit value from 0 to 65535.
     */
    private char mHeight;
    private char mWeight;
    private char mAge;
    private char mDistanceUnit;
    private char mWeightUnit;
    private char mHeightUnit;
    private int mActivityClass;
    private char mGender;

    public String toString() {
        return "SUserProfile:::"+ " Ht: " + this.mHeight + " Wt: "+ this.mWeight+" Gd: " + this.mGender +" Ag: " + this.mAge +" DisUnit: " + this.mDistanceUnit + " WtUnit: " + this.mWeightUnit + " HtUnit: "+
                this.mHeightUnit + " ActivityClass:" + this.mActivityClass;
    }

    public UserProfile(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gender is packed last, at index 6, even though it is declared after the activity class.
        // readFromParcel reads it from that same index.
        char[] temp = { this.mHeight,this.mWeight,this.mAge,this.mDistanceUnit,this.mWeightUnit,this.mHeightUnit,this.mGender };
        dest.writeCharArray(temp);
        dest.writeInt(this.mActivityClass);
    }

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    private void readFromParcel(Parcel in) {
        // The buffer must hold exactly seven chars, because Parcel.readCharArray throws when the
        // length written by writeCharArray differs from the array size.
        char[] temp = new char[7];
        in.readCharArray(temp);
        this.mHeight = temp[0];
        this.mWeight = temp[1];
        this.mAge = temp[2];
        this.mDistanceUnit = temp[3];
        this.mWeightUnit = temp[4];
        this.mHeightUnit = temp[5];
        this.mGender = temp[6];
        this.mActivityClass = in.readInt();
    }
}
