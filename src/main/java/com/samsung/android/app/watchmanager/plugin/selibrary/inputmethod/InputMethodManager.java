package com.samsung.android.app.watchmanager.plugin.selibrary.inputmethod;

/**
 * The vendor library has no own variant of this; the reflected one of the sdllibrary serves.
 */
public class InputMethodManager extends com.samsung.android.app.watchmanager.plugin.sdllibrary.inputmethod.InputMethodManager {
}
