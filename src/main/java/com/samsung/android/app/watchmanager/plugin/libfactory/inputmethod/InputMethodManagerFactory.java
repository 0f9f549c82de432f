/*
 * Returns a shared InputMethodManagerInterface, instantiating on the first get() the selibrary
 * InputMethodManager when FeatureUtil.supportSem() is true, or the sdllibrary InputMethodManager
 * otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.inputmethod;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.inputmethod.InputMethodManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.inputmethod.InputMethodManager;

public class InputMethodManagerFactory {
    /**
     * Field and get() are static, so the instance is shared across the whole class rather than
     * held per caller.
     */
    private static InputMethodManagerInterface mInterface = null;

    public static InputMethodManagerInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new InputMethodManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.inputmethod.InputMethodManager();
            }
        }
        return mInterface;
    }

}
