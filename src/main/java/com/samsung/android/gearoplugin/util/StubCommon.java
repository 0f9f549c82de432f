package com.samsung.android.gearoplugin.util;

import com.samsung.android.gearoplugin.activity.MuseHelpFragmentActivity;

/**
 * Phone facts the app store requests carry.
 */
public class StubCommon {
    /** The phone's model name, as the help screen sends it. */
    public static String getModelName() {
        return MuseHelpFragmentActivity.getModelName();
    }
}
