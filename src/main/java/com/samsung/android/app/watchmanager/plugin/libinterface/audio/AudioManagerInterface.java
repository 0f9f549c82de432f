package com.samsung.android.app.watchmanager.plugin.libinterface.audio;

import android.media.AudioManager;

/**
 * What the AudioManager factory hands out.
 */
public interface AudioManagerInterface {
    int getEarProtectLimitIndex(AudioManager audioManager);
}
