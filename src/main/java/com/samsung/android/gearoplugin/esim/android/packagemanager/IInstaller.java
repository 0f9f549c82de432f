package com.samsung.android.gearoplugin.esim.android.packagemanager;

/**
 * Installs package files on the phone without asking the user (needs the install permission).
 */
public interface IInstaller {
    /**
     * Installs the file; returns 1 on success, or a negative error code.
     */
    int installPackage(String path, String packageName);

    /**
     * 0 when there is room for installations, otherwise the error code for too little storage.
     */
    int getStorageErrorCode();
}
