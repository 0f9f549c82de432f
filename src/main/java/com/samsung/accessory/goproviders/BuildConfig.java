package com.samsung.accessory.goproviders;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.samsung.accessory.goproviders";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "gearp";
	public static final int VERSION_CODE = 358;
	public static final String VERSION_NAME = "2.0.358";
	public static final String GEAR_MODEL_NAME = "GearP";
	public static final String GEAR_PACKAGE_NAME = "com.samsung.android.gearpplugin";
	public static final boolean IS_SUPPORT_MUTE_PENDING_FEATURE = true;
	public static final boolean IS_SUPPORT_RICH_SDK = false;
}
