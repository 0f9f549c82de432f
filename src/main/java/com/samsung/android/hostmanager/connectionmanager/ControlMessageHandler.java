/*
 * Base class for controllers that serve CVMessage requests. requestMessage stores the CVMessage in
 * a Bundle under "REQUEST_MESSAGE_DATA" and dispatches it at once to mWorkerHandler. handleMessage
 * asks the subclass's createWorker for a new Worker, copies the message id, command id and reply
 * Messenger into it, and calls work. A Worker replies through response, which queues a type-3
 * CVMessage with the same ids on the ConnectionManager's message publisher.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

public abstract class ControlMessageHandler {
    private static String TAG = ControlMessageHandler.class.getSimpleName();

    private ConnectionManager mConnectionManager = null;
    protected WearableState mWearableState = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread must have a Looper.
     */
    protected final Handler mWorkerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The key must match the one requestMessage writes; otherwise m is null and the next
            // line throws.
            CVMessage m = msg.getData().getParcelable("REQUEST_MESSAGE_DATA");

            DLog.d_service(TAG, "msg id : " + m.getMsgID());

            // A new Worker is made for each message, so each one keeps its own ids and reply
            // Messenger while it runs or replies later.
            Worker worker = createWorker();
            worker.mMsgId = m.getMsgID();
            worker.mCommandId = m.getCmdID();
            worker.mReplyMessenger = m.getMessenger();
            worker.work(m);
        }
    };

    public ControlMessageHandler(ConnectionManager cmgr) {
        mConnectionManager = cmgr;
        // WearableState comes from the static ConnectionManager context, not from cmgr.
        mWearableState = WearableState.getInstance(ConnectionManager.getContext());
    }

    protected ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    public void requestMessage(CVMessage cvm) {
        DLog.d_service(TAG, "requestMessage " + cvm.getCmdID());

        Message m = mWorkerHandler.obtainMessage();
        if (m == null) {
            DLog.w_service(TAG, "Message is null");
            m = new Message();
            m.setTarget(mWorkerHandler);
            m = mWorkerHandler.obtainMessage();
        }

        if (m != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("REQUEST_MESSAGE_DATA", cvm);
            m.setData(bundle);
            // dispatchMessage calls handleMessage directly on the calling thread instead of
            // queuing it. The worker therefore starts before requestMessage returns, unless work
            // hands the job to another thread.
            mWorkerHandler.dispatchMessage(m);
            DLog.d_service(TAG, "dispatchMessage: " + cvm.getMsgID());
        }
    }

    protected abstract Worker createWorker();
    protected abstract class Worker {

        protected long mMsgId;
        protected int mCommandId;
        protected Messenger mReplyMessenger;

        public abstract void work(CVMessage cvm);

        protected void response(Bundle bundle) {

            CVMessage cvm = new CVMessage();
            // message type 3: response
            cvm.setMsgType(3);
            cvm.setCmdID(mCommandId);
            cvm.setMsgID(mMsgId);
            // A null bundle is replaced by an empty one, so every reply carries a bundle.
            if (bundle == null) {
                bundle = new Bundle();
            }
            cvm.setBundle(bundle);
            cvm.setMessenger(mReplyMessenger);

            mConnectionManager.getMessagePublisher().putQ(cvm);
        }
    }
}
