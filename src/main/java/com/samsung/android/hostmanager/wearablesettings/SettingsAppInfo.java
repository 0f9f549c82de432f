package com.samsung.android.hostmanager.wearablesettings;

/**
 * The watch face a settings file belongs to: package, display name and the type attribute of its
 * settings.
 */
public class SettingsAppInfo {
    private String mPackageName;
    private String mDisplayName;
    private String mType;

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

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}
