/*
 * Holds integer result codes as static constants, grouped by their thousands digit. 1xxx report
 * subscription, device or service state, 2xxx ask for a retry, 3xxx cover authentication, mobile
 * data and eligibility, 4xxx server and provisioning failures, 5xxx bad requests or missing
 * records, with single codes at 6000 and 7000.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

/**
 * Only constants live here, so callers compare plain ints, and every value is distinct, so a
 * switch over them has no duplicate labels.
 */
public class ResultCode {
    public static final int SUCCESS = 1000;
    public static final int OPENID_REQUIRED = 1001;
    public static final int SECONDARY_DEVICE_ICCID_DEACTIVATED = 1002;
    public static final int OPEN_SUBSCRIPTION_WEBVIEW = 1003;
    public static final int SUBSCRIPTION_ALREADY_DONE = 1004;
    public static final int SECONDARY_DEVICE_ICCID_ACTIVATED = 1005;
    public static final int TC_REQUIRED = 1006;
    public static final int SECONDARY_DEVICE_ICCID_ACTIVATING = 1007;
    public static final int SERVICE_ACTIVATED = 1010;
    public static final int SERVICE_ACTIVATING = 1011;
    public static final int SERVICE_DEACTIVATED = 1012;
    public static final int NOT_SUBSCRIBED = 1013;
    public static final int RETRY_ON_NEXT = 2001;
    public static final int RETRY_AFTER_TIME = 2002;
    public static final int RETRY_SERVICE_CONFIG = 2003;
    public static final int AUTH_FAIL = 3001;
    public static final int MOBILE_DATA_REQUIRED = 3002;
    /**
     * The success code 3011 is declared above the failure code 3010, so rely on the values and not
     * on the declaration order.
     */
    public static final int ELIGIBILITY_SUCCESS = 3011;
    public static final int ELIGIBILITY_FAIL = 3010;
    public static final int SERVER_FAIL = 4001;
    public static final int MVS_NOT_UP_TO_DATE = 4002;
    public static final int PROVISIONING_FAIL = 4010;
    public static final int NO_RECORD = 5001;
    public static final int NOT_VALID_REQUEST = 5000;
    public static final int PREV_PROFILE_ACTIVE = 6000;
    public static final int BUSY = 7000;

}
