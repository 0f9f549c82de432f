/*
 * Holds the descriptive fields of one text-to-speech app entry and carries them between processes
 * as an Android Parcelable. writeToParcel flattens the fields in a fixed order. CREATOR rebuilds
 * an instance through the Parcel constructor, which calls readFromParcel to read the fields back
 * in that same order. The setters and getters only store and return each field, and the app
 * category lives only in memory because the parcel methods skip it.
 */
package com.samsung.android.hostmanager.homestyler;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.hostmanager.utils.Log;

public class TTSAppsInfo implements Parcelable {
    private static final String TAG = TTSAppsInfo.class.getName();

    private String mAppName;
    private String mPackageName;
    private String mClassName;
    private String mVersion;
    private String mImageFileName;
    private String mSettingFileName;
    private boolean mIsInstalled;
    private boolean mIsPreload;
    private String mVoiceType;
    /**
     * Not written to or read from the parcel and not set by any constructor, so it stays null
     * until setAppCategory runs on this particular instance.
     */
    private String mAppCategory;

    public TTSAppsInfo() {
    }

    /**
     * Hands off to readFromParcel, so construction from a Parcel and later re-reading share one
     * field order.
     */
    public TTSAppsInfo(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Sets the nine parcelled fields; the category is left null.
     */
    public TTSAppsInfo(String appName, String packageName, String className, String version, String imageFileName,
                                                String settingFileName, boolean isInstalled, boolean isPreload, String voiceType) {
        mAppName = appName;
        mPackageName = packageName;
        mClassName = className;
        mVersion = version;
        mImageFileName = imageFileName;
        mSettingFileName = settingFileName;
        mIsInstalled = isInstalled;
        mIsPreload = isPreload;
        mVoiceType = voiceType;
    }

    public void setName(String appName) {
        mAppName = appName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setClassName(String className) {
        mClassName = className;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void setImageFileName(String imageFileName) {
    	mImageFileName = imageFileName;
    }
    
    public void setSettingFileName(String settingFileName) {
        mSettingFileName = settingFileName;
    }

    public void setInstalledState(boolean isInstalled) {
        mIsInstalled = isInstalled;
    }

    public void setPreloadState(boolean isPreload) {
        mIsPreload = isPreload;
    }

    public void setVoiceType(String voiceType) {
        mVoiceType = voiceType;
    }

    public String getName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getImageFileName() {
        return mImageFileName;
    }
    
    public String getSettingFileName() {
        return mSettingFileName;
    }

    public boolean getInstalledState() {
        return mIsInstalled;
    }

    public boolean getPreloadState() {
        return mIsPreload;
    }

    public String getVoiceType() {
        return mVoiceType;
    }

    public String getAppCategory() {
        return mAppCategory;
    }

    public void setAppCategory(String mAppcategory) {
        this.mAppCategory = mAppcategory;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings, then the installed and preload flags as consecutive bytes, then the
     * voice type. readFromParcel must read the values in exactly this order, since a Parcel
     * carries no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.v(TAG, "writeToParcel..."+flags);

        dest.writeString(mAppName);
        dest.writeString(mPackageName);
        dest.writeString(mClassName);
        dest.writeString(mVersion);
        dest.writeString(mImageFileName);
        dest.writeString(mSettingFileName);
        // Each flag becomes byte 1 for true and 0 for false.
        dest.writeByte((byte) (mIsInstalled ? 1 : 0));
        dest.writeByte((byte) (mIsPreload ? 1 : 0));
        dest.writeString(mVoiceType);
    }

    /**
     * Android requires this static field under the name CREATOR to build TTSAppsInfo objects and
     * arrays from a Parcel.
     */
    public static final Creator<TTSAppsInfo> CREATOR = new Creator<TTSAppsInfo>() {
        @Override
        public TTSAppsInfo createFromParcel(Parcel in) {
            return new TTSAppsInfo(in);
        }

        @Override
        public TTSAppsInfo[] newArray(int size) {
            return new TTSAppsInfo[size];
        }
    };

    /**
     * Reads the values in the sequence writeToParcel wrote them. Reordering either method without
     * the other shifts every later field.
     */
    public void readFromParcel(Parcel in) {
        mAppName = in.readString();
        mPackageName = in.readString();
        mClassName = in.readString();
        mVersion = in.readString();
        mImageFileName = in.readString();
        mSettingFileName = in.readString();
        // Only byte 1 counts as true, so any other value reads as false.
        mIsInstalled = (in.readByte() == 1);
        mIsPreload = (in.readByte() == 1);
        mVoiceType = in.readString();
    }
}
