package com.samsung.android.app.watchmanager.plugin.libinterface.telephony;

import android.content.Context;

/**
 * What the PhoneNumberUtils factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface PhoneNumberUtilsInterface {
    int getMinMatch();

    int getLTNContactsMatchLength(Context context);
}
