/*
 * Supplies a shared PackageManagerInterface, built on the first get() as the selibrary
 * PackageManager when FeatureUtil.supportSem() is true, else as the sdllibrary PackageManager.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.pm;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PackageManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.pm.PackageManager;

public class PackageManagerFactory {
    private static PackageManagerInterface mInterface = null;

    public static PackageManagerInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new PackageManager();
            } else {
                // Full package name needed because the imported selibrary PackageManager holds the
                // simple name.
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.pm.PackageManager();
            }
        }
        return mInterface;
    }

}
