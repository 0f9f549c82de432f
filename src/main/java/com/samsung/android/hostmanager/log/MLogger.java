package com.samsung.android.hostmanager.log;

import com.samsung.android.hostmanager.sharedlib.log.LongLifeLogger;

/**
 * Dumps the file log (the long-life log the HM log lines go to): dumpLog marks the current
 * end of every category file, copyToSdcard copies the files to the shared storage log folder.
 */
class MLogger {

    private MLogger() {
    }

    static void dumpLog() {
        LongLifeLogger.dumpAllCategories();
    }

    static void copyToSdcard() {
        LongLifeLogger.copyToSdcardAllCategories();
    }
}
