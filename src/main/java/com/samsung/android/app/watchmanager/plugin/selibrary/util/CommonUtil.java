/*
 * Reads the static field SEM_PLATFORM_INT of Build.VERSION reflectively rather than directly. Any
 * result that is not an Integer, null included, yields 0.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.util;

import android.os.Build;

import com.samsung.android.app.watchmanager.plugin.libinterface.util.CommonUtilInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

/**
 * The vendor platform version (Build.VERSION.SEM_PLATFORM_INT), 0 where the platform has none.
 */
public class CommonUtil implements CommonUtilInterface {
    @Override
    public int getSemPlatformVersion() {
        Object ret = ReflectUtil.callField(Build.VERSION.class, "SEM_PLATFORM_INT");
        return ret instanceof Integer ? (Integer) ret : 0;
    }
}
