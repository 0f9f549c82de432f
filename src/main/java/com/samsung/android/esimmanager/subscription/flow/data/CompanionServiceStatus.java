/*
 * Service states a companion line can be in, including not subscribed.
 */
package com.samsung.android.esimmanager.subscription.flow.data;

public enum CompanionServiceStatus {
    ACTIVATED,
    ACTIVATING,
    DEACTIVATED,
    NOT_SUBSCRIBED;
}
