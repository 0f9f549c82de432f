/*
 * Builds one activity-manager implementation on the first get() and caches it statically. It picks
 * the selibrary class when FeatureUtil.supportSem() holds, and the sdllibrary class otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.activitymanager;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.activitymanager.ActivityManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.activitymanager.ActivityManager;

public class ActivityManagerFactory {
    private static ActivityManagerInterface mInterface = null;

    public static ActivityManagerInterface get() {
        // supportSem() is only consulted while the cache is empty. After the first call, every
        // get() returns the same instance.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new ActivityManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.activitymanager.ActivityManager();
            }
        }
        return mInterface;
    }
}
