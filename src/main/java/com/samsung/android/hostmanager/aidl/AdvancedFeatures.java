/*
 * Packs device feature settings into a Parcelable for transfer across a Binder call. Nearly every
 * value is a String, including those returned by is-prefixed getters, plus one int index with its
 * ArrayList of strings. A sender fills the object through the public constructor or the setters
 * and calls writeToParcel. The receiver rebuilds it through CREATOR and the Parcel constructor.
 * The parcel order matches neither the field declarations nor the constructor parameters, so the
 * read and write methods are the only reference for that order and must change together.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AdvancedFeatures implements Parcelable {
    private int mDoublePressFeaturesIndex;
    private ArrayList<String> mDoublePressList;
    private String mIsWakeupGesture;
    private String mTouchWakeUp, mIsBezelWakup;
    private String mWaterLockMode;
    private String mTouchSensitivity;
    private String mIsTurnOnNowEnabled;
    private String mEndTime, mEndTimeDisplay;
    private String mIsDndScheduledEnabled;
    private String mDnDDate, mDnDStartTime, mDnDEndTime;
    private String mIsTheaterMode, mIsGoodNightMode;
    private String mScreenCapture;
    /**
     * mDnDEnabled has no getter, no setter and no constructor parameter. It is filled only by the
     * Parcel constructor and written back as it was read, so an object built with the public
     * constructor sends null for it.
     */
    private String mDnDLastModified, mDnDEnabled;

    /**
     * Android locates the factory by the field name CREATOR, so the name and its public static
     * final modifiers must stay as they are.
     */
    public static final Creator<AdvancedFeatures> CREATOR = new Creator<AdvancedFeatures>() {
        @Override
        public AdvancedFeatures createFromParcel(Parcel in) {

            return new AdvancedFeatures(in);
        }

        @Override
        public AdvancedFeatures[] newArray(int size) {
            return new AdvancedFeatures[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes. Any mismatch shifts every later string into
     * the wrong field, and no error is raised while the counts of strings still match.
     */
    protected AdvancedFeatures(Parcel in) {
        mDoublePressFeaturesIndex = in.readInt();
        // Gives null when the sender wrote a null list, and a fresh ArrayList otherwise.
        mDoublePressList = in.createStringArrayList();
        mDnDEnabled = in.readString();
        mDnDDate = in.readString();
        mDnDStartTime = in.readString();
        mDnDEndTime = in.readString();
        mWaterLockMode = in.readString();
        mDnDLastModified = in.readString();
        mTouchSensitivity = in.readString();
        mTouchWakeUp = in.readString();
        mScreenCapture = in.readString();
        mEndTimeDisplay = in.readString();
        mEndTime = in.readString();
        mIsWakeupGesture = in.readString();
        mIsBezelWakup = in.readString();
        mIsTheaterMode = in.readString();
        mIsTurnOnNowEnabled = in.readString();
        mIsGoodNightMode = in.readString();
        mIsDndScheduledEnabled = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDoublePressFeaturesIndex);
        dest.writeStringList(mDoublePressList);
        dest.writeString(mDnDEnabled);
        dest.writeString(mDnDDate);
        dest.writeString(mDnDStartTime);
        dest.writeString(mDnDEndTime);
        dest.writeString(mWaterLockMode);
        dest.writeString(mDnDLastModified);
        dest.writeString(mTouchSensitivity);
        dest.writeString(mTouchWakeUp);
        dest.writeString(mScreenCapture);
        dest.writeString(mEndTimeDisplay);
        dest.writeString(mEndTime);
        dest.writeString(mIsWakeupGesture);
        dest.writeString(mIsBezelWakup);
        dest.writeString(mIsTheaterMode);
        dest.writeString(mIsTurnOnNowEnabled);
        dest.writeString(mIsGoodNightMode);
        dest.writeString(mIsDndScheduledEnabled);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written holds a file descriptor.
        return 0;
    }

    public ArrayList<String> getDoublePressList() {
        return mDoublePressList;
    }

    public void setDoublePressList(ArrayList<String> doublePressList) {
        mDoublePressList = doublePressList;
    }

    /**
     * Despite its name, this getter is the read side of setDoublePressFeaturesIndex. It returns
     * the raw index with no bounds check against mDoublePressList.
     */
    public int getmDoublePressFeaturesIndex() {
        return mDoublePressFeaturesIndex;
    }

    public void setDoublePressFeaturesIndex(int doublePressFeatureIndex) {
        mDoublePressFeaturesIndex = doublePressFeatureIndex;
    }

    public String getDnDDate() {
        return mDnDDate;
    }

    public void setDnDDate(String dnd_Date) {
        this.mDnDDate = dnd_Date;
    }

    public String getDnDStartTime() {
        return mDnDStartTime;
    }

    public void setDnDStartTime(String dndStartTime) {
        this.mDnDStartTime = dndStartTime;
    }

    public String getDnDEndTime() {
        return mDnDEndTime;
    }

    public void setDnDEndTime(String dnd_EndTime) {
        this.mDnDEndTime = dnd_EndTime;
    }

    /**
     * Returns the stored String, not a boolean. Callers must interpret the text themselves, and it
     * may be null.
     */
    public String isWaterLockMode() {
        return mWaterLockMode;
    }

    public void setWaterLockMode(String waterLockMode) {
        this.mWaterLockMode = waterLockMode;
    }

    public String isTouchSensitivity() {
        return mTouchSensitivity;
    }

    public void setTouchSensitivity(String touchSensitivity) {
        this.mTouchSensitivity = touchSensitivity;
    }

    public String isScreenCapture() {
        return mScreenCapture;
    }

    public void setScreenCapture(String screenCapture) {
        this.mScreenCapture = screenCapture;
    }

    public String getDnDLastModified() {
        return mDnDLastModified;
    }

    /**
     * The parameter name starts with a capital letter but is still a local parameter. The this
     * qualifier assigns the field.
     */
    public void setDnDLastModified(String DnDLastModified) {
        this.mDnDLastModified = DnDLastModified;
    }

    public String isTouchWakeUp() {
        return mTouchWakeUp;
    }

    public void setTouchWakeUp(String touchWakeUp) {
        this.mTouchWakeUp = touchWakeUp;
    }

    public String getEndTimeDisplay() {
        return mEndTimeDisplay;
    }

    public void setEndTimeDisplay(String endTimeDisplay) {
        this.mEndTimeDisplay = endTimeDisplay;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public String getIsTheaterMode() {
        return mIsTheaterMode;
    }

    public void setIsTheaterMode(String isTheaterMode) {
        this.mIsTheaterMode = isTheaterMode;
    }

    public String getIsWakeupGesture() {
        return mIsWakeupGesture;
    }

    public void setIsWakeupGesture(String isWakeupGesture) {
        this.mIsWakeupGesture = isWakeupGesture;
    }

    public String getIsBezelWakup() {
        return mIsBezelWakup;
    }

    public void setIsBezelWakup(String isBezelWakup) {
        this.mIsBezelWakup = isBezelWakup;
    }

    public String getIsTurnOnNowEnabled() {
        return mIsTurnOnNowEnabled;
    }

    public void setIsTurnOnNowEnabled(String isTurnOnNowEnabled) {
        this.mIsTurnOnNowEnabled = isTurnOnNowEnabled;
    }

    public String getIsDndScheduledEnabled() {
        return mIsDndScheduledEnabled;
    }

    public void setIsDndScheduledEnabled(String isDndScheduledEnabled) {
        this.mIsDndScheduledEnabled = isDndScheduledEnabled;
    }

    public String getIsGoodNightMode() {
        return mIsGoodNightMode;
    }

    public void setIsGoodNightMode(String isGoodNightMode) {
        this.mIsGoodNightMode = isGoodNightMode;
    }

    /**
     * Parameter order differs from the parcel order. After the int and the list come sixteen
     * consecutive Strings, so arguments passed out of order compile without complaint. mDnDEnabled
     * is not among the parameters and stays null.
     */
    public AdvancedFeatures(int doublePressFeatureIndex, ArrayList<String> doublePressList, String isWakeupGesture,
            String isTouchWakeUp, String isBezelWakup, String waterLockMode, String touchSensitivity,
            String isTurnOnNowEnabled, String endTime, String endTimeDisplay, String isDndScheduledEnabled,
            String dnd_date, String dnd_startTime, String dnd_endTime, String isTheaterMode, String isGoodNightMode,
            String screenCapture, String dndLastModified) {

        this.mDoublePressFeaturesIndex = doublePressFeatureIndex;
        // Stores the caller's list reference, so later changes to that list are visible through
        // getDoublePressList and in the next writeToParcel.
        this.mDoublePressList = doublePressList;
        this.mIsWakeupGesture = isWakeupGesture;
        this.mTouchWakeUp = isTouchWakeUp;
        this.mIsBezelWakup = isBezelWakup;
        this.mWaterLockMode = waterLockMode;
        this.mTouchSensitivity = touchSensitivity;
        this.mIsTurnOnNowEnabled = isTurnOnNowEnabled;
        this.mEndTime = endTime;
        this.mEndTimeDisplay = endTimeDisplay;
        this.mIsDndScheduledEnabled = isDndScheduledEnabled;
        this.mDnDDate = dnd_date;
        this.mDnDStartTime = dnd_startTime;
        this.mDnDEndTime = dnd_endTime;
        this.mIsTheaterMode = isTheaterMode;
        this.mIsGoodNightMode = isGoodNightMode;
        this.mScreenCapture = screenCapture;
        this.mDnDLastModified = dndLastModified;
    }
}
