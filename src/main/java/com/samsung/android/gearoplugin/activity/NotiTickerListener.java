/*
 * Handles ticker messages by logging whether a notification ticker starts or ends, based on the
 * boolean "data" in the message bundle. In both cases it then enables status bar opening on the
 * window.
 */
package com.samsung.android.gearoplugin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.Log;

import java.lang.ref.WeakReference;

public class NotiTickerListener extends Handler {
    private final static String TAG = NotiTickerListener.class.getSimpleName();

    /**
     * The window is held weakly so a pending message does not keep it alive; once it has been
     * collected, a message only logs.
     */
    private final WeakReference<Window> mWindow;

    public NotiTickerListener(Window window) {
        mWindow = new WeakReference<>(window);
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d(TAG, "handleMessage() ");

        Bundle bundle = msg.getData();
        if (bundle != null && bundle.getBoolean("data")) {
            Log.d(TAG, "start show notification ticker - disable full screen");
        } else {
            Log.d(TAG, "end show notification ticker - enable full screen");
        }
        final Window window = mWindow.get();
        if (window != null)
            Utilities.enableStatusBarOpenByNotification(window);

    }
}
