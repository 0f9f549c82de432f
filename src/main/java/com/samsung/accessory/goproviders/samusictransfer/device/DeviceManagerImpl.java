package com.samsung.accessory.goproviders.samusictransfer.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about this phone that music transfer depends on: whether it is a Samsung phone and whether
 * it has the Samsung music player (whose playlists and favorites can then be offered).
 */
public class DeviceManagerImpl implements DeviceManager {
    static final String NATIVE_MUSIC_PLAYER = "com.sec.android.app.music";
    private boolean mHasNativeMusicPlayer;
    private boolean mIsSamsungDevice;

    public DeviceManagerImpl(Context context) {
        updateManagerInfo(context);
    }

    /** Reads the facts again (the music player may have been installed or removed). */
    public void updateManagerInfo(Context context) {
        mIsSamsungDevice = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(NATIVE_MUSIC_PLAYER, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        mHasNativeMusicPlayer = installed;
    }

    @Override
    public boolean hasNativeMusicPlayer() {
        return mHasNativeMusicPlayer;
    }

    @Override
    public boolean isSamsungDevice() {
        return mIsSamsungDevice;
    }
}
