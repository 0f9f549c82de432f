/*
 * Returns two fixed package-manager feature key strings, folder type and dual LCD, with no lookup.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.pm;

import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PMFeatureInterface;

public class PMFeature implements PMFeatureInterface {

	/* Feature key for folder-type devices.
	 */
	public String FEATURE_FOLDER_TYPE() {
		return ("com.sec.feature.folder_type");
	}

	public String FEATURE_DUAL_LCD() {
		return ("com.sec.feature.dual_lcd");
	}
}
