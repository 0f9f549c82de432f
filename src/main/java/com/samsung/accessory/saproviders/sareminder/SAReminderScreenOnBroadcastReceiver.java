/*
 * Turns the screen on, or dismisses the keyguard when the screen is already on, by reading
 * PowerManager's screen state first. When the screen is off, it registers a fresh instance of this
 * receiver for ACTION_SCREEN_ON and then briefly takes a wake-causing wake lock. When the
 * screen-on broadcast arrives, that instance dismisses the keyguard and unregisters itself, so
 * each wake-up gets exactly one dismissal.
 */
package com.samsung.accessory.saproviders.sareminder;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.samsung.accessory.saproviders.sareminder.utils.SALog;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;

public class SAReminderScreenOnBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenOnBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        // Only ACTION_SCREEN_ON is acted on; a null intent, a null action or any other action is
        // ignored.
        if (null != intent && null != (action = intent.getAction())
                && Intent.ACTION_SCREEN_ON.equals(action)) {
            SALog.d(TAG, "ACTION_SCREEN_ON");
            dismissKeyguard(context);
            try {
                // The instance removes itself after one use; unregisterReceiver throws
                // IllegalArgumentException if this instance was not registered on that context,
                // and that is caught and logged.
                context.unregisterReceiver(this);
            } catch (Exception e) {
                SALog.e(TAG,  e.getMessage());
            }
        }
    }

    public static void turnOnScreenIfNeeded(Context context) {
        SALog.d(TAG, "turnOnScreenIfNeeded");
        if (null != context) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (null != pm) {
                boolean isScreenOn;
                isScreenOn = pm.isScreenOn();

                // A screen that is already on sends no new SCREEN_ON broadcast, so the keyguard is
                // dismissed here directly instead of waiting for one.
                if (isScreenOn) {
                    dismissKeyguard(context );
                } else {
                    wakeUpScreen(context, pm);
                }
            }
        }
    }

    private static void wakeUpScreen(Context context, PowerManager pm) {
        SALog.d(TAG, "wakeUpScreen");
        final IntentFilter wakeUpFilter = new IntentFilter();
        wakeUpFilter.addAction(Intent.ACTION_SCREEN_ON);
        final BroadcastReceiver screenOnBroadcastReceiver =
                new SAReminderScreenOnBroadcastReceiver();
        // The receiver is registered before the wake lock is taken, so the SCREEN_ON broadcast
        // caused by the wake lock cannot arrive before anything listens for it.
        context.registerReceiver(screenOnBroadcastReceiver, wakeUpFilter);

        // Briefly acquiring a wake lock that causes wakeup turns the screen on
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);

        if (null != wakeLock) {
            // The isHeld checks keep acquire and release paired; releasing a reference-counted
            // lock that is not held would throw.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Package-private so both the screen-on path here and onReceive share it; a null context does
     * nothing.
     */
    static void dismissKeyguard(Context context) {
        SALog.d(TAG, "dismissKeyguard");
        if (null != context) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            WindowManagerFactory.get().dismissKeyguard(km);
        }
    }
}
