/*
 * Keeps one process-wide stack of the open activities so that they can be finished in bulk, and
 * removes a named package's entry from the recent-tasks list. Activities push themselves on
 * creation and pop on teardown. Either form of finishAllActivity then finishes every stacked
 * activity, or all but those whose simple class names are listed. The no-argument form also sets a
 * flag that callers read through isFinishedByUser.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libfactory.activitymanager.ActivityManagerFactory;
import com.samsung.android.gearoplugin.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class ActivityStackManager {
    private static final String TAG = ActivityStackManager.class.getSimpleName();
    /**
     * Ordered bottom to top in push order, which is also the order iteration visits and finishes
     * entries.
     */
    private final Stack<Item> fStack;
    /**
     * Set only by the no-argument finishAllActivity, and nothing in this class resets it to false.
     */
    private boolean isFinishedByUser;

    /**
     * Holder idiom: the singleton is built on first use of getInstance, and JVM class
     * initialisation makes that single construction thread-safe.
     */
    private static class ActivityStackManagerHolder {
        static ActivityStackManager instance = new ActivityStackManager();
    }

    private ActivityStackManager() {
        fStack = new Stack<>();
        isFinishedByUser = false;
    }

    public static ActivityStackManager getInstance() {
        return ActivityStackManagerHolder.instance;
    }

    public void pushActivityStack(Activity activity) {
        Log.d(TAG, "pushActivityStack [" + activity + "]");
        this.fStack.push(new Item(activity, activity.getClass().getSimpleName()));
    }

    /**
     * Always removes the top entry, whichever activity is passed; the argument is only logged, so
     * correct pairing relies on activities popping in reverse push order.
     */
    public void popActivityStack(Activity activity) {
        Log.d(TAG, "popActivityStack [" + activity + "]");
        Log.d(TAG, "popActivityStack stack size before " + this.fStack.size());
        if (!this.fStack.isEmpty()) {
            this.fStack.pop();
        }
        Log.d(TAG, "popActivityStack stack size after " + this.fStack.size());
    }

    /**
     * Every stacked activity is finished, the stack is emptied and the user-finish flag is set.
     */
    public void finishAllActivity() {
        Log.d(TAG, "gearfit2plugin finishAllActivity!!");
        this.isFinishedByUser = true;
        for (Item item : this.fStack) {
            item.mActivity.finish();
        }
        this.fStack.clear();
    }

	/**
	 * Returns quietly on a null context or task name.
	 */
	public void removeTaskHistory(Context context, String whichTask) {
		Log.d(TAG, "removeTaskHistory(" + context + ", " + whichTask + ")");

		if ((context == null) || (whichTask == null))
			return;

		final ActivityManager activityMgr = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);

		if (activityMgr != null) {
			List<ActivityManager.RecentTaskInfo> recentTasks = activityMgr.getRecentTasks(Integer.MAX_VALUE,
					ActivityManager.RECENT_IGNORE_UNAVAILABLE);

			if ((recentTasks == null) || (recentTasks.isEmpty()))
				return;

			// there are recent tasks
			int numRecentTasks = recentTasks.size();

			Log.d(TAG, "Number of total tasks = " + numRecentTasks);

			for (int j = 0; j < numRecentTasks; j++) {
				ActivityManager.RecentTaskInfo recentTask = recentTasks.get(j);

				// Despite the variable name, this compares the package name of the task's base
				// component, not a class name.
				String getClassName = recentTask.baseIntent.getComponent().getPackageName();

				Log.d(TAG, "getClassName = " + getClassName);

				if (whichTask.equals(getClassName)) {
					// Only the first matching recent task is removed, and then the method returns.
					ActivityManagerFactory.get().removeTask(activityMgr, recentTask.persistentId, 0);
					return;
				}
			}
		} else {
			Log.d(TAG, "Task / Context was not provided correctly.");
		}
	}
/**
 * Exclusion names are matched against simple class names. For example, with a stack of Main,
 * Settings and About and the argument "Main", Settings and About are finished and removed, leaving
 * only Main. A null array falls back to the no-argument form, but this form does not set the
 * user-finish flag.
 */
public void finishAllActivity(final String... exception) {
        Log.d(TAG, "gearfit2plugin finishAllActivity!! [" + Arrays.toString(exception) + "]");
        if (exception == null) {
            finishAllActivity();
            return;
        }
        Set<String> exceptionSet = new HashSet<>(Arrays.asList(exception));
        Iterator<Item> itemIterator = this.fStack.iterator();
        try {
            while (itemIterator.hasNext()) {
                Item item = itemIterator.next();
                if (!exceptionSet.contains(item.mName)) {
                    // Removal goes through the iterator so the loop can keep walking the stack
                    // after an entry is dropped.
                    itemIterator.remove();
                    Log.d(TAG, "gearfit2plugin finishAllActivity!! I will destroy [" + item.mName + "] activity");
                    item.mActivity.finish();
                } else {
                    Log.d(TAG, "gearfit2plugin finishAllActivity!! can not destroy [" + item.mName + "] activity");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFinishedByUser() {
        return this.isFinishedByUser;
    }

    /**
     * Pairs a stacked activity with the simple class name captured when it was pushed.
     */
    static class Item {
        Activity mActivity;
        String mName;

        Item(Activity activity, String name) {
            this.mActivity = activity;
            this.mName = name;
        }
    }
}
