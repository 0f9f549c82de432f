/*
 * Keeps a registry from controller-type names to ControlCallback listeners and forwards each event
 * to the one registered under the given name. Controllers call registerCallback first, then
 * notifyEvent looks the listener up by name and hands the event id, Bundle and Intent straight to
 * onReceivedEvent. getInstance creates one shared instance lazily on first call.
 */
package com.samsung.android.hostmanager.connectionmanager.eventhandler;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.ControlCallback;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.HashMap;

public class NotifyEventCallback {

	private static final String TAG = "NotifyEventCallback";
	private static NotifyEventCallback mNotifyEventCallback = null;
	private HashMap<String, ControlCallback> mControlCallbackListeners = null;

	public NotifyEventCallback(){

		mControlCallbackListeners = new HashMap<String, ControlCallback>();

	}

	public static NotifyEventCallback getInstance() {
		if (mNotifyEventCallback == null) {
			mNotifyEventCallback = new NotifyEventCallback();
			DLog.d_service(TAG, "getInstance - no instance. create object");
		}

		return mNotifyEventCallback;
	}

	/**
	 * One listener per type: registering the same type again replaces the earlier listener.
	 */
	public void registerCallback(ControlCallback listener, String controllerType){

		DLog.d_service(TAG, "registerCallback : "+ controllerType + " - "+ listener.toString());
		if(mControlCallbackListeners == null){
			DLog.d_service(TAG, "registerCallback - no instance. return");
		}else{
			mControlCallbackListeners.put(controllerType, listener);
		}
	}

	/**
	 * Runs on the caller's thread; an event for a type with no registered listener is logged and
	 * dropped.
	 */
	public void notifyEvent(	String controlType, 
								int eventId, 
								Bundle data,
								Intent intent){

		if(mControlCallbackListeners == null){
			DLog.d_service(TAG, "notifyEvent - no instance. return");
		}else{
			ControlCallback listener = mControlCallbackListeners.get(controlType);			
			if(listener != null){
				listener.onReceivedEvent(eventId, data, intent);
			}else{
				DLog.w_service(TAG, "ControlCallback listener is null");
			}
		}
	}
}
