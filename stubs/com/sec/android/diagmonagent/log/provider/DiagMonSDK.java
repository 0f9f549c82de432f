// Stand-in for the vendor's diagnostics agent SDK: it reports nothing, so it keeps nothing.
package com.sec.android.diagmonagent.log.provider;

import android.content.Context;

public class DiagMonSDK {

    public static void setDefaultConfiguration(Context context, String pluginId) {
    }

    public static void enableUncaughtExceptionLogging(Context context) {
    }
}
