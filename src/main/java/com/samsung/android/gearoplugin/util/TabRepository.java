/*
 * Saves and restores the selected tab position in the private Plugin_Tab_Setting preferences file
 * under one int key, so a repository built from any Context of the app reads what another one
 * wrote.
 */
package com.samsung.android.gearoplugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * To manage the selected tab position
 */

public final class TabRepository {
    private static final String TAG = TabRepository.class.getSimpleName();

    public static final int DEFAULT_TAB_POSITION = 0;

    private static final String PREFERENCE_FILE = "Plugin_Tab_Setting";
    private static final String PREFERENCE_TAB_POSITION = "TabPosition";

    private Context mContext;

    public TabRepository(Context context) {
        mContext = context;
    }

    private SharedPreferences getPreference() {
        return mContext.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public void setTab(int position) {
        Log.d(TAG, "setTab [" + position + "]");

        SharedPreferences.Editor editor = getPreference().edit();
        editor.putInt(PREFERENCE_TAB_POSITION, position);
        // apply() makes the new position visible to getTabPosition immediately, while the disk
        // write happens in the background.
        editor.apply();
    }

    public int getTabPosition() {
        SharedPreferences preference = getPreference();

        // Falls back to DEFAULT_TAB_POSITION, 0, when no tab was ever saved; any int saved by
        // setTab comes back as is, with no range check.
        int position = preference.getInt(PREFERENCE_TAB_POSITION, DEFAULT_TAB_POSITION);
        Log.d(TAG, "getTabPosition [" + position + "]");
        return position;
    }
}
