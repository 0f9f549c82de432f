package com.samsung.android.gearoplugin.esim.android.packagemanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import com.samsung.android.gearoplugin.HostManagerApplication;

import java.io.File;

/**
 * File and package helpers of the eSIM package download and installation.
 */
public class InstallationUtils {
    private static final String TAG = "tEsim:" + InstallationUtils.class.getSimpleName();

    /**
     * True when the app may install packages without asking the user.
     */
    public static boolean hasInstallPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.INSTALL_PACKAGES)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void changeFilePermission(String path, int mode) throws ErrnoException {
        Os.chmod(path, mode);
    }

    /**
     * Deletes the downloaded file.
     */
    public static void cleardumpStorage(Context context, String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "cannot delete " + path);
        }
    }

    /**
     * The installed version of the package; -1 when it is not installed.
     */
    public static int getVersionCode(String packageName) {
        try {
            return HostManagerApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
