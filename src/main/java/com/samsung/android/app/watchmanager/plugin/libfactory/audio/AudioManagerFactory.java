/*
 * Supplies a single cached audio-manager implementation. The first get() builds the selibrary
 * class if FeatureUtil.supportSem() is true, and the sdllibrary class otherwise.
 */
package com.samsung.android.app.watchmanager.plugin.libfactory.audio;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.audio.AudioManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.audio.AudioManager;

public class AudioManagerFactory {
    private static AudioManagerInterface mInterface = null;

    public static AudioManagerInterface get() {
        // A null field means nothing has been built yet. Every call after that reuses the stored
        // instance.
        if (mInterface == null) {
            if (FeatureUtil.supportSem()) {
                mInterface = new AudioManager();
            } else {
                mInterface = new com.samsung.android.app.watchmanager.plugin.sdllibrary.audio.AudioManager();
            }
        }
        return mInterface;
    }
}
