package com.samsung.android.hostmanager.exception;

/**
 * Thrown when a wearable is addressed by something that is not a Bluetooth address
 * (six hex pairs separated by ':').
 */
public class InvalidBTAddressException extends Exception {

    public InvalidBTAddressException(String address) {
        super("Invalid Bluetooth address: " + address);
    }
}
