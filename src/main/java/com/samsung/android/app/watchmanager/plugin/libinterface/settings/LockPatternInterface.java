package com.samsung.android.app.watchmanager.plugin.libinterface.settings;

import android.content.Context;

/**
 * What the LockPattern factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface LockPatternInterface {
    int getKeyguardStoredPasswordQuality(Context context, int userId);

    boolean isLockScreenDisabled(Context context, int userid);

    boolean isSecure(Context context, int userid);
}
