package com.samsung.android.esimmanager.subscription.flow.mnoe.api.result;

/**
 * CompanionAppEligibility of a CheckEligibility reply.
 */
public enum CompanionAppEligibility {
    DISABLED(0),
    ENABLED(1),
    INCOMPATIBLE(2),
    UNKNOWN(-1);

    private final int mValue;

    CompanionAppEligibility(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The constant with this value; UNKNOWN for a value the server should not send.
     */
    public static CompanionAppEligibility get(int value) {
        for (CompanionAppEligibility item : values()) {
            if (item.mValue == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
