/*
 * Supplies the package installer: on API 21 and above, a PackageInstaller2 bound to the
 * application context; below that, null. getInstaller caches the first result in a static field,
 * while getStorageErrorCode builds a fresh installer on every call.
 */
package com.samsung.android.gearoplugin.esim.android.packagemanager;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class PackageControllerFactory {

    private static IInstaller instance = null;

    private static IInstaller makeInstance(Context context) throws SecurityException, NoSuchMethodException {
        IInstaller installer = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            installer = new PackageInstaller2(context.getApplicationContext());
        } else {
            Log.d(PackageControllerFactory.class.getSimpleName(), "makeInstance: Not supported below api 21");
        }

        return installer;
    }

    public static IInstaller getInstaller(Context context) throws SecurityException, NoSuchMethodException {
        // Below API 21 makeInstance returns null, so instance stays null and each call tries
        // makeInstance again.
        if (instance == null) {
            instance = makeInstance(context);
        }

        return instance;
    }

    public static int getStorageErrorCode(Context c) {
        int errCode = 0;
        try {
            // A NoSuchMethodException leaves errCode at 0, while -1 means no installer exists
            // below API 21.
            IInstaller tempInstance = makeInstance(c);
            if (tempInstance != null)
                errCode = tempInstance.getStorageErrorCode();
            else
                errCode = -1;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return errCode;
    }
}
