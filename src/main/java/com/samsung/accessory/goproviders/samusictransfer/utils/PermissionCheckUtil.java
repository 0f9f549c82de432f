package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether music transfer holds a runtime permission (reading the music files). */
public class PermissionCheckUtil {
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
