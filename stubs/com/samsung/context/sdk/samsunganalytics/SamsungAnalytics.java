// Stand-in for the vendor's analytics SDK: logs go nowhere (nothing leaves the phone, nothing is kept).
package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;

import java.util.Map;
import java.util.Set;

public class SamsungAnalytics {
    private static final SamsungAnalytics sInstance = new SamsungAnalytics();

    public static void setConfiguration(Application application, Configuration configuration) {
    }

    public static SamsungAnalytics getInstance() {
        return sInstance;
    }

    public int sendLog(Map<String, String> log) {
        return 0;
    }

    public void registerSettingPref(Map<String, Set<String>> prefs) {
    }
}
