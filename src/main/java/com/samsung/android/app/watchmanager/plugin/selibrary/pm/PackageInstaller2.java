package com.samsung.android.app.watchmanager.plugin.selibrary.pm;

import android.content.Context;

/**
 * From Android M on the platform's PackageInstaller sessions serve the vendor's phones as well.
 */
public class PackageInstaller2 extends com.samsung.android.app.watchmanager.plugin.sdllibrary.pm.PackageInstaller {
    public PackageInstaller2(Context context) {
        super(context);
    }
}
