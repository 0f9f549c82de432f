package com.samsung.android.app.watchmanager.plugin.selibrary.audio;

import com.samsung.android.app.watchmanager.plugin.libinterface.audio.AudioManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

/**
 * The vendor's ear protection limit of the music volume, or the stream's highest index.
 */
public class AudioManager implements AudioManagerInterface {
    @Override
    public int getEarProtectLimitIndex(android.media.AudioManager audioManager) {
        Object ret = ReflectUtil.callMethod(audioManager, "semGetEarProtectLimitIndex");
        return ret instanceof Integer ? (Integer) ret : audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
    }
}
