/*
 * Finds the mount path of a removable SD card by asking the platform storage service for its
 * volume list and checking each volume reflectively for an "sd" subsystem. When no volume matches,
 * callers get the NO_SDCARD marker string instead of null.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.storagemanager;

import com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper.ReflectUtil;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.samsung.android.app.watchmanager.plugin.libinterface.storagemanager.StorageManagerInterface;

public class SdlStorageManager implements StorageManagerInterface {
    /**
     * Sentinel path returned when no volume qualifies, so callers compare against it rather than
     * testing for null.
     */
    public static final String NO_SDCARD = "/NoSdCard/";

    @Override
    public String getSdCardPath(Context context) {
        StorageManager mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] mStorageVolumes = mStorageManager.getVolumeList();

        // First removable volume on the SD subsystem
        for (int i = 0; i < mStorageVolumes.length; i++) {
            StorageVolume storageVolume = mStorageVolumes[i];
            if ("sd".equals(ReflectUtil.callMethod(storageVolume, "getSubSystem")) && storageVolume.isRemovable()) {
                return storageVolume.getPath();
            }
        }
        return NO_SDCARD;
    }
}
