package com.samsung.accessory.saweather;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.samsung.accessory.saweather";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "gearp";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "150317.01_2.2.2";
    public static final String GEAR_PACKAGE_NAME = "com.samsung.android.gearpplugin";
    public static final String GEAR_MODEL_NAME = "GearP";
}
