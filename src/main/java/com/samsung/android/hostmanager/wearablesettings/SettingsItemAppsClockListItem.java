package com.samsung.android.hostmanager.wearablesettings;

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

    public SettingsItemAppsClockListItem(String id, String location, String packageName, String displayName, String screen) {
        mID = id;
        mLocation = location;
        mPackageName = packageName;
        mDisplayName = displayName;
        mScreen = screen;
    }

    public String getID() {
        return mID;
    }

    public void setID(String id) {
        mID = id;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }
}
