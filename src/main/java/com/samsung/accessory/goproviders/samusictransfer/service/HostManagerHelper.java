/*
 * Gets the host manager AIDL interface asynchronously and hands it to queued listeners on the
 * transfer service's worker looper. getHostManagerAsync queues a listener and posts a find
 * message. The worker handler either delivers the cached interface at once, or binds to the host
 * manager service inside this package. When the connection comes up, the binder proxy is cached
 * and a second message is posted that flushes the listener queue. release clears the listeners and
 * pending messages, unbinds if any bind succeeded, and drops the cached interface.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostManagerHelper implements TransferService.Releasable {

    private static final String TAG = HostManagerHelper.class.getSimpleName();

    private static final String ACTION_SERVICE_IU_HOST_MANAGER = "com.samsung.android.hostmanager.service.IUHostManager";

    private static final int MSG_FIND_HOST_MANAGER = 0;
    private static final int MSG_ON_GET_HOST_MANAGER = 1;

    private final Context mContext;
    private final WorkerHandler mWorkerHandler;
    /**
     * Copy-on-write lets listeners be added from any thread while the worker iterates and removes
     * entries.
     */
    private final List<OnGetHostManagerListener> mOnGetHostManagerListeners = new CopyOnWriteArrayList<>();

    private IUHostManagerInterface mIUHostManager;
    /**
     * Written on the worker thread and read in release, which may run on another thread, so it is
     * volatile for visibility.
     */
    private volatile boolean mBound;

    public HostManagerHelper(Context context) {
        mContext = context;
        mWorkerHandler = new WorkerHandler(TransferService.ServiceThread.getLooper());
    }

    @Override
    public void release() {
        mOnGetHostManagerListeners.clear();
        // A null token removes every pending message and callback on this handler.
        mWorkerHandler.removeCallbacksAndMessages(null);
        if (mBound) {
            mContext.unbindService(mServiceConnection);
            mBound = false;
        }
        mIUHostManager = null;
    }

    public void getHostManagerAsync(OnGetHostManagerListener l) {
        mOnGetHostManagerListeners.add(l);
        // Removing a pending find message merges bursts of requests into one lookup. No listener
        // is lost, because one notify pass walks the whole list.
        mWorkerHandler.removeMessages(MSG_FIND_HOST_MANAGER);
        mWorkerHandler.sendEmptyMessage(MSG_FIND_HOST_MANAGER);
    }

    interface OnGetHostManagerListener {
        @WorkerThread
        void onResult(IUHostManagerInterface hostManager);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iLog.d(TAG, "mServiceConnection connected - name:" + name + ", service:"
                    + service);
            mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);
            // Connection callbacks arrive on the main thread, so delivery is posted to the worker
            // to keep listeners on the thread their annotation promises.
            mWorkerHandler.sendEmptyMessage(MSG_ON_GET_HOST_MANAGER);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iLog.d(TAG, "mServiceConnection disconnected");
            // With the cache cleared, the next find message calls bindService again instead of
            // handing out a stale proxy.
            mIUHostManager = null;
        }
    };

    private final class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FIND_HOST_MANAGER:
                    iLog.d(TAG, "MSG_FIND_HOST_MANAGER - mIUHostManager:"
                            + mIUHostManager);
                    if (mIUHostManager != null) {
                        notifyGetHostManager();
                    } else {
                        Intent intent = new Intent(ACTION_SERVICE_IU_HOST_MANAGER);
                        intent.setPackage(mContext.getPackageName());
                        // OR-assignment keeps mBound true once any bind has succeeded. If a first
                        // bind returns true and a later one returns false, release still unbinds.
                        mBound |= mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                        iLog.d(TAG, "MSG_FIND_HOST_MANAGER - mServiceConnection: "
                                + mServiceConnection + ", context: "
                                + mContext);
                    }
                    break;
                case MSG_ON_GET_HOST_MANAGER:
                    iLog.d(TAG, "MSG_ON_GET_HOST_MANAGER - mIUHostManager:"
                            + mIUHostManager);
                    // If the service disconnected before this message ran, listeners receive null
                    // here.
                    notifyGetHostManager();
                    break;
                default:
                    iLog.w(TAG, "invalid what : " + msg.what);
                    break;
            }
        }

        /**
         * Each queued listener is called at most once, and then removed from the list.
         */
        private void notifyGetHostManager() {
            // Iteration runs over a snapshot, so removing inside the loop is allowed. A listener
            // added during the loop waits for the next notify pass.
            for (OnGetHostManagerListener l : mOnGetHostManagerListeners) {
                l.onResult(mIUHostManager);
                mOnGetHostManagerListeners.remove(l);
            }
        }

    }

}
