/*
 * Reads model feature values through the platform's SemFloatingFeature singleton, which is fetched
 * reflectively on every call. Whenever the reflective result has the wrong type, the getter
 * returns the caller's default.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.floatingfeature;

import com.samsung.android.app.watchmanager.plugin.libinterface.floatingfeature.FloatingFeatureInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

/**
 * The vendor's model features (SemFloatingFeature), the default where the platform has none.
 */
public class FloatingFeature implements FloatingFeatureInterface {
    private Object instance() {
        Class cls = ReflectUtil.getClass("com.samsung.android.feature.SemFloatingFeature");
        return cls == null ? null : ReflectUtil.callMethod(cls, "getInstance");
    }

    @Override
    public String getString(String tag, String defaultValue) {
        Object ret = ReflectUtil.callMethod(instance(), "getString", tag, defaultValue);
        return ret instanceof String ? (String) ret : defaultValue;
    }

    @Override
    public boolean getEnableStatus(String tag) {
        Object ret = ReflectUtil.callMethod(instance(), "getBoolean", tag);
        return ret instanceof Boolean && (Boolean) ret;
    }

    @Override
    public boolean getBoolean(String tag, boolean defaultValue) {
        // Naming the parameter types selects the two-argument overload (String, boolean) rather
        // than the one-argument getBoolean that getEnableStatus uses. Any non-Boolean result here
        // returns defaultValue, while getEnableStatus falls back to false.
        Object ret = ReflectUtil.callMethod(instance(), "getBoolean", new Class<?>[] {String.class, boolean.class},
                tag, defaultValue);
        return ret instanceof Boolean ? (Boolean) ret : defaultValue;
    }
}
