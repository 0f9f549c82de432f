package com.samsung.android.esimmanager;

import com.samsung.android.esimmanager.subscription.util.SubsLog;

/**
 * The engine's side of the bridge between the host manager and the entitlement engine: the log
 * the engine writes to. The host-manager side (requests in, answers out) is EsimManagerHMListener,
 * kept apart so the engine does not depend on the host manager's classes.
 */
public class EsimManagerHMConnection {
    private static EsimManagerHMConnection sInstance;

    public static synchronized EsimManagerHMConnection getInstance() {
        if (sInstance == null) {
            sInstance = new EsimManagerHMConnection();
        }
        return sInstance;
    }

    /**
     * Writes one engine log line; level is "error", "info" or "debug".
     */
    public void eSIMlogging(String level, String tag, String msg) {
        String line = tag + ": " + msg;
        if ("error".equals(level)) {
            SubsLog.e(line);
        } else {
            SubsLog.d(line);
        }
    }
}
