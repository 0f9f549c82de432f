package com.samsung.android.gearoplugin.activity.wearablesettings;

/**
 * The app chosen for an apps-clock slot of a watch face: the item id, the slot's location, the
 * app's package and display name, and the screen it is on.
 */
public class SettingsItemAppsClockListItem {
    private String mID;
    private String mLocation;
    private String mPackageName;
    private String mDisplayName;
    private String mScreen;
    private String mScreenName;

    public SettingsItemAppsClockListItem(String id, String location, String packageName, String displayName, String screen) {
        mID = id;
        mLocation = location;
        mPackageName = packageName;
        mDisplayName = displayName;
        mScreen = screen;
    }

    public void setID(String id) {
        mID = id;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getID() {
        return mID;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getScreen() {
        return mScreen;
    }

    /** The name of the screen the slot is on, when the face names it; else null. */
    public String getScreenName() {
        return mScreenName;
    }
}
