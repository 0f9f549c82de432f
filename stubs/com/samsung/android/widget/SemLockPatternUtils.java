// Stand-in for a hidden vendor platform API: lock-screen utilities, answered from the platform's
// KeyguardManager (no stored password quality is known here).
package com.samsung.android.widget;

import android.app.KeyguardManager;
import android.content.Context;

public class SemLockPatternUtils {
    private final KeyguardManager mKeyguardManager;

    public SemLockPatternUtils(Context context) {
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public int getKeyguardStoredPasswordQuality(int userId) {
        return 0;
    }

    public boolean isLockScreenDisabled(int userId) {
        return false;
    }

    public boolean isSecure(int userId) {
        return mKeyguardManager != null && mKeyguardManager.isDeviceSecure();
    }
}
