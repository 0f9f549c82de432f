package com.samsung.android.app.watchmanager.plugin.libinterface.floatingfeature;

/**
 * What the CscFeature factory hands out: the operator (CSC) features of the phone.
 */
public interface CscFeatureInterface {
    String getString(String tag);

    boolean getEnableStatus(String tag);

    /** The feature's value, defaultValue where the operator does not define it. */
    default boolean getEnableStatus(String tag, boolean defaultValue) {
        String value = getString(tag);
        return (value == null || value.isEmpty()) ? defaultValue : getEnableStatus(tag);
    }

    int getInt(String tag);
}
