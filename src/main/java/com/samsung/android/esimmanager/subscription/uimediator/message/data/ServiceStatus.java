/*
 * The four states a watch profile's mobile service can be in.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

public enum ServiceStatus {
    ACTIVATED,
    ACTIVATING,
    DEACTIVATED,
    NOT_SUBSCRIBED;
}
