package com.samsung.android.app.watchmanager.plugin.libinterface.inputmethod;

/**
 * What the InputMethodManager factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface InputMethodManagerInterface {
    boolean isAccessoryKeyboardState(android.view.inputmethod.InputMethodManager inputMethodManager);
}
