// Stand-in for a hidden vendor platform API: CSC (country/carrier customisation) features. This
// phone has no customisation: every feature is unset (defaults, -1, "" or false).
package com.samsung.android.feature;

public class SemCscFeature {
    private static final SemCscFeature sInstance = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return sInstance;
    }

    public int getInt(String tag) {
        return -1;
    }

    public int getInt(String tag, int defaultValue) {
        return defaultValue;
    }

    public boolean getBoolean(String tag, boolean defaultValue) {
        return defaultValue;
    }

    public String getString(String tag) {
        return "";
    }
}
