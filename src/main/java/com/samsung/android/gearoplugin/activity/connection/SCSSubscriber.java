/*
 * Fans out a received access token to registered observers and announces the update to other
 * components. A single shared instance keeps a copy-on-write observer list. onReceivedToken posts
 * the token to a handler bound to the main looper, which delivers it to every observer on the main
 * thread. It then sends a permission-protected broadcast, whether or not any observer is
 * registered.
 */
package com.samsung.android.gearoplugin.activity.connection;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SCSSubscriber implements SCSObserver {
    private static final String TAG = SCSSubscriber.class.getSimpleName();
    /**
     * Holder idiom: the instance is built on the first getInstance call, and class loading makes
     * that thread-safe without locking.
     */
    private static class Holder {
        private static SCSSubscriber instance = new SCSSubscriber();
    }

    /**
     * Copy-on-write lets notifyReceivedToken iterate over the observers while other threads
     * subscribe or unsubscribe, without a ConcurrentModificationException.
     */
    private List<SCSObserver> mList = new CopyOnWriteArrayList<SCSObserver>();

    private static final int accesTokenMsg = 1;

    private Handler accessTokenHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "accessTokenHandler msg:"+msg.what);
            super.handleMessage(msg);
            switch (msg.what){
                case accesTokenMsg:
                    notifyReceivedToken((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public static SCSSubscriber getInstance() {
        return Holder.instance;
    }

    public void subscribe(SCSObserver listener) {
        Log.d(TAG, "subscribe ["+listener+"]");
        // A null listener is dropped here, so the list never holds null.
        if (listener != null)
            add(listener);
    }

    public void unsubscribe(SCSObserver listener) {
        Log.d(TAG, "unsubscribe ["+listener+"]");
        if (listener != null)
            remove(listener);
    }

    private void add(SCSObserver listener) {
        // Duplicates are ignored, so one listener is called at most once per token even after
        // repeated subscribe calls.
        if (!mList.contains(listener))
            mList.add(listener);
    }

    private void remove(SCSObserver listener) {
        if (mList != null)
            mList.remove(listener);
    }

    @Override
    public void onReceivedToken(String token) {
        Log.d(TAG, "onReceivedToken");
        if (Utilities.DEBUGGABLE()) {
            Log.d(TAG, "onReceivedToken starts");
        }

        // Listeners are notified on the main thread
        if(mList != null && mList.size()>0 && accessTokenHandler != null){
            Message msg = accessTokenHandler.obtainMessage(accesTokenMsg, token);
            msg.sendToTarget();
        }

        // The broadcast runs on the caller's thread before the queued observer calls, so receivers
        // may hear of the update first.
        sendBroadcastNotify();
        Log.d(TAG, "onReceivedToken ends");
    }

    private void notifyReceivedToken(String token) {
        Log.d(TAG, "notifyReceivedToken");

        if (Utilities.DEBUGGABLE()) {
            Log.d(TAG, "notifyReceivedToken starts");
        }

        if (mList != null)
            for (SCSObserver listener: mList) {
                listener.onReceivedToken(token);
            }

        Log.d(TAG, "notifyReceivedToken ends");
    }

    private void sendBroadcastNotify() {
        Log.d(TAG, "sendBroadcastNotify");
        final String ACCESS_UNIFIED_HOST_MANAGER = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
        final String ACTION_SCS_TOTKEN_UPDATED = "com.samsung.android.hostmanager.SCSTOKEN_UPDATED";
        // Only receivers holding ACCESS_UNIFIED_HOST_MANAGER get the SCSTOKEN_UPDATED intent,
        // which carries no token.
        BroadcastHelper.sendBroadcast(HostManagerApplication.getAppContext(), new Intent(ACTION_SCS_TOTKEN_UPDATED), ACCESS_UNIFIED_HOST_MANAGER);
    }
}
