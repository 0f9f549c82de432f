/*
 * Holds the user's profile: name, birthday, age, gender, height and weight each with an int unit,
 * a distance unit, mActivate and a timestamp. Unlike most records here, every field has a public
 * getter and setter. This lets callers build or edit a profile before passing it to
 * WearableResponseData.setUserProfile. Setters store values as given, with no range or unit
 * checks.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SUserProfile implements Serializable {
    private int mActivate;
    private int mAge;
    /**
     * Birthday is kept as a String beside the int age. Neither setter updates the other, so the
     * two can disagree.
     */
    private String mBirthday;
    private int mDistanceUnit;
    private int mGender;
    /**
     * Nothing links mHeight to mHeightUnit, or mWeight to mWeightUnit. Setting a unit leaves the
     * number unchanged, so no conversion happens.
     */
    private double mHeight;
    private int mHeightUnit;
    private String mName;
    private long mTimeStamp;
    private double mWeight;
    private int mWeightUnit;

    public int getmActivate() {
        return mActivate;
    }

    public int getmAge() {
        return mAge;
    }

    public String getmBirthday() {
        return mBirthday;
    }

    public int getmDistanceUnit() {
        return mDistanceUnit;
    }

    public void setmDistanceUnit(int mDistanceUnit) {
        this.mDistanceUnit = mDistanceUnit;
    }

    public int getmGender() {
        return mGender;
    }

    public void setmGender(int mGender) {
        this.mGender = mGender;
    }

    public double getmHeight() {
        return mHeight;
    }

    public int getmHeightUnit() {
        return mHeightUnit;
    }

    public void setmHeightUnit(int mHeightUnit) {
        this.mHeightUnit = mHeightUnit;
    }

    public String getmName() {
        return mName;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public double getmWeight() {
        return mWeight;
    }

    public int getmWeightUnit() {
        return mWeightUnit;
    }

    public void setmWeightUnit(int mWeightUnit) {
        this.mWeightUnit = mWeightUnit;
    }

    public void setmActivate(int mActivate) {
        this.mActivate = mActivate;
    }

    public void setmAge(int mAge) {
        this.mAge = mAge;
    }

    public void setmBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }

    public void setmHeight(double mHeight) {
        this.mHeight = mHeight;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public void setmWeight(double mWeight) {
        this.mWeight = mWeight;
    }
}
