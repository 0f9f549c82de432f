/*
 * Implements ActivityManagerInterface by calling removeTask by name through ReflectUtil and by
 * asking the Activity itself whether it is resumed.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.activitymanager;

import com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper.ReflectUtil;

import android.app.Activity;

import com.samsung.android.app.watchmanager.plugin.libinterface.activitymanager.ActivityManagerInterface;

public class ActivityManager implements ActivityManagerInterface {

    @Override
    public boolean removeTask(android.app.ActivityManager am, int taskId, int flags) {
        // Stays false when the reflective call throws SecurityException or NoSuchMethodError; both
        // are printed and swallowed.
        boolean reuslt = false;
        try {
            reuslt = (boolean) ReflectUtil.callMethod(am, "removeTask", taskId, flags);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return reuslt;
    }

    @Override
    public boolean isActivityResumed(Activity act) {
        // A null activity counts as not resumed instead of throwing.
        if (act == null) {
            return false;
        }
        return act.isResumed();
    }
}
