/*
 * Dispatches a Message to the EventCallback registered under an integer key equal to the message's
 * what. A lazily created static instance is shared through getInstance. Because the constructor is
 * public, separate instances with their own maps can also exist.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.util.HashMap;

public class NotifyEventCallback {
    private static final String TAG = "NotifyEventCallback";

    /**
     * Created on the first getInstance call. That method has no synchronization.
     */
    private static NotifyEventCallback mNotifyEventCallback = null;
    private HashMap<Integer, EventCallback> mControlCallbackListeners = null;

    public NotifyEventCallback() {
        mControlCallbackListeners = new HashMap<Integer, EventCallback>();
    }

    public static NotifyEventCallback getInstance() {
        if (mNotifyEventCallback == null) {
            mNotifyEventCallback = new NotifyEventCallback();
            NSLog.d(TAG, "getInstance - no instance. create object");
        }

        return mNotifyEventCallback;
    }

    /**
     * Holds one callback per key, so registering under an existing key replaces the earlier
     * callback.
     */
    public void registerCallback(EventCallback controlCallback, int key) {
        if (mControlCallbackListeners == null) {
            NSLog.d(TAG, "registerCallback - no instance. return");
            return;
        } else {
            NSLog.d(TAG, "registerCallback : " + controlCallback.toString());
            mControlCallbackListeners.put(key, controlCallback);
        }
    }

    public void notifyEvent(Message msg) {
        if (mControlCallbackListeners == null) {
            NSLog.d(TAG, "notifyEvent - no instance. return");
            return;
        } else {
            // The callback runs on the caller's thread. A message with no registered callback is
            // logged as a warning and dropped.
            EventCallback controlCallback = mControlCallbackListeners.get(msg.what);
            if (controlCallback != null) {
                controlCallback.onReceivedEvent(msg);
            } else {
                NSLog.w(TAG, "ControlCallback listener is null");
            }
        }
    }
}
