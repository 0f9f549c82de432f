package com.samsung.android.app.watchmanager.plugin.libinterface.util;

/**
 * What the CommonUtil factory hands out.
 */
public interface CommonUtilInterface {
    int getSemPlatformVersion();
}
