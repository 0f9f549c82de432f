/*
 * Each public method logs one fixed action name through the private helper at info level, prefixed
 * with "action: ". Nothing is stored or sent anywhere else, so the record exists only in the
 * device log.
 */
package com.sec.android.fotaprovider.actionlogging;

import com.sec.android.fotaprovider.common.Log;

/**
 * Records which button the user pressed on the download and install confirm screens.
 */
public class ActionLogging {
    /**
     * Log.I takes the caller from the stack, so every line reads "[ActionLogging.logging] action:
     * …", whichever button was pressed.
     */
    private static void logging(String action) {
        Log.I("action: " + action);
    }

    public static void loggingDownloadLaterButton() {
        logging("download_later");
    }

    public static void loggingDownloadNowButton() {
        logging("download_now");
    }

    public static void loggingDownloadUpButton() {
        logging("download_up");
    }

    public static void loggingInstallLaterButton() {
        logging("install_later");
    }

    public static void loggingInstallNowButton() {
        logging("install_now");
    }

    public static void loggingInstallUpButton() {
        logging("install_up");
    }
}
