/*
 * Hands out one shared calendar-feature object, created on the first get() and then kept in a
 * static field. It builds the selibrary class when FeatureUtil.supportSem() is true, and the
 * sdllibrary class otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.SECCalendarFeature;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.SECCalendarFeature.SECCalendarFeatureInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.SECCalendarFeature.SECCalendarFeature;

public class SECCalendarFeatureFactory {
    private static SECCalendarFeatureInterface mInterface = null;

    /**
     * Both listed errors are unchecked, so callers do not have to catch them. If construction
     * throws, mInterface stays null and the next call tries again.
     */
    public static SECCalendarFeatureInterface get() throws NoClassDefFoundError, NoSuchMethodError {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new SECCalendarFeature();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.SECCalendarFeature.SECCalendarFeature();
            }
        }
        return mInterface;
    }
}
