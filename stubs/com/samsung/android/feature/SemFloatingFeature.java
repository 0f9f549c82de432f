// Stand-in for a hidden vendor platform API: device ("floating") features. This phone declares none,
// every feature reads as its default.
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static final SemFloatingFeature sInstance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String tag, boolean defaultValue) {
        return defaultValue;
    }

    public String getString(String tag, String defaultValue) {
        return defaultValue;
    }
}
