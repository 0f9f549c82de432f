/*
 * Finds the removable SD card's path by scanning the storage volumes, reading each volume's
 * subsystem and path through reflective vendor calls, and returns NO_SDCARD when no volume
 * qualifies.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.storagemanager;

import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.samsung.android.app.watchmanager.plugin.libinterface.storagemanager.StorageManagerInterface;

import java.util.List;

public class SeStorageManager implements StorageManagerInterface {
    public static final String NO_SDCARD = "/NoSdCard/";

    @Override
    public String getSdCardPath(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumes = storageManager.getStorageVolumes();
        for (int j = 0; j < volumes.size(); j++) {
            StorageVolume sv = volumes.get(j);
            // A volume matches only if its reflective subsystem is "sd" and it is removable; a
            // null subsystem fails the equals check, and the first match in list order wins.
            if ("sd".equals(ReflectUtil.callMethod(sv, "semGetSubSystem")) &&
                    sv.isRemovable()) {
                return (String) ReflectUtil.callMethod(sv, "semGetPath");
            }
        }
        return NO_SDCARD;
    }
}
