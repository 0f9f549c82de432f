/*
 * Sends media key presses to a target music app and, when asked, starts waiting for that app to
 * respond with a playback change. Each press is posted to the shared Handler. If the target
 * package matches the active MediaController's package, the key goes through AudioManager's
 * media-key dispatch; otherwise it goes out as an ACTION_MEDIA_BUTTON broadcast aimed at that
 * package. Controller callbacks and active-session changes pass the active controller's package
 * and playback state to SAMediaAppResponseHandler.verifyWaitResponse, which can then match a
 * pending wait. mActiveController is the shared state, replaced by the two setters and by
 * onActiveSessionsChanged.
 */
package com.samsung.accessory.goproviders.samusic.mediasession;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SAMediaEventCommander implements SAMusicController.ActiveSessionsChangedListener {
    private static final String TAG = SAMediaEventCommander.class.getSimpleName();

    private Context mContext;
    private AudioManager mAudioManager;
    private SAMediaAppResponseHandler mSAMediaAppResponseHandler;
    private Handler mHandler;

    /**
     * Current session controller. It stays null until a setter or onActiveSessionsChanged supplies
     * one, and every reader checks it for null first.
     */
    private MediaController mActiveController;

    public SAMediaEventCommander(Context context, Handler handler, SAMediaAppResponseListener listner) {
        Log.d(TAG, "SAMediaEventCommander()");

        mContext = context;
        mHandler = handler;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The response handler is built on the given handler's looper, so its work runs on the
        // same thread as the sends posted in sendMediaEvent.
        mSAMediaAppResponseHandler = new SAMediaAppResponseHandler(handler.getLooper(), listner);
    }

    /**
     * Unlike setSAMediaEventCommander, this accepts null, which clears the controller so later
     * sends use the broadcast path.
     */
    public void resetSAMediaEventCommander(MediaController activeController) {
        Log.d(TAG, "resetSAMediaEventCommander()");

        mActiveController = activeController;
    }

    /**
     * A null argument is ignored and the previous controller is kept.
     */
    public void setSAMediaEventCommander(MediaController activeController) {
        Log.d(TAG, "setSAMediaEventCommander()");

        if (activeController != null) {
            mActiveController = activeController;
        }
    }

    /**
     * action and code are a KeyEvent action and key code; verifyingEvent asks for a response wait
     * to start once the key has been sent.
     */
    public void sendMediaEvent(final String appName, final int action, final int code, final boolean verifyingEvent) {
        Log.d(TAG, "sendMediaEvent(" + appName + ", " + action + ", " + code + ", " + verifyingEvent + ")");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Down time and event time are both the current uptime, with a repeat count of 0.
                long eventTime = SystemClock.uptimeMillis();
                KeyEvent keyEvent = new KeyEvent(eventTime, eventTime, action, code, 0);

                // With no controller this is an empty string, so the package comparison below
                // fails and the broadcast path is taken.
                String callbackApp = (mActiveController == null) ? "" : mActiveController.getPackageName();
                // Fast forward and rewind never start a response wait, even when verifyingEvent is
                // true.
                boolean skipCallbackVerifying = (code == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                        || code == KeyEvent.KEYCODE_MEDIA_REWIND);

                // Example: appName "x" with an active controller whose package is "x" goes through
                // dispatchMediaKeyEvent. An empty appName, or one that differs from the active
                // package, is broadcast instead.
                if (!TextUtils.isEmpty(appName) && appName.equals(callbackApp)) {
                    Log.d(TAG, "sendMediaEvent(by MediaSession): active[" + callbackApp + "], " + keyEvent);
                    mAudioManager.dispatchMediaKeyEvent(keyEvent);

                } else {
                    Log.d(TAG, "sendMediaEvent(by Intent): active[" + callbackApp + "], " + keyEvent);

                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    intent.setPackage(appName);
                    intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);

                    mContext.sendBroadcast(intent);
                }

                // The wait starts only after the key has been dispatched or broadcast.
                if (verifyingEvent && !skipCallbackVerifying) {
                    mSAMediaAppResponseHandler.startWaitResponse(appName);
                }
            }
        });
    }

    public MediaController.Callback getMediaControllerCallbacks() {
        return mMediaControllerCallbacks;
    }

    /**
     * onPlaybackStateChanged reports the state it receives. The metadata and queue callbacks
     * instead re-read the state from mActiveController. All three report mActiveController's
     * package name.
     */
    final private MediaController.Callback mMediaControllerCallbacks = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackState state) {
           Log.d(TAG, "onPlaybackStateChanged(1)");

            if (mActiveController != null && state != null) {
                String callingApp = mActiveController.getPackageName();
                mSAMediaAppResponseHandler.verifyWaitResponse(callingApp, state.getState());
            }
        }

        @Override
        public void onMetadataChanged(@Nullable MediaMetadata metadata) {
            Log.d(TAG, "onMetadataChanged(1)");

            if (mActiveController != null) {
                PlaybackState state = mActiveController.getPlaybackState();
                if (state != null) {
                    String callingApp = mActiveController.getPackageName();
                    mSAMediaAppResponseHandler.verifyWaitResponse(callingApp, state.getState());
                }
            }
        }

        @Override
        public void onQueueChanged(@Nullable List<MediaSession.QueueItem> queue) {
            Log.d(TAG, "onQueueChanged(1)");

            if (mActiveController != null) {
                PlaybackState state = mActiveController.getPlaybackState();
                if (state != null) {
                    String callingApp = mActiveController.getPackageName();
                    mSAMediaAppResponseHandler.verifyWaitResponse(callingApp, state.getState());
                }
            }
        }
    };

    /**
     * A null active controller is ignored. Otherwise the stored controller is replaced and checked
     * at once against its current state, so a session switch can satisfy a pending wait.
     */
    @Override
    public void onActiveSessionsChanged(MediaController activeController, @Nullable List<MediaController> controllers) {
        Log.d(TAG, "onActiveSessionsChanged(1)");

        if (activeController != null) {
            mActiveController = activeController;
            PlaybackState state = mActiveController.getPlaybackState();
            if (state != null) {
                String callingApp = mActiveController.getPackageName();
                mSAMediaAppResponseHandler.verifyWaitResponse(callingApp, state.getState());
            }
        }
    }
}
