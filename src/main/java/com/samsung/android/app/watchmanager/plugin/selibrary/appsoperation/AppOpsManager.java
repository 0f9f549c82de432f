/*
 * Wraps two AppOpsManager calls for the SMS-write operation. Each call is forwarded by name
 * through ReflectUtil to a method on the manager instance passed in, and nothing is stored between
 * calls.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.appsoperation;

import com.samsung.android.app.watchmanager.plugin.libinterface.appsoperation.AppOpsInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

public class AppOpsManager implements AppOpsInterface {
    public int checkOpWriteSms(android.app.AppOpsManager objAppOpsManager, int uid, String packageName) {
        Object retObj = ReflectUtil.callMethod(objAppOpsManager, "semCheckOpWriteSms", uid, packageName);
        // A null result from the reflective call is reported as -1, and any other result is
        // unboxed to int.
        if(retObj != null)
            return (int)retObj;
        else
            return -1 ;/*error value*/

    }
    public void setModeWriteSms(android.app.AppOpsManager objAppOpsManager, int uid,  String packageName, int mode) {
        ReflectUtil.callMethod(objAppOpsManager, "semSetModeWriteSms", uid, packageName, mode);;
    }
}
