package com.samsung.android.app.watchmanager.plugin.libinterface.storagemanager;

import android.content.Context;

/**
 * What the StorageManager factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface StorageManagerInterface {
    String getSdCardPath(Context context);
}
