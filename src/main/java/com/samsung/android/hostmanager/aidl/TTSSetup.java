/*
 * Describes one text-to-speech entry and moves it between processes as a Parcelable. It holds an
 * app name, package and class name, version, image file name and a preload flag. Five strings are
 * written first and the preload flag last as an int, and the Parcel constructor reads them back in
 * that same order.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text-to-speech engine of the watch as listed in ttslist.xml.
 */
public class TTSSetup implements Parcelable {

    private String mAppName;
    private String mPackageName;
    private String mClassName;
    private String mVersion;
    private String mImageFileName;
    private boolean mIsPreload;

    /**
     * Leaves all strings null and mIsPreload false; writeToParcel still works, since writeString
     * accepts null.
     */
    public TTSSetup() {
    }

    public TTSSetup(String appName, String packageName, String className, String version, String imageFileName,
                    boolean isPreload) {
        mAppName = appName;
        mPackageName = packageName;
        mClassName = className;
        mVersion = version;
        mImageFileName = imageFileName;
        mIsPreload = isPreload;
    }

    protected TTSSetup(Parcel in) {
        mAppName = in.readString();
        mPackageName = in.readString();
        mClassName = in.readString();
        mVersion = in.readString();
        mImageFileName = in.readString();
        // Reads the int written last by writeToParcel; nonzero becomes true, so 1 gives true and 0
        // gives false.
        mIsPreload = in.readInt() != 0;
    }

    public static final Creator<TTSSetup> CREATOR = new Creator<TTSSetup>() {
        @Override
        public TTSSetup createFromParcel(Parcel in) {
            return new TTSSetup(in);
        }

        @Override
        public TTSSetup[] newArray(int size) {
            return new TTSSetup[size];
        }
    };

    /**
     * Named getName but returns mAppName, the app name passed as the first constructor argument.
     */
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

    /**
     * Returns the flag restored from the final int of the parcel, or false after the no-argument
     * constructor.
     */
    public boolean getPreloadState() {
        return mIsPreload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppName);
        dest.writeString(mPackageName);
        dest.writeString(mClassName);
        dest.writeString(mVersion);
        dest.writeString(mImageFileName);
        dest.writeInt(mIsPreload ? 1 : 0);
    }
}
