/*
 * Collects permission names as string constants under the nested permission class, so code can
 * refer to Manifest.permission fields instead of repeating the literal. Each field name is the
 * last dot-separated segment of its value; for example, READ_SAREMINDER holds the string ending in
 * sareminder.READ_SAREMINDER. The prefixes before that segment differ between entries.
 */
package com.samsung.android.gearoplugin;

public final class Manifest {
    /**
     * These are static final String fields with literal values, so Java treats them as
     * compile-time constants and inlines them into referring classes. A changed value only takes
     * effect where those classes are recompiled.
     */
    public static final class permission {
        public static final String WELVEZA = "com.samsung.android.gearpplugin.permission.WELVEZA";
        public static final String ACCESS_CALLBACK = "com.samsung.accessory.permission.ACCESS_CALLBACK";
        public static final String ACCESS_GEAR_PLUGIN = "com.samsung.android.gearplugin.permission.ACCESS_GEAR_PLUGIN";
        public static final String ACCESS_WEARABLE_STATE = "com.samsung.android.hostmanager.permission.ACCESS_WEARABLE_STATE";
        public static final String C2D_MESSAGE = "com.samsung.android.gearpplugin.permission.C2D_MESSAGE";
        public static final String CAMERA_CONTROLLER_PROVIDER = "com.samsung.accessory.saproviders.sacameracontrolprovider.CAMERA_CONTROLLER_PROVIDER";
        public static final String GEARSEIF = "com.samsung.android.gearseinterface.GEARSEIF";
        public static final String GEAR_DUMP = "com.samsung.android.permission.GEAR_DUMP";
        public static final String READ = "com.samsung.accessory.messageprovider.READ";
        public static final String READ_SAREMINDER = "com.samsung.accessory.saproviders.sareminder.READ_SAREMINDER";
        public static final String RETRY_ALGORITHM = "com.samsung.accessory.saproviders.saemail.RETRY_ALGORITHM";
        public static final String SAWEATHER_ACCESS_PROVIDER = "com.samsung.accessory.saweather.SAWEATHER_ACCESS_PROVIDER";
        public static final String WRITE = "com.samsung.accessory.messageprovider.WRITE";
        public static final String WRITE_SAREMINDER = "com.samsung.accessory.saproviders.sareminder.WRITE_SAREMINDER";
        public static final String wearablelogrequest = "samsung.permission.wearablelogrequest";
    }
}
