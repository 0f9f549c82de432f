// Stand-in for a hidden vendor platform API (the older name of the device "floating" features):
// this phone declares none, every feature reads as its default.
package com.samsung.android.feature;

public class FloatingFeature {
    private static final FloatingFeature sInstance = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return sInstance;
    }

    public boolean getEnableStatus(String tag, boolean defaultValue) {
        return defaultValue;
    }

    public String getString(String tag, String defaultValue) {
        return defaultValue;
    }
}
