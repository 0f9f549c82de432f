/*
 * Holds the handler and telephony wrapper that authentication subclasses share, with helpers that
 * read device and subscriber identifiers through the wrapper and turn a key lifetime into an
 * expiry time.
 */
package com.samsung.android.esimmanager.subscription.auth;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.samsung.android.esimmanager.subscription.ITelephonyManagerWrapper;

/**
 * Base class for authentication classes
 *
 */
public abstract class AuthBase {

    /**
     * Filled on the first getDeviceId call; a null result is fetched again next time.
     */
    private String imei = null;
    protected final Handler mAuthHandler;
    protected final ITelephonyManagerWrapper mTelephonyManagerWrapper;

    protected AuthBase(Handler authHandler, ITelephonyManagerWrapper telephonyManagerWrapper) {
        this.mAuthHandler = authHandler;
        this.mTelephonyManagerWrapper = telephonyManagerWrapper;
    }

    @SuppressLint("MissingPermission")
    protected String getDeviceId() {
        if (imei == null) {
            imei = mTelephonyManagerWrapper.getDeviceId();
        }
        return imei;
    }

    protected String getSubscriberID() {
        return mTelephonyManagerWrapper.getSubscriberId();
    }

    /**
     * @return the IMSI in NAI format, as provided by the telephony manager wrapper
     */
    protected String getImsiInNai() {
        return mTelephonyManagerWrapper.getImsiEap();
    }

    protected String getValidTime(String keyLifetime) {
        // Converts a lifetime in seconds to an epoch-millisecond expiry: "3600" at time T gives T
        // + 3600000. Non-numeric input throws NumberFormatException.
        long validity = Integer.parseInt(keyLifetime) * 1000L + System.currentTimeMillis();
        return String.valueOf(validity);
    }

}
