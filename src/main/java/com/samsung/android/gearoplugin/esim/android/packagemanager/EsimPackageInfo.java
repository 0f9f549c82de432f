package com.samsung.android.gearoplugin.esim.android.packagemanager;

/**
 * A package the eSIM setup needs on the phone: whether setup can go on without it, and whether an
 * installed copy is checked for an update.
 */
public class EsimPackageInfo {
    public String packageName;
    public boolean isOptional;
    public boolean checkForUpdate;

    public EsimPackageInfo(String packageName, boolean isOptional) {
        this.packageName = packageName;
        this.isOptional = isOptional;
        this.checkForUpdate = true;
    }
}
