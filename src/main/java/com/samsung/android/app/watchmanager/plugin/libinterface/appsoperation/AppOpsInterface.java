/*
 * Contract for reading and setting the write-SMS app-op mode for a uid and package through an
 * AppOpsManager.
 */
package com.samsung.android.app.watchmanager.plugin.libinterface.appsoperation;

import android.app.AppOpsManager;

public interface AppOpsInterface {
    public int checkOpWriteSms(AppOpsManager mAppOps, int uid, String packageName);
    public void setModeWriteSms(AppOpsManager mAppOps, int uid, String packageName, int mode);
}
