package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the responses to requestAsync. The service side (MessagePublisher) sends each response
 * as a Message whose data holds the CVMessage under CVMessage.RES_MSG_KEY; subclasses get it in
 * handleResponseMessage on this handler's looper. Messages without one are dropped.
 */
public abstract class ResponseHandler extends Handler {

    public ResponseHandler(Looper looper) {
        super(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
        msg.getData().setClassLoader(CVMessage.class.getClassLoader());
        CVMessage cvm = msg.getData().getParcelable(CVMessage.RES_MSG_KEY);
        if (cvm != null) {
            handleResponseMessage(cvm);
        }
    }

    public abstract void handleResponseMessage(CVMessage cvm);
}
