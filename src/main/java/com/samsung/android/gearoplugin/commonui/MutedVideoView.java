package com.samsung.android.gearoplugin.commonui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view for the tutorial clips: plays without sound and without taking the audio focus, so
 * music the user is playing keeps going. The caller's prepared listener still runs.
 */
public class MutedVideoView extends VideoView {
    public MutedVideoView(Context context) {
        super(context);
        init();
    }

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MutedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        setOnPreparedListener(null);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0f, 0f);
                if (l != null) {
                    l.onPrepared(mp);
                }
            }
        });
    }
}
