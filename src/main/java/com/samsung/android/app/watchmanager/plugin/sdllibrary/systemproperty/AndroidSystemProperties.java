/*
 * Thin pass-through to the platform system property store and the telephony service, so callers
 * reach both only through the plugin interface.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.systemproperty;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.samsung.android.app.watchmanager.plugin.libinterface.systemproperty.AndroidSystemInterface;

public class AndroidSystemProperties implements AndroidSystemInterface {

    @Override
    public String get(String key) {
        return SystemProperties.get(key);
    }

    @Override
    public String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return SystemProperties.getInt(key, defaultValue);
    }

    @Override
    public boolean isVoiceCapable(Context context) {
        // Answers whether the device supports voice calls, as reported by the telephony service
        // for the given context.
        TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.isVoiceCapable();
    }

}
