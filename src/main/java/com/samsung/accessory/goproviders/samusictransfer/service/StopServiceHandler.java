/*
 * Delays stopping a service on the main thread. Each request cancels any earlier pending one and
 * posts a new stop after the delay, carrying a start id in arg1. The listener is held weakly so a
 * pending stop does not keep it alive. Example: requests at 0 s and 30 s with the 60 s default
 * produce one stop at 90 s.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public final class StopServiceHandler extends Handler {
    private static final String TAG = StopServiceHandler.class.getSimpleName();

    private static final String LIFE_CYCLE_TAG = "LifeCycle: ";

    public static final long TIMEOUT_60_SEC_IN_MILLIS = 60 * 1000L;
    /**
     * Start id used when the stop is not tied to a particular start request.
     */
    public static final int EXPLICIT_STOP_START_ID = -1;

    private final WeakReference<OnStopServiceListener> mServiceWeakReference;

    public StopServiceHandler(OnStopServiceListener service) {
        super(Looper.getMainLooper());
        mServiceWeakReference = new WeakReference<>(service);
    }

    public void requestStopService(int startId) {
        requestStopServiceInDelayed(TIMEOUT_60_SEC_IN_MILLIS, startId);
    }

    public void requestStopServiceInIdle() {
        requestStopServiceInDelayed(TIMEOUT_60_SEC_IN_MILLIS);
    }

    public void requestStopServiceInDelayed(long delay) {
        requestStopServiceInDelayed(delay, EXPLICIT_STOP_START_ID);
    }

    public void requestStopServiceInDelayed(long delay, int startId) {
        Log.d(TAG, LIFE_CYCLE_TAG + "StopServiceMessageHandler requestMessageDelayed in " + delay + " startId " + startId + " " +
                mServiceWeakReference.get());
        clearRequest();
        Message m = obtainMessage(0, startId, 0);
        sendMessageDelayed(m, delay);
    }

    public void clearRequest() {
        removeCallbacksAndMessages(null);
    }

    // thread - main
    @Override
    public void handleMessage(Message msg) {
        // If the listener has already been collected, the stop is silently dropped.
        OnStopServiceListener s = mServiceWeakReference.get();
        if (s != null) {
            s.onDelayedStopService(msg.arg1);
        }
    }

    public interface OnStopServiceListener {
        // thread - main
        void onDelayedStopService(int startId);
    }
}
