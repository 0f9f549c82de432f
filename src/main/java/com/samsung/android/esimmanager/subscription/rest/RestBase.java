package com.samsung.android.esimmanager.subscription.rest;

/**
 * A client of the operator's entitlement server that the auth services send their requests
 * through.
 */
public interface RestBase {
}
