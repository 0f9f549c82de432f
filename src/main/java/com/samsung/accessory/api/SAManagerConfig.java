/*
 * Holds accessory framework version constants and package name, and reports a framework version
 * that the shown code never changes from its initial 1.
 */
package com.samsung.accessory.api;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SAManagerConfig {
    public static final int ACCESSORY_FRAMEWORK_VERSION_1 = 1;
    public static final int ACCESSORY_FRAMEWORK_VERSION_SEPARATE_ACCESSORY_MANAGER = 213;
    public static final int ACCESSORY_MANAGER_SDK_REFACTORING = 10;
    public static final int ACCESSORY_MANAGER_SDK_SEPARATED = 9;
    public static String ACCESSORY_FRAMEWORK_PACKAGE = "com.samsung.accessory";
    public static final int ERROR_FRAMEWORK_NOT_INSTALLED = -1;
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "2.5.0";
    private static int sFrameworkVersion = 1;

    /**
     * Rejects a null Context with IllegalArgumentException; a non-null one only has its
     * PackageManager fetched, and nothing is stored.
     */
    public SAManagerConfig(Context context)
            throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("Invalid Context");
        }
        context.getPackageManager();
    }

    public static int getFrameworkVersion() {
        return sFrameworkVersion;
    }
}
