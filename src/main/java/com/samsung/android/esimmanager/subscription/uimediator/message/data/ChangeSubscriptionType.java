/*
 * Names the two kinds of subscription change: changing the subscription, or unsubscribing.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

public enum ChangeSubscriptionType {
    CHANGE_SUBSCRIPTION,
    UNSUBSCRIBE;
}
