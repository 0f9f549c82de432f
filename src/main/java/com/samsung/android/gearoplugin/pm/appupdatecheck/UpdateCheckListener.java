package com.samsung.android.gearoplugin.pm.appupdatecheck;

/**
 * Told the result of an update check of the watch apps: whether updates can be shown.
 */
public interface UpdateCheckListener {
    void onDataChanged(boolean result);
}
