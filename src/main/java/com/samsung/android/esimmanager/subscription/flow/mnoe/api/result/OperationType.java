package com.samsung.android.esimmanager.subscription.flow.mnoe.api.result;

/**
 * Operation a ManageSubscription request asks for.
 */
public enum OperationType {
    SUBSCRIBE(0),
    UNSUBSCRIBE(1),
    CHANGE_SUBSCRIPTION(2),
    UNKNOWN(-1);

    private final int mValue;

    OperationType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The constant with this value; UNKNOWN for a value the server should not send.
     */
    public static OperationType get(int value) {
        for (OperationType item : values()) {
            if (item.mValue == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
