/*
 * Lazily creates one IWindowManagerInterface on the first call to get(), choosing the selibrary
 * WindowManager when FeatureUtil.supportSem() is true and the sdllibrary one otherwise. Every
 * later call returns that same cached object.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.windowmanager.IWindowManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.windowmanager.WindowManager;

public class WindowManagerFactory {
    /**
     * Stays null until the first get() and holds the chosen implementation after that.
     */
    private static IWindowManagerInterface mInterface = null;

    public static IWindowManagerInterface get() {
        if(mInterface == null) {
            if(FeatureUtil.supportSem()) {
                mInterface = new WindowManager();
            }
            else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.windowmanager.WindowManager();
            }
        }
        return mInterface;
    }
}
