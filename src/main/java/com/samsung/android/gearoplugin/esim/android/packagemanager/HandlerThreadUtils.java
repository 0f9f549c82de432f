package com.samsung.android.gearoplugin.esim.android.packagemanager;

import android.os.HandlerThread;

public class HandlerThreadUtils {
    /**
     * Ends the thread once its queued messages are handled; a null thread is ignored.
     */
    public static void close(HandlerThread thread) {
        if (thread != null) {
            thread.quitSafely();
        }
    }
}
