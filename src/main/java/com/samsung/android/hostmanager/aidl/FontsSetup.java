/*
 * Describes one watch font and carries it across a binder. It holds a display name, package name,
 * family name, image file name, version, and preloaded and shown flags. Seven public TAG_ string
 * constants match the seven fields by name. The values are set only through the seven-argument
 * constructor and read through getters, and the two flags travel as ints.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One watch font as listed in fontlist.xml: its name, package, font family, preview image,
 * version, and whether it came preloaded and is shown.
 */
public class FontsSetup implements Parcelable {
    public static final String TAG_APP_NAME = "AppName";
    public static final String TAG_PACKAGE_NAME = "PackageName";
    public static final String TAG_FAMILY_NAME = "FamilyName";
    public static final String TAG_IMAGE_FILE_NAME = "ImageFileName";
    public static final String TAG_VERSION = "Version";
    public static final String TAG_PRELOAD = "PreLoad";
    public static final String TAG_IS_SHOWN = "IsShown";

    private String mName;
    private String mPackageName;
    private String mFamilyName;
    private String mImageName;
    private String mVersion;
    private boolean mPreloadState;
    private boolean mShownState;

    /**
     * Leaves the five strings null and both flags false.
     */
    public FontsSetup() {
    }

    public FontsSetup(String name, String packageName, String familyName, String imageName, String version,
                      boolean preloadState, boolean shownState) {
        mName = name;
        mPackageName = packageName;
        mFamilyName = familyName;
        mImageName = imageName;
        mVersion = version;
        mPreloadState = preloadState;
        mShownState = shownState;
    }

    /**
     * Reads five strings, then two ints, in the order writeToParcel writes them.
     */
    protected FontsSetup(Parcel in) {
        mName = in.readString();
        mPackageName = in.readString();
        mFamilyName = in.readString();
        mImageName = in.readString();
        mVersion = in.readString();
        // Any nonzero int reads as true; writeToParcel writes only 1 or 0.
        mPreloadState = in.readInt() != 0;
        mShownState = in.readInt() != 0;
    }

    /**
     * Parcelable requires this field; the framework calls createFromParcel to rebuild each
     * FontsSetup on the receiving side.
     */
    public static final Creator<FontsSetup> CREATOR = new Creator<FontsSetup>() {
        @Override
        public FontsSetup createFromParcel(Parcel in) {
            return new FontsSetup(in);
        }

        @Override
        public FontsSetup[] newArray(int size) {
            return new FontsSetup[size];
        }
    };

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public String getImageName() {
        return mImageName;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean getPreloadState() {
        return mPreloadState;
    }

    public boolean getShownState() {
        return mShownState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes five strings, then the preload and shown flags as 1 or 0. Swapping the two flag
        // writes would swap the flags on the receiving side without any error, because both are
        // plain ints.
        dest.writeString(mName);
        dest.writeString(mPackageName);
        dest.writeString(mFamilyName);
        dest.writeString(mImageName);
        dest.writeString(mVersion);
        dest.writeInt(mPreloadState ? 1 : 0);
        dest.writeInt(mShownState ? 1 : 0);
    }
}
