/*
 * Tracks whether a media app responds after a command, using delayed messages on the given Looper.
 * startWaitResponse records the awaited app and posts a one-second tick. handleMessage reposts the
 * tick until the retry count runs out, then reports no response to the listener.
 * verifyWaitResponse is fed playback updates and ends the wait when one settles it. All three
 * state fields change only through resetWaitResponse, which also clears pending ticks.
 */
package com.samsung.accessory.goproviders.samusic.mediasession;

import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class SAMediaAppResponseHandler extends Handler {
    private static final String TAG = SAMediaAppResponseHandler.class.getSimpleName();

    private static final int MESSAGE_START_WAIT_RESPONSE = 1;
    /**
     * One tick is one second.
     */
    private static final long RESPONSE_TIME_OUT = TimeUnit.SECONDS.toMillis(1);

    /**
     * Counts the ticks reposted after the first one, so the no-response callback fires about six
     * seconds after the wait starts.
     */
    private static final int MAX_RETRY_COUNT = 5;

    private SAMediaAppResponseListener mSAMediaAppResponseListener;

    /**
     * An empty string means no app is awaited.
     */
    private String mAppWaitingResponse;
    private boolean mStarted;
    private int mRetryCount;

    public SAMediaAppResponseHandler(Looper looper, SAMediaAppResponseListener listener) {
        super(looper);

        mSAMediaAppResponseListener = listener;

        resetWaitResponse(false, "");
    }

    /**
     * Starts a fresh wait unless the same app already has a tick pending. For example, a second
     * call for the same app within the wait is ignored, while a call for a different app resets
     * the state and drops the old app's tick.
     */
    public void startWaitResponse(String targetAppId) {
        boolean startWaitResponse = false;
        boolean hasMessage = hasMessages(MESSAGE_START_WAIT_RESPONSE);
        boolean sameApp = !TextUtils.isEmpty(mAppWaitingResponse) && TextUtils.equals(mAppWaitingResponse, targetAppId);
        if (sameApp) {
            if (!hasMessage) {
                startWaitResponse = true;
            }
        } else {
            startWaitResponse = true;
        }

        if (startWaitResponse) {
            resetWaitResponse(true, targetAppId);

            Message message = Message.obtain(this, MESSAGE_START_WAIT_RESPONSE, targetAppId);
            sendMessageDelayed(message, RESPONSE_TIME_OUT);

            Log.d(TAG, "startWaitResponse(" + targetAppId + "): Waiting response to '" + mAppWaitingResponse + "' is started.");
        } else {
            Log.d(TAG, "startWaitResponse(" + targetAppId + "): Within 5 seconds, same app is requested.");
        }
    }

    /**
     * Returns true when the update ends the wait. An update from the awaited app always ends it,
     * and also reports no response if the state is STATE_ERROR. An update from another app ends it
     * only when the state is not STATE_NONE, and reports an app change. When no wait is running,
     * it returns false and changes nothing.
     */
    public boolean verifyWaitResponse(String newAppId, int playbackState_note4_only) {
        boolean stopWaitResponse = false;
        boolean sameApp = !TextUtils.isEmpty(mAppWaitingResponse) && TextUtils.equals(mAppWaitingResponse, newAppId);
        if (mStarted) {
            if (sameApp) { // check state
                stopWaitResponse = true;

                if (playbackState_note4_only == PlaybackState.STATE_ERROR) {
                    if (mSAMediaAppResponseListener != null) {
                        mSAMediaAppResponseListener.onNoResponseFromMediaApp(newAppId);

                        Log.e(TAG, "verifyWaitResponse(" + newAppId + ", " + playbackState_note4_only + "): " +
                                "waiting app(" + mAppWaitingResponse + "): playback state is on error.");
                    }
                }
            } else {
                if (playbackState_note4_only != PlaybackState.STATE_NONE) {
                    stopWaitResponse = true;

                    if (mSAMediaAppResponseListener != null) {
                        mSAMediaAppResponseListener.onMediaAppChangedOnWaitingResponse(newAppId);

                        Log.d(TAG, "verifyWaitResponse(" + newAppId + ", " + playbackState_note4_only + "): " +
                                "waiting app(" + mAppWaitingResponse + "): playback state is none.");
                    }
                }
            }
        }

        Log.d(TAG, "verifyWaitResponse(" + newAppId + ", " + playbackState_note4_only + "): '" + mAppWaitingResponse + "' ---> " + stopWaitResponse);

        if (stopWaitResponse) {
            // Resetting also removes the pending tick, so the timeout cannot fire after the wait
            // has been resolved.
            resetWaitResponse(false, "");
        }

        return stopWaitResponse;
    }

    private void resetWaitResponse(boolean started, String waitingApp) {
        // Passing null clears every queued message and callback on this handler, not just ticks.
        removeCallbacksAndMessages(null);

        mAppWaitingResponse = waitingApp;
        mStarted = started;
        // The retry count is non-zero only while a wait is running.
        mRetryCount = started ? MAX_RETRY_COUNT : 0;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mStarted) {
            if (mRetryCount > 0) {
                --mRetryCount;

                // The delivered message is copied, with the app id in obj, because a message being
                // dispatched cannot be queued again. Count trace: 5, 4, 3, 2, 1, 0, then the
                // report on the next tick.
                Message message = Message.obtain(msg);
                sendMessageDelayed(message, RESPONSE_TIME_OUT);

                Log.d(TAG, "Waiting response for '" + mAppWaitingResponse + "' is being run. retry count: " + mRetryCount);
            } else {
                if (mSAMediaAppResponseListener != null) {
                    mSAMediaAppResponseListener.onNoResponseFromMediaApp((String) msg.obj);
                }
                Log.d(TAG, "Waiting response for '" + mAppWaitingResponse + "' is stopped.");
                resetWaitResponse(false, "");
            }
        } else {
            // Reached only by a tick that was still queued when the wait ended.
            Log.d(TAG, "Waiting response for '" + mAppWaitingResponse + "' was already stopped.");
        }
    }
}
