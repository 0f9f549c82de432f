/*
 * Returns one StorageManagerInterface for the process, chosen on the first get() call:
 * SeStorageManager when FeatureUtil.supportSem() is true, SdlStorageManager otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.storagemanager;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.storagemanager.StorageManagerInterface;
import com.samsung.android.app.watchmanager.plugin.sdllibrary.storagemanager.SdlStorageManager;
import com.samsung.android.app.watchmanager.plugin.selibrary.storagemanager.SeStorageManager;

public class StorageManagerFactory {

    /**
     * Null until the first get() call. After that the same object is returned, and supportSem() is
     * not consulted again.
     */
    private static StorageManagerInterface mInterface = null;
    
    public static StorageManagerInterface get() {
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new SeStorageManager();
            } else {
                mInterface = new SdlStorageManager();
            }
        }
        return mInterface;
    }
}
