/*
 * Defines the integer message codes exchanged with the flow handler, and maps each request code to
 * its paired response code. Paired request and response codes are adjacent integers; the
 * push-token and push-manager events have no pair.
 */
package com.samsung.android.esimmanager.subscription.flow.data;

public class FlowManagerEvents {
    public static final int GET_OPERATOR_INFO_REQUEST               = 1;
    public static final int GET_OPERATOR_INFO_RESPONSE              = 2;
    public static final int START_SUBSCRIPTION_REQUEST              = 3;
    public static final int START_SUBSCRIPTION_RESPONSE             = 4;
    /**
     * Numbering skips 5 and 6 in this class and resumes at 7.
     */
    public static final int CHECK_SERVICE_STATUS_REQUEST            = 7;
    public static final int CHECK_SERVICE_STATUS_RESPONSE           = 8;
    public static final int CHECK_ELIGIBLE_ONLY_REQUEST             = 9;
    public static final int CHECK_ELIGIBLE_ONLY_RESPONSE            = 10;
    public static final int PUSH_EVENT_NOTIFICATION                 = 11;
    public static final int SET_OPERATOR_INFO_REQUEST               = 12;
    public static final int SET_OPERATOR_INFO_RESPONSE              = 13;
    public static final int CHANGE_SUBSCRIPTION_REQUEST             = 14;
    public static final int CHANGE_SUBSCRIPTION_RESPONSE            = 15;
    public static final int FORCE_REFRESH_PUSH_TOKEN                = 16;
    public static final int FORCE_REGISTER_PUSH_TOKEN               = 17;
    public static final int REFRESH_PUSH_TOKEN_REQUEST              = 18;
    public static final int REFRESH_PUSH_TOKEN_RESPONSE             = 19;
    public static final int INITIALIZE_PUSH_MANAGER                 = 20;

    /**
     * Returns the response code for one of six request codes, e.g. START_SUBSCRIPTION_REQUEST (3)
     * gives 4 and CHECK_ELIGIBLE_ONLY_REQUEST (9) gives 10. Any other value, whether a response
     * code, a push event or an unknown number, comes back unchanged, so applying it to a response
     * code is harmless.
     */
    public static int getResState(int reqState) {
        // The zero start value is never returned, because every branch below assigns resState.
        int resState = 0x00;
        switch (reqState) {
            case GET_OPERATOR_INFO_REQUEST:
                resState = GET_OPERATOR_INFO_RESPONSE;
                break;
            case SET_OPERATOR_INFO_REQUEST:
                resState = SET_OPERATOR_INFO_RESPONSE;
                break;
            case START_SUBSCRIPTION_REQUEST:
                resState = START_SUBSCRIPTION_RESPONSE;
                break;
            case CHANGE_SUBSCRIPTION_REQUEST:
                resState = CHANGE_SUBSCRIPTION_RESPONSE;
                break;
            case CHECK_SERVICE_STATUS_REQUEST:
                resState = CHECK_SERVICE_STATUS_RESPONSE;
                break;
            case CHECK_ELIGIBLE_ONLY_REQUEST:
                resState = CHECK_ELIGIBLE_ONLY_RESPONSE;
                break;
            default:
                resState = reqState;
                break;
        }
        return resState;
    }
}
