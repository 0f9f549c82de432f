package com.samsung.android.gearoplugin.activity.setting;

/**
 * Told when it becomes known whether an update of this application is available.
 */
public interface IApplicationUpdateListener {
    void onChanged(boolean available);
}
