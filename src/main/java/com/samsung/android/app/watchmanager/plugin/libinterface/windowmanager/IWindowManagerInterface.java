/*
 * Calls for dismissing the keyguard, letting notifications open the status bar, and reading the
 * cover state.
 */
package com.samsung.android.app.watchmanager.plugin.libinterface.windowmanager;

import android.app.KeyguardManager;
import android.view.Window;

/**
 * What the WindowManager factory hands out.
 */
public interface IWindowManagerInterface {
    void dismissKeyguard(KeyguardManager keyguardManager);

    void enableStatusBarOpenByNotification(Window window);

    boolean isCoverOpen();
}
