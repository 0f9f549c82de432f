package com.samsung.android.app.watchmanager.plugin.sdllibrary.util;

import com.samsung.android.app.watchmanager.plugin.libinterface.util.CommonUtilInterface;

/**
 * Phones without the vendor platform have platform version 0.
 */
public class CommonUtil implements CommonUtilInterface {
    @Override
    public int getSemPlatformVersion() {
        return 0;
    }
}
