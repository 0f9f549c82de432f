/*
 * Reads operator feature values by reflectively looking up the platform class SemCscFeature,
 * calling its getInstance, and then calling the typed getter on that instance. Whenever the
 * reflective result is not of the expected type, each getter falls back to an empty string, false
 * or 0.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.floatingfeature;

import com.samsung.android.app.watchmanager.plugin.libinterface.floatingfeature.CscFeatureInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

/**
 * The vendor's operator features (SemCscFeature), unset where the platform has none.
 */
public class CscFeature implements CscFeatureInterface {
    /**
     * The class is looked up again on every call, and null is returned when it is absent. Callers
     * pass that result straight into their own reflective call.
     */
    private Object instance() {
        Class cls = ReflectUtil.getClass("com.samsung.android.feature.SemCscFeature");
        return cls == null ? null : ReflectUtil.callMethod(cls, "getInstance");
    }

    @Override
    public String getString(String tag) {
        Object ret = ReflectUtil.callMethod(instance(), "getString", tag);
        return ret instanceof String ? (String) ret : "";
    }

    @Override
    public boolean getEnableStatus(String tag) {
        Object ret = ReflectUtil.callMethod(instance(), "getBoolean", tag);
        return ret instanceof Boolean && (Boolean) ret;
    }

    @Override
    public int getInt(String tag) {
        Object ret = ReflectUtil.callMethod(instance(), "getInt", tag);
        return ret instanceof Integer ? (Integer) ret : 0;
    }
}
