package com.samsung.android.app.watchmanager.plugin.sdllibrary.content;

import com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper.ReflectUtil;

import com.samsung.android.app.watchmanager.plugin.libinterface.content.ConfigurationInterface;

/**
 * Only reads the configuration; nothing is changed.
 */
public class Configuration implements ConfigurationInterface {

	/**
	 * @return the mobile keyboard covered state of the given configuration.
	 */
	public int MobileKeyboardCovered(android.content.res.Configuration newConfig) {
		return (int) ReflectUtil.callField(newConfig, "mobileKeyboardCovered");
	}
	
	/**
	 * @return the value of the "covered" mobile keyboard state.
	 */
	public int MOBILEKEYBOARD_COVERED_YES() {
		// Fixed at 1. Compare the result of MobileKeyboardCovered with this value.
		return 1;
	}
}
