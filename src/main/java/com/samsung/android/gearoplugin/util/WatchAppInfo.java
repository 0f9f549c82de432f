/*
 * Holds the name, package name, version name and preload flag of one watch application. All four
 * are set in the constructor and exposed through getters, with no setters.
 */
package com.samsung.android.gearoplugin.util;

import android.content.Context;

import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import java.util.ArrayList;

/**
 * This class defines an object of the watch applications
 * which has app name, package name, version name and preloaded status.
 *
 */
public class WatchAppInfo {
    private static final String TAG = WatchAppInfo.class.getSimpleName();

    private static ArrayList<MyAppsSetup> mMyAppsSetupList = null;

    public WatchAppInfo(String appName, String versionName, String packageName,
                        boolean status, String className) {
        mAppName = appName;
        mPackageName = packageName;
        // A null or empty version name is replaced with "0.0.1". Since nothing else assigns
        // mVersionName, getVersionName never returns null or an empty string.
        if (versionName == null || versionName.isEmpty()) {
            Log.d(TAG, "No version name is available for " + mAppName);
            mVersionName = "0.0.1";
        } else {
            mVersionName = versionName;
        }
        // The status argument is stored as the preload flag that getPreloadStatus returns.
        mPreloadStatus = status;
    }

    private String mAppName;

    private String mPackageName;

    //ex) 1.2.3
    private String mVersionName;

    private boolean mPreloadStatus;

    private Context mContext = null;
    private String mDeviceId = null;

    public String getAppName() {
        return mAppName;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public boolean getPreloadStatus() {
        return mPreloadStatus;
    }
}
