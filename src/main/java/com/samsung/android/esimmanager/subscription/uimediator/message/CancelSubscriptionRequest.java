package com.samsung.android.esimmanager.subscription.uimediator.message;

/**
 * Asks the engine to drop the request in progress; it carries no data.
 */
public class CancelSubscriptionRequest extends Request {
}
