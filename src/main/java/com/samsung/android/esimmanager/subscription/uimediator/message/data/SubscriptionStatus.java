/*
 * Four plain constants with no fields or behavior; callers tell them apart by identity.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

public enum SubscriptionStatus {
    ALREADY_SUBSCRIBED,
    NEED_TO_SUBSCRIBE,
    NO_DATA,
    NO_REUSE;
}
