package com.samsung.android.gearoplugin.pm.usegearagain;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides whether the disconnected screen greets the user with "Welcome back": when the watch was
 * last seen disconnected here more than USE_AGAIN_DAYS days ago. Each check records the time.
 */
public class UseGearAgainManager {
    static final String PREF_NAME = "use_gear_again";
    static final String PREF_LAST_CHECK = "last_disconnected_check";
    static final int USE_AGAIN_DAYS = 7;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public boolean canShowWelcomeBackText(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long last = pref.getLong(PREF_LAST_CHECK, 0);
        pref.edit().putLong(PREF_LAST_CHECK, now).apply();
        return last != 0 && now - last > USE_AGAIN_DAYS * DAY_MS;
    }
}
