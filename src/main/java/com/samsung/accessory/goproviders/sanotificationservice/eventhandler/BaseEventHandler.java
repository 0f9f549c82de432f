/*
 * Wraps the NotifyEventCallback singleton so handlers can register an EventCallback for an event
 * type and post events to it as android Message objects. Both registerCallback and the Message
 * overload of notifyEvent fetch the singleton again if the field is null before using it.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.os.Handler;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

public class BaseEventHandler {

    private static final String TAG = "BaseEventHandler";

    private NotifyEventCallback mCallback = null;
    private Handler mHandler = null;

    public BaseEventHandler(){
        mCallback = NotifyEventCallback.getInstance();
    }

    public void registerCallback(EventCallback listner, int eventType){
        if(mCallback == null){
            mCallback = NotifyEventCallback.getInstance();
            NSLog.d(TAG, "registerCallback - ControlCallback is null");
        }

        mCallback.registerCallback(listner, eventType);
    }

    /**
     * Packs the four values into a new Message, with what carrying the event code, and forwards it
     * through the Message overload.
     */
    public void notifyEvent(int what, Object obj, int arg1, int arg2) {

        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;

        notifyEvent(msg);
    }

    public void notifyEvent(Message msg) {

        if(mCallback == null){
            mCallback = NotifyEventCallback.getInstance();
            NSLog.d(TAG, "registerCallback - ControlCallback is null");
        }

        mCallback.notifyEvent(msg);
    }
}
