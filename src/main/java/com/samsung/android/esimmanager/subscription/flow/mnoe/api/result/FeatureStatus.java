package com.samsung.android.esimmanager.subscription.flow.mnoe.api.result;

/**
 * Subscription state of one companion feature (call forking, log sync, message sync).
 */
public enum FeatureStatus {
    NOT_SUPPORTED(0),
    SUPPORTED(1),
    UNKNOWN(-1);

    private final int mValue;

    FeatureStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The constant with this value; UNKNOWN for a value the server should not send.
     */
    public static FeatureStatus get(int value) {
        for (FeatureStatus item : values()) {
            if (item.mValue == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
