package com.samsung.android.hostmanager.pm.applicationtip;

import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.pm.log.Log;

/**
 * Decides on the phone alone whether the app recommendation tip fits the newly set up watch: the
 * watch must report its model, and the phone must run at least the Android version the watch
 * names (its "android_version"); otherwise the tip is hidden.
 */
public class ClientChecker {
    private static final String TAG = "PM:" + ClientChecker.class.getSimpleName();

    public ClientChecker(String modelNumber, String androidVersion) {
        boolean show = !TextUtils.isEmpty(modelNumber) && phoneMeets(androidVersion);
        Log.d(TAG, "model " + modelNumber + " android " + androidVersion + " show " + show);
        ApplicationTipSettings.setShow(HMApplication.getAppContext(), show);
    }

    private static boolean phoneMeets(String androidVersion) {
        if (TextUtils.isEmpty(androidVersion)) {
            return true;
        }
        try {
            return Build.VERSION.SDK_INT >= Integer.parseInt(androidVersion.trim());
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
