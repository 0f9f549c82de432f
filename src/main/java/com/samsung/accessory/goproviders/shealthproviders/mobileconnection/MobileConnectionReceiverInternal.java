/*
 * Passes each non-null broadcast intent through a Handler to MobileConnectionIntentService, with
 * no action filtering. onReceive queues the intent, and the handler later calls startService,
 * which sends a copy aimed at the service.
 */
package com.samsung.accessory.goproviders.shealthproviders.mobileconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.hostmanager.service.ServiceHelper;

public class MobileConnectionReceiverInternal extends BroadcastReceiver {
    private static final String TAG = "SHealth_Provider - " + MobileConnectionReceiverInternal.class.getSimpleName();
    /**
     * Bound to the looper of the thread that constructs the receiver.
     */
    private ThreadHandler mThreadHandler = new ThreadHandler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            WLOG.e(TAG, "onReceive() : Intent is Null");
        } else {
            WLOG.d(TAG, "onReceive() : Action = " + intent.getAction());
            Message msg = mThreadHandler.obtainMessage();
            msg.obj = intent;
            // Queued, so startService runs on a later looper pass, after onReceive has returned.
            mThreadHandler.sendMessage(msg);
        }
    }

    /**
     * Start {@link MobileConnectionIntentService} with a copy of the received intent.
     */
    private void startService(Intent intent) {
        WLOG.i(TAG, "startService()");
        Context context = ShealthProvidersApplication.getAppContext();
        if (context == null) {
            WLOG.e(TAG, "onReceive() : ApplicationContext is Null");
        } else {
            // The copy keeps the action and extras; setClass then makes it an explicit intent for
            // the service.
            Intent serviceIntent = new Intent(intent);
            serviceIntent.setClass(context, MobileConnectionIntentService.class);
            ServiceHelper.startService(context, serviceIntent);
        }
    }

    /**
     * Not static, because handleMessage calls this receiver's own startService.
     */
    private class ThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // onReceive only posts non-null intents, so msg.obj holds an Intent here.
            startService((Intent) msg.obj);
        }
    }
}
