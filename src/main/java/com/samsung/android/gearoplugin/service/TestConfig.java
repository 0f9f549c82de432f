/*
 * Holds mutable static settings for a test mode that is off by default: a server endpoint and port
 * plus fixed network, region, device and version values, which code in the same package can change
 * at run time.
 */
package com.samsung.android.gearoplugin.service;

class TestConfig {
    public static boolean RUN_IN_TEST_MODE = false;
    public static int enableServerPort = 443;
    public static String enableServerAddress = "api-cn1.payment.example";

    public static String mcc = "460";
    public static String mnc = "07";
    public static String countryISO = "CN";
    public static String csc = "CHC";

    public static String gearModel = "SM-R810";
    public static String phoneModel = "SM-S9280";
    public static String phoneOSVersion = "14";
    public static String phoneSdkVersion = "34";
    public static String versionCode = "274720006";
}
