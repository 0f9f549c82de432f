/*
 * Provides a single PhoneNumberUtilsInterface, built lazily. The selibrary PhoneNumberUtils is
 * used when FeatureUtil.supportSem() is true, and the sdllibrary version otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.telephony;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.telephony.PhoneNumberUtilsInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.telephony.PhoneNumberUtils;

public class PhoneNumberUtilsFactory {
    /**
     * Once set by get(), this instance is returned on every later call without checking the
     * feature again.
     */
    private static PhoneNumberUtilsInterface sInterface = null;

    public static PhoneNumberUtilsInterface get() {
        if (sInterface == null) {
            if (FeatureUtil.supportSem()) {
                sInterface = new PhoneNumberUtils();
            } else {
                sInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.telephony.PhoneNumberUtils();
            }
        }
        return sInterface;
    }
}
