package com.samsung.android.esimmanager.subscription.flow.mnoe.api.result;

/**
 * ServiceStatus of one companion configuration.
 */
public enum ActivationServiceStatus {
    ACTIVATED(1),
    ACTIVATING(2),
    DEACTIVATED(3),
    DEACTIVATED_NO_REUSE(4),
    UNKNOWN(-1);

    private final int mValue;

    ActivationServiceStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The constant with this value; UNKNOWN for a value the server should not send.
     */
    public static ActivationServiceStatus get(int value) {
        for (ActivationServiceStatus item : values()) {
            if (item.mValue == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
