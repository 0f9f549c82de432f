/*
 * Wraps two reflective calls on platform activity objects and turns their boxed results into plain
 * booleans, where a null result counts as false.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.activitymanager;

import android.app.Activity;

import com.samsung.android.app.watchmanager.plugin.libinterface.activitymanager.ActivityManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

public class ActivityManager implements ActivityManagerInterface {

    @Override
    public boolean removeTask(android.app.ActivityManager am, int taskId, int flags) throws SecurityException {
        // Task id and flags are boxed to pass through the reflective call, and the returned
        // Boolean carries the platform's answer.
        Object retObj = ReflectUtil.callMethod(am, "semRemoveTask", Integer.valueOf(taskId), Integer.valueOf(flags));
        return (retObj != null ? (Boolean) retObj : false);
    }

    @Override
    public boolean isActivityResumed(Activity activity) {
        if (activity != null) {
            Object retObj = ReflectUtil.callMethod(activity, "semIsResumed");
            return (retObj != null ? (Boolean) retObj : false);
        }
        return false;
    }
}
