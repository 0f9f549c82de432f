/*
 * Caches a PersonalManagerInterface, created lazily as the selibrary PersonalManager or, if
 * FeatureUtil.supportSem() is false, the sdllibrary PersonalManager.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.knox;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.knox.PersonalManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.knox.PersonalManager;

public class PersonaManagerFactory {
    private static PersonalManagerInterface mInterface = null;

    public static PersonalManagerInterface get() {
        // Creation happens while the field is null; afterwards get() returns the stored object
        // without calling supportSem() again.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new PersonalManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.knox.PersonalManager();
            }
        }
        return mInterface;
    }

}
