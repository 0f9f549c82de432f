package com.samsung.android.app.watchmanager.plugin.sdllibrary.audio;

import com.samsung.android.app.watchmanager.plugin.libinterface.audio.AudioManagerInterface;

/**
 * Without the vendor's ear protection limit, the music stream's highest index is the limit.
 */
public class AudioManager implements AudioManagerInterface {
    @Override
    public int getEarProtectLimitIndex(android.media.AudioManager audioManager) {
        return audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
    }
}
