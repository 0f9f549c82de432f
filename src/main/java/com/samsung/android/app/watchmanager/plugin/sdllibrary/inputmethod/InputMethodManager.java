/*
 * Turns the int state returned by the input method manager's isAccessoryKeyboardState, fetched by
 * name through ReflectUtil, into a boolean by testing its low three bits.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.inputmethod;

import com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper.ReflectUtil;

import android.annotation.TargetApi;

import com.samsung.android.app.watchmanager.plugin.libinterface.inputmethod.InputMethodManagerInterface;

public class InputMethodManager implements InputMethodManagerInterface {

	@TargetApi(3)
	@Override
	public boolean isAccessoryKeyboardState(android.view.inputmethod.InputMethodManager inputMethodManager) {
		// For example, a state of 8 gives false and 6 gives true, because only bits 1, 2 and 4 are
		// tested.
		int accessoryKeyboard = (int) ReflectUtil.callMethod(inputMethodManager, "isAccessoryKeyboardState");
		// any of the accessory keyboard bits 1, 2 or 4 is set
		return ((accessoryKeyboard & 1) == 1 || (accessoryKeyboard & 2) == 2 || (accessoryKeyboard & 4) == 4);
	}

}
