package com.samsung.android.app.watchmanager.plugin.libinterface.pm;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.List;

/**
 * What the PackageManager factory hands out: implemented over the vendor calls (selibrary) and over
 * public or reflected platform calls (sdllibrary).
 */
public interface PackageManagerInterface {
    List<ResolveInfo> queryIntentActivitiesAsUser(android.content.pm.PackageManager pm, Intent intent, int flags, int userId);

    List<ResolveInfo> queryIntentServicesAsUser(android.content.pm.PackageManager pm, Intent intent, int flags, int userId);
}
