package com.samsung.android.app.watchmanager.plugin.libinterface.pm;

/**
 * Told the result of an install or uninstall the package installer ran (0 success).
 */
public interface OnstatusReturned {
    void packageInstalled(String packageName, int returnCode);

    void packageUninstalled(String packageName, int returnCode);
}
