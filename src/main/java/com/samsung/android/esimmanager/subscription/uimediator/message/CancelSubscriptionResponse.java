package com.samsung.android.esimmanager.subscription.uimediator.message;

/**
 * The engine dropped the request in progress; it carries no data.
 */
public class CancelSubscriptionResponse implements Response {
}
