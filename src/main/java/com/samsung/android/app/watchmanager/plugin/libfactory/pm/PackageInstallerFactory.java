/*
 * Builds a new PackageInstallerInterface on each call, using PackageInstaller2 on API level 23
 * (Marshmallow) and above and the sdllibrary PackageInstaller below it.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.pm;

import android.content.Context;
import android.os.Build;

import com.samsung.android.app.watchmanager.plugin.libinterface.pm.PackageInstallerInterface;
import com.samsung.android.app.watchmanager.plugin.sdllibrary.pm.PackageInstaller;
import com.samsung.android.app.watchmanager.plugin.selibrary.pm.PackageInstaller2;

public class PackageInstallerFactory {

    /**
     * Nothing is cached and the choice depends on SDK level rather than supportSem(); callers must
     * handle the declared NoSuchMethodException.
     */
    public static PackageInstallerInterface get(Context context) throws SecurityException, NoSuchMethodException {

        PackageInstallerInterface mInterface;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mInterface = new PackageInstaller2(context);
        } else {
            mInterface = new PackageInstaller(
                    context);
        }
        return mInterface;
    }

}
