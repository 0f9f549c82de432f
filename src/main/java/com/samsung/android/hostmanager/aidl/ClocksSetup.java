/*
 * Holds the description of one clock entry (display name, package and class, image and setting
 * file names, version, category, type and four boolean flags) and carries it across process
 * boundaries as an Android Parcelable. Values come from the full constructor, from the setters, or
 * from a Parcel through readFromParcel. readFromParcel must consume fields in exactly the order
 * writeToParcel emits them, and CREATOR is the entry point Android uses for that rebuild. toString
 * renders every field on its own line for logging.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ClocksSetup implements Parcelable
{
    /**
     * String keys, one per attribute, exposed for callers; nothing in this class reads them, so
     * renaming one affects only code that refers to the constant.
     */
    public static final String TAG_CLOCK_TYPE = "ClockType";
    public static final String TAG_APP_NAME = "AppName";
    public static final String TAG_PACKAGE_NAME = "PackageName";
    public static final String TAG_CLASS_NAME = "ClassName";
    public static final String TAG_IMAGE_FILE_NAME = "ImageFileName";
    public static final String TAG_SETTING_FILE_NAME = "SettingFileName";
    public static final String TAG_PRELOAD = "PreLoad";
    public static final String TAG_VERSION = "Version";
    public static final String TAG_IS_SHOWN = "IsShown";
    public static final String TAG_APP_CATEGORY = "AppCategory";
    public static final String TAG_PUSH_PRIVILEGE = "PushPrivilege";
    public static final String TAG_SUPPORT_AOD = "supportAOD";

    /**
     * Every field starts as null or false and stays so until the full constructor, a setter or
     * readFromParcel assigns it.
     */
    private String mClockName;
    private String mPackageName;
    private String mClassName;
    private String mClockImageName;
    private String mSettingFileName;
    private boolean mPreloadedState;
    private String mVersion;
    private boolean mShownState;
    private String mAppCategory;
    private String mClockType;
    private boolean mPushPrivilege;
    private boolean mIsSupportAOD;

    /**
     * Leaves all strings null and all flags false; writeString and readString carry null strings
     * through a Parcel, so such an instance still round-trips.
     */
    public ClocksSetup()
    {

    }

    /**
     * Arguments map to fields by position, for example imageFileName into mClockImageName, so
     * swapping two adjacent String or boolean arguments compiles but stores the wrong values.
     */
    public ClocksSetup(String clockName, String packageName, String className,
                       String imageFileName, String settingFileName, boolean preloadedState,
                       String version, boolean shownState, String appCategory, String clockType, boolean pushPrivilege, boolean isSupportAOD) {
        mClockName = clockName;
        mPackageName = packageName;
        mClassName = className;
        mClockImageName = imageFileName;
        mSettingFileName = settingFileName;
        mPreloadedState = preloadedState;
        mVersion = version;
        mShownState = shownState;
        mAppCategory = appCategory;
        mClockType = clockType;
        mPushPrivilege = pushPrivilege;
        mIsSupportAOD = isSupportAOD;
    }

    /**
     * Called by CREATOR; it delegates to readFromParcel so that the read order is defined in one
     * place.
     */
    protected ClocksSetup(Parcel in)
    {
        readFromParcel(in);
    }

    public void setClockName(String name)
    {
        mClockName = name;
    }

    public void setPackageName(String packageName)
    {
        mPackageName = packageName;
    }

    public void setClassName(String className)
    {
        mClassName = className;
    }

    public void setClockImageName(String imageName)
    {
        mClockImageName = imageName;
    }

    public void setSettingFileName(String fileName)
    {
        mSettingFileName = fileName;
    }

    public void setPreloadedClock(boolean preloadedState)
    {
        mPreloadedState = preloadedState;
    }

    public void setVersion(String version)
    {
        mVersion = version;
    }

    public void setShownState(boolean shownState)
    {
        mShownState = shownState;
    }

    public void setAppCategory(String category)
    {
        mAppCategory = category;
    }

    public void setClockType(String type)
    {
        mClockType = type;
    }

    public void setPushPrivilege(boolean privilege)
    {
        mPushPrivilege = privilege;
    }

    public void setSupportAOD(boolean isSupportAOD)
    {
        mIsSupportAOD = isSupportAOD;
    }

    public String getClockName()
    {
        return mClockName;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public String getClassName()
    {
        return mClassName;
    }

    public String getClockImageName()
    {
        return mClockImageName;
    }

    public String getSettingFileName()
    {
        return mSettingFileName;
    }

    public boolean getPreloadedState()
    {
        return mPreloadedState;
    }

    public String getVersion()
    {
        return mVersion;
    }

    public boolean getShownState()
    {
        return mShownState;
    }

    public String getAppCategory()
    {
        return mAppCategory;
    }

    public String getClockType()
    {
        return mClockType;
    }

    public boolean getPushPrivilege()
    {
        return mPushPrivilege;
    }

    public boolean isSupportAOD()
    {
        return mIsSupportAOD;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because the parcel holds only strings and bytes and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is a contract with readFromParcel: eight strings and four bytes,
        // interleaved exactly as listed. A new field must be inserted at the same position in both
        // methods, or every later value is read into the wrong field.
        dest.writeString(mClockName);
        dest.writeString(mPackageName);
        dest.writeString(mClassName);
        dest.writeString(mClockImageName);
        dest.writeString(mSettingFileName);
        // Each boolean is written as a single byte, 1 for true and 0 for false, because
        // readFromParcel decodes it by comparing with 1.
        dest.writeByte((byte) (mPreloadedState ? 1 : 0));
        dest.writeString(mVersion);
        dest.writeByte((byte) (mShownState ? 1 : 0));
        dest.writeString(mAppCategory);
        dest.writeString(mClockType);
        dest.writeByte((byte) (mPushPrivilege ? 1 : 0));
        dest.writeByte((byte) (mIsSupportAOD ? 1 : 0));
    }

    /**
     * Declared final so that the call from the Parcel constructor can never reach a subclass
     * override before that subclass is initialised.
     */
    public final void readFromParcel(Parcel in)
    {
        mClockName = in.readString();
        mPackageName = in.readString();
        mClassName = in.readString();
        mClockImageName = in.readString();
        mSettingFileName = in.readString();
        // Any byte other than 1 reads as false, so both a written 0 and any other value give
        // false.
        mPreloadedState = in.readByte() == 1;
        mVersion = in.readString();
        mShownState = in.readByte() == 1;
        mAppCategory = in.readString();
        mClockType = in.readString();
        mPushPrivilege = in.readByte() == 1;
        mIsSupportAOD = in.readByte() == 1;
    }

    /**
     * Android looks up this static field by name when it unparcels instances; createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Creator<ClocksSetup> CREATOR = new Creator<ClocksSetup>()
    {
        @Override
        public ClocksSetup createFromParcel(Parcel in)
        {
            return new ClocksSetup(in);
        }

        @Override
        public ClocksSetup[] newArray(int size)
        {
            // Returns an array of the requested length with every slot null.
            return new ClocksSetup[size];
        }

    };

    @Override
    public String toString()
    {
        // String concatenation builds a multi-line dump, and null fields print as the text null
        // instead of throwing.
        String ret = "\nDB::[-- ClocksSetup --]";
        ret += "\nClockName : " + mClockName;
        ret += "\nPackageName : " + mPackageName;
        ret += "\nClassName : " + mClassName;
        ret += "\nClockImageName : " + mClockImageName;
        ret += "\nSettingFileName : " + mSettingFileName;
        ret += "\nPreloadedState : " + mPreloadedState;
        ret += "\nVersion : " + mVersion;
        ret += "\nShownState : " + mShownState;
        ret += "\nAppCategory : " + mAppCategory;
        ret += "\nClockType : " + mClockType;
        ret += "\nPushPrivilege : " + mPushPrivilege;
        ret += "\nsupportAOD : " + mIsSupportAOD;
        ret += "\n-------------------------";
        return ret;
    }
}
