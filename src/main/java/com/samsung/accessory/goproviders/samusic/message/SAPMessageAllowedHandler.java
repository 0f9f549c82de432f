/*
 * Keeps an "allowed" flag that starts true and is updated from incoming media-changed requests.
 * receiveMediaChangedRequestMessage sets the flag to the request's value and calls the listener
 * only on a false-to-true change. When a positive playing time is given, it also restarts a timer
 * that later clears the flag if the notification service is enabled. The Handler runs on the
 * looper of the handler passed in, and close cancels any pending timer.
 */
package com.samsung.accessory.goproviders.samusic.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.accessory.goproviders.samusic.util.SAMusicDeviceHelper;

public class SAPMessageAllowedHandler extends Handler {
    private static final String TAG = SAPMessageAllowedHandler.class.getSimpleName();

    /**
     * Milliseconds added to the playing time. Example: currentPlayingTime 5000 makes the timer
     * fire after 6000 ms.
     */
    private static final int TIME_ADDITIONAL_DELAY = 1000;
    private static final int MESSAGE_ALLOW = 1;

    private Context mContext;
    private OnAllowedOnMediaChangedIndListener mListener;

    private boolean mIsAllowed;

    public SAPMessageAllowedHandler(Context context, Handler handler, OnAllowedOnMediaChangedIndListener listener) {
        super(handler.getLooper());

        mContext = context;
        mIsAllowed = true;
        mListener = listener;

        Log.d(TAG, "SAPMessageAllowedHandler()");
    }

    public void close() {
        Log.d(TAG, "close()");

        removeCallbacksAndMessages(null);
    }

    public boolean isAllowed() {
        return mIsAllowed;
    }

    public void setAllowed(boolean allowed) {
        Log.d(TAG, "setAllowed(" + allowed + ")");

        saveAllowedOnMediaChangedInd(false, allowed);
    }

    /**
     * A currentPlayingTime of zero or less leaves any pending timer as it is.
     */
    public void receiveMediaChangedRequestMessage(boolean currentMessage, int currentPlayingTime) {
        boolean originalMessage = mIsAllowed;
        Log.d(TAG, "receiveMediaChangedRequestMessage(): saved[" + originalMessage + "], req[" + currentMessage + "]");

        if (currentPlayingTime > 0) {
            // The earlier timer is removed even when the request is false, so a false request
            // cancels a pending clear without starting a new one.
            removeCallbacksAndMessages(null); // stop the previous allowed timer
            if (currentMessage) {
                sendMessageDelayed(obtainMessage(MESSAGE_ALLOW),
                        TIME_ADDITIONAL_DELAY + currentPlayingTime);
            }
        }

        // The listener is notified only on a false-to-true change; a true request while the flag
        // is already true sends nothing.
        if (originalMessage == false) {
            if (currentMessage == true) {
                saveAllowedOnMediaChangedInd(false, true);
                mListener.onAllowedOnMediaChangedInd();
            }

        } else {
            if (currentMessage == false) {
                saveAllowedOnMediaChangedInd(false, false);
            }
        }
    }

    /**
     * Either branch leaves mIsAllowed equal to enabled; checkEnabled only skips the write when the
     * value is already the same.
     */
    private void saveAllowedOnMediaChangedInd(boolean checkEnabled, boolean enabled) {
        if (checkEnabled) {
            boolean originalValue = mIsAllowed;

            if (enabled != originalValue) {
                mIsAllowed = enabled;
            }
        } else {
            mIsAllowed = enabled;
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // The timer message sets the flag to false, but only while isServiceEnabled reports
            // true; otherwise the flag keeps its value.
            case MESSAGE_ALLOW:
                if (SAMusicDeviceHelper.isServiceEnabled(mContext)) {
                    saveAllowedOnMediaChangedInd(true, false);

                } else {
                    Log.d(TAG, "handleMessage(): Notification listener is disabled.");
                }
                break;
            default:
                break;
        }
    }

    public interface OnAllowedOnMediaChangedIndListener {
        void onAllowedOnMediaChangedInd();
    }

}
