/*
 * Holds one watch app or widget entry as plain values. The constructor sets every field except the
 * shown state. Afterwards only the preload and shown states can change, through their setters. The
 * BPackageInfo getters return the stored values unchanged, except getGroup, which returns a fixed
 * string.
 */
package com.samsung.android.hostmanager.br;

/**
 * One &lt;item&gt; of the watch's wapplist.xml.
 */
public class WatchAppsInfo implements BPackageInfo {
    private String mName;
    private String mPackageName;
    private String mClassName;
    private String mImageName;
    private String mSettingFileName;
    /**
     * Read through getAppType rather than a getter of its own name; true means a widget.
     */
    private boolean mIsAppWidget;
    /**
     * Set first by the constructor; setPreloadState can overwrite it later.
     */
    private boolean mPreloadState;
    private boolean mPreCheckSettingCondition;
    private String mVersion;
    private String mAppCategory;
    private boolean mIsRemovable;
    /**
     * The only field the constructor leaves alone, so every entry starts shown until
     * setShownState(false) is called.
     */
    private boolean mShownState = true;

    public WatchAppsInfo(String name, String packageName, String className, String imageName, String settingFileName,
            boolean isAppWidget, boolean preloadState, boolean preCheckSettingCondition, String version,
            String appCategory, boolean isRemovable) {
        mName = name;
        mPackageName = packageName;
        mClassName = className;
        mImageName = imageName;
        mSettingFileName = settingFileName;
        mIsAppWidget = isAppWidget;
        mPreloadState = preloadState;
        mPreCheckSettingCondition = preCheckSettingCondition;
        mVersion = version;
        mAppCategory = appCategory;
        mIsRemovable = isRemovable;
    }

    @Override
    public void setPreloadState(boolean isPreload) {
        mPreloadState = isPreload;
    }

    @Override
    public void setShownState(boolean isShown) {
        mShownState = isShown;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String getClassName() {
        return mClassName;
    }

    @Override
    public String getImageName() {
        return mImageName;
    }

    @Override
    public String getSettingFileName() {
        return mSettingFileName;
    }

    @Override
    public boolean getPreloadState() {
        return mPreloadState;
    }

    @Override
    public String getGroup() {
        // Returns the same constant for every entry; no field backs the group.
        return "unused";
    }

    @Override
    public boolean getShownState() {
        return mShownState;
    }

    /** True for a widget, false for an app. */
    @Override
    public boolean getAppType() {
        return mIsAppWidget;
    }

    @Override
    public String getAppCategory() {
        return mAppCategory;
    }

    /**
     * Returns the flag given to the constructor; no setter changes it afterwards.
     */
    public boolean getPreCheckSettingCondition() {
        return mPreCheckSettingCondition;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean getIsRemovable() {
        return mIsRemovable;
    }
}
