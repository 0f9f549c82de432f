package com.samsung.android.weather.resource.activity;

/**
 * A screen that tracks whether it is visible (between onResume and onPause), so that late
 * callbacks show dialogs and toasts only while the user can see them.
 */
public interface IActivityVisibleState {

    boolean isActivityVisible();

    void setActivityVisibleState(boolean onoff);
}
