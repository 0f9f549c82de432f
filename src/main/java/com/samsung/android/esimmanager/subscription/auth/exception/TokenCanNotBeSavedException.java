package com.samsung.android.esimmanager.subscription.auth.exception;

/**
 * The auth token could not be stored (no SIM identity to store it under).
 */
public class TokenCanNotBeSavedException extends RuntimeException {
    public TokenCanNotBeSavedException() {
        super("token can not be saved");
    }
}
