package com.samsung.android.hostmanager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.samsung.android.hostmanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gearp";
  public static final int VERSION_CODE = 2147483647;
  public static final String VERSION_NAME = "5.5.55000000";
  public static final String GEAR_PACKAGE_NAME = "com.samsung.android.gearpplugin";
  public static final String GEAR_MODEL_NAME = "GearP";
  public static final boolean IS_WEATHER_TO_NORMAL = false;
  public static final boolean IS_SUPPORT_RICH_SDK = false;
}
