package com.samsung.android.app.watchmanager.plugin.libinterface.knox;

import android.content.Context;

/**
 * What the PersonalManager factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface PersonalManagerInterface {
    boolean isKnoxUser(int userid);

    String getPersonaName(Context context, int userid);
}
