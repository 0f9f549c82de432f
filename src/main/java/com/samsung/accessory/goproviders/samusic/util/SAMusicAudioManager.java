/*
 * Wraps the system AudioManager for the music stream, keeps an A2DP profile proxy to learn whether
 * a Bluetooth audio device is connected, and remembers the volume from before a mute in encrypted
 * SharedPreferences. The constructor fetches the AudioManager and requests the A2DP proxy on a
 * background thread; the proxy arrives later through mBluetoothHeadsetServiceListener, so
 * Bluetooth checks report "not connected" until then. start() must run before the saved volume can
 * be read or written; before it, getVolume returns -1 and setVolume does nothing. close() marks
 * the object closed and releases the proxy, and a proxy delivered after close is released as soon
 * as it arrives.
 */
package com.samsung.accessory.goproviders.samusic.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.audio.AudioManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;

import java.util.List;

/**
 * This class is for controlling audio manager.
 *
 */
public class SAMusicAudioManager{
    private static final String TAG = SAMusicAudioManager.class.getSimpleName();

    /**
     * Preference key for the volume saved by "mute on"; -1 means no volume is saved.
     */
    private static final String PREF_VOLUME = "Volume";

    private BluetoothA2dp mBluetoothA2dp;
    private Context mContext;
    private AudioManager mAudioManager;
    private SharedPreferences mSharedPreferences;
    /**
     * Volatile because close() sets it on the caller's thread while the profile callback reads it,
     * possibly on another thread.
     */
    private volatile boolean mClosed;

    public SAMusicAudioManager(Context context) {
        Log.d(TAG, "SAMusicAudioManager()");
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        initBtA2DP(mContext);
    }

    /**
     * start to use AudioManager.
     */
    public void start() {
        // Preferences are opened here rather than in the constructor, so volume memory exists only
        // after start().
        mSharedPreferences = FileEncryptionUtils.getEncryptionContext(mContext).getSharedPreferences(
                "SAMusicPreference", Context.MODE_PRIVATE);

        Log.d(TAG, "start(): Done.");
    }

