package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import java.util.ArrayList;

/**
 * Extra item of a watch face (an app shown on the face): its id, package, display name, preview
 * image file, the background and location it targets, and the locations it hides when chosen.
 */
public class ClockExtraInfo {
    private String mID;
    private String mPackageName;
    private String mDisplayName;
    private String mImageFileName;
    private String mTargetBG;
    private String mTargetLocation;
    private ArrayList<String> mHideLocations;

    public ClockExtraInfo(String id, String packageName, String displayName, String imageFileName,
            String targetBG, String targetLocation, ArrayList<String> hideLocations) {
        mID = id;
        mPackageName = packageName;
        mDisplayName = displayName;
        mImageFileName = imageFileName;
        mTargetBG = targetBG;
        mTargetLocation = targetLocation;
        mHideLocations = hideLocations;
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

    public String getImageFileName() {
        return mImageFileName;
    }

    public String getTargetBG() {
        return mTargetBG;
    }

    public String getTargetLocation() {
        return mTargetLocation;
    }

    public ArrayList<String> getHideLocations() {
        return mHideLocations;
    }
}
