package com.samsung.accessory.goproviders.savoicerecorder;

import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * File-path and logging helpers for voice recordings.
 */
public class SAVoiceRecorderUtils {

    private static final String TAG = SAVoiceRecorderUtils.class.getSimpleName();
    /**
     * Debug logs are printed only on "eng" builds.
     */
    private static final boolean IS_ENG_MODE = "eng".equals(Build.TYPE);
    private static final boolean IS_PRODUCT_SHIP = true;
    
    // Check function for enabling or disabling logs.
    private static boolean printLog() {
        return IS_ENG_MODE;
    }
    
    public static void log(String log) {
        if (printLog()) {
            Log.d(TAG, log);
        }
    }

    public static void log(String innerTag, String log) {
        if (printLog()) {
            Log.d(TAG, innerTag + " - " + log);
        }
    }
    
    
    public static String removeFileScheme(String path) {
        return path != null && path.startsWith("file://") ? path.substring("file://".length())
                : path;
    }
    
    /**
     * Drops the first "/.output/" segment. For example, "/sdcard/rec/.output/a.amr" has it at
     * index 11 and becomes "/sdcard/rec/" + "a.amr". A path that starts with "/.output/" has index
     * 0 and is returned unchanged.
     */
    private static String removeOutputPath(String path) {
        if (path != null && path.contains("/.output/")) {
            final int index = path.indexOf("/.output/");
            if (index > 0 && index <= path.length()) {
                path = path.substring(0, index + 1)
                        + path.substring("/.output/".length() + index);
            }
        }

        return path;
    }
    
    /**
     * Removes the "file://" scheme and the "/.output/" directory from @path if
     * present, then changes the file extension to '.m4a' unless it already is.
     *
     * @param path
     *            file path in URI or URI.path format.
     * @return path of M4A file for @path, null for @path null or without extension.
     */
    public static String getOriginalM4APath(String path) {
        if (path != null) {
            path = removeFileScheme(path);
            path = removeOutputPath(path);
            int index = path.lastIndexOf('.');
            if (index > 0 && index <= path.length()) {
                String ext = path.substring(index);
                ext = ext.toLowerCase();
                if (".m4a".equals(ext)) {
                    return path;
                } else {
                    return path.substring(0, index) + ".m4a";
                }
            }
        }
        return null;
    }
    
    /**
     * A null path gives false. Synchronized on the class.
     */
    public static synchronized boolean isFileExist(String path) {
        if (path != null && path.startsWith("file://")) {
            path = removeFileScheme(path);
        }
        boolean isExist = false;
        if (path != null) {
            File file = new File(path);
            isExist = file.exists();
        }
        return isExist;
    }
}
