// Stand-in for a hidden vendor platform API: desktop mode, which this phone never is in.
package com.samsung.android.desktopmode;

public class SemDesktopModeManager {
    public static boolean isDesktopMode() {
        return false;
    }
}
