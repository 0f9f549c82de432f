/*
 * Creates the app-ops implementation lazily and caches it in a static field.
 * FeatureUtil.supportSem() decides between the selibrary and sdllibrary classes.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.appsoperation;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.appsoperation.AppOpsInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.appsoperation.AppOpsManager;

public class AppOpsManagerFactory {
    private static AppOpsInterface mInterface = null;

    public static AppOpsInterface get() {
        // The choice is made once. Later changes in supportSem() do not replace the cached object.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new AppOpsManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.appsoperation.AppOpsManager();
            }
        }
        return mInterface;
    }
}
