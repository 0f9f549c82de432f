package com.samsung.accessory.goproviders.samusictransfer.device;

/**
 * Interface for ongoing device methods.
 */
public interface DeviceManager {
    /**
     * Implementations decide what counts as native or Samsung; nothing here defines it.
     */
    boolean hasNativeMusicPlayer();

    boolean isSamsungDevice();
}
