package com.samsung.android.esimmanager.subscription.auth.exception;

/**
 * The SIM could not answer an authentication challenge.
 */
public class SimAuthResponseException extends RuntimeException {
    public SimAuthResponseException(Exception cause) {
        super(cause);
    }
}
