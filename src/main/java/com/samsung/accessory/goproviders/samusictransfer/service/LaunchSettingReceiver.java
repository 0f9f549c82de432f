/*
 * Handles the launch-setting request by waking the screen and opening the transfer activity.
 * onReceive takes a full wake lock that turns the screen on, schedules keyguard dismissal 100 ms
 * later, and starts the activity in a new task. After dismissing the keyguard, the handler
 * schedules the wake-lock release 3000 ms later, so the screen is held for about 3.1 seconds after
 * each message. One static wake lock is shared under class-level synchronization.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.samsung.accessory.goproviders.samusictransfer.SATransferActivity;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;

class LaunchSettingReceiver implements MessageManager.MessageReceiver {

    private static final String TAG = LaunchSettingReceiver.class.getSimpleName();

    private interface LaunchSetting {
        int WAKE_RELEASE = 1;
        int DISSMISS_KEYGUARD = 2;
    }

    private final Context mContext;

    public LaunchSettingReceiver(Context context) {
        mContext = context;
    }

    @Override
    @NonNull
    public String getMessageId() {
        return "musictransfer-launch-setting-req";
    }

    @Override
    public void onReceive(MessageManager manager, String message) {
        iLog.d(TAG, "onReceive - message :" + message);
        WakeLock.acquire(mContext);
        // Dismissal runs 100 ms after the wake lock is taken, so the keyguard is dismissed only
        // once the screen wake has been requested.
        mLaunchSettingHandler.sendEmptyMessageDelayed(LaunchSetting.DISSMISS_KEYGUARD, 100);
        Intent intent = new Intent(mContext, SATransferActivity.class);
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private static class WakeLock {

        private static PowerManager.WakeLock sWakeLock = null;

        static synchronized void acquire(Context context) {
            // Releasing the previous lock first means repeated messages never leave an older lock
            // held with no reference to it.
            if (sWakeLock != null) {
                sWakeLock.release();
            }
            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            sWakeLock.acquire();
            iLog.d(TAG, "wake lock acquire");
        }

        static synchronized void wakeup(Context context) {
            if (sWakeLock != null) {
                sWakeLock.release();
            }
            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            // The timed acquire releases itself after 5 seconds, even if release is never called.
            sWakeLock.acquire(5 * DateUtils.SECOND_IN_MILLIS);
            iLog.d(TAG, "wake lock wakeup");
        }

        static synchronized void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                // Clearing the reference makes a second release harmless, and stops the next
                // acquire from releasing an already released lock.
                sWakeLock = null;
            }
            iLog.d(TAG, "wake lock release");
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this receiver, so that
     * thread must have a Looper.
     */
    private final Handler mLaunchSettingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LaunchSetting.DISSMISS_KEYGUARD) {
                final KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                WindowManagerFactory.get().dismissKeyguard(km);
                sendEmptyMessageDelayed(LaunchSetting.WAKE_RELEASE, 3000);
            } else if (msg.what == LaunchSetting.WAKE_RELEASE) {
                WakeLock.release();
            }
        }
    };
}
