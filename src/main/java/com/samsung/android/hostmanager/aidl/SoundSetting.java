/*
 * Carries a set of sound and vibration settings through a Parcel: mostly strings, two int
 * positions, a string list and a list of RingTone objects. The public constructor or the setters
 * fill it, writeToParcel flattens it, and CREATOR rebuilds it through the Parcel constructor,
 * which must read values in exactly the write order. That order matches neither the field
 * declaration order nor the constructor argument order, so a new field must go into both Parcel
 * methods at the same position. Getters and setters pass references straight through without
 * copying.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SoundSetting implements Parcelable {

    /**
     * Every setting is held as a String, including those whose accessors are named isX, such as
     * mVibWithSound, mLongvibration and mTouchSound.
     */
    private String mSoundMode;
    private String mVibWithSound;
    private String mRingtone;
    private String mAccessibility;
    private String mMedia;
    private String mNotification;
    private String mSystem;
    private String mLongvibration;
    private String mRingtoneVibration;
    private String mNotificationSound;
    private String mNotificationVibration;
    private String mTouchSound;
    /**
     * The two int fields and the two lists are stored independently. Nothing here checks an index
     * against its list's size, and the lists may be null.
     */
    private int mVibrationIntensityIndex;
    private ArrayList<String> mVibrationIntensityList;
    private int mRingtoneIndex;
    private ArrayList<RingTone> mRingtoneList;
    private String mHIghLightOnly;

    /**
     * Reads in writeToParcel's order. Here mLongvibration comes after the vibration-intensity
     * index and list, and the ringtone list comes before mHIghLightOnly, unlike in the field and
     * constructor orders.
     */
    protected SoundSetting(Parcel in) {
        mSoundMode = in.readString();
        mVibWithSound = in.readString();
        mRingtone = in.readString();
        mAccessibility = in.readString();
        mMedia = in.readString();
        mNotification = in.readString();
        mSystem = in.readString();
        mVibrationIntensityIndex = in.readInt();
        // createStringArrayList returns null when a null list was written, because writeStringList
        // records a null list as length -1.
        mVibrationIntensityList = in.createStringArrayList();
        mLongvibration = in.readString();
        mRingtoneIndex = in.readInt();
        // Each RingTone element is rebuilt through RingTone.CREATOR. RingTone's own write and read
        // must agree, or this field and every later field will be misaligned.
        mRingtoneList = in.createTypedArrayList(RingTone.CREATOR);
        mHIghLightOnly = in.readString();
        mRingtoneVibration = in.readString();
        mNotificationSound = in.readString();
        mNotificationVibration = in.readString();
        mTouchSound = in.readString();
    }

    /**
     * Android's unmarshalling entry point. newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<SoundSetting> CREATOR = new Creator<SoundSetting>() {
        @Override
        public SoundSetting createFromParcel(Parcel in) {
            return new SoundSetting(in);
        }

        @Override
        public SoundSetting[] newArray(int size) {
            return new SoundSetting[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSoundMode);
        dest.writeString(mVibWithSound);
        dest.writeString(mRingtone);
        dest.writeString(mAccessibility);
        dest.writeString(mMedia);
        dest.writeString(mNotification);
        dest.writeString(mSystem);
        dest.writeInt(mVibrationIntensityIndex);
        dest.writeStringList(mVibrationIntensityList);
        dest.writeString(mLongvibration);
        dest.writeInt(mRingtoneIndex);
        // writeTypedList writes the list size and then each element through its own writeToParcel,
        // or -1 for a null list. This matches createTypedArrayList on the read side.
        dest.writeTypedList(mRingtoneList);
        dest.writeString(mHIghLightOnly);
        dest.writeString(mRingtoneVibration);
        dest.writeString(mNotificationSound);
        dest.writeString(mNotificationVibration);
        dest.writeString(mTouchSound);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccessibility() {
        return mAccessibility;
    }

    public void setAccessibility(String accessibility) {
        this.mAccessibility = accessibility;
    }

    public int getVibrationIntensityIndex() {
        return mVibrationIntensityIndex;
    }

    public void setVibrationIntensityIndex(int vibrationIntensityIndex) {
        this.mVibrationIntensityIndex = vibrationIntensityIndex;
    }

    public ArrayList<String> getVibrationIntensityList() {
        return this.mVibrationIntensityList;
    }

    public void setVibrationIntensitiyList(ArrayList<String> vibrationIntensitiyList) {
        this.mVibrationIntensityList = vibrationIntensitiyList;
    }

    public String getHIghLightOnly() {
        return this.mHIghLightOnly;
    }

    public void setHIghLightOnly(String hIghLightOnly) {
        this.mHIghLightOnly = hIghLightOnly;
    }

    public int getRingtoneIndex() {
        return mRingtoneIndex;
    }

    public void setRingtoneIndex(int RingtoneIndex) {
        this.mRingtoneIndex = RingtoneIndex;
    }

    public ArrayList<RingTone> getRingtoneList() {
        return this.mRingtoneList;
    }

    public void setRingtoneList(ArrayList<RingTone> RingtoneList) {
        this.mRingtoneList = RingtoneList;
    }

    /**
     * Stores each argument directly. Here hIghLightOnly precedes ringtoneList, although the Parcel
     * writes them in the opposite order, so match arguments by name rather than by Parcel
     * position.
     */
    public SoundSetting(String soundMode, String vibWithSound, String ringtone, String accessibility, String media,
                            String notification, String System, int vibrationIntensity_index, ArrayList<String> vibrationIntensityList,
                            String longvibration, int ringtone_index, String hIghLightOnly, ArrayList<RingTone> ringtoneList, String ringtoneVibration,
                            String notificationSound, String notificationVibration, String touchSound){
        this.mSoundMode = soundMode;
        this.mVibWithSound = vibWithSound;
        this.mRingtone = ringtone;
        this.mAccessibility = accessibility;
        this.mMedia = media;
        this.mNotification = notification;
        this.mSystem = System;
        this.mVibrationIntensityIndex = vibrationIntensity_index;
        this.mVibrationIntensityList = vibrationIntensityList;
        this.mLongvibration = longvibration;
        this.mRingtoneIndex = ringtone_index;
        this.mHIghLightOnly = hIghLightOnly;
        this.mRingtoneList = ringtoneList;
        this.mRingtoneVibration = ringtoneVibration;
        this.mNotificationSound = notificationSound;
        this.mNotificationVibration = notificationVibration;
        this.mTouchSound = touchSound;

    }


    public String getSoundMode() {
        return mSoundMode;
    }

    public void setSoundMode(String mSoundMode) {
        this.mSoundMode = mSoundMode;
    }

    /**
     * Despite the is prefix, this returns the stored String, which may be null.
     */
    public String isVibWithSound() {
        return mVibWithSound;
    }

    public void setVibWithSound(String mVibWithSound) {
        this.mVibWithSound = mVibWithSound;
    }

    public String getRingtone() {
        return mRingtone;
    }

    public void setRingtone(String mRingtone) {
        this.mRingtone = mRingtone;
    }

    public String getMedia() {
        return mMedia;
    }

    public void setMedia(String mMedia) {
        this.mMedia = mMedia;
    }

    public String getNotification() {
        return mNotification;
    }

    public void setNotification(String mNotification) {
        this.mNotification = mNotification;
    }

    public String getSystem() {
        return this.mSystem;
    }

    public void setSystem(String mSystem) {
        this.mSystem = mSystem;
    }

    public String isLongvibration() {
        return mLongvibration;
    }

    public void setLongvibration(String mLongvibration) {
        this.mLongvibration = mLongvibration;
    }

    public String getRingtoneVibration() {
        return mRingtoneVibration;
    }

    public void setRingtoneVibration(String mRingtoneVibration) {
        this.mRingtoneVibration = mRingtoneVibration;
    }

    public String getNotificationSound() {
        return mNotificationSound;
    }

    public void setNotificationSound(String mNotificationSound) {
        this.mNotificationSound = mNotificationSound;
    }

    public String getNotificationVibration() {
        return mNotificationVibration;
    }

    public void setNotificationVibration(String mNotificationVibration) {
        this.mNotificationVibration = mNotificationVibration;
    }

    public String isTouchSound() {
        return mTouchSound;
    }

    public void setTouchSound(String mTouchSound) {
        this.mTouchSound = mTouchSound;
    }

    @Override
    public String toString() {
        // Returns an empty string whatever the field values, so printing an instance shows no
        // settings.
        return  "";
    }
}