    /**
     * Close audio related Bluetooth manager
     */
    public void close() {
        mClosed = true;
        if (mAudioManager != null) {
            mAudioManager = null;
        }

        if (mBluetoothA2dp != null) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the proxy has not arrived yet, nothing is closed here; onServiceConnected sees
            // mClosed and releases it instead.
            btAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
        }
    }

    /**
     * @return {@code true} if the music stream is muted.
     */
    @TargetApi(23)
    public boolean isStreamMuted() {
        return mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
    }

    /**
     * @return the current volume
     */
    public int getStreamVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * @return the maximum volume
     */
    public int getStreamMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * @return EarJack warning volume
     */
    public int getEarjackWarningVolumeMax() {
        return AudioManagerFactory.get().getEarProtectLimitIndex(mAudioManager);
    }

    /**
     * Set the volume index
     * @param setIndex The set index value for volume. This value should be greater than or equal to 0.
     */
    public void setAndAdjustStreamVolume(int setIndex) {
        // Sets the absolute index with no flags, then issues ADJUST_SAME with FLAG_SHOW_UI so the
        // volume panel shows the new level without changing it again.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setIndex, 0);
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Adjust the volume value
     * @param direction {@code AudioManager#ADJUST_LOWER} or {@code AudioManager#ADJUST_RAISE}
     */
    public void adjustStreamVolume(int direction) {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * @return {@code true} if wired or bluetooth audio is connected, {@code false} otherwise.
     */
    public boolean isAudioEarjack() {
        boolean wire = mAudioManager.isWiredHeadsetOn();
        boolean wireless = mAudioManager.isBluetoothA2dpOn();
        Log.d(TAG, "isAudioEarjack(): wire = " + wire + ", wireless = " + wireless);
        return wire || wireless;
    }

    public boolean isBluetoothScoOn() {
        return mAudioManager.isBluetoothScoOn();
    }

    public String getSoundPath() {
        try {
            // Reports "a2dp" only when the proxy lists a connected device and A2DP routing is on;
            // any exception falls back to "speaker".
            if (isBtConnected() && mAudioManager.isBluetoothA2dpOn()) {
                return "a2dp";
            }
        } catch (Exception e) {
            Log.e(TAG, "getSoundPath(): Error changing Bluetooth A2DP state", e);
        }
        return "speaker";
    }

    /**
     * Set the audio path
     * @param path audio path. it can be "a2dp" or "speaker". any other value leaves the path unchanged.
     * @return {@code true} if the audio path is changed, {@code false} otherwise.
     */
    public boolean setSoundPath(String path) {
        boolean result;

        try {
            // The connection check comes first, so even a valid path returns false when no A2DP
            // device is connected.
            if (!isBtConnected()) {
                Log.d(TAG, "setSoundPath(): bluetooth headset is not connected");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "setSoundPath(): Error changing Bluetooth A2DP state", e);
            return false;
        }

        try {
            boolean bPath;
            // A null path throws here and is caught below, giving false.
            if (path.equals("a2dp")) {
                bPath = true;
            } else if (path.equals("speaker")) {
                bPath = false;
            } else {
                Log.d(TAG, "Invalid sound path");
                return false;
            }

            // true routes music to A2DP, false to the speaker.
            mAudioManager.setBluetoothA2dpOn(bPath);

            result = true;

        } catch (Exception e) {
            result = false;
            Log.e(TAG, "setSoundPath(): Error changing Bluetooth A2DP state", e);
        }

        return result;
    }

    /**
     * @return warning volume of earphone or Bluetooth
     */
    public int getWarningVolumeMax(boolean isSamsungMobile) {
        int waringVolumeMax = 0;
        // Callers passing false always get 0.
        if (isSamsungMobile) {
            waringVolumeMax = getEarjackWarningVolumeMax();
        }
        return waringVolumeMax;
    }

    public boolean setMuteAndVolume(String mute, String volume) {
        int currentVolume = getStreamVolume();
        Log.d(TAG, "setMuteAndVolume(" + mute + ", " + volume + "): current Volume is " + currentVolume);

        // Mute on saves the current level, then drops to 0; for example, volume 7 stores 7 and
        // sets 0. At volume 0 nothing is saved, so an older saved value stays.
        if (mute.compareToIgnoreCase("on") == 0) {
            if (currentVolume == 0) {
                Log.d(TAG, "setMuteAndVolume(): current volume is 0, ignore 'mute on'");
            } else {
                setVolume(currentVolume);
                setAndAdjustStreamVolume(0);
            }
        } else if (mute.compareToIgnoreCase("off") == 0) {
            // Mute off clears the saved value when already audible. At 0 it restores the saved
            // level, for example 7 back to 7, or, with nothing saved (-1), sets 1 and also stores
            // 1.
            if (currentVolume != 0) {
                Log.d(TAG, "setMuteAndVolume(): current volume is not 0, ignore 'mute off'");
                setVolume(-1);
            } else {
                int prevVolume = getVolume();

                if (prevVolume != -1) {
                    setVolume(-1);
                    setAndAdjustStreamVolume(prevVolume);
                } else {
                    setVolume(1);
                    setAndAdjustStreamVolume(1);
                }
            }
        }

        // Both steps compare against the volume read on entry, not the level after the mute
        // handling above. Unknown mute or volume words are ignored, and the method returns true
        // either way.
        if (volume.compareToIgnoreCase("up") == 0) {
            if (getStreamMaxVolume() > currentVolume) {
                adjustStreamVolume(AudioManager.ADJUST_RAISE);
            }
        }

        else if (volume.compareToIgnoreCase("down") == 0) {
            if (currentVolume > 0) {
                adjustStreamVolume(AudioManager.ADJUST_LOWER);
            }
        }

        return true;
    }

    public int getVolume() {
        // Returns -1 both when nothing is stored and when start() has not run.
        return mSharedPreferences != null ? mSharedPreferences.getInt(PREF_VOLUME, -1) : -1;
    }

    public void setVolume(int volume) {
        if (mSharedPreferences != null) {
            // apply() writes asynchronously, so the call returns before the value reaches disk.
            mSharedPreferences.edit().putInt(PREF_VOLUME, volume).apply();
        }
    }

    /**
     * Requests the BluetoothA2DP profile proxy on a background thread.
     */
    private void initBtA2DP(final Context context) {
        // The proxy request runs off the caller's thread; the proxy itself is delivered later to
        // mBluetoothHeadsetServiceListener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothA2dp == null) {
                    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                    btAdapter.getProfileProxy(context, mBluetoothHeadsetServiceListener, BluetoothProfile.A2DP);
                    Log.d(TAG, "initBtA2DP(): Thread is made.");
                }
            }
        }, "THR:SAMusicAudioManager").start();
    }

    private boolean isBtConnected() {
        boolean isConnected = false;

        if (mBluetoothA2dp != null) {
            List<BluetoothDevice> btDeviceList = mBluetoothA2dp.getConnectedDevices();
            // Connected means the proxy lists at least one device; a null or empty list counts as
            // not connected.
            if (btDeviceList != null && !btDeviceList.isEmpty()) {
                isConnected = true;
            }
        }
        Log.d(TAG, "isBtConnected(): " + isConnected);

        return isConnected;
    }

    private final BluetoothProfile.ServiceListener mBluetoothHeadsetServiceListener =
            new BluetoothProfile.ServiceListener() {

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    Log.d(TAG, "onServiceConnected(BT)");
                    // close() already ran before the proxy arrived, so it is returned at once
                    // instead of being kept.
                    if (mClosed) {
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                        return;
                    }
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    Log.d(TAG, "onServiceDisconnected(BT)");
                    // Clearing the proxy makes isBtConnected false, so getSoundPath reports
                    // "speaker" and setSoundPath refuses changes.
                    mBluetoothA2dp = null;
                }

            };

}
