/*
 * Carries one app entry across a Parcel. writeToParcel writes the eight fields one by one with
 * writeValue, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order with readValue. Each value carries its own type tag, so null fields come back as null. The
 * feature table maps a key to a map of string pairs, and flags such as widget and preloaded are
 * kept as strings, not booleans.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app installed on the watch as its status lists it: name, package, version, role, whether it
 * is preloaded or a widget, and its feature table.
 */
public class AppInfo implements Parcelable {
    private String mAppFeatureFileName;
    private java.util.HashMap<String,java.util.HashMap<String,String>> mFeatures;
    private String mName;
    private String mPackageName;
    private String mVersion;
    private String mIsAppWidget;
    private String mPreloaded;
    private String mRole;

    public String getAppFeatureFileName() {
        return mAppFeatureFileName;
    }

    /**
     * Returns the stored map itself, so changes the caller makes show up in this object.
     */
    public java.util.HashMap<String,java.util.HashMap<String,String>> getFeatures() {
        return mFeatures;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPreloaded() {
        return mPreloaded;
    }

    public String getRole() {
        return mRole;
    }

    public String getIsAppWidget() {
        return mIsAppWidget;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setFeatures(java.util.HashMap<String,java.util.HashMap<String,String>> value) {
        mFeatures = value;
    }

    public void setIsAppWidget(String value) {
        mIsAppWidget = value;
    }

    public void setName(String value) {
        mName = value;
    }

    public void setPackageName(String value) {
        mPackageName = value;
    }

    public void setPreloaded(String value) {
        mPreloaded = value;
    }

    public void setRole(String value) {
        mRole = value;
    }

    public void setVersion(String value) {
        mVersion = value;
    }

    public AppInfo() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected AppInfo(Parcel in) {
        mAppFeatureFileName = (String) in.readValue(AppInfo.class.getClassLoader());
        // readValue gives back a HashMap for a map written with writeValue, inner maps included,
        // which is what the unchecked cast relies on; the class loader used is this class's own.
        mFeatures = (java.util.HashMap<String,java.util.HashMap<String,String>>) in.readValue(AppInfo.class.getClassLoader());
        mName = (String) in.readValue(AppInfo.class.getClassLoader());
        mPackageName = (String) in.readValue(AppInfo.class.getClassLoader());
        mVersion = (String) in.readValue(AppInfo.class.getClassLoader());
        mIsAppWidget = (String) in.readValue(AppInfo.class.getClassLoader());
        mPreloaded = (String) in.readValue(AppInfo.class.getClassLoader());
        mRole = (String) in.readValue(AppInfo.class.getClassLoader());
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here matches the Parcel constructor field for field; moving or adding a field
        // on one side only shifts every later value into the wrong field.
        dest.writeValue(mAppFeatureFileName);
        dest.writeValue(mFeatures);
        dest.writeValue(mName);
        dest.writeValue(mPackageName);
        dest.writeValue(mVersion);
        dest.writeValue(mIsAppWidget);
        dest.writeValue(mPreloaded);
        dest.writeValue(mRole);
    }
}
