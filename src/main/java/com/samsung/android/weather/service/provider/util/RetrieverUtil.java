package com.samsung.android.weather.service.provider.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.samsung.android.weather.common.Constants;
import com.samsung.android.weather.common.base.utils.SLog;

/**
 * Helpers of the weather data retrievers.
 */
public class RetrieverUtil {

    private RetrieverUtil() {
    }

    /**
     * The division (model year, e.g. "2016") of the installed weather daemon, from its
     * "com.samsung.android.weather.division" meta-data; null when the daemon or the value is
     * missing.
     */
    public static String getDaemonDivision(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(Constants.DAEMON_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return null;
            }
            Object division = appInfo.metaData.get("com.samsung.android.weather.division");
            return division == null ? null : division.toString();
        } catch (PackageManager.NameNotFoundException e) {
            SLog.e("", "getDaemonDivision] " + e.getMessage());
            return null;
        }
    }
}
