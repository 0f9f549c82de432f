package com.samsung.android.esimmanager.subscription.uimediator.message.data;

/**
 * Whether a companion feature is supported, not supported, or unknown.
 */
public enum ServiceSupport {
    NOT_SUPPORT,
    SUPPORT,
    UNKNOWN;
}
