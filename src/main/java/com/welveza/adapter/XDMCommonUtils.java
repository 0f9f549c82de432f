package com.welveza.adapter;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.welveza.XDMDmUtils;

import java.util.List;

/**
 * Questions about what the user is doing, asked before the client puts a page in front.
 */
public class XDMCommonUtils {
    /**
     * True when the screen is on and unlocked, so a page can be shown.
     */
    public static boolean xdmCheckIdleScreen() {
        Context context = XDMDmUtils.getContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return powerManager.isInteractive() && !keyguardManager.isKeyguardLocked();
    }

    /**
     * Class name of the activity on top of this app's task; "" when there is none.
     */
    public static String xdmGetTopActivityName() {
        ActivityManager activityManager = (ActivityManager) XDMDmUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
        if (tasks == null || tasks.isEmpty() || tasks.get(0).getTaskInfo().topActivity == null) {
            return "";
        }
        return tasks.get(0).getTaskInfo().topActivity.getClassName();
    }
}
