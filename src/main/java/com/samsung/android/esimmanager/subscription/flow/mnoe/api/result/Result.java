package com.samsung.android.esimmanager.subscription.flow.mnoe.api.result;

/**
 * OperationResult of an entitlement server reply.
 */
public enum Result {
    SUCCESS(1),
    ERROR_GENERAL(100),
    ERROR_INVALID_OPERATION(101),
    ERROR_INVALID_PARAMETER(102),
    ERROR_UNSUPPORTED_OPERATION(103),
    UNKNOWN(-1);

    private final int mValue;

    Result(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The constant with this value; UNKNOWN for a value the server should not send.
     */
    public static Result get(int value) {
        for (Result item : values()) {
            if (item.mValue == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
