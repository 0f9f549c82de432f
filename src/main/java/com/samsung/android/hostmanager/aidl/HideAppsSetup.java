/*
 * Packs one app's hide choice into a Parcel as two strings and an int, and rebuilds it in the same
 * order so it can pass through a Binder interface; only the constructors set fields.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Hidden state of one watch app (package and class) as the apps screen sets it.
 */
public class HideAppsSetup implements Parcelable {

    private String mPackageName;
    private String mClassName;
    private boolean mIsHidden;

    /**
     * Leaves both names null and the app not hidden.
     */
    public HideAppsSetup() {
    }

    public HideAppsSetup(String packageName, String className, boolean isHidden) {
        mPackageName = packageName;
        mClassName = className;
        mIsHidden = isHidden;
    }

    protected HideAppsSetup(Parcel in) {
        mPackageName = in.readString();
        mClassName = in.readString();
        // Any nonzero int reads as hidden; writeToParcel only writes 1 or 0.
        mIsHidden = in.readInt() != 0;
    }

    public static final Creator<HideAppsSetup> CREATOR = new Creator<HideAppsSetup>() {
        @Override
        public HideAppsSetup createFromParcel(Parcel in) {
            return new HideAppsSetup(in);
        }

        @Override
        public HideAppsSetup[] newArray(int size) {
            return new HideAppsSetup[size];
        }
    };

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public boolean getHideState() {
        return mIsHidden;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mClassName);
        // Written as 1 or 0 in the third slot, matching the readInt in the Parcel constructor.
        dest.writeInt(mIsHidden ? 1 : 0);
    }
}
