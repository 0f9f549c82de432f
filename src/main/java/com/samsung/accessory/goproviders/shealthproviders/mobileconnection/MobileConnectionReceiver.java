/*
 * Takes broadcast intents and queues them on a Handler, so the work runs in handleMessage rather
 * than inside onReceive. Two health-connectivity actions are handled in place. A
 * manager-capability request triggers the capability request, the register status when supported,
 * and the current device status. An open-session request goes to SessionManager. Any other action
 * is copied and sent to MobileConnectionIntentService. The static sendMessage lets other code push
 * an intent through the same dispatch.
 */
package com.samsung.accessory.goproviders.shealthproviders.mobileconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.samsung.accessory.goproviders.shealthproviders.capability.ManagerToShealthCapability;
import com.samsung.accessory.goproviders.shealthproviders.device.DeviceStatusMonitorInternal;
import com.samsung.accessory.goproviders.shealthproviders.healthconnectivity.SessionManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.hostmanager.service.ServiceHelper;

public class MobileConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "SHealth_Provider - " + MobileConnectionReceiver.class.getSimpleName();
    /**
     * Created when the receiver instance is constructed, so it is bound to the looper of the
     * constructing thread.
     */
    private ThreadHandler mThreadHandler = new ThreadHandler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            WLOG.e(TAG, "onReceive() : Intent is Null");
        } else {
            WLOG.d(TAG, "onReceive() : Action = " + intent.getAction());
            // obtainMessage takes a pooled Message already targeted at this handler; the intent
            // rides in obj.
            Message msg = mThreadHandler.obtainMessage();
            msg.obj = intent;

            // The message is queued, not run, so the dispatch happens on a later pass of the
            // looper after this call returns.
            mThreadHandler.sendMessage(msg);
        }
    }

    /**
     * A new handler is built on the caller's thread each time, so the caller must have a Looper,
     * as the no-argument Handler constructor needs.
     */
    public static void sendMessage(Intent intent) {
        ThreadHandler handler = new ThreadHandler();
        Message msg = handler.obtainMessage();
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    /**
     * Static, so it keeps no reference to a receiver instance and can be created from the static
     * sendMessage.
     */
    private static class ThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent)msg.obj;
            if (intent == null) {
                WLOG.e(TAG, "intent is null");
            } else {
                // Dispatch compares the action string. In the capability case the order is
                // capability request first, then register status only when the feature flag allows
                // it, then device status.
                switch (intent.getAction()) {
                    case "com.samsung.android.sdk.healthconnectivity.REQUEST_MANAGER_CAPABILITY":
                        WLOG.d(TAG, "Received action : HealthConnectivityConstants.ACTION_REQUEST_MANAGER_CAPABILITY");
                        ManagerToShealthCapability.requestCapability();
                        if (FunctionUtil.isSupportRegisterAndSuspendedState()) {
                            DeviceStatusMonitorInternal.getInstance().sendCurrentRegisterStatus();
                        }
                        DeviceStatusMonitorInternal.getInstance().sendCurrentDeviceStatus();
                        break;

                    case "com.samsung.android.sdk.healthconnectivity.REQUEST_OPEN_SESSION":
                        WLOG.d(TAG, "Received action : HealthConnectivityConstants.ACTION_REQUEST_OPEN_SESSION");
                        SessionManager.getInstance().onReceiveRequestOpenSession();
                        break;

                    default:
                        WLOG.d(TAG, "Received backward action. continue process. Action : " + intent.getAction());
                        // msg.obj is the same intent read above, so the service gets the original
                        // action and extras.
                        startService((Intent) msg.obj);
                        break;
                }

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
                // A copy is made so that setClass does not change the intent that was received or
                // posted.
                Intent serviceIntent = new Intent(intent);
                serviceIntent.setClass(context, MobileConnectionIntentService.class);
                ServiceHelper.startService(context, serviceIntent);
            }
        }
    }
}
