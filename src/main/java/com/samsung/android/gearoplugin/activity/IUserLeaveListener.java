package com.samsung.android.gearoplugin.activity;

/**
 * A hosted fragment told when the user leaves the screen (home key).
 */
public interface IUserLeaveListener {
    void onUserLeaveHint();
}
