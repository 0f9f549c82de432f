/*
 * Carries the record for one app entry between processes as a Parcelable. The record holds names,
 * package, class, image and setting file names, version, category and eight boolean flags.
 * writeToParcel emits five strings, three flag bytes, two strings and then five more flag bytes.
 * readFromParcel consumes them in exactly that order, so the two methods must change together.
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class MyAppsSetup implements Parcelable {
    private boolean mPrecheckSettingCondition;
    private boolean mIsPreloaded;
    private String mAppName;
    private String mPackageName;
    private String mClassName;
    private String mAppImageName;
    private String mSettingFileName;
    private String mVersion;
    private String mAppCategory;
    private boolean mIsRemovable;
    private boolean mPushPrivilege;
    private boolean mNotiPrivilege;
    /**
     * True means the entry is not displayable. It is the sixth-from-last item written to the
     * parcel.
     */
    private boolean mIsNotDisplayable;
    private boolean mIsHidden;
    /**
     * Filled from the constructor's appType argument and read through getAppType. It is the first
     * flag byte in the parcel.
     */
    private boolean mIsAppWidget;

    /**
     * One public key string per field. The parcel format is positional and does not use these
     * names.
     */
    public static final String TAG_IS_REMOVABLE = "IsRemovable";
    public static final String TAG_VERSION = "Version";
    public static final String TAG_PRELOAD = "PreLoad";
    public static final String TAG_SETTING_FILE_NAME = "SettingFileName";
    public static final String TAG_APPCATEGORY = "AppCategory";
    public static final String TAG_IMAGE_FILE_NAME = "ImageFileName";
    public static final String TAG_CLASS_NAME = "ClassName";
    public static final String TAG_PACKAGE_NAME = "PackageName";
    public static final String TAG_APP_NAME = "AppName";
    public static final String TAG_PRECHECKSETTINGSCONDITION = "PreCheckSettingsCondition";
    public static final String TAG_PUSH_PRIVILEGE = "PushPrivilege";
    public static final String TAG_NOTI_PRIVILEGE = "NotiPrivilege";
    public static final String TAG_NO_DISPLAY = "NoDisplay";
    public static final String TAG_IS_HIDDEN = "IsHidden";
    public static final String TAG_IS_APPWIDGET = "IsAppWidget";

    /**
     * The framework calls createFromParcel to rebuild an instance. newArray returns an array whose
     * slots are all null.
     */
    public static final Parcelable.Creator<MyAppsSetup> CREATOR = new Parcelable.Creator<MyAppsSetup>() {
        @Override
        public MyAppsSetup createFromParcel(Parcel in) {
            return new MyAppsSetup(in);
        }

        @Override
        public MyAppsSetup[] newArray(int size) {
            return new MyAppsSetup[size];
        }
    };

    /**
     * Parameters follow the parcel order exactly, with appType filling mIsAppWidget. The long runs
     * of adjacent booleans still compile if two are swapped, so callers must match positions.
     */
    public MyAppsSetup(String iAppName, String iPackageName, String iClassName, String iAppImageName, String iSettingFileName, boolean appType, boolean isPreloaded, boolean preCheckSettingConditionState, String iVersion, String iAppCategory, boolean isRemovable, boolean pushPrivilege, boolean notiPrivilege, boolean isNotDisplayable, boolean isHidden) {
        this.mAppName = iAppName;
        this.mPackageName = iPackageName;
        this.mClassName = iClassName;
        this.mAppImageName = iAppImageName;
        this.mSettingFileName = iSettingFileName;
        this.mIsAppWidget = appType;
        this.mIsPreloaded = isPreloaded;
        this.mPrecheckSettingCondition = preCheckSettingConditionState;
        this.mVersion = iVersion;
        this.mAppCategory = iAppCategory;
        this.mIsRemovable = isRemovable;
        this.mPushPrivilege = pushPrivilege;
        this.mNotiPrivilege = notiPrivilege;
        this.mIsNotDisplayable = isNotDisplayable;
        this.mIsHidden = isHidden;
    }

    /**
     * Leaves all strings null and all flags false.
     */
    public MyAppsSetup() {
    }

    /**
     * Fills every field from the parcel's current position, which must hold data written by
     * writeToParcel.
     */
    public MyAppsSetup(Parcel in) {
        this.readFromParcel(in);
    }

    public String getName() {
        return this.mAppName;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public String getClassName() {
        return this.mClassName;
    }

    public String getImageName() {
        return this.mAppImageName;
    }

    public String getSettingFileName() {
        return this.mSettingFileName;
    }

    public boolean getPreloadState() {
        return this.mIsPreloaded;
    }

    /**
     * Returns mIsAppWidget. There is no separate type field.
     */
    public boolean getAppType() {
        return this.mIsAppWidget;
    }

    public boolean getPreCheckSettingCondition() {
        return this.mPrecheckSettingCondition;
    }

    public String getVersion() {
        return this.mVersion;
    }

    public String getAppCategory() {
        return this.mAppCategory;
    }

    public boolean isRemovable() {
        return this.mIsRemovable;
    }

    public boolean getPushPrivilege() {
        return this.mPushPrivilege;
    }

    public boolean getNotiPrivilege() {
        return this.mNotiPrivilege;
    }

    public boolean isNotDisplayable() {
        return this.mIsNotDisplayable;
    }

    public boolean getHideState() {
        return this.mIsHidden;
    }

    public void setName(String iAppName) {
        this.mAppName = iAppName;
    }

    public void setPackageName(String iPackageName) {
        this.mPackageName = iPackageName;
    }

    public void setClassName(String iClassName) {
        this.mClassName = iClassName;
    }

    public void setImageName(String appImageName) {
        this.mAppImageName = appImageName;
    }

    public void setSettingFileName(String iSettingFileName) {
        this.mSettingFileName = iSettingFileName;
    }

    public void setPreloadState(boolean isPreloaded) {
        this.mIsPreloaded = isPreloaded;
    }

    public void setAppType(boolean appType) {
        this.mIsAppWidget = appType;
    }

    public void setPreCheckSettingCondition(boolean precheckSettingCondition) {
        this.mPrecheckSettingCondition = precheckSettingCondition;
    }

    public void setVersion(String iVersion) {
        this.mVersion = iVersion;
    }

    public void setAppCategory(String iAppCategory) {
        this.mAppCategory = iAppCategory;
    }

    public void setRemovableState(boolean isRemovable) {
        this.mIsRemovable = isRemovable;
    }

    public void setPushPrivilege(boolean pushPrivilege) {
        this.mPushPrivilege = pushPrivilege;
    }

    public void setNotiPrivilege(boolean notiPrivilege) {
        this.mNotiPrivilege = notiPrivilege;
    }

    /**
     * Stores its argument in mIsNotDisplayable unchanged, so passing true makes isNotDisplayable
     * return true.
     */
    public void setDisplayState(boolean displayState) {
        this.mIsNotDisplayable = displayState;
    }

    /**
     * Sets the same field that getHideState returns and that is written as the last parcel byte.
     */
    public void setHideState(boolean hideState) {
        this.mIsHidden = hideState;
    }

    /**
     * None of the fields is a file descriptor, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean goes out as byte 1 for true and 0 for false. A null string is written as null
     * and comes back as null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.mAppName);
        out.writeString(this.mPackageName);
        out.writeString(this.mClassName);
        out.writeString(this.mAppImageName);
        out.writeString(this.mSettingFileName);
        // The first three flags sit between the file-name strings and the version. readFromParcel
        // reads them at the same point.
        out.writeByte(this.mIsAppWidget ? (byte) 1 : (byte) 0);
        out.writeByte(this.mIsPreloaded ? (byte) 1 : (byte) 0);
        out.writeByte(this.mPrecheckSettingCondition ? (byte) 1 : (byte) 0);
        out.writeString(this.mVersion);
        out.writeString(this.mAppCategory);
        out.writeByte(this.mIsRemovable ? (byte) 1 : (byte) 0);
        out.writeByte(this.mPushPrivilege ? (byte) 1 : (byte) 0);
        out.writeByte(this.mNotiPrivilege ? (byte) 1 : (byte) 0);
        out.writeByte(this.mIsNotDisplayable ? (byte) 1 : (byte) 0);
        out.writeByte(this.mIsHidden ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirror of writeToParcel. Only a byte equal to 1 reads as true. If a field is added here
     * without being added there, every later value is misread.
     */
    public void readFromParcel(Parcel in) {
        this.mAppName = in.readString();
        this.mPackageName = in.readString();
        this.mClassName = in.readString();
        this.mAppImageName = in.readString();
        this.mSettingFileName = in.readString();
        this.mIsAppWidget = in.readByte() == 1;
        this.mIsPreloaded = in.readByte() == 1;
        this.mPrecheckSettingCondition = in.readByte() == 1;
        this.mVersion = in.readString();
        this.mAppCategory = in.readString();
        this.mIsRemovable = in.readByte() == 1;
        this.mPushPrivilege = in.readByte() == 1;
        this.mNotiPrivilege = in.readByte() == 1;
        this.mIsNotDisplayable = in.readByte() == 1;
        this.mIsHidden = in.readByte() == 1;
    }
}
