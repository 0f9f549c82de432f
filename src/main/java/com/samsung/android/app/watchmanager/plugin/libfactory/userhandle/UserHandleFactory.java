/*
 * Lazily builds and caches one UserHandleInterface: the selibrary UserHandle when
 * FeatureUtil.supportSem() returns true, the sdllibrary UserHandle when it returns false.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.userhandle;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.userhandle.UserHandleInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.userhandle.UserHandle;

public class UserHandleFactory {
    /**
     * Stays null only until the first get() call, and is never cleared in this class.
     */
    private static UserHandleInterface mInterface = null;

    public static UserHandleInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new UserHandle();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.userhandle.UserHandle();
            }
        }
        return mInterface;
    }

}
