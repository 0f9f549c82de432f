package com.samsung.android.app.watchmanager.plugin.libinterface.floatingfeature;

/**
 * What the FloatingFeature factory hands out: the model features of the phone.
 */
public interface FloatingFeatureInterface {
    String getString(String tag, String defaultValue);

    boolean getEnableStatus(String tag);

    default boolean getEnableStatus(String tag, boolean defaultValue) {
        return getBoolean(tag, defaultValue);
    }

    /** The feature's value, defaultValue where the phone does not define it. */
    boolean getBoolean(String tag, boolean defaultValue);
}
