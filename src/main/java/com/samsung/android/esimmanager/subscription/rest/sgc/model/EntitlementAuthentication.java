package com.samsung.android.esimmanager.subscription.rest.sgc.model;

/**
 * An authentication method the operator's entitlement server accepts, with its order of
 * preference.
 */
public class EntitlementAuthentication {
    private String type;
    private int priority;

    public String getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "EntitlementAuthentication(type=" + type + ", priority=" + priority + ")";
    }
}
