// Stand-in for the vendor's CSC (country/carrier customisation) feature store: this phone has no
// customisation, every feature reads as empty or as its default.
package com.sec.android.app;

public class CscFeature {
    private static final CscFeature sInstance = new CscFeature();

    public static CscFeature getInstance() {
        return sInstance;
    }

    public String getString(String feature) {
        return "";
    }

    public boolean getEnableStatus(String feature, boolean defaultValue) {
        return defaultValue;
    }

    public int getInteger(String feature, int defaultValue) {
        return defaultValue;
    }
}
