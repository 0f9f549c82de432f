package com.samsung.android.hostmanager.pm;

/**
 * A package installed on the watch as its app lists report it: package, name, version, whether it
 * came with the watch, and its type (1 watch face, 2 app, 3 font, 4 voice).
 */
public class WatchAppInfo {
    private final String mPackageName;
    private final String mAppName;
    private final String mVersion;
    private final boolean mPreloaded;
    private final int mAppType;

    public WatchAppInfo(String packageName, String appName, String version, boolean preloaded, int appType) {
        mPackageName = packageName;
        mAppName = appName;
        mVersion = version;
        mPreloaded = preloaded;
        mAppType = appType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isPreloaded() {
        return mPreloaded;
    }

    public int getAppType() {
        return mAppType;
    }
}
