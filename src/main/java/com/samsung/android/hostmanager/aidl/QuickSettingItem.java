/*
 * Describes one quick-setting entry (a name, two icon strings and whether it is added) and carries
 * it across Binder as a Parcelable. There is no no-argument constructor. An instance comes from
 * the four-argument constructor or from CREATOR, which calls the Parcel constructor.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickSettingItem implements Parcelable {
    private String mName;
    private String mQuickSettingICon;
    private String mListICon;
    private boolean mAdded;

    /**
     * Reads three strings and then one byte, the order writeToParcel uses. Any non-zero byte reads
     * as added, so the 1 written by writeToParcel comes back as true.
     */
    protected QuickSettingItem(Parcel in) {
        mName = in.readString();
        mQuickSettingICon = in.readString();
        mListICon = in.readString();
        mAdded = in.readByte() != 0x00;
    }

    public QuickSettingItem(String name, String quickSettingICon, String listICon, boolean added) {
        mName = name;
        mQuickSettingICon = quickSettingICon;
        mListICon = listICon;
        mAdded = added;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getQuickSettingICon() {
        return mQuickSettingICon;
    }

    public void setQuickSettingICon(String quickSettingICon) {
        mQuickSettingICon = quickSettingICon;
    }

    public String getListICon() {
        return mListICon;
    }

    public void setListICon(String listICon) {
        mListICon = listICon;
    }

    public boolean isAdded() {
        return mAdded;
    }

    public void setAdded(boolean added) {
        mAdded = added;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Log text with the fields separated by "//" markers.
        return "name : " + mName + "// quickSettingIcon : " + mQuickSettingICon + " // listIcon : " + mListICon + " // added : " + mAdded;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mName);
        parcel.writeString(mQuickSettingICon);
        parcel.writeString(mListICon);
        // Writes 1 when added, otherwise 0.
        parcel.writeByte((byte) (mAdded ? 0x01 : 0x00));
    }

    public static final Creator<QuickSettingItem> CREATOR = new Creator<QuickSettingItem>() {
        @Override
        public QuickSettingItem createFromParcel(Parcel in) {
            return new QuickSettingItem(in);
        }

        @Override
        public QuickSettingItem[] newArray(int size) {
            return new QuickSettingItem[size];
        }
    };
}
