/*
 * Implements AppOpsInterface by passing a fixed op code to AppOpsManager.checkOp and setMode.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.appsoperation;

import com.samsung.android.app.watchmanager.plugin.libinterface.appsoperation.AppOpsInterface;

public class AppOpsManager implements AppOpsInterface {
    @Override
    public int checkOpWriteSms(android.app.AppOpsManager mAppOps, int uid, String packageName) {
        // 15 is the hidden AppOpsManager.OP_WRITE_SMS
        return mAppOps.checkOp(15, uid, packageName);
    }

    @Override
    public void setModeWriteSms(android.app.AppOpsManager mAppOps, int uid, String packageName, int mode) {
        // Uses the same op code as checkOpWriteSms, so the mode set here is the one read there.
        mAppOps.setMode(15, uid, packageName, mode);
    }
}
