/*
 * Opens SendActivity so that it sits above SATransferActivity. hasTransferActivity checks whether
 * one of the ten most recent running tasks has SATransferActivity on top; if not,
 * SATransferActivity is started first and SendActivity right after it.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.accessory.goproviders.samusictransfer.SATransferActivity;
import com.samsung.accessory.goproviders.samusictransfer.SendActivity;

import java.util.List;

public class LaunchUtils
{
    private static final String TAG = LaunchUtils.class.getSimpleName();

    public static void launchTransferWithSend(Context context) {
        Intent launchIntent;

        if(hasTransferActivity(context)) {
            launchIntent = new Intent(context, SendActivity.class);
        } else {
            final Intent transferIntent = new Intent(context, SATransferActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a new one,
            // and NEW_TASK lets a non-Activity context start it.
            transferIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            transferIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(transferIntent);

            launchIntent = new Intent(context, SendActivity.class);
        }
        // The same flags apply to SendActivity on both paths.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

    private static boolean hasTransferActivity(Context context) {
        boolean result = false;

        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the ten most recent tasks are checked; on newer Android versions this call reports
        // just the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(10);

        if(list != null) {
            for (ActivityManager.RunningTaskInfo taskInfo : list) {
                // Only a task whose top activity is SATransferActivity counts, not one where it
                // sits lower in the stack.
                if (SATransferActivity.class.getName().equals(taskInfo.topActivity.getClassName())) {
                    result = true;
                    break;
                }
            }
        } else {
            Log.d(TAG, "hasTransferActivity : list is null");
        }

        return result;
    }
}
