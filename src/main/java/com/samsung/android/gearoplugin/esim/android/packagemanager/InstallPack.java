package com.samsung.android.gearoplugin.esim.android.packagemanager;

/**
 * A downloaded package file waiting to be installed.
 */
public class InstallPack {
    public String fileName;
    public String packName;
    public String path;
    public boolean reinstall;
    /** The signature the download server gave for the file, if any. */
    public String signature;

    public InstallPack(String fileName, String packName, String path, boolean reinstall) {
        this.fileName = fileName;
        this.packName = packName;
        this.path = path;
        this.reinstall = reinstall;
    }

    @Override
    public String toString() {
        return "InstallPack{" + packName + ", " + path + ", reinstall=" + reinstall + "}";
    }
}
