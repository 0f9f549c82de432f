package com.samsung.android.esimmanager.subscription.rest;

/**
 * Something that talks to the entitlement server through the client it is given.
 */
public interface RestBaseSettable {
    void setRestBase(RestBase restBase);
}
