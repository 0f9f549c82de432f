/*
 * Turns incoming intents into delayed messages on a background handler thread, which then syncs or
 * resyncs message data through SASyncMsg. onCreate starts the thread and builds the static
 * handler. onStartCommand maps five actions to message codes and drops any pending message with
 * the same code, so a burst of intents collapses into one run. It stamps each message with the
 * start id and posts it after a delay unless "no_delay" is set. The handler checks SMS read
 * permission and binds SASapNotificationCheckManager around the work. It always unbinds and
 * reports the start id to SATelephonyChangedServiceHandler.
 */
package com.samsung.accessory.saproviders.samessage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.sync.SATelephonyChangedServiceHandler;
import com.samsung.accessory.saproviders.samessage.utils.SAMessagePermissionCheck;

public class SATelephonyChangedService extends Service {

    private static final String TAG = "GM/TelephonyChangedService";

    // Delay before a queued sync message is handled
    private static final long UPDATE_BADGE_DELAY_MS = 3 * 1000L;

    /**
     * Looper of the handler thread; onDestroy quits it, which discards any messages still waiting.
     */
    private Looper mServiceLooper;

    /**
     * Static and set in onCreate; onStartCommand uses it, and onDestroy does not clear it.
     */
    private static TelephonyHandler sTelephonyHandler;

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not offered; the service is only started.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        HandlerThread ht = new HandlerThread("TelephonyChangedService",
                Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        mServiceLooper = ht.getLooper();
        sTelephonyHandler = new TelephonyHandler(this, mServiceLooper);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent is ignored, and START_NOT_STICKY keeps the system from redelivering it.
        if (intent == null) {
            Log.d(TAG, "onStartCommand(), intent is null");
            return Service.START_NOT_STICKY;
        }

        if (sTelephonyHandler == null) {
            Log.d(TAG, "onStartCommand(), sTelephonyHandler is null");
            return Service.START_NOT_STICKY;
        }

        boolean result = true;

        Message msg = null;

        String action = intent.getAction();

        if ("com.samsung.accessory.saproviders.samessage.DATA_CHANGED".equals(action)) {
            // Removing the queued message first keeps one pending event per code, so three
            // DATA_CHANGED intents within the delay lead to a single sync.
            sTelephonyHandler.removeMessages(TelephonyHandler.SQL_EVENT);
            msg = sTelephonyHandler.obtainMessage(TelephonyHandler.SQL_EVENT);

        } else if ("com.samsung.accessory.saproviders.SCREEN_OFF".equals(action)) {
            sTelephonyHandler.removeMessages(TelephonyHandler.SCREEN_OFF);
            msg = sTelephonyHandler.obtainMessage(TelephonyHandler.SCREEN_OFF);

        } else if ("com.samsung.accessory.saproviders.samessage.ACTION_ATTACHED".equals(action)) {
            sTelephonyHandler.removeMessages(TelephonyHandler.ACCESSORY_ATTACHED);
            msg = sTelephonyHandler.obtainMessage(TelephonyHandler.ACCESSORY_ATTACHED);

        } else if ("com.samsung.accessory.saproviders.MMSI_CHANNEL_CHANGED".equals(action)) {
            sTelephonyHandler.removeMessages(TelephonyHandler.MSSI_CHANNEL_CHANGED);
            msg = sTelephonyHandler.obtainMessage(TelephonyHandler.MSSI_CHANNEL_CHANGED);

        } else if ("android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE".equals(action)) {
            sTelephonyHandler.removeMessages(TelephonyHandler.GEAR_ON_OFF);
            msg = sTelephonyHandler.obtainMessage(TelephonyHandler.GEAR_ON_OFF);

        }

        // An unrecognised action builds no message, so no handler run reports that start id.
        if (msg != null) {
            // arg1 carries the start id to finishStartingService in the handler.
            msg.arg1 = startId;

            // With "no_delay" the message runs as soon as the thread is free; otherwise it waits
            // the 3000 ms delay, during which later intents replace it.
            if (intent.getBooleanExtra("no_delay", false)) {
                result = sTelephonyHandler.sendMessageDelayed(msg, 0);
            } else {
                result = sTelephonyHandler.sendMessageDelayed(msg, UPDATE_BADGE_DELAY_MS);
            }
        } else {
             /*Message is not sent to sTelephonyHandler.*/
            Log.d(TAG, "onStartCommand msg is null");
        }

        // result stays true when no message was built; it turns false only when posting to the
        // handler fails.
        if (!result) {
            Log.e(TAG, "******** fail **************");
            Log.e(TAG, "insert handler event into the handler queue ");
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        if (mServiceLooper != null) {
            mServiceLooper.quit();
            mServiceLooper = null;
        }
    }

    /**
     * Runs on the background looper, so SASyncMsg work stays off the main thread.
     */
    public class TelephonyHandler extends Handler {
        // Message data changed
        private static final int SQL_EVENT = 0;

        // ScreenOff
        private static final int SCREEN_OFF = 1;

        // accessory attached
        private static final int ACCESSORY_ATTACHED = 2;

        // Mssi channel changed
        private static final int MSSI_CHANNEL_CHANGED = 5;

        // Gear on off
        private static final int GEAR_ON_OFF = 6;

        private Context mContext;

        private SASyncMsg mSyncMsg;

        private TelephonyHandler(Context context, Looper looper) {
            super(looper);
            mContext = context;
            // One SASyncMsg is created per handler and reused for every message.
            mSyncMsg = new SASyncMsg(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage " + msg.what);

            int serviceId = msg.arg1;

            // Even without permission the start id is still reported, so the service can be
            // finished.
            if (!SAMessagePermissionCheck.hasSMSReadPermissionCheck()) {
                Log.d(TAG, "handleMessage hasSMSReadPermission false");
                SATelephonyChangedServiceHandler.finishStartingService(
                        SATelephonyChangedService.this, serviceId);
                return;
            }

            try {
                SASapNotificationCheckManager.getInstance().doBindService();
                // The message code is passed on as the reason. Screen-off and wear changes resync
                // with true as the second argument, attach and Mssi changes resync with false, and
                // data changes or any other code do a plain dbSync.
                switch (msg.what) {
                    case SCREEN_OFF:
                    case GEAR_ON_OFF: {
                        mSyncMsg.dbReSync(mContext, true, msg.what, true);
                        break;
                    }

                    case ACCESSORY_ATTACHED:
                    case MSSI_CHANNEL_CHANGED: {
                        mSyncMsg.dbReSync(mContext, false, msg.what, true);
                        break;
                    }

                    case SQL_EVENT: {
                        mSyncMsg.dbSync(mContext, false, msg.what);
                        break;
                    }

                    default: {
                        mSyncMsg.dbSync(mContext, false, msg.what);
                    }
                }
                Log.d(TAG, "handleMessage : operation completed.");
            } finally {
                // Runs even if the sync throws, so the bind is always released and the start id
                // always reported.
                SASapNotificationCheckManager.getInstance().doUnbindService();
                SATelephonyChangedServiceHandler.finishStartingService(
                        SATelephonyChangedService.this, serviceId);
            }
        }
    }
}
