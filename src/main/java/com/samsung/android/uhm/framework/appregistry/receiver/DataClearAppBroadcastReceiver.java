/*
 * Listens for the platform's package-data-cleared broadcast and reads the cleared package name
 * from the intent's data string. If that name is the one from
 * HostManagerApplication.getTuhmPackageName() or the fixed host manager package, it calls
 * removeTaskHistory with this app's own package name. removeTaskHistory looks through the recent
 * tasks and removes the first one that belongs to that package.
 */
package com.samsung.android.uhm.framework.appregistry.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.watchmanager.plugin.libfactory.activitymanager.ActivityManagerFactory;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.util.Log;

import java.util.List;

public class DataClearAppBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "DataClearAppBroadcastReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            // Only data-cleared broadcasts are handled; any other action is logged and ignored.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
                String pkgName = null;
                String packgeInfoStr = intent.getDataString();
                if (packgeInfoStr != null) {
                    // Keeps the text after the first colon, so package:a.b gives a.b; if there is
                    // no colon, indexOf returns -1 and the whole string is kept.
                    pkgName = packgeInfoStr.substring(packgeInfoStr.indexOf(":")+1);
                } //received package name as packgeInfoStr have format like "package:com.samsung.android.app.watchmanager"

                Log.d(TAG, "data::====================================");
                Log.d(TAG, "data: data cleared " +pkgName);
                Log.d(TAG, "data::====================================");

                // The null check covers intents with no data string. The task removed is this
                // app's own task, from context.getPackageName(), not the task of the cleared
                // package.
                if (pkgName!=null && (pkgName.equals(HostManagerApplication.getTuhmPackageName()) || pkgName.equals("com.samsung.android.hostmanager"))) {
                    Log.d(TAG, "data cleared : " + pkgName);
                    removeTaskHistory(context, context.getPackageName());
                }

            } else {
                Log.i(TAG,"Action not defined so not supposed to receive it ");
            }

        }

    }

    /**
     * Compares remove with the package of each recent task's base intent component, and stops
     * after the first match. onReceive does not use the returned value.
     */
    private boolean removeTaskHistory(Context activity, String remove) {
        Log.d(TAG, "removeTaskHistory(" + activity + ", " + remove + ")");
        boolean result = false;
        if (activity != null && remove != null) {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // Integer.MAX_VALUE asks for as many recent tasks as the system will give, and
                // RECENT_IGNORE_UNAVAILABLE skips tasks that are not available.
                List<ActivityManager.RecentTaskInfo> taskInfoList = am
                        .getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                if (taskInfoList != null && !taskInfoList.isEmpty()) {
                    int length = taskInfoList.size();
                    Log.d(TAG, "Number of total tasks = " + length);
                    for (int i = 0; i < length; i++) {
                        ActivityManager.RecentTaskInfo taskInfo = taskInfoList.get(i);
                        String className = taskInfo.baseIntent.getComponent().getPackageName();
                        Log.d(TAG, "getClassName = " + className);
                        if (remove.equals(className)) {
                            // The task is removed by its persistentId through
                            // ActivityManagerFactory; the break means at most one task is removed
                            // per call.
                            ActivityManagerFactory.get().removeTask(am, taskInfo.persistentId, 0);
                            break;
                        }
                    }
                }
            } else {
                // Reached only when the activity service could not be obtained; nothing is removed
                // in that case.
                Log.d(TAG, "Task / Context was not provided correctly.");
            }
        }
        return result;
    }
}
