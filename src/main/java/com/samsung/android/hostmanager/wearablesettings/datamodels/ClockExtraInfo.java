package com.samsung.android.hostmanager.wearablesettings.datamodels;

/**
 * Extra item of a watch face (an app shown on the face): its id, package, display name and
 * preview image file.
 */
public class ClockExtraInfo {
    private String mID;
    private String mPackageName;
    private String mDisplayName;
    private String mImageFileName;

    public ClockExtraInfo(String id, String packageName, String displayName, String imageFileName) {
        mID = id;
        mPackageName = packageName;
        mDisplayName = displayName;
        mImageFileName = imageFileName;
    }

    public String getID() {
        return mID;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
