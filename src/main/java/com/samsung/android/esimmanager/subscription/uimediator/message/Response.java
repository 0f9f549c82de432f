package com.samsung.android.esimmanager.subscription.uimediator.message;

/**
 * An answer of the entitlement engine to one UI request; UIMediator hands it to the callback
 * stored for the request.
 */
public interface Response {
}
