package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.Context;

/** Reads a system property (hidden platform API, reached by reflection); "" when it cannot. */
public class SystemPropertiesProxy {
    public static String get(Context context, String key) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class).invoke(null, key);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }
}
