// Stand-in for the vendor's diagnostics agent SDK: remembers its settings, reports nothing.
package com.sec.android.diagmonagent.log.provider;

import android.content.Context;

public class DiagMonSDK {
    private static String sPluginId;
    private static boolean sUncaughtExceptionLogging;

    public static void setDefaultConfiguration(Context context, String pluginId) {
        sPluginId = pluginId;
    }

    public static void enableUncaughtExceptionLogging(Context context) {
        sUncaughtExceptionLogging = true;
    }
}
