/*
 * Names eight push event kinds: agreement, plan selection, service state, configuration,
 * subscription and eligibility changes.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

public enum PushEventType {
    AGREEMENT_COMPLETED,
    PLAN_SELECTION_COMPLETED,
    SERVICE_ACTIVATED,
    SERVICE_DEACTIVATED,
    CONFIG_CHANGED,
    SUBSCRIPTION_UNSUBSCRIBED,
    SUBSCRIPTION_EXPIRED,
    ELIGIBILITY_CHANGED
}
