/*
 * Caches one DevicePolicyManagerInterface, created on the first get() as the selibrary
 * DevicePolicyManager when FeatureUtil.supportSem() is true, otherwise as the sdllibrary class of
 * the same name.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.devicepolicy;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.devicepolicy.DevicePolicyManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.devicepolicy.DevicePolicyManager;

public class DevicePolicyManagerFactory {
    private static DevicePolicyManagerInterface mInterface = null;

    public static DevicePolicyManagerInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new DevicePolicyManager();
            } else {
                // Written with its full package name because the imported selibrary
                // DevicePolicyManager already occupies the simple name.
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.devicepolicy.DevicePolicyManager();
            }
        }
        return mInterface;
    }

}
