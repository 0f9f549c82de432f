/*
 * Contract for removing a task through an ActivityManager and for asking whether an Activity is
 * currently resumed.
 */
package com.samsung.android.app.watchmanager.plugin.libinterface.activitymanager;

import android.app.Activity;
import android.app.ActivityManager;

public interface ActivityManagerInterface {
    public boolean removeTask(ActivityManager am, int taskId, int flags) throws SecurityException;
    public boolean isActivityResumed(Activity act);
}
