package com.samsung.android.gearoplugin.activity.notification;

import android.content.Context;

import java.io.File;

/**
 * Adapter of the list of apps that may notify on the watch. The icons of the listed apps are
 * cached as files named after the package and user (NotiUtils), and are removed when the app is.
 */
public interface INotificationListAdapter {

    /** Reloads the list from the notification settings. */
    void refresh();

    class NotiUtils {
        private static final String ICON_DIR = "noti_app_icons";

        public static String getAppIconName(Context context, String packageName, int userId) {
            File dir = new File(context.getCacheDir(), ICON_DIR);
            return new File(dir, packageName + "_" + userId + ".png").getAbsolutePath();
        }
    }
}
