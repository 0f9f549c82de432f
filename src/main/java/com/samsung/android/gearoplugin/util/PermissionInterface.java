package com.samsung.android.gearoplugin.util;

/**
 * Told by PermissionHelper whether the permissions the screen needs were granted.
 */
public interface PermissionInterface {
    void permissionGranted();

    void permissionDenied();
}
