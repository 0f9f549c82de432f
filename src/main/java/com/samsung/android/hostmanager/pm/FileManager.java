package com.samsung.android.hostmanager.pm;

import java.io.File;

/**
 * File checks of the package manager before a package goes to the watch.
 */
public final class FileManager {
    private FileManager() {
    }

    /** True when the file is larger than limit bytes; a missing file is not. */
    public static boolean isFileSizeExceedingLimit(String path, long limit) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > limit;
    }
}
