/*
 * Returns a cached CommonUtilInterface, chosen on first use by FeatureUtil.supportSem(): the
 * selibrary CommonUtil when it is true, the sdllibrary CommonUtil otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.util;

import com.samsung.android.app.watchmanager.plugin.libinterface.util.CommonUtilInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.util.CommonUtil;

public class CommonUtilFactory {
    /**
     * Filled by the first get() call and reused afterwards.
     */
    private static CommonUtilInterface mInterface = null;

    public static CommonUtilInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new CommonUtil();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.util.CommonUtil();
            }
        }
        return mInterface;
    }
}
