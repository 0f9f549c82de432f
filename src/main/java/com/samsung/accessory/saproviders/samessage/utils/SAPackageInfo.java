/*
 * Resolves the messaging app's package name and keeps it in a static field filled at class load
 * from the application context. updateMessagePackageName recomputes it with a given context.
 * isInstalledActivity reports whether a named activity can be resolved.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class SAPackageInfo {
    private static final String TAG = "GM/PackageInfo";

    /**
     * Computed when the class first loads, so SAProvidersApp.getContext() is called at that
     * moment; a null context takes the unchecked branch in getMessagePackageName.
     */
    private static String mMessagePackageName = getMessagePackageName(SAProvidersApp.getContext());

    public static final String ACTIVITY_MISSED_MESSAGE = "com.android.mms.cover.MissedMsgActivity";
    public static final String ACTIVITY_CONVERSATION_COMPOSER = "com.android.mms.ui.ConversationComposer";
    public static final String VZW_MESSAGE_PLUS_PACKAGE = "com.verizon.messaging.vzmsgs";
    public static final String DATA_CREATE_PKG = "com.sec.android.app.DataCreate";
    public static final String SMART_SWITCH_MOBILE_PKG = "com.sec.android.easyMover";
    public static final String SMART_SWITCH_PC_PKG = "com.wssnps";
    public static final String SCLOUD_PKG = "com.samsung.android.scloud";

    public static String getMessagePackageName() {
        return mMessagePackageName;
    }

    public static void updateMessagePackageName(Context context) {
        mMessagePackageName = getMessagePackageName(context);
    }

    /**
     * Starts from "com.android.mms" and switches only to a different configured name: without a
     * context it takes any non-null value, and with a context only a package that is installed. A
     * configured name that is not installed throws NameNotFoundException and the default stays.
     * Devices failing the CommonUtils check always get the default.
     */
    private static String getMessagePackageName(Context context) {
        String result = null;
        if (CommonUtils.isSamsungDevice()) {
            result = "com.android.mms";
            String pkgName = FloatingFeatureFactory.get().
                    getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME", result);
            if (!result.equals(pkgName)) {
                if (context == null) {
                    if (pkgName != null) {
                        result = pkgName;
                    }
                } else {
                    try {
                        context.getPackageManager().getPackageInfo(pkgName, 0);
                        result = pkgName;
                    } catch (PackageManager.NameNotFoundException e) {
                        // do nothing
                    }
                }
            }
        } else {
            result = "com.android.mms";
        }
        return result;
    }

    /**
     * Returns true when the package manager resolves the component and false when it throws
     * NameNotFoundException.
     */
    public static boolean isInstalledActivity(Context context, String packageName, String activityName) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(packageName, activityName), 0);
            Log.v(TAG, activityName + " is installed");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(TAG, "NameNotFoundException " + activityName + " is not installed");
        }

        return false;
    }
}
