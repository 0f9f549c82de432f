package com.samsung.android.hostmanager.pm.model;

/**
 * A phone-side (companion) application of a watch app, as reported to the watch: name, phone
 * package, version, the lowest version the watch app needs, install status and preload flag.
 */
public class CompanionApplication {
    private String mAppName;
    private String mHPackageName;
    private String mAppVersion;
    private String mMinVersion;
    private String mStatus;
    private boolean mIsPreloaded;

    public CompanionApplication(String appName, String hPackageName, String appVersion, String minVersion,
            String status, boolean isPreloaded) {
        mAppName = appName;
        mHPackageName = hPackageName;
        mAppVersion = appVersion;
        mMinVersion = minVersion;
        mStatus = status;
        mIsPreloaded = isPreloaded;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getHPackageName() {
        return mHPackageName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getMinVersion() {
        return mMinVersion;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public boolean getIsPreloaded() {
        return mIsPreloaded;
    }
}
