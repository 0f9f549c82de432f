/*
 * Records one failed package install: package name, numeric error code and APK size, set by the
 * constructor.
 */
package com.samsung.android.gearoplugin.esim.android.packagemanager;

public class InstallationError {
    public int errorCode;
    public String packageName;
    public int apkSize;

    public InstallationError(String s, int i, int sz) {
        packageName = s;
        errorCode = i;
        apkSize = sz;
    }
}
