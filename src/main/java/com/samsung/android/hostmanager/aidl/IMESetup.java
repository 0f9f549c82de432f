/*
 * Holds descriptive fields for one app entry and moves them across Binder as a Parcelable. The
 * fields are six strings, a category string and two boolean flags. writeToParcel and
 * readFromParcel handle the fields in one fixed order, with each flag sent as a single byte.
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class IMESetup implements Parcelable {
    public static final Parcelable.Creator<IMESetup> CREATOR;
    private String mAppCategory;
    private String mAppName;
    private String mClassName;
    private String mImageFileName;
    private boolean mIsPreload;
    private boolean mIsShown;
    private String mPackageName;
    private String mSettingFileName;
    private String mVersion;

    static {
        // The framework uses this to rebuild objects from a Parcel. newArray only allocates,
        // leaving every slot null.
        CREATOR = new Parcelable.Creator<IMESetup>() {
            public IMESetup createFromParcel(Parcel in) {
                return new IMESetup(in);
            }

            public IMESetup[] newArray(int size) {
                return new IMESetup[size];
            }
        };
    }

    /**
     * Leaves every string null and both flags false until the setters run.
     */
    public IMESetup() {
        super();
        return;
    }

    /**
     * Reads from the parcel's current position, so the parcel must be positioned at data that
     * writeToParcel produced.
     */
    public IMESetup(Parcel in) {
        super();
        this.readFromParcel(in);
        return;
    }

    /**
     * Takes its arguments in the same order that the parcel stores the fields.
     */
    public IMESetup(String appName, String packageName, String className, String version, String imageFileName,
            String settingFileName, boolean isShown, String appCategory, boolean isPreload) {
        super();
        this.mAppName = appName;
        this.mPackageName = packageName;
        this.mClassName = className;
        this.mVersion = version;
        this.mImageFileName = imageFileName;
        this.mSettingFileName = settingFileName;
        this.mIsShown = isShown;
        this.mAppCategory = appCategory;
        this.mIsPreload = isPreload;
        return;
    }

    /**
     * None of the fields is a file descriptor, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public String getAppCategory() {
        return this.mAppCategory;
    }

    public String getClassName() {
        return this.mClassName;
    }

    public String getImageFileName() {
        return this.mImageFileName;
    }

    public String getName() {
        return this.mAppName;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public boolean getPreloadState() {
        return this.mIsPreload;
    }

    public String getSettingFileName() {
        return this.mSettingFileName;
    }

    public boolean getShownState() {
        return this.mIsShown;
    }

    public String getVersion() {
        return this.mVersion;
    }

    /**
     * Must mirror writeToParcel field for field. A change in order or count on one side shifts
     * every later read. A flag byte reads as true only when it equals 1, and writeToParcel writes
     * only 0 or 1.
     */
    public void readFromParcel(Parcel in) {
        this.mAppName = in.readString();
        this.mPackageName = in.readString();
        this.mClassName = in.readString();
        this.mVersion = in.readString();
        this.mImageFileName = in.readString();
        this.mSettingFileName = in.readString();
        this.mIsShown = in.readByte() == 1;
        this.mAppCategory = in.readString();
        this.mIsPreload = in.readByte() == 1;
        return;
    }

    public void setAppCategory(String appCategory) {
        this.mAppCategory = appCategory;
        return;
    }

    public void setClassName(String className) {
        this.mClassName = className;
        return;
    }

    public void setImageFileName(String imageFileName) {
        this.mImageFileName = imageFileName;
        return;
    }

    public void setName(String appName) {
        this.mAppName = appName;
        return;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
        return;
    }

    public void setPreloadState(boolean isPreLoad) {
        this.mIsPreload = isPreLoad;
        return;
    }

    public void setSettingFileName(String iSettingFileName) {
        this.mSettingFileName = iSettingFileName;
        return;
    }

    public void setShownState(boolean isShown) {
        this.mIsShown = isShown;
        return;
    }

    public void setVersion(String version) {
        this.mVersion = version;
        return;
    }

    public void setupTTSSetupInfo() {
        return;
    }

    /**
     * Writes six strings, then the shown byte, the category and the preload byte, the exact
     * sequence readFromParcel expects. Null strings are written as null and read back as null.
     */
    public void writeToParcel(Parcel out, int flags) {
        byte shownByte;
        // Starts at 1 and is cleared when the flag is false, so the byte is 1 for true and 0 for
        // false, the same as shownByte.
        byte preloadByte = 1;
        out.writeString(this.mAppName);
        out.writeString(this.mPackageName);
        out.writeString(this.mClassName);
        out.writeString(this.mVersion);
        out.writeString(this.mImageFileName);
        out.writeString(this.mSettingFileName);
        if (this.mIsShown) {
            shownByte = 1;
        } else {
            shownByte = 0;
        }

        out.writeByte(shownByte);
        out.writeString(this.mAppCategory);
        if (!this.mIsPreload) {
            preloadByte = 0;
        }

        out.writeByte(preloadByte);
        return;
    }
}
