package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the connection manager's events. The service side (MessagePublisher) sends each event as
 * a Message whose data holds the CVMessage under CVMessage.EVT_MSG_KEY; subclasses get it in
 * handleEventMessage on this handler's looper. Messages without one are dropped.
 */
public abstract class EventHandler extends Handler {

    public EventHandler(Looper looper) {
        super(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
        msg.getData().setClassLoader(CVMessage.class.getClassLoader());
        CVMessage cvm = msg.getData().getParcelable(CVMessage.EVT_MSG_KEY);
        if (cvm != null) {
            handleEventMessage(cvm);
        }
    }

    public abstract void handleEventMessage(CVMessage cvm);
}
