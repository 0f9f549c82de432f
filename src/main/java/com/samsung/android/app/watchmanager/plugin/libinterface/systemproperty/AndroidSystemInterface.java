package com.samsung.android.app.watchmanager.plugin.libinterface.systemproperty;

import android.content.Context;

/**
 * What the AndroidSystem factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface AndroidSystemInterface {
    String get(String property);

    String get(String property, String value);

    int getInt(String property, int defValue);

    boolean isVoiceCapable(Context context);
}
