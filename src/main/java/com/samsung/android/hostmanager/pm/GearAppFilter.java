/*
 * Reads every package the package manager reports as installed on the watch and sorts each into
 * one of the two collections the caller passes, by its preload flag. Each is wrapped as a
 * WGTApplication that carries both the reported version and its converted form. The collections
 * are filled in place and nothing is returned.
 */
package com.samsung.android.hostmanager.pm;

import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WGTApplication;

import java.util.Map;

/**
 * Splits the packages installed on the watch into those that came with it (preloaded) and those
 * downloaded later, as the store's update check wants them.
 */
public class GearAppFilter {
    private static final String TAG = "PM:" + GearAppFilter.class.getSimpleName();
    private final IPackageManager mPackageManager;

    public GearAppFilter(IPackageManager packageManager) {
        mPackageManager = packageManager;
    }

    public void filter(IWearableAppsCollection preLoadApplications, IWearableAppsCollection postLoadApplications) {
        // A null manager or null map leaves both collections untouched. Nothing is cleared first,
        // so entries already present stay and are counted in the logged sizes.
        if (mPackageManager == null) {
            Log.d(TAG, "no package manager");
            return;
        }
        Map<String, WatchAppInfo> installed = mPackageManager.getInstalledAppInfo();
        if (installed == null) {
            return;
        }
        for (WatchAppInfo info : installed.values()) {
            String version = mPackageManager.changeWGTVersionFormat(info.getVersion());
            WGTApplication app = new WGTApplication(info.getAppName(), info.getPackageName(), info.getVersion(), version);
            if (info.isPreloaded()) {
                preLoadApplications.add(app);
            } else {
                postLoadApplications.add(app);
            }
        }
        Log.d(TAG, "filter pre " + preLoadApplications.size() + " post " + postLoadApplications.size());
    }
}
