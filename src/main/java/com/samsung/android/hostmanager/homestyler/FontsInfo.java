/*
 * Holds one font entry's descriptive fields, passes them between processes as an Android
 * Parcelable, and exposes them through the BPackageInfo getters. A sender calls writeToParcel, and
 * a receiver rebuilds the object through CREATOR, which calls the Parcel constructor and so
 * readFromParcel. The two methods must keep the same field order, because a Parcel is read back by
 * position and carries no field names. The app category is held only in memory and is not part of
 * the parcel layout.
 */
package com.samsung.android.hostmanager.homestyler;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.hostmanager.br.BPackageInfo;
import com.samsung.android.hostmanager.utils.Log;

public class FontsInfo implements Parcelable, BPackageInfo {
    private static final String TAG = FontsInfo.class.getName();

    public FontsInfo() {}

    /**
     * Fills every parcelled field by handing off to readFromParcel, so the reading order lives in
     * one place.
     */
    public FontsInfo(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Sets the nine parcelled fields; the app category is left null.
     */
    public FontsInfo(String fontName, String packageName, String className, String fontImageName, String settingFileName, boolean preloadState, String version, boolean isShown, String familyName) {
        mFontName = fontName;
        mPackageName = packageName;
        mClassName = className;
        mFontImageName = fontImageName;
        mSettingFileName = settingFileName;
        mPreloadFont = preloadState;
        mVersion = version;
        mShownState = isShown;
        mFamilyName = familyName;
    }

    public void setName(String appName) {
        mFontName = appName;
    }

    public void setPackageName(String appName) {
        mPackageName = appName;
    }

    public void setClassName(String className) {
        mClassName = className;
    }

    public void setImageName(String appImageName) {
        mFontImageName = appImageName;
    }

    public void setSettingFileName(String settingFileName) {
        mSettingFileName = settingFileName;
    }

    @Override
    public void setPreloadState(boolean isPreload) {
        mPreloadFont = isPreload;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    @Override
    public void setShownState(boolean isShown) {
        mShownState = isShown;
        
    }
    
    public void setFamilyName(String family) {
    	mFamilyName = family;
    }
    
    @Override
    public String getName() {
        return mFontName;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String getClassName() {
        return mClassName;
    }

    @Override
    public String getImageName() {
        return mFontImageName;
    }

    @Override
    public String getSettingFileName() {
        return mSettingFileName;
    }

    @Override
    public boolean getPreloadState() {
        return mPreloadFont;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Returns the same constant string for every instance, whatever the fields hold.
     */
    @Override
    public String getGroup() {
        return "unused";
    }
    
    @Override
    public boolean getShownState() {
        return mShownState;
    }
    
    public String getFamilyName() {
    	return mFamilyName;
    }

    /**
     * Throws on every call, so callers must not ask a FontsInfo for an explanation; getAppType
     * below behaves the same way.
     */
    public String getExplain() {
        throw new IllegalStateException();
    }

    @Override
    public boolean getAppType() {
        throw new IllegalStateException();
    }

    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven strings and two one-byte flags in a fixed order that readFromParcel mirrors
     * exactly. A new field must go in at the same position in both methods, or every later value
     * is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.v(TAG, "writeToParcel..."+flags);

        dest.writeString(mFontName);
        dest.writeString(mPackageName);
        dest.writeString(mClassName);
        dest.writeString(mFontImageName);
        dest.writeString(mSettingFileName);
        // The flag is written as byte 1 for true and 0 for false; readFromParcel treats only 1 as
        // true.
        dest.writeByte((byte) (mPreloadFont ? 1 : 0));
        dest.writeString(mVersion);
        dest.writeByte((byte) (mShownState ? 1 : 0));
        dest.writeString(mFamilyName);
    }

    /**
     * Android looks up this static field by the name CREATOR to build FontsInfo objects and arrays
     * from a Parcel.
     */
    public static final Creator<FontsInfo> CREATOR = new Creator<FontsInfo>() {
        @Override
        public FontsInfo createFromParcel(Parcel in) {
            return new FontsInfo(in);
        }

        @Override
        public FontsInfo[] newArray(int size) {
            return new FontsInfo[size];
        }
    };

    /**
     * Declared final because the Parcel constructor calls it, and a subclass override would run
     * before that subclass's own fields were initialised.
     */
    public final void readFromParcel(Parcel in) {
        mFontName = in.readString();
        mPackageName = in.readString();
        mClassName = in.readString();
        mFontImageName = in.readString();
        mSettingFileName = in.readString();
        // Any byte other than 1 reads as false, matching the 1/0 encoding in writeToParcel.
        mPreloadFont = (in.readByte() == 1);
        mVersion = in.readString();
        mShownState = (in.readByte() == 1);
        mFamilyName = in.readString();        
        
    }

    private String mFontName;
    private String mPackageName;
    private String mClassName;
    private String mFontImageName;
    private String mSettingFileName;
    private boolean mPreloadFont;
    private String mVersion;
    /**
     * Set only through setAppCategory. No constructor or parcel method touches it, so an instance
     * rebuilt from a Parcel has a null category.
     */
    private String mAppCategory;
    private boolean mShownState;
    private String mFamilyName;
    @Override
    public String getAppCategory() {
        return mAppCategory;
    }

    public void setAppCategory(String mAppcategory) {
        this.mAppCategory = mAppcategory;
    }

}
