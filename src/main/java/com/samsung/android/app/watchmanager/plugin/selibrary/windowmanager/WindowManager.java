/*
 * Passes keyguard and window requests to platform methods through reflective calls, and reports
 * the cover as open on every call.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.windowmanager;

import android.app.KeyguardManager;
import android.view.Window;

import com.samsung.android.app.watchmanager.plugin.libinterface.windowmanager.IWindowManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

/**
 * Keyguard and status bar calls of the screens; without a cover the cover counts as open.
 */
public class WindowManager implements IWindowManagerInterface {
    @Override
    public void dismissKeyguard(KeyguardManager keyguardManager) {
        // A null manager skips the reflective call entirely instead of passing null into it.
        if (keyguardManager != null) {
            ReflectUtil.callMethod(keyguardManager, "semDismissKeyguard");
        }
    }

    @Override
    public void enableStatusBarOpenByNotification(Window window) {
        // Adds extension flag value 1 to the window. The reflective call's result is ignored.
        ReflectUtil.callMethod(window, "semAddExtensionFlags", 1);
    }

    @Override
    public boolean isCoverOpen() {
        return true;
    }
}
