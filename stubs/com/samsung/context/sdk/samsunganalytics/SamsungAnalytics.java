// Stand-in for the vendor's analytics SDK: logs are kept in memory only (nothing leaves the phone).
package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SamsungAnalytics {
    private static final SamsungAnalytics sInstance = new SamsungAnalytics();
    private static Configuration sConfiguration;

    private final List<Map<String, String>> mLogs = new ArrayList<>();
    private final List<Map<String, Set<String>>> mSettingPrefs = new ArrayList<>();

    public static void setConfiguration(Application application, Configuration configuration) {
        sConfiguration = configuration;
    }

    public static SamsungAnalytics getInstance() {
        return sInstance;
    }

    public synchronized int sendLog(Map<String, String> log) {
        mLogs.add(log);
        return 0;
    }

    public synchronized void registerSettingPref(Map<String, Set<String>> prefs) {
        mSettingPrefs.add(prefs);
    }

    /** What has been logged so far. */
    public synchronized List<Map<String, String>> getLogs() {
        return new ArrayList<>(mLogs);
    }
}
