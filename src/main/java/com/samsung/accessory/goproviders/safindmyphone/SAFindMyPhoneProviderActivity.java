/*
 * Runs the alert for as long as the activity lives. onCreate registers the stop receiver, asks for
 * the agent asynchronously, then starts ring and vibration and, when the cover is closed, shows
 * the dialog there. The dismiss button and the alarm-stop broadcast go through onUserFound, which
 * reports to the watch when the agent has arrived. The found-device broadcast stops without
 * reporting, and onDestroy stops as a last resort.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.samsung.accessory.goproviders.R;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

/**
 * The alert screen of find my phone: rings at full volume and vibrates until the user dismisses it
 * (the watch is then told the phone was found) or the watch stops the alert or it times out
 * ("com.samsung.appcessory.founddevice"). With a closed cover the stop button is shown on the cover.
 */
public class SAFindMyPhoneProviderActivity extends Activity {
    private static final String TAG = "SAFindMyPhoneProviderActivity";
    static final String ACTION_FOUND_DEVICE = "com.samsung.appcessory.founddevice";
    static final String ACTION_ALARM_STOP_ALERT = "AlarmStopAlert";
    /**
     * Wait 0 ms, vibrate 1000 ms, pause 500 ms. With repeat index 0 in startAlert, the waveform
     * loops from the start until cancelled.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 500};

    private Ringtone mRingtone;
    private Vibrator mVibrator;
    /**
     * -1 means the alarm volume was never read, so stopAlert leaves the volume alone; any value
     * from 0 up is restored.
     */
    private int mOldVolume = -1;
    private Cover mCover;
    private SAFindMyPhoneProviderServiceImpl mAgent;
    private boolean mStopped;

    private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive " + intent.getAction());
            // The alarm-stop action counts as the user finding the phone and is reported to the
            // watch; the found-device action only ends the alert.
            if (ACTION_ALARM_STOP_ALERT.equals(intent.getAction())) {
                onUserFound();
            } else {
                stopAlert();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_easy_fmpprovider);
        findViewById(R.id.fmp_dismiss_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserFound();
            }
        });

        IntentFilter filter = new IntentFilter(ACTION_FOUND_DEVICE);
        filter.addAction(ACTION_ALARM_STOP_ALERT);
        registerReceiver(mStopReceiver, filter, Context.RECEIVER_EXPORTED);

        SAAgentV2.requestAgent(getApplicationContext(), SAFindMyPhoneProviderServiceImpl.class.getName(),
                new SAAgentV2.RequestAgentCallback() {
                    @Override
                    public void onAgentAvailable(SAAgentV2 agent) {
                        mAgent = (SAFindMyPhoneProviderServiceImpl) agent;
                        // The agent may arrive after the alert has already ended; mStopped keeps
                        // it from being marked as alerting then.
                        if (!mStopped) {
                            mAgent.setState(SAFindMyPhoneProviderServiceImpl.STATE_ALERTING);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "requestAgent error " + errorCode + " " + message);
                    }
                });
        startAlert();
        showOnCover();
    }

    private void startAlert() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The alarm stream is raised to its maximum because the ringtone below plays with
            // alarm usage. The old level is saved first so stopAlert can put it back.
            mOldVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        }
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mRingtone = RingtoneManager.getRingtone(this, uri);
        if (mRingtone != null) {
            mRingtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM).build());
            mRingtone.setLooping(true);
            mRingtone.play();
        }
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            mVibrator.vibrate(VibrationEffect.createWaveform(VIBRATE_PATTERN, 0));
        }
    }

    private void showOnCover() {
        try {
            ScoverManager coverManager = new ScoverManager(this);
            ScoverState state = coverManager.getCoverState();
            // A false switch state is taken as a closed cover. Only then is the stop dialog shown
            // on it, sized MINI on tablets and NORMAL otherwise.
            if (state != null && !state.getSwitchState()) {
                int size = SAFindMyPhoneUtils.isTablet(this) ? Cover.MINI : Cover.NORMAL;
                mCover = new Cover(this, size, state, coverManager);
                mCover.displayDialog();
            }
        } catch (Exception e) {
            Log.e(TAG, "cover : " + e);
        }
    }

    /** The user found the phone: the watch is told and the alert ends. */
    private void onUserFound() {
        // If the agent has not arrived yet, the watch is not told, but the alert still ends.
        if (mAgent != null) {
            mAgent.sendFoundDeviceReq(SAFindMyPhoneConstants.RESULT_SUCCESS);
        }
        stopAlert();
        finish();
    }

    private void stopAlert() {
        // Makes repeat calls do nothing, since onUserFound or the receiver, and later onDestroy,
        // each call it.
        if (mStopped) {
            return;
        }
        mStopped = true;
        if (mRingtone != null) {
            mRingtone.stop();
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (mOldVolume >= 0) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mOldVolume, 0);
        }
        if (mCover != null) {
            mCover.dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        stopAlert();
        // Pairs with the registration in onCreate; stopAlert runs first so sound and vibration end
        // however the activity closes.
        unregisterReceiver(mStopReceiver);
        super.onDestroy();
    }
}
