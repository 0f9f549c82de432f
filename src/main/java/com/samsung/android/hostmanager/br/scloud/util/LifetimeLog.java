package com.samsung.android.hostmanager.br.scloud.util;

import com.samsung.android.hostmanager.log.LongLifeLogger;
import com.samsung.android.hostmanager.utils.Log;

/**
 * Log lines of the cloud backup that are also kept in the long-life log, so the auto backup
 * history survives the normal log rotation.
 */
public class LifetimeLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        LongLifeLogger.info(LongLifeLogger.Category.HM, tag + " " + msg);
    }
}
