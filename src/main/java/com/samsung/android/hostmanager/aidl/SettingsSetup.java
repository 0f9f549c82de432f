/*
 * Holds eight device setup preferences and flattens them to a Parcel and back. Values arrive
 * through initSettingsSetup or the individual setters. writeToParcel and readFromParcel form a
 * matched pair whose sequence of strings and ints is the wire format. The Parcel constructor
 * simply delegates to readFromParcel.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable settings. Boolean fields travel as the strings "true" and "false", and the clock
 * color and the gear wear on/off value travel as ints.
 */
public class SettingsSetup implements Parcelable{
    private boolean mSmartRelay;
    private boolean mAlwaysOnClock;
    private boolean mMusicController;
    private int mClockColor;
    private int mGearWearOnOff;
    private boolean mContacts;
    private boolean mLogs;
    private boolean mSafety;

    public void setSettingsSetupInfo(){
    }
    /**
     * Sets six of the eight fields. mSafety and mGearWearOnOff are left untouched, so on a new
     * object they stay false and 0 until their own setters run.
     */
    public void initSettingsSetup(boolean smartRelay, boolean alwaysOnClock, boolean musicController, int clockColor,
                                  boolean contacts, boolean logs){
        mSmartRelay = smartRelay;
        mAlwaysOnClock = alwaysOnClock;
        mMusicController = musicController;
        mClockColor = clockColor;
        mContacts = contacts;
        mLogs = logs;
    }

    public SettingsSetup() {
    }

    /**
     * Delegates to readFromParcel so that one read sequence serves both CREATOR and any caller
     * refilling an existing object.
     */
    protected SettingsSetup(Parcel in) {
        readFromParcel(in);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        // Each boolean is written as its String.valueOf text. readFromParcel must read the same
        // eight values in this same order.
        out.writeString(String.valueOf(mSmartRelay));
        out.writeString(String.valueOf(mAlwaysOnClock));
        out.writeString(String.valueOf(mMusicController));
        out.writeInt(mClockColor);
        out.writeString(String.valueOf(mContacts));
        out.writeString(String.valueOf(mLogs));
        out.writeString(String.valueOf(mSafety));
        out.writeInt(mGearWearOnOff);
    }

    /**
     * Overwrites all eight fields from the Parcel. Boolean.valueOf(String) yields true only for
     * the text true, in any letter case; null or any other string yields false. For example, a
     * stored false is written as "false" and reads back as false.
     */
    public void readFromParcel(Parcel in) {
        mSmartRelay = Boolean.valueOf(in.readString());
        mAlwaysOnClock = Boolean.valueOf(in.readString());
        mMusicController = Boolean.valueOf(in.readString());
        // The int reads sit between the string reads exactly where writeToParcel put them. Reading
        // an int where a string was written would throw every later value out of step.
        mClockColor = in.readInt();
        mContacts = Boolean.valueOf(in.readString());
        mLogs = Boolean.valueOf(in.readString());
        mSafety = Boolean.valueOf(in.readString());
        mGearWearOnOff = in.readInt();
    }

    /**
     * Android's unmarshalling hook. createFromParcel builds a new object through the Parcel
     * constructor.
     */
    public static final Creator<SettingsSetup> CREATOR = new Creator<SettingsSetup>() {
        @Override
        public SettingsSetup createFromParcel(Parcel source) {
            return new SettingsSetup(source);
        }

        @Override
        public SettingsSetup[] newArray(int size) {
            return new SettingsSetup[size];
        }
    };

    public boolean getSmart() {
        return mSmartRelay;
    }

    public void setSmart(boolean SmartRelay) {
        this.mSmartRelay = SmartRelay;
    }

    public boolean getAlwayscOnClock() {
        return mAlwaysOnClock;
    }

    public void setAlwayscOnClock(boolean alwayscOnClock) {
        this.mAlwaysOnClock = alwayscOnClock;
    }
    public boolean getMusicController() {
        return mMusicController;
    }

    public void setMusicController(boolean mMusicController) {
        this.mMusicController = mMusicController;
    }

    public int getClockColor() {
        return mClockColor;
    }

    public void setClockColor(int portraitClockColor) {
        this.mClockColor = portraitClockColor;
    }

    public boolean getContacts() {
        return mContacts;
    }

    public void setContacts(boolean mContacts) {
        this.mContacts = mContacts;
    }

    public boolean getLogs() {
        return mLogs;
    }

    public void setLogs(boolean mLogs) {
        this.mLogs = mLogs;
    }

    public boolean getSafety() {
        return mSafety;
    }

    public void setSafety(boolean mSafety) {
        this.mSafety = mSafety;
    }

    public int getGearWearOnOff() {
        return mGearWearOnOff;
    }

    public void setGearWearOnOff(int GearWearOnOff) {
        this.mGearWearOnOff = GearWearOnOff;
    }

}
