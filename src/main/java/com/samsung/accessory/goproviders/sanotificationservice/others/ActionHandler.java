/*
 * Keeps the actions of each notification window in one static map keyed by window id, so every
 * ActionHandler instance reads and writes the same lists. addActions stores a window's list,
 * deleteActionsByWindowId drops it, and the lookup methods scan that list for an action id to
 * return its PendingIntent or RemoteInput array. The constructor creates the map only when it is
 * absent, and destroy clears it and sets it to null, so a new ActionHandler must be constructed
 * after destroy before any other method is called.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.support.v4.app.RemoteInput;

import com.samsung.accessory.goproviders.sanotificationservice.define.NotificationAction;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ActionHandler {
	private static final String TAG = "ActionHandler";
	/**
	 * Shared by all instances; each window id maps to the whole list last given to addActions.
	 */
	private static HashMap<String, List<NotificationAction>> actionMap = null;

	public ActionHandler() {
		if (actionMap == null) {
			actionMap = new HashMap<String, List<NotificationAction>>();
		}
	}

	public void destroy() {
		if (actionMap != null) {
			actionMap.clear();
			actionMap = null;
		}
	}

	/**
	 * Linear scan in which the first action with a matching id wins; returns null when the window
	 * has no list, an empty list, or no action with that id.
	 */
	public PendingIntent getIntentByActionIdAndWindowId(int actionId, String windowId) {

		List<NotificationAction> tempActionArr = actionMap.get(windowId);
		PendingIntent retVal = null;

		if (tempActionArr == null || tempActionArr.size() == 0) {
			NSLog.d(TAG, "No action found for Notification having WINDOW_ID: " + windowId);
			return null;
		}
		for (int loopVar = 0; loopVar < tempActionArr.size(); loopVar++) {
			if (tempActionArr.get(loopVar).getId() == actionId) {
				retVal = tempActionArr.get(loopVar).getPendingIntent();
				NSLog.d(TAG, "Pending Intent found for windowId: " + windowId + " action ID :" + actionId);
				break;
			}
		}
		return retVal;
	}

	/**
	 * Stores the caller's list reference and replaces any earlier list for the same window; null
	 * or empty actions or a null window id leave the map untouched and return false.
	 */
	public boolean addActions(List<NotificationAction> actions, String windowId) {

		boolean retVal = false;
		if (actions != null && actions.size() > 0 && windowId != null) {
			actionMap.put(windowId, actions);
			NSLog.d(TAG, "Actions added successfully for windowId: " + windowId);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Returns true only when the window id was present before removal.
	 */
	public boolean deleteActionsByWindowId(String windowId) {
		boolean retVal = false;
		if (actionMap.containsKey(windowId)) {
			actionMap.remove(windowId);
			NSLog.d(TAG, "Actions deleted for windowId: " + windowId);
			retVal = true;
		} else
			NSLog.d(TAG, "!!No actions found for windowId: " + windowId);

		return retVal;
	}

	public List<NotificationAction> getActions(String windowId) {
		return actionMap.get(windowId);
	}

	/**
	 * Same scan as getIntentByActionIdAndWindowId but returns the matching action's remote inputs,
	 * or null on the same misses.
	 */
	public RemoteInput[] getRemoteInputs(int actionId, String windowId) {

		List<NotificationAction> tempActionArr = actionMap.get(windowId);
		RemoteInput[] retVal = null;

		if (tempActionArr == null || tempActionArr.size() == 0) {
			NSLog.d(TAG, "No action found for Notification having WINDOW_ID: " + windowId);
			return null;
		}
		for (int loopVar = 0; loopVar < tempActionArr.size(); loopVar++) {
			if (tempActionArr.get(loopVar).getId() == actionId) {
				retVal = tempActionArr.get(loopVar).getRemoteInputs();
				NSLog.d(TAG, "RemoteInputs found for windowId: " + windowId + " action ID :" + actionId);
				break;
			}
		}
		return retVal;
	}
}
