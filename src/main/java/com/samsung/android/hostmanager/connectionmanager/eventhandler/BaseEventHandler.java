/*
 * Base for the event handlers: it holds the WearableState singleton for subclasses and routes
 * registration and events through the NotifyEventCallback singleton.
 */
package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.ConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.ControlCallback;
import com.samsung.android.hostmanager.connectionmanager.WearableState;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public class BaseEventHandler {

    /**
     * Looked up once in the constructor using ConnectionManager's context. The subclasses shown
     * check it for null before each use.
     */
    protected WearableState mWearableState = null;
    private NotifyEventCallback mCallback = null;
    private final static String TAG = "BaseEventHandler";

    public BaseEventHandler () {
        mCallback = NotifyEventCallback.getInstance();
        mWearableState = WearableState.getInstance(ConnectionManager.getContext());
    }

    /**
     * Re-fetches the singleton and logs a warning if the field is null, then delegates.
     * notifyEvent below does the same, so both go through the shared NotifyEventCallback instance.
     */
    public void registerCallback (ControlCallback callback, String controlType) {
        if (mCallback == null) {
            mCallback = NotifyEventCallback.getInstance();
            DLog.w_service(TAG, "registerCallback - ControlCallback is null");
        }
        mCallback.registerCallback(callback, controlType);
    }

    public void notifyEvent (String controlType, int event, Bundle data, Intent intent) {
        if (mCallback == null) {
            mCallback = NotifyEventCallback.getInstance();
            DLog.w_service(TAG, "registerCallback - ControlCallback is null");
        }
        mCallback.notifyEvent(controlType, event, data, intent);
    }
}
