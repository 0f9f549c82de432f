/*
 * Android package names, plus one key string, kept as public constants grouped by the special
 * handling their names describe, with a nested holder for exception cases.
 */
package com.samsung.accessory.goproviders.sanotificationservice.define;

public class PackageList {
    public static final String ACCESSIBILITY_PACKAGE_NAME = "com.samsung.accessibility";
    public static final String REMINDER_PACKAGE_NAME = "com.samsung.android.app.reminder";
    /**
     * Each array is built once when the class loads; final fixes the reference only, not the
     * elements.
     */
    public static final String[] IGNORE_PACKAGES = new String[]{"com.android.systemui", "com.sec.android.GeoLookout"};
    public static final String PACKAGE_NAME = "com.samsung.android.gearpplugin";
    public static final String SHOW_ON_DEVICE_PACKAGE_NAME = "com.sec.spp.push";
    public static final String TELEGRAM_PACKAGE_NAME = "org.telegram.messenger";
    public static final String LINE_JAPAN_PACKAGE_NAME = "jp.naver.line.android";
    public static final String GOOGLE_QSEARCH_PACKAGE_NAME = "com.google.android.googlequicksearchbox";
    /** Apps whose local-only notifications (marked not to be bridged) are kept off the watch. */
    public static final String[] LOCAL_ONLY_PACKAGES = new String[]{TELEGRAM_PACKAGE_NAME, LINE_JAPAN_PACKAGE_NAME, GOOGLE_QSEARCH_PACKAGE_NAME};
    public static final String SONY_MUSIC_PACKAGE_NAME = "com.sonyericsson.music";
    public static final String[] KNOX_EMAIL_PACKAGES = new String[]{"com.samsung.android.email.ui", "com.samsung.android.email.provider", "com.android.email"};
    public static final String[] COVER_CONDITION_PACKAGES = new String[]{"com.samsung.android.app.advsounddetector"};
    /**
     * The last entry repeats the literal of ACCESSIBILITY_PACKAGE_NAME and the third repeats the
     * entry in COVER_CONDITION_PACKAGES, so renaming either package means editing both places.
     */
    public static final String[] MUTE_PENDING_EXCEPTION_PACKAGES = new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.samsung.android.app.advsounddetector", "com.samsung.accessibility"};

    /**
     * Static nested class, so callers read these as PackageList.ExceptionPackage members without
     * any instance.
     */
    public static class ExceptionPackage {
        /**
         * Unlike its neighbours this value has no dots; it is a key name, not a package name.
         */
        public static final String EXTRA_PACKAGENAME = "NOTIFICATION_PACKAGE_NAME";
        /**
         * Despite its name, the value is a package name.
         */
        public static final String DIRECTBOOT_MESSAGE_NOTIFICATION = "com.android.phone";
        public static final String[] DCM_PROVIDER_PACKAGENAME = new String[]{"com.sec.android.app.saareamailprovider", "com.sec.android.app.saspmodemailerprovider"};
    }
}
