package com.samsung.android.app.watchmanager.plugin.libinterface.pm;

import java.lang.reflect.InvocationTargetException;

/**
 * What the PackageInstaller factory hands out: installs an APK file or removes a package, and
 * tells the listener the result.
 */
public interface PackageInstallerInterface {
    void SetOnStatusReturned(OnstatusReturned listener);

    void installPackage(java.io.File filePath, String packageName, String installerPackageName)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

    void uninstallPackage(String packageName)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
}
