package com.samsung.android.hostmanager.exception;

/**
 * Thrown when a device id names no wearable the host manager has a device manager for.
 */
public class DeviceNotSupportedException extends Exception {

    public DeviceNotSupportedException(String message) {
        super(message);
    }
}
