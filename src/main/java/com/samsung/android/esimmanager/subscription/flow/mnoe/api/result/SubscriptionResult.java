package com.samsung.android.esimmanager.subscription.flow.mnoe.api.result;

/**
 * SubscriptionResult of a ManageSubscription reply: what the device must do next.
 */
public enum SubscriptionResult {
    USER_TO_SUBSCRIBE(1),
    DOWNLOAD_PROFILE(2),
    DONE(3),
    DELAYED_DOWNLOAD(4),
    DISMISS(5),
    UNKNOWN(-1);

    private final int mValue;

    SubscriptionResult(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The constant with this value; UNKNOWN for a value the server should not send.
     */
    public static SubscriptionResult get(int value) {
        for (SubscriptionResult item : values()) {
            if (item.mValue == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
