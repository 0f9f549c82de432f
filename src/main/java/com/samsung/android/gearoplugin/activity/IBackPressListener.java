package com.samsung.android.gearoplugin.activity;

/**
 * A hosted fragment that handles the back key itself; it returns true when the screen may close.
 */
public interface IBackPressListener {
    boolean onBackPressed();
}
